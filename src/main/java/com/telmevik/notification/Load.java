package com.telmevik.notification;

import android.content.Context;

/** One notification task of NoticeManager, bound to its context. */
public class Load {
    private final Context context;

    public Load(Context context) {
        this.context = context;
    }
}
