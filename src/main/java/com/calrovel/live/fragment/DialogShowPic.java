/*
 * Shows an image from a URL in a full-screen, full-width dialog and closes it when the user taps
 * either the image or a separate close icon. showPicDialog builds and shows the dialog, then fills
 * its window with the picture layout. Both click listeners call dismissDialog, which works on the
 * same dialog field. getResourceUri builds an android.resource URI from a resource ID.
 */
package com.calrovel.live.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.calrovel.live.R;
import com.calrovel.live.utils.ScreenUtils;

public class DialogShowPic{

	/**
	 * Holds the last dialog built and keeps it after dismissal, so its isShowing state decides
	 * whether showPicDialog builds a new one.
	 */
	private AlertDialog dialog = null;

	
    //查看大图
    public void showPicDialog(final Activity activity, String url) {
        // The dialog is built again whenever none is showing; while one is showing, calls on the
        // same instance build and show nothing.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new AlertDialog.Builder(activity, R.style.TranslucentNoTitle).create();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    // Showing is skipped when the activity is finishing, so no window is opened for an
		    // activity that is closing.
		    if (!activity.isFinishing()){  
		    	dialog.show(); 
		    }
		    Display display=activity.getWindowManager().getDefaultDisplay();
		    // Width is set from the display after show(), so the dialog window spans the full
		    // screen width.
		    WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
			layoutParams.width=display.getWidth();
		    Window window = dialog.getWindow();
		    window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		            WindowManager.LayoutParams.FLAG_FULLSCREEN);   
		    window.setAttributes(layoutParams);
		    window.setContentView(R.layout.activity_picview);
		    ImageView imageView = (ImageView) window.findViewById(R.id.picture_view);
		    // The image view is made square with the screen width as each side, e.g. 1080 x 1080
		    // on a screen 1080 pixels wide.
		    ViewGroup.LayoutParams userparam = imageView.getLayoutParams();
		    userparam.height=ScreenUtils.getScreenWidth(activity);
		    userparam.width=ScreenUtils.getScreenWidth(activity);
		    imageView.setLayoutParams(userparam);
		    
			Glide.with(imageView.getContext())
					.load(url)
					.into(imageView);
		    imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View old) {
					NBSActionInstrumentation.onClickEventEnter(old, this);
	                dismissDialog();
					NBSActionInstrumentation.onClickEventExit();
				}
			});
            ImageView imgClose = (ImageView) window.findViewById(R.id.img);
            imgClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    dismissDialog();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    private Uri getResourceUri(Context context,int resId) {
        Resources r = context.getResources();
        Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                + "://" + r.getResourcePackageName(resId)
                + '/' + r.getResourceTypeName(resId)
                + '/' + r.getResourceEntryName(resId) );
        return  uri;
    }

	/**
	 * Any exception from dismiss is caught and only printed, so a tap on a dialog whose window is
	 * already gone does not crash the app.
	 */
	private void dismissDialog() {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}


}
