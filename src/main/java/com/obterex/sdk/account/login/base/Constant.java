/*
 * Shared constants for the login UI: design base sizes, ARGB color strings for Color.parseColor,
 * asset image paths for ImgLoader, and the LoginType enum, which ties a numeric code to an icon,
 * title and subtitle. getByCode maps a code back to its type with a linear scan.
 */
package com.obterex.sdk.account.login.base;

public class Constant {

    public static final String FP_LOGIN_GROUP = "fp_login_group";

    /**
     * Design base sizes; the portrait pair swaps the landscape width and height. BaseView installs
     * the landscape pair by default.
     */
    public static class pageSize {
        // 默认宽度
        public static final int LANDSCAPE_WIDTH = 1332;
        // 默认高度
        public static final int LANDSCAPE_HEIGH = 750;
        // 默认宽度
        public static final int PORTRAIT_WIDTH = 750;
        // 默认高度
        public static final int PORTRAIT_HEIGH = 1332;
    }

    /**
     * Each color is an #AARRGGBB string, parsed where it is used with Color.parseColor.
     */
    public static class color {
        public static final String COLOR_ORANGE = "#FFFE6917";
        public static final String COLOR_TRANSLUCENT = "#7D000000";
        public static final String COLOR_WHITE = "#FFFFFFFF";
        /**
         * ButtonView.setTextColor compares against this value to switch to the disabled
         * background.
         */
        public static final String COLOR_BUTTON_FALSE = "#FFFFAD80";
        public static final String COLOR_TITLE = "#FF001111";
        public static final String COLOR_HINT = "#FF999999";
        public static final String COLOR_LINE = "#FFE1E1E1";
        public static final String COLOR_TEXT_TOAST = "#FF303030";
        public static final String COLOR_CLICK_TEXT = "#FF668ECE";
        public static final String COLOR_OR_TEXT = "#FFC3C3C5";
    }


    public static class image {
        /**
         * Prefix marking each image path below as an app asset location under fp_res.
         */
        private static final String IMAGE_HEADER = "android_asset://";

        public static final String IMG_BACK = IMAGE_HEADER + "fp_res/fp__back.png";

        public static final String IMG_BAR_CLOSE = IMAGE_HEADER + "fp_res/fp__toolbar_close.png";

        public static final String IMG_LOGIN_TYPE_PHONE = IMAGE_HEADER + "fp_res/fp__login_type_phone.png";

        public static final String IMG_LOGIN_TYPE_PWD = IMAGE_HEADER + "fp_res/fp__login_type_pwd.png";

        public static final String IMG_LOGIN_TYPE_EMAIL = IMAGE_HEADER + "fp_res/fp__login_type_email.png";

        public static final String IMG_LOGIN_TYPE_FACEBOOK = IMAGE_HEADER + "fp_res/fp__login_type_facebook.png";

        public static final String IMG_BUTTON = IMAGE_HEADER + "fp_res/fp__button.png";

        public static final String IMG_BUTTON_FALSE = IMAGE_HEADER + "fp_res/fp__button_false.png";

        public static final String IMG_LOADING = IMAGE_HEADER + "fp_res/fp__loading.png";

        public static final String IMG_DOWN = IMAGE_HEADER + "fp_res/fp__down.png";

        public static final String IMG_ARROW_RIGHT = IMAGE_HEADER + "fp_res/fp__arrow_right.png";

        public static final String IMG_LOGIN_TYPE_WECHAT = IMAGE_HEADER + "fp_res/fp__login_type_wx.png";

        public static final String IMG_CHECKED_FALSE = IMAGE_HEADER + "fp_res/fp__checked_false.png";

        public static final String IMG_CHECKED_TRUE = IMAGE_HEADER + "fp_res/fp__checked_true.png";

    }


    /**
     * Each login method carries a numeric code, an icon path, a title and a subtitle. PHONE and
     * EMAIL use resource-style keys for both title and subtitle, while the others use plain words
     * or empty strings.
     */
    public enum LoginType {

        KEY_LOGIN_TYPE_PHONE(101, image.IMG_LOGIN_TYPE_PHONE, "fp__dw_account_ui__account_phone", "fp__dw_account_ui__unbind"),

        KEY_LOGIN_TYPE_EMAIL(102, image.IMG_LOGIN_TYPE_EMAIL, "fp__dw_account_ui__account_email", "fp__dw_account_ui__unbind"),

        KEY_LOGIN_TYPE_ACCOUNT(114, image.IMG_LOGIN_TYPE_PWD, "Account", "fp__dw_account_ui__unbind"),

        KEY_LOGIN_TYPE_WECHAT(11, Constant.image.IMG_LOGIN_TYPE_WECHAT, "wechat", ""),

        /**
         * Has no icon; an empty string is stored instead.
         */
        KEY_LOGIN_QUICK_LOGIN(10086, "", "Quick", "");

        public final int code;

        public final String icon;

        public final String title;

        public final String subtitle;

        LoginType(int code, String icon, String title, String subtitle) {
            this.code = code;
            this.icon = icon;
            this.title = title;
            this.subtitle = subtitle;
        }

        public int getCode() {
            return code;
        }

        /**
         * Returns the first constant whose code matches, or null when none does; for example, 114
         * gives KEY_LOGIN_TYPE_ACCOUNT and 0 gives null. The codes above are all distinct, so at
         * most one constant can match.
         */
        public static LoginType getByCode(int code) {
            for (LoginType val : values()) {
                if (val.code == code) {
                    return val;
                }
            }
            return null;
        }
    }

}
