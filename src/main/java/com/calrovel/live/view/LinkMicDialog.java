/*
 * Shows one centered, title-less confirmation dialog in three forms: a single confirm button,
 * confirm plus cancel, or confirm plus cancel with caller-given button texts. The first show call
 * on an instance builds the dialog and stores the callback; later show calls do nothing.
 * dismissDialog and showDialog hide and re-show that same dialog. Button clicks call the stored
 * Callback first and then dismiss.
 */
package com.calrovel.live.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.calrovel.live.R;

public class LinkMicDialog {
    private AlertDialog dialog = null;

    /**
     * Assigned only when a dialog is built; the listeners read this field at click time, not the
     * method parameter.
     */
    private Callback callback;

    public LinkMicDialog() {
    }


    public void showMessage(Activity context, String content,  Callback callback) {
        // Same as showConfirm with no title, so the layout's own title text stays.
        showConfirm(context, null, content, callback);
    }

    public void showConfirm(Activity context, String title, String content,  Callback callback) {
        // A call while a dialog exists, whether shown or dismissed, is ignored, including its new
        // callback and texts.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(context, R.style.NormalDialog).create();
            this.callback = callback;
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // setCanceledOnTouchOutside(true) also turns cancelable on, so setCancelable(false)
            // must come after it. In this order neither back nor an outside tap cancels, which
            // leaves the confirm button or dismissDialog to close it.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(false);
            // For a finishing activity the dialog is built and wired but not shown; showDialog can
            // show it later.
            if (!context.isFinishing()) {
                dialog.show();
            }
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            window.setAttributes(params);
            // 可以设置dialog的位置
            window.setGravity(Gravity.CENTER);
            // Set after show(), since AlertDialog installs its own content on its first show and
            // would replace content set earlier.
            window.setContentView(R.layout.dialog_linkmic_com);

            TextView tv_content = (TextView) window.findViewById(R.id.content);
            TextView tv_title = (TextView) window.findViewById(R.id.title);
            TextView confirm = (TextView) window.findViewById(R.id.btnConfirm);

            // A null title or content keeps the layout's default text.
            if (title!=null)
                tv_title.setText(title);
            if (content!=null)
                tv_content.setText(content);

            confirm.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (LinkMicDialog.this.callback != null) {
                        LinkMicDialog.this.callback.onConfirm();
                    }
                    dialog.dismiss();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

        }
    }

    public void showCancelable(Activity context, String title, String content,  Callback callback){
        if (dialog == null) {
            dialog = new AlertDialog.Builder(context, R.style.NormalDialog).create();
            this.callback = callback;
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Both cancel paths are enabled here. Cancelling by back or by an outside tap closes
            // the dialog without calling the Callback, so onCancel comes only from the cancel
            // button.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            if (!context.isFinishing()) {
                dialog.show();
            }
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            window.setAttributes(params);
            // 可以设置dialog的位置
            window.setGravity(Gravity.CENTER);
            window.setContentView(R.layout.dialog_linkmic_commom);

            TextView tv_content = (TextView) window.findViewById(R.id.content);
            TextView tv_title = (TextView) window.findViewById(R.id.title);
            TextView confirm = (TextView) window.findViewById(R.id.btnConfirm);
            TextView cancel = (TextView) window.findViewById(R.id.btnCancel);

            if (title!=null)
                tv_title.setText(title);
            if (content!=null)
                tv_content.setText(content);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (LinkMicDialog.this.callback != null)
                        LinkMicDialog.this.callback.onCancel();
                    dialog.dismiss();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (LinkMicDialog.this.callback != null) {
                        LinkMicDialog.this.callback.onConfirm();
                    }
                    dialog.dismiss();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

        }
    }

    public void showCustom(Activity context, String title, String content, String cancelText, String confirmText, Callback callback){
        // Like showCancelable, plus caller-supplied texts for both buttons and horizontally
        // centered content text.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(context, R.style.NormalDialog).create();
            this.callback = callback;
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            if (!context.isFinishing()) {
                dialog.show();
            }
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            window.setAttributes(params);
            // 可以设置dialog的位置
            window.setGravity(Gravity.CENTER);
            window.setContentView(R.layout.dialog_linkmic_commom);

            TextView tv_content = (TextView) window.findViewById(R.id.content);
            TextView tv_title = (TextView) window.findViewById(R.id.title);
            TextView confirm = (TextView) window.findViewById(R.id.btnConfirm);
            TextView cancel = (TextView) window.findViewById(R.id.btnCancel);

            if (title!=null)
                tv_title.setText(title);
            if (content!=null)
                tv_content.setText(content);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (LinkMicDialog.this.callback != null)
                        LinkMicDialog.this.callback.onCancel();
                    dialog.dismiss();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // A null text here leaves that button's label empty, because TextView treats null as
            // empty text.
            cancel.setText(cancelText);
            confirm.setText(confirmText);
            tv_content.setGravity(Gravity.CENTER);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (LinkMicDialog.this.callback != null) {
                        LinkMicDialog.this.callback.onConfirm();
                    }
                    dialog.dismiss();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

        }
    }


    /**
     * dismiss dialog 关闭dialog
     */
    public void dismissDialog(){
        // Dismiss errors are printed and swallowed. The field is kept, so the show methods stay
        // no-ops and showDialog can bring the same dialog back.
        try {
            if(dialog!=null)
                dialog.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void showDialog(){
        // Re-shows a dialog built earlier; with none built, nothing happens.
        if(dialog!=null && !dialog.isShowing()) {
            dialog.show();
        }

    }

    /**
     * onCancel is only called by the cancel button of showCancelable and showCustom; showConfirm
     * never calls it.
     */
    public interface Callback {
        public void onConfirm();

        public void onCancel();
    }
}
