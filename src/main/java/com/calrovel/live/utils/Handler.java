package com.calrovel.live.utils;

import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * The screens' message handling: CommonHandler delivers main-thread messages to its owner's
 * doHandler while the owner is still referenced.
 */
public class Handler {

    public interface CommonDoHandler {
        void doHandler(Message msg);
    }

    public static class CommonHandler<T extends CommonDoHandler> extends android.os.Handler {
        private final WeakReference<T> owner;

        public CommonHandler(T owner) {
            super(Looper.getMainLooper());
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            T target = owner.get();
            if (target != null) {
                target.doHandler(msg);
            }
        }
    }
}
