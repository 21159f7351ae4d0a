package com.calrovel.live.funaction;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * Third-party sign-in through ShareSDK.
 */
public class ShareUtils {

    /** The platform's answer: onComplete with the user data, onError or onCancel. */
    public interface ShareCallBack extends PlatformActionListener {
    }

    /**
     * Asks the platform for its user; false when its client is not installed.
     */
    public boolean authorize(Context context, String platformName, ShareCallBack callBack) {
        Platform platform = ShareSDK.getPlatform(platformName);
        if (!platform.isClientValid()) {
            return false;
        }
        platform.setPlatformActionListener(callBack);
        platform.showUser(null);
        return true;
    }
}
