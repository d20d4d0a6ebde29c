/*
 * Groups the fixed keys and numeric codes used by the account SDK into nested constant classes:
 * preference keys under Shared, result and server codes under Code and HttpCode, page and
 * verification types, login channel identifiers and a view group id.
 */
package com.obterex.sdk.account.impl;

public class ConstantInternal {

    /**
     * Shared-preference keys; ConfigManager's refresh check depends on CONFIG_SP,
     * CONFIG_REFRESH_TIME and CONFIG_REFRESH_LANG being written together.
     */
    public static class Shared {
        public static final String LOGIN_HISTORY_SP = "FP_SDK__ACCOUNT_LOGIN_HISTORY";
        public static final String LOGIN_CURRENT_SP = "FP_SDK__ACCOUNT_LOGIN_CURRENT";
        public static final String CONFIG_SP = "FP_SDK_CONFIG";
        public static final String CSC_COUNTRY_SP = "FP_SDK_CSC";
        public static final String CONFIG_REFRESH_TIME = "CONFIG_REFRESH_TIME";
        public static final String CONFIG_REFRESH_LANG = "CONFIG_REFRESH_LANG";
    }

    /**
     * HTTP_CODE_SUCCESS is 0, local SDK codes are negative and the other server codes are in the
     * 110000 and 120000 ranges.
     */
    public static class Code {
        public final static int CODE_BIND_VIEW_CLOSED = -20000;
        public final static int CODE_VERIFY_VIEW_FAIL = -30000;
        public final static int CODE_EU_VERIFY_MINORS = 120001;
        public final static int CODE_CANCEL = Integer.MIN_VALUE;//-2147483648

        public static final int ERROR_CODE_NO_INIT = -10000;

        public static final int HTTP_CODE_SUCCESS = 0;
        public static final int HTTP_SESSION_INVALID = 110002;
        public static final int HTTP_REQUEST_SM = 110011;
        public static final int HTTP_ACCOUNT_BAN = 110017;
    }
    /**
     * E_HTTP_ERROR sits beside plain HTTP status numbers, so a caller has to know which kind of
     * value it holds.
     */
    public static class HttpCode {
        public static final int E_HTTP_ERROR = 101000;
        public static final int HTTP_400 = 400;
        public static final int HTTP_500 = 500;
        public static final int HTTP_403 = 403;
    }

    public static class ActionCode {
        public final static int PAGE_TYPE_SWITCH = 1;
        public final static int PAGE_TYPE_BIND_ROLE = 2;
        public final static int PAGE_TYPE_VERIFY = 3;
        public final static int PAGE_TYPE_LOGIN = 4;
    }

    /**
     * These phone and email values (1, 2) differ from the LoginType values (101, 102); the two
     * sets are not interchangeable.
     */
    public static class VerifyCode {
        public final static int KEY_CODE_LOGIN = 1;
        public final static int KEY_CODE_BIND = 2;
        public final static int KEY_CODE_UNBIND = 3;
        public final static int KEY_LOGIN_TYPE_PHONE = 1;
        public final static int KEY_LOGIN_TYPE_EMAIL = 2;
    }

    /**
     * ConfigManager.getDefaultLoginType returns KEY_LOGIN_TYPE_EMAIL from this group when no
     * config is loaded.
     */
    public static class LoginType {
        public final static int KEY_LOGIN_TYPE_WX = 11;
        public final static int KEY_LOGIN_TYPE_EMAIL = 102;
        public final static int KEY_LOGIN_TYPE_PHONE = 101;
        public final static int KEY_LOGIN_TYPE_ACCOUNT = 114;
        public final static int KEY_LOGIN_TYPE_FACEBOOK = 10;
        public final static int KEY_LOGIN_TYPE_GOOGLE = 13;
        public final static int KEY_LOGIN_TYPE_TW = 16;
        public final static int KEY_LOGIN_QUICK_LOGIN = 10086;
    }
    public static class ViewGroup {
        public final static String GROUP_ID = "fp-user-center";
    }
}
