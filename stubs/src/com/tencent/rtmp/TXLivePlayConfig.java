// Stand-in for the Tencent LiteAV SDK (no video): play settings (nothing is decoded, so none has an effect).
package com.tencent.rtmp;

public class TXLivePlayConfig {
    public void setAutoAdjustCacheTime(boolean enable) {
    }

    public void setMinAutoAdjustCacheTime(float time) {
    }

    public void setMaxAutoAdjustCacheTime(float time) {
    }

    public void enableAEC(boolean enable) {
    }

    public void setConnectRetryCount(int count) {
    }
}
