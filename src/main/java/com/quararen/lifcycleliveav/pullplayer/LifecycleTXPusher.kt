/*
 * Ties a TXPushPlayerExt to an Android Lifecycle once registered as its observer: it resumes on
 * ON_RESUME, pauses on ON_STOP and releases on ON_DESTROY. It also keeps its own view lookup map
 * in place of the parent's.
 */
package com.quararen.lifcycleliveav.pullplayer

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import android.util.AttributeSet
import android.view.View

class LifecycleTXPusher :TXPushPlayerExt,LifecycleObserver{
    constructor(context: Context) : super(context)
    constructor(context: Context, mAttributeSet: AttributeSet?) : super(context, mAttributeSet)

    /** Starts the camera preview, which a push needs before startPush. */
    fun initPusher() = startPreview()


    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume(activity:LifecycleOwner) {
        resume()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        release()
    }

    /**
     * Pausing is tied to ON_STOP, not ON_PAUSE, so the push keeps running while the owner is
     * paused but still visible.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop(activity:LifecycleOwner){
        pause()
    }

    /**
     * Same lookup rule as the parent: a null findViewById result is stored but reads back as a
     * miss, so that id is searched again on the next call.
     */
    private var viewCache2: HashMap<Int, View?>? = null
    override fun findCachedView(id: Int): View? {
        if (viewCache2 == null) viewCache2 = HashMap()
        var vh = viewCache2!![id]
        if (vh == null) {
            vh = findViewById(id)
            viewCache2!![id] = vh as View?
        }
        return vh
    }

    override fun clearViewCache() {
        viewCache2?.clear()
    }
}
