/*
 * Opens a dialog holding a WebView that loads the activity's URL, sized to the full width and two
 * thirds of the screen height. Right after showing it, the current day is saved under the
 * show-dialog preference key.
 */
package com.calrovel.live.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calrovel.live.R;
import com.calrovel.live.model.ActiveModel;
import com.calrovel.live.utils.SPreferencesTool;
import com.galmeto.im.TCConstants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows the current activity page at once. The day it was shown is stored under "showDialog",
 * which TabMenuActivity hands to TCUtils.shouldShow next time.
 */
public class DialogActive {

    public DialogActive(Activity activity, ActiveModel model) {
        WebView page = new WebView(activity);
        // JavaScript is enabled so that script-driven activity pages render and work.
        page.getSettings().setJavaScriptEnabled(true);
        page.loadUrl(model.getUrl());
        Dialog dialog = new Dialog(activity, R.style.NormalDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                activity.getResources().getDisplayMetrics().heightPixels * 2 / 3));
        dialog.show();
        SPreferencesTool.getInstance().put(activity, TCConstants.ACTIVITY_ISSHOWDIALOG,
                new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
    }
}
