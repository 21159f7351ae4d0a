/*
 * Shows a small bottom menu of four image buttons, and each one opens another PK dialog on the
 * same FragmentManager under the tag "dialog". The fragment registers itself as the listener of
 * the list and matching dialogs it opens. It forwards their results to the PkPatternListener given
 * through setListener, which must be set before any of them calls back. A choice from the list is
 * forwarded and closes this menu. A match request is forwarded, but the menu stays open until a
 * successful match result arrives.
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
import kotlinx.android.synthetic.main.dialog_pk_pattern_select.*

class PkPatternSelectFragment : DialogFragment(), View.OnClickListener, PKListFragment.PKSelectListener, PkMatchingFragment.PkMatchListener {
    // Forwarded without dismissing: the menu closes only when onMatchResult later reports success.
    override fun onMatchRequest(uid: String, nickname: String, pkType: String) {
        listener.onPatternSelected(uid, nickname, pkType)
    }

    companion object {
        fun newInstance(): PkPatternSelectFragment {
            val fragment = PkPatternSelectFragment()
            return fragment
        }
    }

    // Forwards first and then dismisses, so the listener receives the choice while this dialog is
    // still attached.
    override fun onSelect(uid: String, nickname: String, pkType: String) {
        listener.onPatternSelected(uid, nickname, pkType)
        dismiss()
    }

    @JvmField
    var traceUnit: NBSTraceUnit? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        NBSTraceEngine.startTracingInFragment(this.javaClass.name)
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.TranslucentNoTitle)
        NBSFragmentSession.fragmentOnCreateEnd(this.javaClass.name)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = NBSFragmentSession.fragmentOnCreateViewBegin(this.javaClass.name,"com.calrovel.live.fragment.pklive.PkPatternSelectFragment",container).let {
        val view = inflater.inflate(R.layout.dialog_pk_pattern_select, container, false)
        NBSFragmentSession.fragmentOnCreateViewEnd(this.javaClass.name,"com.calrovel.live.fragment.pklive.PkPatternSelectFragment")
        view
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Same bottom-sheet setup as the other PK dialogs, but only 240 dp tall.
        val contentView = activity!!.layoutInflater.inflate(R.layout.dialog_pk_pattern_select, null)
        val pkExplain = Dialog(activity!!, R.style.ActionSheetDialogStyle)
        pkExplain.setContentView(contentView)
        val dialogWindow = pkExplain.window!!
        val lp = dialogWindow.attributes
        dialogWindow.setWindowAnimations(R.style.pkdialoganim)
        lp.gravity = Gravity.BOTTOM
        lp.dimAmount = 0.0f
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = ScreenUtils.dp2px(context, 240f)
        dialogWindow.attributes = lp
        isCancelable = true
        return pkExplain

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ivPkExplain.setOnClickListener(this)
        ivPkRecord.setOnClickListener(this)
        ivPkModelSelect.setOnClickListener(this)
        ivPkModelMatch.setOnClickListener(this)
    }

    // Buttons are matched by identity. The matching branch gets its dialog through
    // PkMatchingFragment.getInstance instead of a newInstance call.
    override fun onClick(view: View) {
        NBSActionInstrumentation.onClickEventEnter(view, this)
        if (view === ivPkExplain) {
            val fragment = PkExplainFragment.newInstance()
            fragment.show(fragmentManager!!, "dialog")
        } else if (view === ivPkRecord) {
            val fragment = PkRecordFragment.newInstance()
            fragment.show(fragmentManager!!, "dialog")
        } else if (view === ivPkModelSelect) {
            val fragment = PKListFragment.newInstance()
            // Registering this fragment as the select listener is what sends the chosen entry back
            // into onSelect.
            fragment.setSelectListener(this)
            fragment.show(fragmentManager, "dialog")
        } else if (view === ivPkModelMatch) {
            val fragment = PkMatchingFragment.getInstance()
            // Sends onMatchRequest, onMatchResult and onRefused from the matching dialog back to
            // this fragment.
            fragment.setListener(this)
            fragment.show(fragmentManager!!, "dialog")

        }
        NBSActionInstrumentation.onClickEventExit()
    }

    // There is no default value, so any callback forwarded before setListener throws
    // UninitializedPropertyAccessException.
    private lateinit var listener: PkPatternListener
    fun setListener(pkListener: PkPatternListener) {
        listener = pkListener
    }

    interface PkPatternListener {
        fun onPatternSelected(uid: String, nickname: String, pkType: String)
        /**
         * uid is nullable here because onRefused passes its value through unchanged.
         */
        fun onUserSelected(uid: String?)
    }

    override fun onMatchResult(success: Boolean) {
        // A failed match leaves the menu open.
        if (success)
            dismiss()
    }

    override fun onRefused(uid: String?) {
        // A refusal does not close the menu; the uid goes straight to onUserSelected.
        listener.onUserSelected(uid)
    }

    override fun onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.javaClass.name, isVisible)
        super.onPause()
    }

    override fun onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.javaClass.name,"com.calrovel.live.fragment.pklive.PkPatternSelectFragment")
        super.onResume()
        NBSFragmentSession.fragmentSessionResumeEnd(this.javaClass.name,"com.calrovel.live.fragment.pklive.PkPatternSelectFragment")
    }

    override fun onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.javaClass.name,"com.calrovel.live.fragment.pklive.PkPatternSelectFragment")
        super.onStart()
        NBSFragmentSession.fragmentStartEnd(this.javaClass.name,"com.calrovel.live.fragment.pklive.PkPatternSelectFragment")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
