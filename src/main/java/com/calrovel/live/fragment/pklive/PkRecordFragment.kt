/*
 * Shows the logged-in user's PK battle record as a bottom sheet dialog, with a summary and a list
 * of past battles. onCreateDialog builds the window, and onViewCreated wires the list and starts
 * the request. The network callback passes the raw response to the handler as message 261. The
 * handler parses it and fills the summary views and the adapter, or shows the server message as a
 * toast. The back button dismisses the dialog, and each lifecycle method wraps its super call in
 * tracing hooks.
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
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.reflect.TypeToken
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit
import com.calrovel.live.R
import com.calrovel.live.adapter.pk.PkRecordAdapter
import com.calrovel.live.application.AppConfig
import com.calrovel.live.funaction.HttpAction
import com.calrovel.live.funaction.HttpFunction
import com.calrovel.live.http.HttpBusinessCallback
import com.calrovel.live.model.base.CommonParseModel
import com.calrovel.live.model.pk.PkRecordModel
import com.calrovel.live.utils.ScreenUtils
import com.calrovel.live.utils.ToastUtils
import com.calrovel.live.utils.Utility
import com.galmeto.base.helper.UserInfoManager
import com.galmeto.base.utils.JsonUtil
import kotlinx.android.synthetic.main.dialog_pk_record_fragment.*

/***
 *  直播间PK对赌的对战记录
 */
class PkRecordFragment : DialogFragment(), View.OnClickListener, BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        TODO("not implemented")
    }


    // Assigned only when a response succeeds and read only in that same branch, so it stays
    // uninitialized until the first successful load.
    private lateinit var pkRecordModel: PkRecordModel
    private lateinit var adapter: PkRecordAdapter

    companion object {
        fun newInstance(): PkRecordFragment = PkRecordFragment()
    }

    lateinit var traceUnit:NBSTraceUnit
    override fun onCreate(savedInstanceState: Bundle?) {
        NBSTraceEngine.startTracingInFragment(javaClass.name)
        super.onCreate(savedInstanceState)
        // This theme affects only the default dialog; onCreateDialog below builds its own Dialog
        // with a different style.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TranslucentNoTitle)
        NBSFragmentSession.fragmentOnCreateEnd(javaClass.name);
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        NBSFragmentSession.fragmentOnCreateViewBegin(javaClass.name,"com.calrovel.live.fragment.pklive.PkRecordFragment",container);

        // 使用自定义的布局填充视图
        val view = inflater.inflate(R.layout.dialog_pk_record_fragment, container, false)

        NBSFragmentSession.fragmentOnCreateViewEnd(javaClass.name,"com.calrovel.live.fragment.pklive.PkRecordFragment");
        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // activity!! throws if the fragment is not attached, so the dialog can only be built while
        // it is attached to an activity.
        val view: View = activity!!.layoutInflater.inflate(R.layout.dialog_pk_record_fragment, null)

        val dialog = Dialog(activity!!, R.style.ActionSheetDialogStyle)

        dialog.setContentView(view)
        val window = dialog.window

        val params = window!!.attributes
        // 设置显示动画
        window.setWindowAnimations(R.style.pkdialoganim)
        //设置出现位置
        params.gravity = Gravity.BOTTOM
        //设置是否变暗
        params.dimAmount = 0.0f

        //弹出的窗口的宽高
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        // The sheet spans the full width and is a fixed 400 dp tall, converted with
        // ScreenUtils.dp2px.
        params.height = ScreenUtils.dp2px( this.context,400f )
        //设置弹窗的参数
        window.attributes = params


        // Lets the user cancel the dialog, for example with the back key, in addition to using
        // btnBack.
        isCancelable = true
        // 返回对话框
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // The adapter must exist before loadPkRecord runs, because the handler pushes results into
        // it.
        initRecyclerView()
        loadPkRecord()
    }

    private fun initRecyclerView() {
        val manager = LinearLayoutManager(context)
        rvPkRecord.layoutManager = manager

        adapter = PkRecordAdapter()
        rvPkRecord.adapter = adapter
        adapter.onItemClickListener = this

        btnBack.setOnClickListener(this)
    }

    /**
     * 加载PK对战记录
     */
    private fun loadPkRecord() {
        // Without user info no request is sent, so the summary and list stay at their layout
        // defaults.
        if (UserInfoManager.getUserInfo() != null) {
            HttpAction.getInstance().requestPkRecord(
                AppConfig.PK_RECORD_URL ,UserInfoManager.getUserIdtoString(),
                UserInfoManager.getToken(),
                object : HttpBusinessCallback() {
                    override fun onSuccess(response: String) {
                        super.onSuccess(response)
                        // 261：PK记录请求结果
                        handler.obtainMessage(261, response).sendToTarget()
                    }
                })
        }

    }

    // Created while the fragment is constructed, so it uses that thread's looper, and the response
    // is applied on that thread rather than the network thread.
    private val handler = Handler(Handler.Callback { msg ->
        when (msg.what) {
            261 -> {
                val resultStr = msg.obj.toString()
                // The raw type is cast to CommonParseModel<PkRecordModel>; a null parse result
                // skips all UI work.
                val resultModel = JsonUtil.getInstance()
                    .fromJson<CommonParseModel<*>>(resultStr, object : TypeToken<CommonParseModel<PkRecordModel>>() {}.type) as CommonParseModel<PkRecordModel>?
                if (resultModel != null && view != null) {
                    if (HttpFunction.isSuccess(resultModel.code)) {
                        pkRecordModel = resultModel.data
                        tvPkSession.text = pkRecordModel.myResult.pk_num.toString() + ""
                        tvPkWinRate.text = pkRecordModel.myResult.success_rate.toString() + "%"
                        tvPkEarning.text = Utility.formatNumber(pkRecordModel.myResult.all_mypkshell)
                        // success_rate drives both the percentage text and the ring's progress.
                        circlePkWinRate.setProgress(pkRecordModel.myResult.success_rate)
                        val pkRecordModel2 = resultModel.data
                        // setNewData replaces the whole list with myList rather than appending to
                        // it.
                        adapter.setNewData(pkRecordModel2.myList)
                        adapter.notifyDataSetChanged()

                    } else {
                        ToastUtils.showToast(activity, resultModel.message)
                    }
                }
            }

            else -> {
            }
        }
        // Returning false marks the message as unhandled, so Handler.handleMessage also runs; it
        // does nothing by default.
        false
    })

    override fun onClick(v: View?) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        when (v) {
            // Matches by view identity against the synthetic btnBack; any other view is ignored.
            btnBack -> this.dismiss()

        }
        NBSActionInstrumentation.onClickEventExit()
    }



    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after super, while the synthetic lookup can still reach the ring, so its release is
        // called before the view is gone.
        circlePkWinRate.release()
    }

    override fun onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(javaClass.name,isVisible)
        super.onPause()

    }

    override fun onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(javaClass.name,"com.calrovel.live.fragment.pklive.PkRecordFragment")
        super.onResume()
        NBSFragmentSession.fragmentSessionResumeEnd(javaClass.name,"com.calrovel.live.fragment.pklive.PkRecordFragment")
    }

    override fun onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(javaClass.name,"com.calrovel.live.fragment.pklive.PkRecordFragment")
        super.onStart()
        NBSFragmentSession.fragmentStartEnd(javaClass.name,"com.calrovel.live.fragment.pklive.PkRecordFragment")
    }
}
