/*
 * Contract between downloader and dialog: progress, completion and start notifications, plus
 * dialog setup and display.
 */
package com.galmeto.update.dialog

import android.graphics.drawable.Drawable

import com.galmeto.update.UpDataModel

interface IupdateDialogCallBack {

    fun onUpdateProgress(current:Long,total:Long)
    fun setBig(dialogBg: Drawable)
    fun show()
    fun onSetStatus(enforcement: Boolean, upDataModel: UpDataModel)
    fun noticeStart(noticeFunc:() -> Unit)
    fun onComplete(isFinish :Boolean)
}
