/*
 * Shows a bottom-sheet list of PK candidates, loaded page by page from the server, with tabs for
 * online and followed hosts and a keyword search, and sends a PK request when the user taps a
 * child view of an entry. Each network callback posts its raw response string to messageHandler,
 * with what code 261 for a list page or 299 for a PK request result. The handler then parses the
 * response on the thread that created the fragment. It either fills the adapter or passes the
 * chosen host to the PKSelectListener and dismisses the dialog. Paging state lives in type,
 * pageIndex, isLoadingMore and activeKeyword, and it is reset together each time a fresh page 1 is
 * requested.
 */
package com.calrovel.live.fragment.pklive

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.DialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.reflect.TypeToken
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit
import com.calrovel.live.R
import com.calrovel.live.adapter.pk.PKListAdapter
import com.calrovel.live.application.AppConfig
import com.calrovel.live.funaction.HttpAction
import com.calrovel.live.funaction.HttpFunction
import com.calrovel.live.http.HttpBusinessCallback
import com.calrovel.live.model.base.CommonListResult
import com.calrovel.live.model.pk.PKListModel
import com.calrovel.live.utils.ScreenUtils
import com.calrovel.live.utils.SharedPreferencesTool
import com.calrovel.live.utils.ToastUtils
import com.galmeto.base.helper.UserInfoManager
import com.galmeto.base.utils.JsonUtil
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_pk_list.*
import org.json.JSONObject

/**
 * PK主播列表弹窗。
 * 通过 [PKListFragment.newInstance] 创建实例。
 */
