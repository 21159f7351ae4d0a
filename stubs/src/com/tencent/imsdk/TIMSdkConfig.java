// Stand-in for the Tencent IM SDK (in-process, state in LocalImServer): SDK configuration (logging is not kept).
package com.tencent.imsdk;

public class TIMSdkConfig {
    public TIMSdkConfig(int sdkAppId) {
    }

    public TIMSdkConfig enableLogPrint(boolean enable) {
        return this;
    }

    public TIMSdkConfig setLogLevel(int level) {
        return this;
    }

    public TIMSdkConfig setLogListener(TIMLogListener listener) {
        return this;
    }
}
