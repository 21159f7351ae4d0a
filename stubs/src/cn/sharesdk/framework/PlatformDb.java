// Stand-in for ShareSDK's PlatformDb: the stand-in client's account, one stable identity per platform on this device.
package cn.sharesdk.framework;

import android.os.Build;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.UUID;

public class PlatformDb {
    private final String platformName;

    PlatformDb(String platformName) {
        this.platformName = platformName;
    }

    /**
     * Not a real account id: hashed from platform name and Build.FINGERPRINT.
     */
    private String userId() {
        return UUID.nameUUIDFromBytes((platformName + "|" + Build.FINGERPRINT).getBytes())
                .toString().replace("-", "");
    }

    HashMap<String, Object> userInfo() {
        HashMap<String, Object> info = new HashMap<>();
        info.put("userID", userId());
        info.put("unionid", userId());
        info.put("nickname", platformName + "_" + userId().substring(0, 6));
        return info;
    }

    public String exportData() {
        return new JSONObject(userInfo()).toString();
    }
}
