/*
 * Builds the update dialog from an inflated layout and drives it through three stages. onSetStatus
 * fills in the text and picks the forced or optional button set. The update buttons run the
 * callback stored by noticeStart and switch to the progress view. onUpdateProgress and onComplete
 * then update or close the dialog. noticeStart must be called before a button is tapped, or the
 * tap only switches views. show needs an AppCompatActivity context and does nothing otherwise.
 */
package com.galmeto.update.dialog

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.v7.app.AppCompatActivity
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.quararen.dialogfragment.CommonDialogFragment
import com.galmeto.update.R
import com.galmeto.update.UpDataModel

class UpdateDialogHandler(val context: Context) :IupdateDialogCallBack{



    private var view:View
    private var llDialogContent:View
    private var tvUpDataContent:TextView
    private var rlContent: RelativeLayout
    private var pbUpdateProgress:ProgressBar
    private var tvProcess:TextView
    private var btnCancel:Button
    private var btnUpdate2:Button
    private var btnUpdate1:Button
    private var llNotEnforcement:LinearLayout
    private var rlProgress:LinearLayout
    private var tvUpDataTips:TextView
    private var dialog :CommonDialogFragment
    /**
     * Set by onSetStatus; onComplete uses it to decide whether the dialog stays open.
     */
    private var isForcement:Boolean=false
    private var mNoticeFunc: (() -> Unit)? = null

    init {
        this.view=LayoutInflater.from(context).inflate(R.layout.updata_dialog,null)
        this.llDialogContent=view.findViewById(R.id.llDialogContent)
        this.tvUpDataContent=view.findViewById(R.id.tvUpDataContent)
        tvUpDataContent.setMovementMethod(ScrollingMovementMethod.getInstance())
        this.rlContent=view.findViewById(R.id.rlContent)
        this.pbUpdateProgress=view.findViewById(R.id.pbUpdateProgress)
        this.tvProcess=view.findViewById(R.id.tvProcess)
        this.btnCancel=view.findViewById(R.id.btnCancel)
        this.btnUpdate2=view.findViewById(R.id.btnUpdate2)
        this.btnUpdate1=view.findViewById(R.id.btnUpdate1)
        this.llNotEnforcement=view.findViewById(R.id.llNotEnforcement)
        this.rlProgress=view.findViewById(R.id.rlProgress)
        this.tvUpDataTips=view.findViewById(R.id.tvUpDataTips)

        // Built once per handler; whether it can be cancelled is set later by onSetStatus.
        dialog = CommonDialogFragment.Builder()
                .setGravity(Gravity.CENTER)
                .setCancelOutside(true)
                .build()
        btnCancel.setOnClickListener({
            dialog.dismiss()
        })
        // Both update buttons act the same; which one is visible depends on the forced flag.
        btnUpdate2.setOnClickListener({
            mNoticeFunc?.invoke()
            onStart()
        })
        btnUpdate1.setOnClickListener({
            mNoticeFunc?.invoke()
            onStart()
        })
    }

    override fun noticeStart(noticeFunc:() -> Unit) {
        mNoticeFunc = noticeFunc
    }

    override fun onComplete(isFinish: Boolean) {
        // Skips UI changes once the dialog is no longer showing, e.g. after it was dismissed.
        if (dialog.isHidden||!dialog.isVisible)return
        if (isForcement){
            // In forced mode the dialog is not dismissed here; the button is shown again, so
            // another tap re-runs the start callback.
            btnUpdate1.visibility=View.VISIBLE
        }
        if (!isForcement&&isFinish){
            dialog.dismiss()
        }
    }

    private fun onStart(){

        // Hides the content and buttons so only the progress row remains visible.
        btnUpdate1.visibility=View.INVISIBLE
        llNotEnforcement.visibility=View.INVISIBLE
        rlContent.visibility=View.INVISIBLE
        rlProgress.visibility=View.VISIBLE

    }

    override fun onUpdateProgress(current:Long,total:Long) {
        if (dialog.isHidden||!dialog.isVisible)return


        // Integer percent, truncated: 512 of 2048 gives 25.
        var progress=(current/total.toDouble()*100).toInt()

        var processstr="已下载("+progress+"%)"
        tvProcess.text=processstr
        pbUpdateProgress.progress=progress

        Log.d("DownloadRequestBuidler", "进度"+processstr)
    }


    override fun setBig(dialogBg: Drawable) {
        // setBackground needs API 16; on older versions the background is left unchanged.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            llDialogContent.setBackground(dialogBg)
        }
    }

    override fun show() {
        if (context is AppCompatActivity){
            val  mgr  = context.supportFragmentManager
            dialog.show(mgr, view)
        }
    }

    override fun onSetStatus(enforcement: Boolean,upDataModel:UpDataModel) {

        isForcement=enforcement
        // Forced updates cannot be cancelled; optional ones show the cancel/update pair instead of
        // the single button.
        dialog.setCancelable(!enforcement)
        llNotEnforcement.visibility=if (enforcement)View.GONE else  View.VISIBLE
        btnUpdate1.visibility=if (enforcement)View.VISIBLE else  View.GONE
        tvUpDataContent.text=upDataModel.destxt
        tvUpDataTips.text=String.format("升级到%s版本",upDataModel.version)


    }

}
