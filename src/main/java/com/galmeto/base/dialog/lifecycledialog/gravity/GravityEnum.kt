package com.galmeto.base.dialog.lifecycledialog.gravity

import android.view.Gravity
import android.view.WindowManager.LayoutParams.MATCH_PARENT
import android.view.WindowManager.LayoutParams.WRAP_CONTENT

/** Where a dialog window sits and how large it is. */
enum class GravityEnum(val gravity: Int, val width: Int, val height: Int) {
    Center(Gravity.CENTER, WRAP_CONTENT, WRAP_CONTENT),
    Bottom(Gravity.BOTTOM, MATCH_PARENT, WRAP_CONTENT),
    HeightFullScreen(Gravity.CENTER, MATCH_PARENT, MATCH_PARENT)
}
