/*
 * Builds and shows a centered, title-less dialog showing a user's avatar, level badge, name and
 * id, with accept, refuse and prohibit buttons. Two entry points fill the same three-button design
 * from different models: a UinfoModel with a separate user id, or a LinkMicRequestModel. Both
 * share the one AlertDialog field and build only while it is null. Nothing here clears that field,
 * so an instance shows at most one dialog. Each button closes the dialog and then passes the user
 * id to the setListener.
 */
package com.calrovel.live.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.calrovel.live.R;
import com.calrovel.live.model.linkmic.LinkMicRequestModel;
import com.calrovel.live.utils.Gilde.GlideHelper;
import com.calrovel.live.utils.UserMemberLevel;
import com.galmeto.base.bean.live.UinfoModel;

public class LinkMacDialog {
    /**
     * Built once by whichever show method runs first and then kept; nothing in this class resets
     * it.
     */
    private AlertDialog dialog = null;
    private UserMemberLevel memberLevel;

    /**
     * Consumes back-key events whose repeat count is zero, so a back press does not cancel the
     * dialog; outside taps are also disabled when the dialog is built.
     */
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true;
            }
            return false;
        }
    };

    public LinkMacDialog() {
    }

    /**
     * Does nothing if this instance has already built a dialog.
     */
    public void showMacDialog(Activity context, final UinfoModel model, final String userId, final setListener callback) {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(context, R.style.NormalDialog).create();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(keyListener);

            // For a finishing activity the dialog is still built and wired, but never shown.
            if (!context.isFinishing()) {
                dialog.show();
            }

            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            window.setAttributes(params);
            // 可以设置dialog的位置
            window.setGravity(Gravity.CENTER);
            // Content goes on the window only after show(), because AlertDialog installs its own
            // layout during its first show and would replace one set earlier.
            window.setContentView(R.layout.dialog_link_mac);

            // The level badge is drawn by UserMemberLevel, created per dialog from the activity,
            // using the model's level.
            memberLevel = new UserMemberLevel(context);

            ImageView headImg = (ImageView) window.findViewById(R.id.headImg);
            ImageView iconLV = (ImageView) window.findViewById(R.id.iconLV);
            TextView tv_userId = (TextView) window.findViewById(R.id.userId);
            TextView tv_name= (TextView) window.findViewById(R.id.strName);
            TextView tv1 = (TextView) window.findViewById(R.id.acceptMac);
            TextView tv2 = (TextView) window.findViewById(R.id.refuseMac);
            TextView tv3 = (TextView) window.findViewById(R.id.prohibitMac);

            GlideHelper.loadAvatar(headImg, model.getAvatar());
            // Example: a userId of "1024" is displayed as "ID 1024".
            tv_userId.setText("ID "+userId);

            iconLV.setImageBitmap(memberLevel.loadLevelBitmap(model.getLevel()));

            tv_name.setText(model.getNickname());
            tv1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // Dismiss happens before the callback. All three buttons pass the userId given
                    // to showMacDialog, not an id read from the model.
                    dialog.dismiss();
                    //聊天连麦
                    if (callback!=null)
                        callback.onAccept(userId);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            tv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    dialog.dismiss();
                    //不连麦
                    if (callback != null)
                        callback.onRefuse(userId);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            tv3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    dialog.dismiss();
                    //禁止
                    if (callback != null)
                        callback.onProhibit(userId);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    /**
     * Host hooks for the three buttons; each receives the uid of the user shown in the dialog.
     */
    public interface setListener{
        public void onAccept(String uid);

        public void onRefuse(String uid);

        public void onProhibit(String uid);
    }


    /**
     * request dialog 连麦相关dialog
     */
    public void showRequestDialog(Activity context, final LinkMicRequestModel request, final setListener callback) {
        // Same flow as showMacDialog, but with the action-sheet style and the selection layout.
        // The avatar comes from the request's cover and the id from its uid. Because both methods
        // share the dialog field, this does nothing once either has built a dialog.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(context, R.style.ActionSheetDialogStyle).create();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(keyListener);
            if (!context.isFinishing()) {
                dialog.show();
            }
            memberLevel = new UserMemberLevel(context);

            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            window.setAttributes(params);
            // 可以设置dialog的位置
            window.setGravity(Gravity.CENTER);
            window.setContentView(R.layout.dialog_link_mic_select);

            ImageView headImg = (ImageView) window.findViewById(R.id.headImg);
            ImageView iconLV = (ImageView) window.findViewById(R.id.iconLV);
            TextView tv_userId = (TextView) window.findViewById(R.id.userId);
            TextView tv_name= (TextView) window.findViewById(R.id.strName);
            TextView tv1 = (TextView) window.findViewById(R.id.acceptMac);
            TextView tv2 = (TextView) window.findViewById(R.id.refuseMac);
            TextView tv3 = (TextView) window.findViewById(R.id.prohibitMac);


            GlideHelper.loadAvatar(headImg, request.getCover());
            tv_userId.setText("ID "+request.getUid());
            // Here the level goes through loadLevelBitmapFromString rather than loadLevelBitmap.
            iconLV.setImageBitmap(memberLevel.loadLevelBitmapFromString(request.getLevel()));
            tv_name.setText(request.getNickname());
            tv1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // The uid is read from the request again at click time, and that value is what
                    // the callback receives.
                    dialog.dismiss();
                    //聊天连麦
                    if (callback!=null)
                        callback.onAccept(request.getUid());
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            tv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    dialog.dismiss();
                    //不连麦
                    if (callback != null)
                        callback.onRefuse(request.getUid());
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            tv3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    dialog.dismiss();
                    //禁止
                    if (callback != null)
                        callback.onProhibit(request.getUid());
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }
}
