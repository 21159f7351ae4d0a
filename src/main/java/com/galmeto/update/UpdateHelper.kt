/*
 * Decides whether an update is needed and shows the update dialog. startCheck compares the
 * installed versionCode with the model's code and returns when the installed one is equal or
 * newer. Otherwise update_type "1" shows a non-cancelable dialog, "2" a cancelable one, and any
 * other value shows nothing. The dialog's start button creates a downloader that reports back to
 * the same dialog as its callback.
 */
package com.galmeto.update

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable

import com.galmeto.update.dialog.UpdateDialogHandler

class UpdateHelper {

    fun startCheck(context: Context, upDataModel: UpDataModel, dialogBg: Drawable? = null){
        var versionCode= getVersionCode(context)
        // Installed 12 with model code "13" continues; installed 13 with "13" returns.
        if (Integer.parseInt(versionCode!!)>=Integer.parseInt(upDataModel.getCode())){
            return
        }
        if (upDataModel.getUpdate_type() == "1") { // 强制更新,不可取消，
            showDownLoadDialog(context, upDataModel, true)
        } else if (upDataModel.getUpdate_type() == "2") { // 非强制更新，可取消
            showDownLoadDialog(context, upDataModel, false)
        }
    }

    private fun getVersionCode(context: Context): String? {
        try {
            val pi = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_CONFIGURATIONS)
            return pi.versionCode.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }


    private fun showDownLoadDialog(context: Context, upDataModel: UpDataModel, enforcement: Boolean, dialogBg: Drawable? = null) {
        var handler=UpdateDialogHandler(context)
        handler.onSetStatus(enforcement,upDataModel)
        handler.noticeStart {
            UpdateDownloader(context).startDownLoad(upDataModel.code, upDataModel.url,handler)
        }
        handler.show()
    }

}
