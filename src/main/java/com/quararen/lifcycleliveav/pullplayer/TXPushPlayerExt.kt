/*
 * Hosts a TXLivePusher inside a FrameLayout and implements IPushPlayer on top of it. Each
 * constructor adds a full-size, centered TXCloudVideoView as the preview surface, creates the
 * pusher and config, and applies the settings for the current pushType. It then installs a
 * listener that passes every push event and network status to mLiveListener and to each registered
 * controller. release clears that listener, which ends the forwarding.
 */
package com.quararen.lifcycleliveav.pullplayer

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import com.quararen.lifcycleliveav.LiveListener
import com.quararen.lifcycleliveav.em.CameraType
import com.quararen.lifcycleliveav.em.PushType
import com.tencent.rtmp.ITXLivePushListener
import com.tencent.rtmp.TXLivePushConfig
import com.tencent.rtmp.TXLivePusher
import com.tencent.rtmp.ui.TXCloudVideoView

open class TXPushPlayerExt :FrameLayout ,IPushPlayer{

    private var viewCache: HashMap<Int, View?>? = null

    var mLiveListener: LiveListener? = null

    /**
     * This is the side that switchCamera compares against; it starts as FrontCamera and changes
     * only inside switchCamera.
     */
    private var cameraType: CameraType = CameraType.FrontCamera

    private val videoView = TXCloudVideoView(context)

