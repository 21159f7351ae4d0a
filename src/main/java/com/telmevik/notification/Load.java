package com.telmevik.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/** One notification task of NoticeManager: its icon and texts, then posted under an id (and a tag), by which it is cancelled. */
public class Load {
    private static final String CHANNEL = "notice";
    private final Context context;
    private final NotificationCompat.Builder builder;

    public Load(Context context) {
        this.context = context;
        builder = new NotificationCompat.Builder(context, CHANNEL).setAutoCancel(true);
    }

    public Load setSmallIcon(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    public Load setTitle(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    public Load setContent(CharSequence content) {
        builder.setContentText(content);
        return this;
    }

    public void post(int id) {
        post(null, id);
    }

    /** Shows the notification; from Android 8 in the channel "notice", which is made on the first post. */
    public void post(String tag, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "通知", NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(tag, id, builder.build());
    }
}
