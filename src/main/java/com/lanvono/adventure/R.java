package com.lanvono.adventure;

public final class R {
  private R() {}

  public static final class drawable {
    public static int fp__gcm_icon = 2131230987;

    public static int unity_static_splash = 2131231287;

    private drawable() {}
  }

  public static final class id {
    public static int notification_content = 2131362382;

    public static int notification_icon = 2131362383;

    public static int notification_title = 2131362386;

    private id() {}
  }

  public static final class integer {
    public static int com_vk_sdk_AppId = 2131427333;

    private integer() {}
  }

  public static final class layout {
    public static int custom_notification = 2131558460;

    private layout() {}
  }

  public static final class mipmap {
    public static int app_icon = 2131623936;

    public static int app_icon_background = 2131623937;

    public static int app_icon_foreground = 2131623938;

    public static int app_icon_round = 2131623939;

    private mipmap() {}
  }

  public static final class raw {
    public static int game_settings = 2131755012;

    public static int notification_battle = 2131755014;

    public static int notification_incoming = 2131755015;

    public static int notification_reward = 2131755016;

    public static int sdk_settings = 2131755017;

    private raw() {}
  }

  public static final class string {
    public static int app_name = 2131820595;

    public static int com_crashlytics_android_build_id = 2131820655;

    public static int com_google_firebase_crashlytics_unity_version = 2131820656;

    public static int game_view_content_description = 2131821041;

    public static int gcm_defaultSenderId = 2131821042;

    public static int google_api_key = 2131821043;

    public static int google_app_id = 2131821044;

    public static int google_crash_reporting_api_key = 2131821045;

    public static int google_storage_bucket = 2131821046;

    public static int project_id = 2131821401;

    private string() {}
  }

  public static final class style {
    public static int UnityThemeSelector = 2131886612;

    private style() {}
  }
}
