/*
 * Base for lifecycle-aware dialogs: subclasses give a layout and an init step, may override the
 * view-model hook, and may pick a window gravity. The chosen style is stored and applied again in
 * onStart, when the window exists.
 */
package com.galmeto.base.dialog.lifecycledialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galmeto.base.dialog.lifecycledialog.gravity.GravityEnum

/**
 * Dialog with the layout getViewLayoutId. Once its view is in the dialog,
 * createViewModelAndObserveLiveData then init run; the window takes the style set by
 * applyGravityStyle, if any.
 */
abstract class BaseDialogFragment : DialogFragment() {
    private var gravityStyle: GravityEnum? = null

    abstract fun getViewLayoutId(): Int

    abstract fun init()

    open fun createViewModelAndObserveLiveData() {}

    fun applyGravityStyle(style: GravityEnum) {
        gravityStyle = style
        // Before the dialog is created, dialog is null and only the stored style takes effect,
        // later in onStart.
        dialog?.window?.applyGravityStyle(style.gravity, null, style.width, style.height)
    }

    fun applyCancelable(cancelable: Boolean) {
        isCancelable = cancelable
    }

    /**
     * Tags the fragment with the subclass's simple name.
     */
    fun show(manager: FragmentManager) = show(manager, javaClass.simpleName)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getViewLayoutId(), container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view-model hook runs before init, so init can rely on what it set up.
        createViewModelAndObserveLiveData()
        init()
    }

    override fun onStart() {
        super.onStart()
        gravityStyle?.let { applyGravityStyle(it) }
    }
}
