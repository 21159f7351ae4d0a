/*
 * Shows the red-packet explanation layout in a dialog that closes when either the close icon or
 * the back text is tapped. The dialog uses the default DialogFragment dialog with the
 * TranslucentNoTitle theme. Each lifecycle method wraps its super call in tracing hooks.
 */
package com.calrovel.live.fragment.redpacket

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit
import com.calrovel.live.R

class RedExplain : DialogFragment(), View.OnClickListener {

    /**

     * 红包说明文件
     */

    companion object {
        fun newInstance(): RedExplain = RedExplain()
    }

    lateinit var traceUnit:NBSTraceUnit
    override fun onCreate(savedInstanceState: Bundle?) {
        NBSTraceEngine.startTracingInFragment(javaClass.name)
        super.onCreate(savedInstanceState)
        // Must run before the dialog is created, because the default onCreateDialog reads this
        // theme.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TranslucentNoTitle)
        NBSFragmentSession.fragmentOnCreateEnd(javaClass.name);
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        NBSFragmentSession.fragmentOnCreateViewBegin(javaClass.name,"com.calrovel.live.fragment.redpacket.RedExplain",container);

        val view = inflater.inflate(R.layout.fragment_red_packet_explain, container, false)

        // Both views share this fragment as their click listener, and onClick tells them apart by
        // id.
        view.findViewById<View>(R.id.iv_close).setOnClickListener(this)
        view.findViewById<View>(R.id.tv_back).setOnClickListener(this)

        NBSFragmentSession.fragmentOnCreateViewEnd(javaClass.name,"com.calrovel.live.fragment.redpacket.RedExplain");
        return view
    }

    override fun onClick(p0: View?) {
        NBSActionInstrumentation.onClickEventEnter(p0, this);
        // A null view gives a null id, which matches no branch, so nothing happens.
        when (p0?.id) {
            R.id.iv_close -> dismiss()
            R.id.tv_back -> dismiss()
        }
        NBSActionInstrumentation.onClickEventExit()
    }



    /**
     * Only calls super; there is nothing of this fragment's own to release.
     */
    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onPause() {
        // Reports the pause together with whether the fragment is currently visible.
        NBSFragmentSession.getInstance().fragmentSessionPause(javaClass.name,isVisible)
        super.onPause()

    }

    override fun onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(javaClass.name,"com.calrovel.live.fragment.redpacket.RedExplain")
        super.onResume()
        NBSFragmentSession.fragmentSessionResumeEnd(javaClass.name,"com.calrovel.live.fragment.redpacket.RedExplain")
    }

    override fun onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(javaClass.name,"com.calrovel.live.fragment.redpacket.RedExplain")
        super.onStart()
        NBSFragmentSession.fragmentStartEnd(javaClass.name,"com.calrovel.live.fragment.redpacket.RedExplain")
    }
}
