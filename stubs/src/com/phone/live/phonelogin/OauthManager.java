// Stand-in for the one-tap phone login SDK: there is no carrier here, so a login always goes to the code-login path.
package com.phone.live.phonelogin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class OauthManager {
    private static final OauthManager instance = new OauthManager();

    public static OauthManager getInstance() {
        return instance;
    }

    public void login(Activity activity, int loginType, ConfigUtils.OtherLoginCallBack otherCallBack, OauthCallBack callBack) {
        new Handler(Looper.getMainLooper()).post(otherCallBack::onCodeLogin);
    }

    public interface OauthCallBack {
        void onSuccess(String token, String expansion, String operator, String sdkVersion, String version,
                       String physicsNo, String softwareType, String softwareVersion);

        void onFailure(String msg);
    }
}
