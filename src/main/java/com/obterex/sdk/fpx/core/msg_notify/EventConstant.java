/*
 * String keys for SDK events: the platform group tags init, login, role creation and exit events,
 * and the privacy group holds an event tag plus the key of its agreement parameter.
 */
package com.obterex.sdk.fpx.core.msg_notify;

public class EventConstant {
    public static final class platform {
        public static final String EVENT_INIT_TAG = "platform_init";
        public static final String EVENT_LOGIN_TAG = "platform_login";
        public static final String EVENT_CREATE_ROLE_TAG = "platform_create_role";
        public static final String EVENT_EXIT_TAG = "platform_exit";
    }

    public static final class privacy {

        public static final String EVENT_TAG = "privacy";
        public static final String PARAM_IS_AGREE = "isAgree";
    }
}
