/*
 * Wraps a TXLivePlayer in a FrameLayout that hosts its TXCloudVideoView, so it can be added
 * straight to a layout. SDK play events and network status go first to mLiveListener, then to each
 * controller in the order they were added. Pause and resume also notify controllers, using this
 * class's own event codes. Each start removes and re-adds the single video view before playing.
 * Stop and release detach and destroy that view.
 */
package com.quararen.lifcycleliveav.pushPalyer

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.widget.FrameLayout
import com.quararen.lifcycleliveav.LiveListener
import com.tencent.rtmp.ITXLivePlayListener
import com.tencent.rtmp.TXLivePlayConfig
import com.tencent.rtmp.TXLivePlayer
import com.tencent.rtmp.ui.TXCloudVideoView

/**
 * 对TXLivePlayer一层封装，使用时直接add到需要使用的布局即可
 * 支持控制器，便于定制播放状态下需要使用的逻辑
 * 控制器中提供attachPlayer(ILivePlayer)方法来关联播放器
 */
open class TXLivePlayerExt @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), ILivePlayer {
    companion object {
        /** Events this player raises itself on pause and resume; no SDK event has these codes. */
        const val EVENT_PAUSE = 9001
        const val EVENT_RESUME = 9002
    }

    /**
     * Created in initPlayer during construction, before any subclass init runs.
     */
    private lateinit var mTxLivePlayer: TXLivePlayer
    /**
     * Duplicates are not filtered, so a controller added twice gets every event twice.
     */
    private var controllers = arrayListOf<IPullPlayController>()
    /**
     * One view is reused for every play.
     */
    private val videoView =
        TXCloudVideoView(context)
    private val layoutParams =
        LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER)

    var mLiveListener: LiveListener? = null

    init {
        initPlayer()
    }

    /**
     * 初始化播放器相关配置
     */
    private fun initPlayer() {
        mTxLivePlayer = TXLivePlayer(context)
        mTxLivePlayer.setRenderRotation(0)
        mTxLivePlayer.setPlayListener(object : ITXLivePlayListener {
            override fun onPlayEvent(event: Int, bundle: Bundle?) {
                // Play events reach the listener through its onPushEvent method.
                mLiveListener?.onPushEvent(event,bundle)
                controllers.forEach { it.onPlayEvent(event, bundle) }
            }

            override fun onNetStatus(bundle: Bundle) {
                mLiveListener?.onNetStatus(bundle)
                controllers.forEach { it.onNetStatus(bundle) }
            }
        })
    }

    override fun addController(controller: IPullPlayController) {
        controllers.add(controller)
        // The controller is registered before attachPlayer runs, so it is already receiving events
        // when it gets the player.
        controller.attachPlayer(this)
    }

    /**
     * 暂停，同步通知控制器
     */
    override fun pause() {
        mTxLivePlayer.pause()
        controllers.forEach { it.onPlayEvent(EVENT_PAUSE,null) }
    }

    /**
     * 继续，同步通知控制器
     */
    override fun resume() {
        mTxLivePlayer.resume()
        controllers.forEach { it.onPlayEvent(EVENT_RESUME,null) }
    }

    /**
     * 开始直播
     */
    override fun startPlay(url: String?) {
        Log.d("startPlay", "startPlay" + url)
        // A null url does nothing, leaving any current playback and view untouched.
        url?.let {
            videoView.stop(true)
            videoView.onDestroy()
            // Removing all children first lets the same view be added again on a repeated start,
            // since a view cannot be added while it still has a parent.
            this.removeAllViews()
            addView(videoView, layoutParams)
            mTxLivePlayer.setPlayerView(videoView)
            // Plays as an FLV live stream; startPlayForResult uses the accelerated RTMP type
            // instead.
            mTxLivePlayer.startPlay(it, TXLivePlayer.PLAY_TYPE_LIVE_FLV)
        }
    }
    /**
     * 开始直播，返回播放器的启动结果
     */
    fun startPlayForResult(url: String?) : Int{
        videoView.stop(true)
        videoView.onDestroy()
        this.removeAllViews()
        addView(videoView, layoutParams)
        mTxLivePlayer.setPlayerView(videoView)
        return  mTxLivePlayer.startPlay(url,TXLivePlayer.PLAY_TYPE_LIVE_RTMP_ACC)
    }

    /**
     * 停止播放
     */
    override fun stopPlay(clearLastFrame: Boolean) {
        // The view is detached from the player before stopping, then destroyed and removed, so the
        // next start must add it back.
        mTxLivePlayer.setPlayerView(null)
        mTxLivePlayer.stopPlay(clearLastFrame)
        videoView.onDestroy()
        this.removeAllViews()
    }


    /**
     * 设置播放是否开启回声消除
     * @param enableAEC true：开启，false：关闭
     */
    override fun setTXLivePlayConfig(enableAEC: Boolean) {
        // A fresh config is built on each call, so only echo cancellation varies. Cache time
        // adjusts automatically between 1 and 5 seconds, with 5 connection retries.
        val playConfig = TXLivePlayConfig()
        playConfig.setAutoAdjustCacheTime(true)
        playConfig.setMinAutoAdjustCacheTime(1f)
        playConfig.setMaxAutoAdjustCacheTime(5f)
        playConfig.setConnectRetryCount(5)
        playConfig.enableAEC(enableAEC)
        mTxLivePlayer.setConfig(playConfig)
    }

    /**
     * 清空控制器并停止播放
     */
    override fun release() {
        // Controllers are cleared before stopping, so SDK events raised after this point reach
        // only mLiveListener.
        controllers.clear()
        stopPlay(true)
    }

    override fun isPlaying(): Boolean {
        return mTxLivePlayer.isPlaying
    }
}
