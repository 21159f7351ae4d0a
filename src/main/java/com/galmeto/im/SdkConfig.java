package com.galmeto.im;

import com.galmeto.base.env.EnvironmentConfig;

/** The IM application the SDK signs in to. */
public interface SdkConfig {

    /** The ids of the host config. */
    SdkConfig DEFAULT = new SdkConfig() {
        @Override
        public int getAppId() {
            return EnvironmentConfig.IMSDK_APPID;
        }

        @Override
        public int getAccountType() {
            return EnvironmentConfig.IMSDK_ACCOUNT_TYPE;
        }
    };

    int getAppId();

    int getAccountType();
}
