/*
 * Ties a TXLivePlayerExt to a lifecycle it observes. When needPauseOnStop is set, stopping pauses
 * it. Resuming continues only playback that such a stop paused. Destruction releases it.
 */
package com.quararen.lifcycleliveav.pushPalyer

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import android.util.AttributeSet

/**
 * 跟随页面生命周期暂停、继续和释放的TXLivePlayerExt
 */
class LifcycleTXLivePlayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TXLivePlayerExt(context, attrs), LifecycleObserver {

    /**
     * Keeps ON_RESUME from resuming playback that a caller, not onStop, paused.
     */
    private var pausedByStop = false

    var needPauseOnStop = true

    init {
        // The base init has already created the player by now, so echo cancellation is set off on
        // a live instance.
        setTXLivePlayConfig(false)
    }

    /**
     * 响应页面的生命周期变化，页面停止时暂停，页面恢复时继续
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        if (pausedByStop) {
            pausedByStop = false
            resume()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        release()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        if (needPauseOnStop) {
            pausedByStop = true
            pause()
        }
    }
}
