// Stand-in for the Tencent IM SDK (in-process, state in LocalImServer): per-user configuration; only the status listener has an effect here.
package com.tencent.imsdk;

public class TIMUserConfig {
    TIMUserStatusListener userStatusListener;

    public TIMUserConfig setGroupSettings(TIMGroupSettings settings) {
        return this;
    }

    public TIMUserConfig disableAutoReport(boolean disable) {
        return this;
    }

    public TIMUserConfig setReadReceiptEnabled(boolean enabled) {
        return this;
    }

    public TIMUserConfig setUserStatusListener(TIMUserStatusListener listener) {
        userStatusListener = listener;
        return this;
    }
}
