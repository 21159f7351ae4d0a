/*
 * Describes a live-stream pusher that callers drive through preview, pushing, pause, resume and
 * release, while feeding it frames and adjusting its image. TXPushPlayerExt implements it and
 * passes itself to each controller added, so controllers can call back into the player.
 */
package com.quararen.lifcycleliveav.pullplayer

import com.quararen.lifcycleliveav.em.CameraType

interface IPushPlayer {
    fun sendTextureFrame(textureId: Int, width: Int, height: Int): Int
    fun sendVideoData(data: ByteArray, width: Int, height: Int): Int
    fun startPreview()
    fun switchCamera(cameraType: CameraType)
    fun addController(controller: IPushPlayerController)
    fun startPush(url:String)
    fun setBeautyFilter(beautyStyle: Int, beautyLevel: Int, whiteLevel: Int, ruddyLevel: Int): Boolean
    fun isPushing(): Boolean
    fun toggleCamera()
    fun release()
    fun pause()
    fun resume()
    fun setMirror(isMirror: Boolean)
}
