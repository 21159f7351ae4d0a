/*
 * Contract for a live player that controllers attach to. It covers starting, stopping, pausing,
 * resuming, releasing and echo-cancellation setup.
 */
package com.quararen.lifcycleliveav.pushPalyer

interface ILivePlayer {

    fun addController(controller: IPullPlayController)

    fun startPlay(url : String?)

    fun stopPlay(clearLastFrame: Boolean)

    fun isPlaying(): Boolean

    fun pause()

    fun resume()

    fun release()

    fun setTXLivePlayConfig(enableAEC: Boolean)
}
