/*
 * Receives play events and network status from a player, which hands itself over through
 * attachPlayer.
 */
package com.quararen.lifcycleliveav.pushPalyer

import android.os.Bundle

interface IPullPlayController {

    fun onPlayEvent(event: Int, bundle: Bundle?)

    fun onNetStatus(bundle: Bundle)

    fun attachPlayer(player: ILivePlayer?)

}
