/*
 * Helpers that keep observer lists free of duplicates and notify entries in list order, plus a
 * Window extension setting gravity, size, offset and an optional animation.
 */
package com.galmeto.base.dialog.lifecycledialog

import android.view.Window
import android.view.WindowManager

internal fun <T> List<T>.notifyOutLifecycleObservers(notifyItem: (T) -> Unit) {
    forEach { item -> notifyItem(item) }
}

/**
 * Removes only the first equal element, and absent input is a no-op.
 */
internal fun <T> MutableList<T>.removeIfIn(outLifecycleObserver: T) {
    if (this.contains(outLifecycleObserver)) {
        this.remove(outLifecycleObserver)
    }
}

/**
 * Equality uses equals, so adding an already-present observer changes nothing.
 */
internal fun <T> MutableList<T>.addIfAbsent(outLifecycleObserver: T) {
    if (this.contains(outLifecycleObserver)) {
        return
    }
    this.add(outLifecycleObserver)
}

/**
 * 设置dialog的其它样式, 作用于 activity.window,dialog.window
 */
fun Window.applyGravityStyle(
    gravity: Int,
    resId: Int?,
    width: Int = WindowManager.LayoutParams.MATCH_PARENT,
    height: Int = WindowManager.LayoutParams.WRAP_CONTENT,
    x: Int = 0,
    y: Int = 0
) {
    // Reassigning attributes makes the window apply the changed layout params.
    attributes = attributes.apply {
        this.gravity = gravity
        this.width = width
        this.height = height
        this.x = x
        this.y = y
    }
    // A null resId leaves the current window animation unchanged.
    resId?.let {
        setWindowAnimations(it)
    }
}