    /**
     * isPushing returns this flag, and only startPush changes it.
     */
    private var started = false
    /**
     * The constructors read this once to choose the config; assigning it later does not
     * reconfigure the pusher in this class.
     */
    var pushType =PushType.NONM
    private val controllers = ArrayList<IPushPlayerController>()
    protected var mLivePusher: TXLivePusher
    private val pushConfig: TXLivePushConfig
    constructor(context: Context) : super(context) {
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER)
        addView(videoView, params)
        mLivePusher=TXLivePusher(context)
        pushConfig = TXLivePushConfig()
        setLivePushConfig(pushType)
        // For each callback, mLiveListener, if set, hears it first, then each controller in the
        // order added.
        mLivePusher.setPushListener(object:ITXLivePushListener{
            override fun onNetStatus(bundle: Bundle) {
                mLiveListener?.onNetStatus(bundle)
                for(c in controllers){
                    c.onNetStatus(bundle)
                }
            }

            override fun onPushEvent(event: Int, bundle: Bundle?) {
                mLiveListener?.onPushEvent(event,bundle)
                for(c in controllers){
                    c.onPushEvent(event,bundle)
                }
            }
        })
    }

    /**
     * Does the same setup as the one-argument constructor; LayoutInflater uses this one when the
     * view comes from layout XML.
     */
    constructor(context: Context, mAttributeSet: AttributeSet?) : super(context, mAttributeSet){
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER)
        addView(videoView, params)
        mLivePusher=TXLivePusher(context)
        pushConfig = TXLivePushConfig()
        setLivePushConfig(pushType)
        mLivePusher.setPushListener(object:ITXLivePushListener{
            override fun onNetStatus(bundle: Bundle) {
                mLiveListener?.onNetStatus(bundle)
                for(c in controllers){
                    c.onNetStatus(bundle)
                }
            }

            override fun onPushEvent(event: Int, bundle: Bundle?) {
                mLiveListener?.onPushEvent(event,bundle)
                for(c in controllers){
                    c.onPushEvent(event,bundle)
                }
            }
        })
    }

    /**
     * Settings shared by all types go first, then the branch for the given type, and setConfig at
     * the end hands the whole assembled config to the pusher in one call.
     */
    private fun setLivePushConfig(type:PushType){
        //暂停发流显示的图片
        if (bitmap != null) {
            pushConfig.setPauseImg(bitmap)
        }
        pushConfig.setPauseFlag(3)
        pushConfig.setCustomModeType(2)
        //开启硬件加速
        pushConfig.setHardwareAcceleration(2);
        pushConfig.setVideoFPS(15)
        // NONM and LINKVIDEO let the bitrate float within their own bounds, while PK sets no
        // bounds here. Echo cancellation is on for PK and LINKVIDEO and off for NONM.
        when (type) {
            PushType.NONM -> {
                //自动控制码率
                pushConfig.setAutoAdjustBitrate(true)
                //最低码率：400
                pushConfig.setMinVideoBitrate(400)
                //最高码率：800
                pushConfig.setMaxVideoBitrate(800)
                pushConfig.setVideoResolution(1)
                //设置回声消除
                pushConfig.enableAEC(false)
            }
            PushType.PK -> {

                pushConfig.setVideoResolution(13)
                //设置回声消除
                pushConfig.enableAEC(true)
            }
            PushType.LINKVIDEO -> {
                pushConfig.setVideoResolution(6)
                //自动控制码率
                pushConfig.setAutoAdjustBitrate(true)
                //最低码率：100
                pushConfig.setMinVideoBitrate(100)
                //最高码率：300
                pushConfig.setMaxVideoBitrate(300)
                //设置回声消除
                pushConfig.enableAEC(true)
            }
        }
        mLivePusher.setConfig(pushConfig)

    }


    var bitmap: Bitmap? = null

    override fun sendTextureFrame(textureId: Int, width: Int, height: Int): Int {
        return mLivePusher.sendCustomVideoTexture(textureId,width,height)
    }

    override fun sendVideoData(data: ByteArray, width: Int, height: Int): Int {
      return mLivePusher.sendCustomVideoData(data,5,width,height)
    }

    fun setVideoProcessListener(listener: TXLivePusher.VideoCustomProcessListener){
         return mLivePusher.setVideoProcessListener(listener)
    }

    /**
     * The controller is stored before it is attached; adding the same one twice makes it receive
     * every event twice.
     */
    override fun addController(controller: IPushPlayerController) {
        controllers.add(controller)
        controller.attachPlayer(this)
    }

    override fun startPreview() {
        mLivePusher.startCameraPreview(videoView)
    }

    override fun startPush(url:String) {
        mLivePusher.startPusher(url)
        // The flag is set after startPusher returns, whatever result code it gave.
        started = true
    }

    override fun setBeautyFilter(beautyStyle: Int, beautyLevel: Int, whiteLevel: Int, ruddyLevel: Int):Boolean {
       return mLivePusher.setBeautyFilter(beautyStyle,beautyLevel,whiteLevel,ruddyLevel)
    }

    /**
     * The pusher call toggles the camera, so it is made only when the argument differs from the
     * stored side that toggleCamera reads.
     */
    override fun switchCamera(cameraType: CameraType) {
        if (this.cameraType == cameraType) return
        this.cameraType = cameraType
        mLivePusher.switchCamera()
    }

    /**
     * For example, with the stored side FrontCamera this calls switchCamera(BackCamera); that
     * differs from the stored side, so the side becomes BackCamera and the pusher toggles once.
     */
    override fun toggleCamera() {
        if (cameraType == CameraType.FrontCamera) {
            switchCamera(CameraType.BackCamera)
        } else {
            switchCamera(CameraType.FrontCamera)
        }
    }

    override fun setMirror(isMirror: Boolean) {
        mLivePusher.setMirror(isMirror)
    }


    /**
     * Clearing the push listener stops callbacks to mLiveListener and the controllers; started and
     * the controller list are left as they are.
     */
    override fun release() {
        videoView.onDestroy()
        mLivePusher.setVideoProcessListener(null)
        mLivePusher.stopCameraPreview(true)
        mLivePusher.stopScreenCapture()
        mLivePusher.setPushListener(null)
        mLivePusher.stopPusher()
    }

    /**
     * This gates only the pusher calls in pause and resume; the preview view is paused and resumed
     * regardless.
     */
    private var pauseEnabled = true

    override fun pause() {
        videoView.onPause()
        if (pauseEnabled) mLivePusher.pausePusher()
    }

    override fun resume() {
        videoView.onResume()
        if (pauseEnabled) mLivePusher.resumePusher()
    }

    override fun isPushing(): Boolean {
        return started
    }

    /**
     * Looks each id up once and then reuses the stored view. A null result reads back as a miss,
     * so missing ids are searched again on every call. LifecycleTXPusher replaces this with its
     * own map.
     */
    open fun findCachedView(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var vh = viewCache!![id]
        if (vh == null) {
            vh = findViewById(id)
            viewCache!![id] = vh as View?
        }
        return vh
    }

    /**
     * Dropping the entries makes later calls search the view tree again, so views removed or
     * replaced since then are not returned from the map.
     */
    open fun clearViewCache() {
        viewCache?.clear()
    }

}
