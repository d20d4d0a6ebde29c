/*
 * Shared keys for the module system. They cover the two config file names, the JSON field names
 * inside them, the module, function and parameter names callers pass to the manager's call, and
 * the keys of the result JSON sent to the global listener. Each nested class groups one module,
 * and its WRAPPER_NAME is the cache key a module is found under. A few groups also carry a fully
 * qualified class name that the manager loads directly at init, without any module config entry.
 */
package com.obterex.sdk.fpx.core.wrapper;

public class WrapperConstant {
    /**
     * Read as text and parsed into one object; the manager's getFpxConfig(key) returns values from
     * it. A missing or empty file stops module loading entirely.
     */
    public static final String CONFIG_FPX = "fpx_config.json";
    /**
     * Module list file: each top-level value is one module entry, kept only when it has a
     * non-empty MODULE_NAME field.
     */
    public static final String CONFIG_WRAPPER = "fpx_module_config.json";

    public static final String SDK_LIST = "sdk_list";
    public static final String SDK_ID = "sdk_id";
    public static final String PLUGIN_CLASS_NAME = "plugin_class_name";
    public static final String EXTR = "extr";
    /**
     * MODULE_NAME supplies the cache key, and CLASS_NAME the class the loader instantiates. Note
     * that the JSON field behind CLASS_NAME is spelled module_class_name.
     */
    public static final String MODULE_NAME = "module_name";
    public static final String CLASS_NAME = "module_class_name";
    public static final String AD_MAPPING = "ad_mapping";

    public static final String SDK_TYPE = "sdk_type";
    public static final int SDK_TYPE_LOGIN_PAY = 0;
    public static final String SDK_TYPE_ONLY_LOGIN = "ChannelUseTypeOnlyLogin";
    public static final String SDK_TYPE_ONLY_PAY = "ChannelUseTypeOnlyPay";

    public static final class platform {
        /**
         * Besides naming this module for call, this string is the module name under which
         * wrapperCallback reports a privacy refusal.
         */
        public static final String WRAPPER_NAME = "platform";
        public static final String FUNC_OPEN_LOGIN_PAGE = "openLoginPage";
        public static final String FUNC_INIT = "init";
        public static final String FUNC_LOGIN = "login";
        public static final String FUNC_PAY = "pay";
        public static final String FUNC_EXIT = "exit";
        public static final String FUNC_LOGOUT = "logout";
        public static final String FUNC_USER_VERIFY = "userVerify";
        public static final String FUNC_GET_ACCOUNT_INFO = "getAccountInfo";
        public static final String FUNC_GET_PRODUCT_LIST = "getProductList";

        public static final String FUNC_HAS_LOGOUT = "hasLogout";
        public static final String FUNC_HAS_USER_CENTER = "hasUserCenter";
        public static final String FUNC_OPEN_USER_CENTER = "openUserCenter";
        public static final String FUNC_HAS_FORUM = "hasForum";
        public static final String FUNC_OPEN_FORUM = "openForum";

        public static final String FUNC_ENTER_GAME = "enterGame";
        public static final String FUNC_CREATE_ROLE = "createRole";
        public static final String FUNC_LEVEL_UP = "levelUp";
        public static final String FUNC_ACCOUNT_UPGRADE = "accountUpgrade";


        public static final String KEY_GAME_SESSION_ID = "gameSessionId";
        public static final String KEY_FP_ID = "fpId";
        public static final String KEY_PRODUCT_ID = "productId";
        public static final String KEY_PRICE = "price";
        public static final String KEY_ORDER_TITLE = "orderTitle";
        public static final String KEY_PRODUCT_NAME = "productName";
        public static final String KEY_PRODUCT_DESC = "productDesc";
        public static final String KEY_PAY_EXTRA = "payExtra";
        public static final String KEY_POINT_RATE = "pointRate";
        public static final String KEY_POINT_NAME = "pointName";

