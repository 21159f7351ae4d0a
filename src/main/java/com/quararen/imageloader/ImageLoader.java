/*
 * Static wrappers over Glide: init builds Glide's singleton early, with returns a request manager
 * for a context, and pause and resume hold or restart an activity's requests.
 */
package com.quararen.imageloader;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/** Image loading through Glide. */
public class ImageLoader {

    public static void init(Context context) {
        Glide.get(context);
    }

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }

    public static void pauseLoad(Activity activity) {
        Glide.with(activity).pauseRequests();
    }

    public static void resumeLoad(Activity activity) {
        Glide.with(activity).resumeRequests();
    }
}
