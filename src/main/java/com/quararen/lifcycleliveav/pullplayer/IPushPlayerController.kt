/*
 * Hears the same pusher events as LiveListener and receives the player through attachPlayer when
 * it is added.
 */
package com.quararen.lifcycleliveav.pullplayer

import android.os.Bundle

interface IPushPlayerController {

    fun onPushEvent(event: Int, bundle: Bundle?)

    fun onNetStatus(bundle: Bundle)

    fun attachPlayer(player: IPushPlayer)

}
