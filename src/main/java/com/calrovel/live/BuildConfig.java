package com.calrovel.live;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.luobo.video";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1000;
  public static final String VERSION_NAME = "1.0.00";
  public static final int BUILD_NUMBER = 8;
  public static final String PUSH_APP_KEY = "YOUR_PUSH_APP_KEY";
  public static final String CLIENT_KEY = "YOUR_CLIENT_KEY";
  public static final String CLIENT_TOKEN = "YOUR_CLIENT_TOKEN";
  public static final String API_KEY = "YOUR_API_KEY";
  public static final String SDK_APP_ID = "YOUR_SDK_APP_ID";
  public static final String API_SECRET = "YOUR_API_SECRET";
  public static final String APP_TOKEN = "YOUR_APP_TOKEN";
  public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
  public static final String WECHAT_SECRET = "YOUR_WECHAT_SECRET";
}
