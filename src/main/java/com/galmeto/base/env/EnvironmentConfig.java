package com.galmeto.base.env;

import android.content.Context;
import android.content.SharedPreferences;

import com.galmeto.base.bean.config.HostConfig;
import com.galmeto.base.constants.SPConstant;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;

/**
 * Server hosts and IM/customer-service ids, taken from the fetched host config and cached so the
 * next start has them before the fetch.
 */
public class EnvironmentConfig {
    /** Address of the host config; a setting, pointed elsewhere by tests or the spider fallback. */
    public static String HOST_CONFIG = "http://127.0.0.1:18080/hostconfig";
    public static String HOST_URL = "";
    public static String HOST_WEB_URL = "";
    public static int IMSDK_APPID;
    public static int IMSDK_ACCOUNT_TYPE;
    public static String IMSDK_BIGGROUDID = "";
    public static String ZC_APPKEY = "";
    public static String ZC_GROUPID = "";
    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getSharedPreferences(SPConstant.Config.INSTANCE.getSpName(), Context.MODE_PRIVATE);
        HostConfig cached = JsonUtil.getInstance().fromJson(sp.getString(SPConstant.Config.INSTANCE.getKEY_ENVIRONMENT(), null), HostConfig.class);
        if (cached != null) {
            apply(cached);
        }
    }

    public static void updateCahceConfig(HostConfig config) {
        apply(config);
        sp.edit().putString(SPConstant.Config.INSTANCE.getKEY_ENVIRONMENT(), JsonUtil.getInstance().toJson(config)).apply();
    }

    private static void apply(HostConfig config) {
        HOST_URL = config.getZsapi();
        HOST_WEB_URL = config.getZsweb();
        IMSDK_APPID = config.getZsimSdkAppId();
        IMSDK_ACCOUNT_TYPE = config.getZsimAccountType();
        IMSDK_BIGGROUDID = config.getZsimBigGroupID();
        ZC_APPKEY = config.getZhichi().getAppKey();
        ZC_GROUPID = config.getZhichi().getGroupId();
    }

    /** Ends the saved user session. */
    public static void onLogout() {
        UserInfoManager.INSTANCE.onLogout();
    }
}
