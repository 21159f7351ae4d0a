/*
 * Lists two camera choices, front and back.
 */
package com.quararen.lifcycleliveav.em

enum class CameraType {
    FrontCamera, BackCamera
}
