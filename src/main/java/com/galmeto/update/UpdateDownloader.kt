/*
 * Downloads an update APK to a per-version file and hands it to the installer. startDownLoad
 * installs a file that is already present, or starts a DownloadRequest. It observes that request's
 * progress pairs on the main thread and forwards them to the dialog callback. Once the downloaded
 * amount reaches the total, it installs the file. On error it reports failure and deletes the
 * partial file.
 */
package com.galmeto.update

import android.content.Context
import android.util.Log
import android.util.Pair
import android.widget.Toast

import com.quararen.renovace2.request.download.DownloadRequest
import com.galmeto.update.dialog.IupdateDialogCallBack

import io.reactivex.android.schedulers.AndroidSchedulers

import java.io.File

class UpdateDownloader(val context: Context) {
    /**
     * Set only after a download on this same instance finishes with the file present; it starts
     * false, so a fresh instance always downloads even if the file already exists.
     */
    private var isFileOk = false

    private fun getFileApkPath(versionCode: String): String {
        // Version "13" gives a name ending in "13update.apk", so each version gets its own file.
        return FileConstans().getPath(context) + versionCode + "update.apk"
    }

    fun startDownLoad(verSionCode: String, url: String, updateDialogCallBack: IupdateDialogCallBack) {
        var apkFile=File(getFileApkPath(verSionCode))

        if (checkFile(apkFile)&&isFileOk){
            install(apkFile)

        }else {

            Toast.makeText(context, "开始下载", Toast.LENGTH_SHORT).show()

            DownloadRequest(url,getFileApkPath(verSionCode)).download().observeOn(AndroidSchedulers.mainThread()).subscribe ({

                Log.d("DownloadRequestBuidler", "it  下载中　?" + it.first + "  " + it.second)
                updateDialogCallBack.onUpdateProgress(it.first, it.second)

                // Completion is detected by current reaching total, e.g. 2048 of 2048, and
                // onComplete(true) is sent before the file is checked and installed.
                if (it.first>= it.second){
                    Toast.makeText(context, R.string.update_finsih, Toast.LENGTH_SHORT).show()
                    updateDialogCallBack.onComplete(true)

                    if (checkFile(apkFile)){
                        isFileOk=true
                        install(apkFile)
                    }
                }
            },{
                Toast.makeText(context, R.string.update_error, Toast.LENGTH_SHORT).show()
                updateDialogCallBack.onComplete(false)
                deleteOldFile(apkFile)
                Log.d("DownloadRequestBuidler", "it  文件失败　?"+it?.message)
            })
        }
    }

    private fun deleteOldFile(file: File) {
        if (file.exists()){
            file.delete()
        }
    }

    private fun checkFile(file: File) :Boolean{
        return file.exists()
    }

    private fun install(fileApk: File){
        ApkInstallUtils.installApk(context, fileApk)
    }
}
