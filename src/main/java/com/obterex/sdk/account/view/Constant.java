/*
 * Holds UI constants for the account screens: a reference canvas size, colour strings and asset
 * image paths, grouped into nested classes. The static block calls Version.print() when Constant
 * itself is initialized. Every field here is a compile-time constant, so reading one through a
 * nested class inlines the value and does not initialize Constant.
 */
package com.obterex.sdk.account.view;

import kg.sdk.obterex_account.res_mj.Version;

public class Constant {
  static {
    Version.print();
  }

  // 尺寸
  public static class size {
    public static final int WIDTH = 1332;
    public static final int HEIGHT = 750;
  }

  //色值
  public static class color {

    public static final String COLOR_WHITE = "#FFFFFFFF";
    public static final String COLOR_TITLE = "#FF001111";
    public static final String COLOR_TEXT_DESC = "#FF111111";
    public static final String COLOR_MORE_GREY = "#FF666666";
    public static final String COLOR_FORGET = "#FFFE6918";
    public static final String COLOR_HINT = "#FF999999";
    public static final String COLOR_CLICK_TEXT = "#FF668ECE"; // 可点击的文案颜色
    public static final String COLOR_ORANGE = "#FFFE6917";
    /**
     * An alpha of 05 makes this almost fully transparent black.
     */
    public static final String COLOR_SHADOW = "#05000000";
    public static final String COLOR_BUTTON_FALSE = "#FFFFAD80";
    public static final String COLOR_LINE = "#FFE1E1E1";
    public static final String COLOR_GREY = "#FFF2F2F2";
    public static final String COLOR_NO_FOCUS = "#FFE7E7E7"; //输入框未获取焦点时的下划线颜色
    public static final String COLOR_BIND_LINE = "#FFCCCCCC";
    public static final String COLOR_OR_TEXT = "#FFC3C3C5";

  }

  //图片
  public static class image {

    /**
     * All image paths are this prefix plus a file name, and ImgLoader.load resolves them.
     */
    private static final String IMAGE_HEADER = "android_asset://fp_res";

    public static final String IMG_LOADING = IMAGE_HEADER + "/fp__loading.png";
    public static final String IMG_LOADING_GREY = IMAGE_HEADER + "/fp__loading_grey.png";
    public static final String IMG_NETWORK_EMPTY = IMAGE_HEADER + "/fp__network_empty.png";
    public static final String IMG_NETWORK_ERR = IMAGE_HEADER + "/fp__network_err.png";
    /**
     * IBackContentView draws these as the landscape background and picks the _CN variant when the
     * game area is CN.
     */
    public static final String ING_BACKGROUND = IMAGE_HEADER + "/fp__background.png";
    public static final String ING_BACKGROUND_CN = IMAGE_HEADER + "/fp__background_cn.png";
    public static final String IMG_SLOGAN = IMAGE_HEADER + "/test.png";
    /**
     * IBackContentView shows this logo over the non-CN landscape background.
     */
    public static final String IMG_ICON = IMAGE_HEADER + "/fp__logo.png";
    public static final String IMG_ICON_CN = IMAGE_HEADER + "/fp__logo_cn.png";

    /**
     * BindRoleView uses this as the background of its confirm button.
     */
    public static final String IMG_BUTTON = IMAGE_HEADER + "/fp__button.png";
    public static final String IMG_CLOSE = IMAGE_HEADER + "/fp__close.png";
    public static final String IMG_VALID = IMAGE_HEADER + "/fp__valid.png";
    public static final String IMG_BACK = IMAGE_HEADER + "/fp__back.png";

    public static final String IMG_BAR_CLOSE = IMAGE_HEADER + "/fp__toolbar_close.png";

    public static final String IMG_ID = IMAGE_HEADER + "/fp__id.png";
    public static final String IMG_FORGET_PWD = IMAGE_HEADER + "/fp__forget_pwd.png";

    public static final String IMG_TOAST_ERROR_ICON = IMAGE_HEADER + "/fp__toast_closed.png";
    public static final String IMG_TOAST_ICON = IMAGE_HEADER + "/fp__toast_icon.png";

    public static final String IMG_EYE_TRUE = IMAGE_HEADER + "/fp__login_eye_true.png";
    public static final String IMG_EYE_FALSE = IMAGE_HEADER + "/fp__login_eye_false.png";
    public static final String IMG_CHECKED_FALSE = IMAGE_HEADER + "/fp__checked_false.png";
    public static final String IMG_CHECKED_TRUE = IMAGE_HEADER + "/fp__checked_true.png";
    public static final String IMG_DOWN = IMAGE_HEADER + "/fp__down.png";
    public static final String IMG_QUICK_LOGIN_DOWN = IMAGE_HEADER + "/fp__quick_login_down.png";
    /**
     * BindRoleView draws this at the centre of the line between the two avatars.
     */
    public static final String IMG_BIND_ROLE_ICON = IMAGE_HEADER + "/fp__bind_role_icon.png";

    /**
     * Fallback avatar in BindRoleView, used when the app icon cannot be read and always for the
     * right-hand side.
     */
    public static final String IMG_DEFAULT_AVATAR = IMAGE_HEADER + "/fp__default_avatar.png";

    public static final String IMG_LOGIN_TYPE_PWD = IMAGE_HEADER + "/fp__login_type_pwd.png";
    public static final String IMG_LOGIN_TYPE_EMAIL = IMAGE_HEADER + "/fp__login_type_email.png";
    public static final String IMG_LOGIN_TYPE_PHONE = IMAGE_HEADER + "/fp__login_type_phone.png";
    public static final String IMG_LOGIN_TYPE_WX = IMAGE_HEADER + "/fp__login_type_wx.png";
    public static final String IMG_LOGIN_TYPE_TW = IMAGE_HEADER + "/fp__login_type_tw.png";
    public static final String IMG_LOGIN_TYPE_FACEBOOK = IMAGE_HEADER + "/fp__login_type_facebook.png";
    public static final String IMG_LOGIN_TYPE_GOOGLE = IMAGE_HEADER + "/fp__login_type_google.png";
  }
}
