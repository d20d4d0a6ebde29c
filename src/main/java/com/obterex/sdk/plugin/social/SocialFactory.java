/*
 * Keeps a static registry of social login helpers, keyed by login type id. init must run first.
 * For each config key it builds a class name from SOCIAL_CLASS_NAME, gets an instance through a
 * reflective getInstance call, and registers the instance if its loginType is in the supported
 * list. auth, logout, closeSocialView and support then look helpers up by type. auth and logout
 * run the helper call on the UI thread and catch its exceptions.
 */
package com.obterex.sdk.plugin.social;

import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunReflect;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 社交登录工厂
 */
public class SocialFactory {
    //实现社交登录的类名格式
    private static final String SOCIAL_CLASS_NAME = "com.obterex.sdk.account.social.impl.%1$sHelper";

    //已初始化的社交登录，按登录方式id索引
    private static final Map<Integer, ISocialLogin> SOCIAL_TYPES = new HashMap<>();

    /**
     * Classes are found by name from each config key, for example key "Foo" resolves to
     * com.obterex.sdk.account.social.impl.FooHelper.getInstance().
     */
    public synchronized static void init(Map<String, JSONObject> functionConfigs, List<Integer> supportTypeList) {
        // A null map or list leaves the registry unchanged and reports nothing.
        if (functionConfigs == null || supportTypeList == null) {
            return;
        }

        // The list is converted once, and the same JSONArray instance is put into every config.
        JSONArray supportTypeArray = new JSONArray();
        for (Integer type : supportTypeList) {
            supportTypeArray.put(type.intValue());
        }

        for (Map.Entry<String, JSONObject> entry : functionConfigs.entrySet()) {
            String key = entry.getKey();
            // TextUtils.isEmpty is also true for null, so null and empty keys are skipped.
            if (!TextUtils.isEmpty(key)) {
                //反射
                ISocialLogin sl = (ISocialLogin) FunReflect.callStatic(String.format(SOCIAL_CLASS_NAME, key), "getInstance");
                // A helper whose type is not in the supported list is skipped without a log entry
                // and is never initialised.
                if (sl == null || !supportTypeList.contains(sl.loginType())) {
                    continue;
                }
                try {
                    // This writes into the caller's JSONObject. A null config value throws here,
                    // and the catch below logs it and skips that key.
                    entry.getValue().put("supportTypeList", supportTypeArray);
                    sl.init(entry.getValue());
                    // A helper is registered only if init returns normally. A later helper with
                    // the same loginType replaces the earlier one, and the map is never cleared
                    // between init calls.
                    SOCIAL_TYPES.put(sl.loginType(), sl);
                } catch (Exception e) {
                    FunLog.w("SocialFactory.add exception: {0} login err", key, e);
                }
            }
        }
    }

    public static void auth(int loginType, AuthResultListener listener) {
        ISocialLogin socialLogin = getSocialLogin(loginType);
        if (socialLogin != null) {
            FunLog.d("SocialFactory.auth.socialLogin:{0}, {1}", loginType, socialLogin.getClass().getName());
            //每种登录均在主线程进行
            ThreadUtil.runOnUI(() -> {
                try {
                    socialLogin.auth(listener);
                } catch (Exception e) {
                    // This failure callback runs on the UI thread with an empty JSONObject.
                    listener.onResult(false, "发生异常", new JSONObject());
                }
            });
        } else if (listener != null) {
            // An unregistered type fails at once on the caller's thread. With a null listener,
            // nothing happens.
            listener.onResult(false, "不支持此登录方式！", new JSONObject());
        }
    }

    public static void closeSocialView(int loginType) {
        ISocialLogin socialLogin = getSocialLogin(loginType);
        if (socialLogin != null) {
            socialLogin.closeView();
        }
    }

    /**
     * 关闭所有社交登录打开的视图
     */
    public static void closeAllView() {
        // Helpers that keep the default closeView make this a no-op for them.
        for (ISocialLogin value : SOCIAL_TYPES.values()) {
            value.closeView();
        }
    }


    public static void logout(int loginType) {
        ISocialLogin socialLogin = getSocialLogin(loginType);
        if (socialLogin != null) {
            // An unregistered type does nothing. Exceptions are logged with the type and then
            // swallowed.
            ThreadUtil.runOnUI(() -> {
                try {
                    socialLogin.logout();
                } catch (Exception e) {
                    FunLog.w("SocialFactory.logout {0} login error", socialLogin.loginType(), e);
                }
            });
        }
    }

    /**
     * Synchronized like init, so a lookup never sees the map in the middle of an update.
     */
    public synchronized static ISocialLogin getSocialLogin(int loginType) {
        return SOCIAL_TYPES.get(loginType);
    }

    public synchronized static boolean support(int loginType) {
        return SOCIAL_TYPES.containsKey(loginType);
    }

    public static String getFailedMsg(int loginType) {
        // The resource string is the format pattern, and loginType is its only argument.
        return String.format(FunResUtil.getString("fp__account_ui_social_login_fail"), loginType);
    }

}