        public static final String KEY_SERVER_ID = "serverId";
        public static final String KEY_SERVER_NAME = "serverName";
        public static final String KEY_ROLE_ID = "roleId";
        public static final String KEY_ROLE_NAME = "roleName";
        public static final String KEY_ROLE_LEVEL = "level";
        public static final String KEY_VIP_LEVEL = "vipLevel";
        public static final String KEY_ROLE_CREATE_TIME = "roleCreateTime";
    }

    public static final class advert {
        public static final String WRAPPER_NAME = "advert";

        public static final String FUNC_TRACK="track";

        public static final String KEY_EVENT_ID = "event_id";

        public static final String KEY_EVENT_VALUE_AMOUNT="amount";
        public static final String KEY_EVENT_VALUE_CURRENCY="currency";
        public static final String KEY_EVENT_VALUE_GOOD_ID="good_id";
        public static final String KEY_EVENT_VALUE_GOOD_NAME="good_name";
    }

    public static final class notice {
        public static final String WRAPPER_NAME = "notice";

        public static final String FUNC_OPEN = "open";
    }

    public static final class privacy {
        /**
         * The manager looks up this exact name first during init and loads a config entry with
         * this module_name through the privacy-specific loader. An entry under any other name gets
         * no consent gating.
         */
        public static final String WRAPPER_NAME = "privacy";

        public static final String FUNC_OPEN = "open";
    }

    public static final class userverify {
        public static final String WRAPPER_NAME = "userverify";
        public static final String FUNC_INIT = "init";
    }

    public static final class tools {
        public static final String WRAPPER_NAME = "tools";
        /**
         * Loaded by this class name during init, after consent and permissions, and cached under
         * WRAPPER_NAME. If the class can't be loaded, the module is left out silently.
         */
        public static final String WRAPPER_CLASS = "com.obterex.sdk.fpx.tools.ToolsWrapper";

    }

    public static final class stats {
        public static final String WRAPPER_NAME = "stats";
        /**
         * Loaded the same way as tools, just before it, so it sits ahead of tools in the cache and
         * receives lifecycle events first.
         */
        public static final String WRAPPER_CLASS = "com.obterex.sdk.fpx.core.wrapper.stats.StatsWrapper";

        public static final String FUNC_TRACE = "trace";

        public static final String KEY_EVENT="event";
    }

    public static final class crash {
        public static final String WRAPPER_NAME = "crash";
    }

    public static final class cms {
        public static final String WRAPPER_NAME = "cms";
    }

    public static final class push {
        public static final String WRAPPER_NAME = "push";
    }

    public static final class permission {
        public static final String WRAPPER_NAME = "permission";
        /**
         * Loaded by class name after consent and cached under WRAPPER_NAME before other modules
         * get init. It only asks for permissions when some module's providerPermission list is
         * non-empty.
         */
        public static final String WRAPPER_CLASS = "com.obterex.sdk.fpx.permission.PermissionWrapper";

        public static final String FUNC_REQUEST = "requestPermission";

        public static final String KEY_PERMISSION = "permission";
        public static final String KEY_PERMISSION_FORCE = "permission_force";
        public static final String KEY_PERMISSION_DESC = "permission_desc";
        public static final String KEY_PERMISSION_SHOW_NAME = "permission_show_name";
        public static final String KEY_PERMISSION_NAME = "permission_name";

        /**
         * Standard Android manifest permission names, spelled exactly as the platform defines
         * them.
         */
        public static final String PERMISSION_PHONE_STATE = "android.permission.READ_PHONE_STATE";
        public static final String PERMISSION_WRITE_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
        public static final String PERMISSION_READ_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
        public static final String PERMISSION_RECORD_AUDIO = "android.permission.RECORD_AUDIO";
    }

    public static final class callback {
        /**
         * Keys of the result object built by wrapperCallback. Listeners receive that object as a
         * JSON string; data holds an object or an empty string.
         */
        public static final String FPX_CALLBACK_CODE = "code";
        public static final String FPX_CALLBACK_MSG = "msg";
        public static final String FPX_CALLBACK_DATA = "data";
    }
}
