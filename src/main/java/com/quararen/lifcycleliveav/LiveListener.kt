/*
 * Receives the push events and network status that TXPushPlayerExt forwards from its pusher.
 */
package com.quararen.lifcycleliveav

import android.os.Bundle

interface LiveListener {
    fun onPushEvent(event: Int, bundle: Bundle?)
    fun onNetStatus(bundle: Bundle)
}
