/*
 * Shows a bottom-anchored dialog with the contribution ranking of one side of a PK, fetched from
 * the server for one host. newInstance stores the host id and a side type in the arguments, and
 * onCreate reads them back. onViewCreated builds the list and its adapter before it starts the
 * request, so the adapter exists when a response arrives. The network callback hands the raw
 * response to a Handler, which parses it into PKApronModel rows and fills the adapter. Tapping a
 * row passes that row's uid to the PkApronItemListener, which must be set through setListener
 * first.
 */
package com.calrovel.live.fragment.pklive

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.DialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.reflect.TypeToken
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit
import com.calrovel.live.R
import com.calrovel.live.adapter.pk.PkApronRankAdapter
import com.calrovel.live.application.AppConfig
import com.calrovel.live.funaction.HttpAction
import com.calrovel.live.funaction.HttpFunction
import com.calrovel.live.http.HttpBusinessCallback
import com.calrovel.live.model.base.CommonListResult
import com.calrovel.live.model.pk.PKApronModel
import com.calrovel.live.utils.ScreenUtils
import com.calrovel.live.utils.ToastUtils
import com.galmeto.base.helper.UserInfoManager
import com.galmeto.base.utils.JsonUtil
import kotlinx.android.synthetic.main.dialog_pk_apron_fragment.*

class PkApronListFragment : DialogFragment(), BaseQuickAdapter.OnItemClickListener {
    companion object {
        /**
         * The type picks the title: "1" gives the own-side heading and any other value gives the
         * opposing-side heading. onCreate reads both values back with getString under the same
         * keys used here.
         */
        fun newInstance(hostId: String, type: String): PkApronListFragment {
            val fragment = PkApronListFragment()
            val args = Bundle()
            args.putSerializable("fragmentData", hostId)
            args.putSerializable("fragmentType", type)
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var hostId: String
    private lateinit var adapter: PkApronRankAdapter

    @JvmField
    var traceUnit: NBSTraceUnit? = null
    // 261 is the message id used for the apron list response
    private val handler = Handler(Handler.Callback { msg ->
        if (msg.what == 261) {
            // The Handler was built on the thread that created the fragment, so parsing and the
            // adapter update run there and not on the network callback's thread. A body that
            // parses to null is dropped without any message to the user.
            val result = JsonUtil.getInstance().fromJson(msg.obj.toString(), object : TypeToken<CommonListResult<PKApronModel>>() {}.type) as CommonListResult<PKApronModel>?
            if (result != null) {
                if (HttpFunction.isSuccess(result.code)) {
                    // setNewData replaces the whole list, so a repeated load shows only the latest
                    // ranking instead of appending to it.
                    adapter.setNewData(result.data)
                    adapter.notifyDataSetChanged()
                } else {
                    // Any code that HttpFunction.isSuccess rejects shows the server's message as a
                    // toast and leaves the current list as it was.
                    ToastUtils.showToast(activity, result.message)
                }

            }
        }
        false
    })
    private lateinit var type: String

    override fun onCreate(savedInstanceState: Bundle?) {
        NBSTraceEngine.startTracingInFragment(this.javaClass.name)
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.TranslucentNoTitle)
        if (arguments != null) {
            // The !! calls throw if either key is missing, so the fragment has to be created
            // through newInstance.
            hostId = arguments!!.getString("fragmentData")!!
            type = arguments!!.getString("fragmentType")!!
        }
        NBSFragmentSession.fragmentOnCreateEnd(this.javaClass.name)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = NBSFragmentSession.fragmentOnCreateViewBegin(this.javaClass.name,"com.calrovel.live.fragment.pklive.PkApronListFragment",container).let {
            val view = inflater.inflate(R.layout.dialog_pk_apron_fragment, container, false)
        NBSFragmentSession.fragmentOnCreateViewEnd(this.javaClass.name,"com.calrovel.live.fragment.pklive.PkApronListFragment")
        view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Builds the sheet: full width, pinned to the bottom, 360 dp converted to pixels by
        // ScreenUtils.dp2px, no dimming of the screen behind it, and the pkdialoganim window
        // animation. The changed params are written back through dialogWindow.attributes so the
        // window applies them.
        val contentView = activity!!.layoutInflater.inflate(R.layout.dialog_pk_apron_fragment, null)
        val pkApron = Dialog(activity!!, R.style.ActionSheetDialogStyle)
        pkApron.setContentView(contentView)
        val dialogWindow = pkApron.window!!
        val lp = dialogWindow.attributes
        dialogWindow.setWindowAnimations(R.style.pkdialoganim)
        lp.gravity = Gravity.BOTTOM
        lp.dimAmount = 0.0f
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = ScreenUtils.dp2px(context, 360f)
        dialogWindow.attributes = lp
        isCancelable = true

        return pkApron
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initRankList()
        loadRankData()
    }

    private fun initRankList() {
        val gridLayoutManager = LinearLayoutManager(context)
        rvPkApronRank.layoutManager = gridLayoutManager
        adapter = PkApronRankAdapter()
        rvPkApronRank.adapter = adapter
        adapter.onItemClickListener = this
        if ("1" == type) {
            tvRankTitle.text = "(己方)本场PK贡献榜"
        } else {
            tvRankTitle.text = "(对方)本场PK贡献榜"
        }
    }

    private fun loadRankData() {
        // Sends the current user's id and token with the host id. Only onSuccess is overridden, so
        // a failed request gets only what the base HttpBusinessCallback does.
        HttpAction.getInstance().requestPkApronList(AppConfig.PK_APRON_LIST, UserInfoManager.getUserIdtoString(), hostId, UserInfoManager.getToken(),object : HttpBusinessCallback(){
            override fun onSuccess(response: String) {
                super.onSuccess(response)
                handler.obtainMessage(261,response).sendToTarget()
            }
        })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The row is taken from this fragment's adapter field by position, not from the adapter
        // parameter. listener must already be set, or the lateinit access throws.
        listener.onUserSelected(this.adapter.data[position].uid)
    }

    private lateinit var listener: PkApronItemListener
    fun setListener(pkListener: PkApronItemListener) {
        listener = pkListener
    }

    interface PkApronItemListener {
        fun onUserSelected(uid: String)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    override fun onPause() {
        // These lifecycle overrides only surround their super calls with the instrumentation
        // session calls and add no behaviour of their own.
        NBSFragmentSession.getInstance().fragmentSessionPause(this.javaClass.name, isVisible)
        super.onPause()
    }

    override fun onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.javaClass.name,"com.calrovel.live.fragment.pklive.PkApronListFragment")
        super.onResume()
        NBSFragmentSession.fragmentSessionResumeEnd(this.javaClass.name,"com.calrovel.live.fragment.pklive.PkApronListFragment")
    }

    override fun onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.javaClass.name,"com.calrovel.live.fragment.pklive.PkApronListFragment")
        super.onStart()
        NBSFragmentSession.fragmentStartEnd(this.javaClass.name,"com.calrovel.live.fragment.pklive.PkApronListFragment")
    }

}
