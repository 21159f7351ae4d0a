/*
 * Defines the contract for activity proxies. Its default EventBus methods check isRegistered
 * first, so repeated register or unregister calls do nothing. LifecycleTransformer mirrors the
 * upstream until the given observable emits its first item, then completes.
 */
package com.galmeto.base

import android.arch.lifecycle.Lifecycle
import com.quararen.permission.PermissionHelper
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import org.greenrobot.eventbus.EventBus

interface IActivityProxy {
    fun getPermissionHelper(): PermissionHelper

    fun changeTheme()

    fun registerEventBus(any: Any) {
        if (!EventBus.getDefault()
                .isRegistered(any)) {
            EventBus.getDefault().register(any)
        }
    }

    fun unregisterEventBus(any: Any) {
        if (EventBus.getDefault().isRegistered(any)) {
            EventBus.getDefault().unregister(any)
        }
    }

    fun <T> bindUntilEvent(lifeCycleEvent: Lifecycle.Event): LifecycleTransformer<T>

    class LifecycleTransformer<T>(internal val observable: Observable<*>) : ObservableTransformer<T, T> {
        override fun apply(upstream: Observable<T>): ObservableSource<T> {
            return upstream.takeUntil(observable)
        }
    }
}
