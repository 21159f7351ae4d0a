/*
 * Shows a fixed explanation layout as a dialog pinned to the bottom of the screen and closes it
 * when the back button is tapped. It takes no arguments, so newInstance only constructs it.
 * onCreateDialog sizes the window, and onViewCreated wires the button to onClick.
 */
package com.calrovel.live.fragment.pklive

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit
import com.calrovel.live.R
import com.calrovel.live.utils.ScreenUtils
import kotlinx.android.synthetic.main.fragment_pk_explain.*

class PkExplainFragment : DialogFragment(), View.OnClickListener {
    companion object {
        fun newInstance(): PkExplainFragment {
            return PkExplainFragment()
        }
    }

    @JvmField
    var traceUnit: NBSTraceUnit? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = NBSFragmentSession.fragmentOnCreateViewBegin(this.javaClass.name,"com.calrovel.live.fragment.pklive.PkExplainFragment",container).let {
            val view = inflater.inflate(R.layout.fragment_pk_explain, container, false)
        NBSFragmentSession.fragmentOnCreateViewEnd(this.javaClass.name,"com.calrovel.live.fragment.pklive.PkExplainFragment")
        view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The sheet spans the full width and is 400 dp tall after conversion to pixels. It opens
        // with the pkdialoganim animation and leaves the screen behind it undimmed. isCancelable
        // lets a back press close it as well as the button.
        val contentView = activity!!.layoutInflater.inflate(R.layout.fragment_pk_explain, null)
        val pkExplain = Dialog(activity!!, R.style.ActionSheetDialogStyle)
        pkExplain.setContentView(contentView)
        val dialogWindow = pkExplain.window!!
        val lp = dialogWindow.attributes
        dialogWindow.setWindowAnimations(R.style.pkdialoganim)
        lp.gravity = Gravity.BOTTOM
        lp.dimAmount = 0.0f
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = ScreenUtils.dp2px(context, 400f)
        dialogWindow.attributes = lp
        isCancelable = true
        return pkExplain


    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // btnBack is looked up through the synthetic view accessors, so this has to run once the
        // view exists, which onViewCreated ensures.
        btnBack.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        NBSActionInstrumentation.onClickEventEnter(view, this)
        // The match is by identity, so only the exact btnBack view dismisses. The enter and exit
        // instrumentation calls wrap every click, including clicks that match nothing.
        if (view === btnBack) {
            this.dismiss()
        }
        NBSActionInstrumentation.onClickEventExit()
    }

    override fun onCreate(bundle: Bundle?) {
        // The trace start and end calls surround super.onCreate. The remaining lifecycle overrides
        // follow the same pattern around their super calls.
        NBSTraceEngine.startTracingInFragment(this.javaClass.name)
        super.onCreate(bundle)
        NBSFragmentSession.fragmentOnCreateEnd(this.javaClass.name)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.javaClass.name, isVisible)
        super.onPause()
    }

    override fun onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.javaClass.name,"com.calrovel.live.fragment.pklive.PkExplainFragment")
        super.onResume()
        NBSFragmentSession.fragmentSessionResumeEnd(this.javaClass.name,"com.calrovel.live.fragment.pklive.PkExplainFragment")
    }

    override fun onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.javaClass.name,"com.calrovel.live.fragment.pklive.PkExplainFragment")
        super.onStart()
        NBSFragmentSession.fragmentStartEnd(this.javaClass.name,"com.calrovel.live.fragment.pklive.PkExplainFragment")
    }
}