class PKListFragment : DialogFragment(), View.OnClickListener, BaseQuickAdapter.OnItemChildClickListener,
        BaseQuickAdapter.OnItemClickListener {
    lateinit var traceUnit: NBSTraceUnit

    /**
     * Taps on a whole row do nothing here; PK requests start only from child-view clicks handled
     * in onItemChildClick.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

    }

    /**
     * Dispatches on view identity. The search button and both tabs reset paging the same way:
     * isLoadingMore is cleared so the coming page replaces the list, and load-more is re-enabled
     * with its no-more-data flag cleared, since onLoadMore may have set it.
     */
    override fun onClick(v: View?) {
        NBSActionInstrumentation.onClickEventEnter(v, this)
        if (v == btnBack) {
            this.dismiss()//关闭当前Dialog
        } else if (v == btnPKSearch) {
            isLoadingMore = false
            srLayoutPk.setEnableLoadMore(true)
            srLayoutPk.setNoMoreData(false)
            // Uses whatever the TextWatcher last captured; because the page is 1, loadPage also
            // makes it the activeKeyword for later load-more requests.
            loadPage(searchKeyword, 1)
        } else if (v == ll_pk_online) {
            tv_pk_online.setTextColor(Color.parseColor("#C0C2C4"))
            pk_online_view.visibility = View.VISIBLE
            tv_pk_follow.setTextColor(Color.parseColor("#6D6D6D"))
            pk_follow_view.visibility = View.GONE
            // Switching tabs reloads page 1 with an empty keyword, so any earlier search is
            // dropped for the new list.
            type = 0
            isLoadingMore = false
            srLayoutPk.setEnableLoadMore(true)
            srLayoutPk.setNoMoreData(false)
            loadPage("", 1)
        } else if (v == ll_pk_follow) {
            tv_pk_online.setTextColor(Color.parseColor("#6D6D6D"))
            pk_online_view.visibility = View.GONE
            tv_pk_follow.setTextColor(Color.parseColor("#C0C2C4"))
            pk_follow_view.visibility = View.VISIBLE
            type = 1
            isLoadingMore = false
            srLayoutPk.setEnableLoadMore(true)
            srLayoutPk.setNoMoreData(false)
            loadPage("", 1)
        }
        NBSActionInstrumentation.onClickEventExit()
    }

    /**
     * Reads the tapped model from the fragment's own adapter field, not from the adapter
     * parameter. uid and nickname are copied into locals so that each callback sends the values of
     * its own tap, even if another item is tapped before the response arrives.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
        nickname = (this.adapter.data[position] as PKListModel)
                .nickname//所选主播的昵称
        uid = (this.adapter.data[position] as PKListModel).uid//所选主播的id
        val requestedUid = uid
        val requestedNickname = nickname
        HttpAction.getInstance().requestPK(
                AppConfig.PK_REQUEST,

                UserInfoManager.getUserIdtoString(),
                (this.adapter.data[position] as PKListModel)
                        .uid,
                "0"
                , UserInfoManager.getToken(),
                object : HttpBusinessCallback() {
                    override fun onSuccess(response: String) {
                        super.onSuccess(response)
                        // The raw response goes in obj, and the requested uid and nickname go in
                        // the message's data Bundle, so the 299 branch can restore them.
                        val pkMsg = messageHandler.obtainMessage(299,
                                response)
                        pkMsg.data.putString("uid", requestedUid)
                        pkMsg.data.putString("nickname", requestedNickname)
                        pkMsg.sendToTarget()
                    }
                }
        )
    }

    /**
     * Created without an explicit Looper, so it runs on the looper of the thread constructing the
     * fragment. Returning false also lets the Handler's own handleMessage run, and that method is
     * not overridden here.
     */
    private val messageHandler = Handler(Handler.Callback { msg ->
        when (msg!!.what) {
            299 -> {//PK请求的返回结果
                // Falls back to the current field value when the Bundle lacks the key.
                uid = msg.data.getString("uid", uid)
                nickname = msg.data.getString("nickname", nickname)
                var jsonObject: JSONObject = JSONObject(msg.obj.toString())
                var code = jsonObject.optString("code")
                var message = jsonObject.optString("message")
                if (HttpFunction.isSuccess(code)) {
                    // The stored "pkrequest" value is parsed as a JSON list of strings; an empty
                    // value yields an empty list, and then every uid passes the check below.
                    val request = SharedPreferencesTool.getString2(activity, "pkrequest", UserInfoManager.getUserIdtoString())
                    val requestList: List<String>? = if (!TextUtils.isEmpty(request)) {
                        JsonUtil.getInstance().fromJsonList(request)
                    } else {
                        emptyList()
                    };
                    // uid and nickname are the values stored when the item was tapped. Each
                    // response carries the values of its own request, and this check uses them.
                    if (!requestList!!.contains(uid)) {//如果不存在
                        // listener is lateinit, so setSelectListener must have been called before
                        // a successful response reaches this line.
                        listener.onSelect(uid, nickname, "optional")//在PK列表中选择主播时，PK请求类型是可选类型
                        this@PKListFragment.dismiss()//关闭当前Dialog
                    } else {
                        // A listed uid still closes the dialog, but after a toast instead of a
                        // selection; only a non-success code keeps the dialog open.
                        ToastUtils.show(activity, "当前主播不接受你的PK请求")
                        this@PKListFragment.dismiss()//关闭当前Dialog
                    }
                } else {
                    ToastUtils.show(activity, message)
                }
            }
            // Parsed with a TypeToken so the generic list type survives; a null parse result is
            // ignored without feedback.
            261 -> {//PK列表数据
                val mResult = JsonUtil.getInstance().fromJson<CommonListResult<PKListModel>>(
                        msg.obj.toString(), object : TypeToken<CommonListResult<PKListModel>>() {}.type)
                if (mResult != null) {
                    if (HttpFunction.isSuccess(mResult.code)) {
                        // isLoadingMore is read when the response arrives, not when the request
                        // was sent, so a tab switch between the two changes whether the page is
                        // appended or replaces the list.
                        if (isLoadingMore) {
                            adapter.addData(mResult.data);
                        } else {
                            adapter.setNewData(mResult.data);
                        }
                        // npi becomes the next page to request. For example, a page-1 reply with
                        // npi 2 makes the next pull-up fetch page 2, and npi -1 makes onLoadMore
                        // report that nothing is left.
                        pageIndex = mResult.npi;
                        adapter.notifyDataSetChanged()
                    } else {
                        ToastUtils.show(activity, mResult.message)
                    }
                }
            }
        }
        false
    })
    private lateinit var listener: PKSelectListener
    private var type: Int = 0//0在线1关注
    fun getType2(): Int {
        return type
    }

    fun setType(type: Int) {
        this.type = type
    }

    /**
     * Tracks the edit text live, while activeKeyword holds the keyword of the last page-1 load, so
     * typing without pressing search does not change the results of later pages.
     */
    private var searchKeyword: String = ""
    private var activeKeyword: String = ""
    fun setSearchKeyword(searchKeyword: String) {
        this.searchKeyword = searchKeyword
    }

    fun getSearchKeyword(): String {
        return searchKeyword
    }

    private var nickname: String = ""
    fun setNickname(nickname: String) {
        this.nickname = nickname
    }

    fun getNickname2(): String {
        return nickname
    }

    private var uid: String = ""
    fun setUid(uid: String) {
        this.uid = uid
    }

    fun getUid2(): String {
        return uid
    }

    /**
     * Next page to fetch; -1 means the server reported no further pages.
     */
    private var pageIndex: Int = 1
    fun setPageIndex(pageIndex: Int) {
        this.pageIndex = pageIndex
    }

    fun getPageIndex(): Int {
        return pageIndex
    }

    private var isLoadingMore: Boolean = false
    fun setLoadingMore(loadingMore: Boolean) {
        isLoadingMore = loadingMore
    }

    fun isLoadingMore(): Boolean {
        return isLoadingMore
    }


    fun setSelectListener(pkListener: PKSelectListener) {
        listener = pkListener
    }

    private lateinit var adapter: PKListAdapter
    /**
     * readTypeArgument can set type only from arguments; newInstance supplies none, so type stays
     * 0 unless setType is called.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        NBSTraceEngine.startTracingInFragment(this.javaClass.getName())
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.TranslucentNoTitle)
        readTypeArgument()
        com.networkbench.agent.impl.instrumentation.NBSFragmentSession.fragmentOnCreateEnd(this.javaClass.getName())
    }

    /**
     * kotlinx synthetic view references resolve against this view, and DialogFragment installs it
     * as the dialog content in place of the one set in onCreateDialog.
     */
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        com.networkbench.agent.impl.instrumentation.NBSFragmentSession.fragmentOnCreateViewBegin(this.javaClass.getName(),
                "com.calrovel.live.fragment.pklive.PKListFragment",
                container)

        val view = inflater.inflate(R.layout.fragment_pk_list, container, false)
        com.networkbench.agent.impl.instrumentation.NBSFragmentSession.fragmentOnCreateViewEnd(this.javaClass.getName(),
                "com.calrovel.live.fragment.pklive.PKListFragment")
        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The window is pinned to the bottom edge with no background dimming, full screen width
        // and a fixed height of 400dp.
        val view = activity!!.layoutInflater.inflate(R.layout.fragment_pk_list, null)
        val dialog =
                Dialog(activity!!, R.style.ActionSheetDialogStyle)
        dialog.setContentView(view)
        val window = dialog.window!!
        val lp = window.attributes
        window.setWindowAnimations(R.style.pkdialoganim)
        lp.gravity = Gravity.BOTTOM
        lp.dimAmount = 0f
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = ScreenUtils.dp2px(context, 400f)
        window.attributes = lp
        isCancelable = true
        return dialog
    }

    /**
     * The adapter must exist before the first loadPage, because its response is written into the
     * adapter by the handler.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupListeners()
        setupRecyclerView()
        loadPage("", 1)
    }

    /**
     * 点击事件绑定
     */
    private fun setupListeners() {
        btnPKSearch.setOnClickListener(this)
        btnBack.setOnClickListener(this)
        ll_pk_online.setOnClickListener(this)
        ll_pk_follow.setOnClickListener(this)
        // Only records the text; no request is sent until the search button is pressed.
        et_pk_search.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                setSearchKeyword(s.toString())//获取用户输入的关键字
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }

    /**
     * 读取传递过来的参数
     */
    fun readTypeArgument() {
        val args = arguments
        // getInt returns 0 when the "type" key is absent, which selects the online list.
        if (args != null) type = args.getInt("type")
    }

    /**
     * 列表初始化
     */
    private fun setupRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(context)
        pk_recyclerview
                .layoutManager = linearLayoutManager
        adapter = PKListAdapter()
        pk_recyclerview.adapter = adapter
        adapter.onItemClickListener = this
        adapter.onItemChildClickListener = this
        srLayoutPk.setEnableLoadMore(true)
        //下拉加载
        srLayoutPk.setOnRefreshListener(object : OnRefreshListener {
            // Refresh always reloads page 1 with no keyword, dropping an active search.
            // finishRefresh runs immediately rather than waiting for the response.
            override fun onRefresh(refreshlayout: RefreshLayout) {
                loadPage("", 1)
                setLoadingMore(false)
                srLayoutPk.setEnableLoadMore(true)
                refreshlayout.finishRefresh()
            }
        })
        //上拉加载更多
        srLayoutPk.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshlayout: RefreshLayout) {
                // On -1, pageIndex is set back to 1 and load-more is disabled until a tab, search
                // or refresh re-enables it.
                if (getPageIndex() == -1) {
                    setPageIndex(1)
                    setLoadingMore(false)
                    ToastUtils.show(context, "沒有更多了。。。")
                    srLayoutPk.setEnableLoadMore(false)
                    refreshlayout.finishLoadMoreWithNoMoreData()
                } else {
                    setLoadingMore(true)
                    // Continues the search that produced page 1. finishLoadMore(2000) stops the
                    // spinner after a delay, whether or not the response has arrived.
                    loadPage(activeKeyword, getPageIndex())
                    srLayoutPk.setEnableLoadMore(true)
                    refreshlayout.finishLoadMore(2000)
                }
            }
        })
    }

    /**
     * 加载数据
     *
     * @param searchKeyword 搜索内容
     * @param pageIndex     页码
     */
    private fun loadPage(searchKeyword: String, pageIndex: Int) {
        // Only a page-1 load records the keyword. For example, searching "abc" stores it here, and
        // a later pull-up for page 2 passes "abc" again through onLoadMore.
        if (pageIndex == 1) activeKeyword = searchKeyword
        HttpAction.getInstance()
                .getPKList(
                        AppConfig.PK_LIST,
                        UserInfoManager.getUserIdtoString(),
                        "" + this.type,
                        "" + pageIndex, searchKeyword, UserInfoManager.getToken(), object : HttpBusinessCallback() {
                    override
                    fun onSuccess(response: String) {
                        super.onSuccess(response)
                        // Only onSuccess is overridden, so only successful responses reach the
                        // handler.
                        messageHandler.obtainMessage(
                                261, response)
                                .sendToTarget()
                    }
                }
                )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Receives the chosen host's uid and nickname plus a request-type string; selections from this
     * list pass "optional".
     */
    interface PKSelectListener {
        fun onSelect(uid: String, nickname: String, type: String)
    }

    override fun onPause() {
        com.networkbench.agent.impl.instrumentation.NBSFragmentSession.getInstance().fragmentSessionPause(this.javaClass.getName(),isVisible());
        super.onPause()
    }

    override fun onStart() {
        com.networkbench.agent.impl.instrumentation.NBSFragmentSession.getInstance().fragmentSessionStarted(this.javaClass.getName(),
                "com.calrovel.live.fragment.pklive.PKListFragment");
        super.onStart()
        com.networkbench.agent.impl.instrumentation.NBSFragmentSession.fragmentStartEnd(this.javaClass.getName(),
                "com.calrovel.live.fragment.pklive.PKListFragment")
    }

    override fun onResume() {
        com.networkbench.agent.impl.instrumentation.NBSFragmentSession.fragmentSessionResumeBegin(this.javaClass.getName(),
                "com.calrovel.live.fragment.pklive.PKListFragment")
        super.onResume()
        com.networkbench.agent.impl.instrumentation.NBSFragmentSession.fragmentSessionResumeEnd(this.javaClass.getName(),
                "com.calrovel.live.fragment.pklive.PKListFragment")
    }

    /**
     * Creates the fragment without arguments; callers set the listener and optional state through
     * the setters.
     */
    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment PKListFragment.
         */
        fun newInstance(): PKListFragment {
            val fragment = PKListFragment()
            return fragment
        }
    }
}
