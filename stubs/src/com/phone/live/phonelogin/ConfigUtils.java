// Stand-in for the one-tap phone login SDK's ConfigUtils: holds the callback for the other login paths.
package com.phone.live.phonelogin;

public class ConfigUtils {
    public interface OtherLoginCallBack {
        void onOtherLogin();

        void onCodeLogin();
    }
}
