package com.quararen.lifcycleliveav.em

/** Pusher settings: plain live (NONM), PK and link-mic video. */
enum class PushType {
    NONM, PK, LINKVIDEO
}
