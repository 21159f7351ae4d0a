/*
 * Lets a FinalActivity hand off theme selection, permission handling, image-load pausing and Rx
 * lifecycle binding to one helper that holds the activity only through a WeakReference. The host
 * must forward onResume, onPause and onDestroy from its own callbacks. onDestroy pushes ON_DESTROY
 * into a subject, and streams wrapped by bindUntilEvent end when their chosen event appears there.
 * Methods that check the host throw IllegalArgumentException once the activity has been collected.
 */
package com.galmeto.base

import android.arch.lifecycle.Lifecycle
import android.support.v4.app.FragmentActivity
import com.quararen.frame.FinalActivity
import com.quararen.frame.theme.Theme
import com.quararen.frame.theme.ThemeHelper
import com.quararen.imageloader.ImageLoader
import com.quararen.logger.LogUtil
import com.quararen.permission.PermissionHelper
import io.reactivex.Observable
import io.reactivex.annotations.CheckReturnValue
import io.reactivex.functions.Predicate
import io.reactivex.subjects.PublishSubject
import java.lang.ref.WeakReference

class ActivityProxyImpl(host: FinalActivity) : IActivityProxy {
    private val mHost: WeakReference<FinalActivity> = WeakReference(host)
    private val mPermissionHelper: PermissionHelper by lazy {
        // Created on the first getPermissionHelper call; the !! throws NullPointerException if the
        // activity is already gone by then.
        PermissionHelper(mHost.get()!! as FragmentActivity)
    }
    /**
     * Only onDestroy emits here and a PublishSubject replays nothing, so only streams bound to
     * ON_DESTROY before destruction are ended through it.
     */
    private val lifecycleSubject = PublishSubject.create<Lifecycle.Event>()

    override fun registerEventBus(any: Any) {
        super.registerEventBus(any)
    }

    override fun unregisterEventBus(any: Any) {
        super.unregisterEventBus(any)
    }

    private fun assertHostValid() {
        mHost.get() ?: throw IllegalArgumentException("host lost")
    }


    override fun changeTheme() {
        assertHostValid()

        // The theme is applied only when the activity class carries @Theme and ThemeHelper returns
        // a non-zero resource id; zero leaves the current theme.
        mHost.get()!!.let { it ->
            it::class.java.takeIf { it.isAnnotationPresent(Theme::class.java) }
                    ?.getAnnotation(Theme::class.java)
                    ?.let { theme ->
                        ThemeHelper.instance.getCurrentThemeRes(theme.value, mHost.get()?.packageName).takeIf { it != 0 }
                                ?.let { themeId: Int ->
                                    mHost.get()?.setTheme(themeId)
                                }
                    }
        }
    }

    override fun getPermissionHelper() = mPermissionHelper

    fun onStart() {
        LogUtil.d("onStart: ${mHost.get()!!.javaClass}")
    }

    fun onResume() {
        assertHostValid()
        ImageLoader.resumeLoad(mHost.get())
        LogUtil.d("onresume: ${mHost.get()!!.javaClass}")
    }

    fun onPause() {
        assertHostValid()
        ImageLoader.pauseLoad(mHost.get())
        LogUtil.d("onPause: ${mHost.get()!!.javaClass}")
    }

    fun onDestroy() {
        lifecycleSubject.onNext(Lifecycle.Event.ON_DESTROY)
    }


    @CheckReturnValue
    override fun <T> bindUntilEvent(lifeCycleEvent: Lifecycle.Event): IActivityProxy.LifecycleTransformer<T> {
        val observable: Observable<Lifecycle.Event> = lifecycleSubject
                .filter(Predicate<Lifecycle.Event> { event: Lifecycle.Event -> lifeCycleEvent == event })
        return IActivityProxy.LifecycleTransformer(observable)
    }
}
