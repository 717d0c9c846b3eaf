package com.welrario.gangugu;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.welrario.gangugu";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "direct";

  public static final int VERSION_CODE = 7;

  public static final String VERSION_NAME = "1.1.7";

  public static final String LEVELPLAY_APP_KEY = "YOUR_LEVELPLAY_APP_KEY";

  public static final String LEVELPLAY_BANNER_AD_UNIT_ID = "YOUR_LEVELPLAY_BANNER_AD_UNIT_ID";

  public static final String LEVELPLAY_INTERSTITIAL_AD_UNIT_ID = "YOUR_LEVELPLAY_INTERSTITIAL_AD_UNIT_ID";

  public static final String LEVELPLAY_REWARDED_AD_UNIT_ID = "YOUR_LEVELPLAY_REWARDED_AD_UNIT_ID";

  public static final String ONLINE_WS_URL = "wss://arcade.example/ws";

  public static final String PAYMENT_BACKEND_BASE_URL = "https://arcade.example";

  public static final String PAYMENT_METHOD = "direct_nowpayments";

  public static final String PAYMENT_PROVIDER = "direct";

  public static final String INVITE_BASE_URL = "https://arcade.example";

  public static final String INVITE_HOST = "arcade.example";

  public static final String QUICK_ONLINE_URL = "https://arcade.example";

  public static final String UPDATE_API_BASE_URL = "https://arcade.example";
}
