/*
 * Holds the account-center setup as a lazily created singleton. initKGUIAccount parses the JSON
 * config into the shared KGUIAccountUserData and sets the initialized flag. showUIAccountView
 * opens the main account view only while that flag is true. Views read the parsed data and the
 * client callback back through the two getters. initKGUIAccount must run before showUIAccountView,
 * and a failed parse blocks the view until a later init succeeds.
 */
package com.lorlabex.ui.account;

import android.app.Activity;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.ui.account.user.KGUIAccountUserData;
import com.lorlabex.ui.account.user.SocialType;
import com.lorlabex.ui.account.views.KGAccountMainView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * KGUIAccount相关接口，对外接口全部放在此类
 */
public class KGUIAccount {

    public static final String _TAG = "[sdk-log-UIAccount]";
    private static final String SDK_VERSION = "1.0";
    private static KGUIAccount INSTANCE;

    private boolean initialized;

    private KGUIAccountUserData mKGUIAccountUserData;
    private KGUIAccountCallback mCallback;

    private KGUIAccount() {
        mKGUIAccountUserData = new KGUIAccountUserData();

        KGLog.i(_TAG, "[KGUIAccount]==> sdk_version=" + SDK_VERSION + " & build_code=develop:3a68f422e055eabb7df85287cb3fcf095b93d76f");
        KGLog.i(_TAG, "[KGUIAccount|res|build_code]==> ", KGTools.getField("com.lorlabex.ui.account.resource.BuildConfig", "VERSION_NAME"));
    }

    /**
     * The first call creates the instance; later calls return the same object, so every caller
     * shares one user-data object and one callback.
     */
    public static KGUIAccount getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new KGUIAccount();
        }
        return INSTANCE;
    }

    /**
     * 很多文案改变之后产生的回调都会通过此接口给到客户端
     */
    public interface KGUIAccountCallback {
        void onKGUIAccountCallback(JSONObject data);
    }

    /**
     * KG账号中心初始化配置
     *
     * @param configInfo 配置信息
     * @param callback   KG账号中心的回调信息
     */
    public void initKGUIAccount(JSONObject configInfo, KGUIAccountCallback callback) {
        // The callback is stored before parsing starts, so it is kept even when the parse fails.
        this.mCallback = callback;
        try {
            // configInfo must not be null: toString here would throw NullPointerException, which
            // the JSONException catch below does not handle.
            KGLog.i(_TAG, "[KGUIAccount|initWithConfig]==> configInfo: " + configInfo.toString());
            //解析支持的社交平台
            List<SocialType> socialTypeList = new ArrayList<>();
            if (configInfo.has("socialTypes")) {
                JSONArray jsonArray = configInfo.getJSONArray("socialTypes");
                // Codes fb, gp, vk and wx map to platforms. Unknown codes are skipped and repeats
                // are added again, so ["fb","xx","fb"] yields [Facebook, Facebook].
                for (int i = 0; i < jsonArray.length(); i++) {
                    String socialType = jsonArray.getString(i);
                    if ("fb".equals(socialType)) {
                        socialTypeList.add(SocialType.Facebook);
                    } else if ("gp".equals(socialType)) {
                        socialTypeList.add(SocialType.Google);
                    } else if ("vk".equals(socialType)) {
                        socialTypeList.add(SocialType.VK);
                    } else if ("wx".equals(socialType)) {
                        socialTypeList.add(SocialType.Wechat);
                    }
                }
            } else {
                KGLog.w("[sdk-log]", "[KGUIAccount|initKGUIAccount]==> not found socialTypes");
            }
            mKGUIAccountUserData.setSupportSocialType(socialTypeList);
            // optString does not throw on a missing key, so only the socialTypes array can make
            // the parse fail.
            mKGUIAccountUserData.setGameId(configInfo.optString("gameId"));
            mKGUIAccountUserData.setLang(configInfo.optString("lang"));
            mKGUIAccountUserData.setPkgChannel(configInfo.optString("pkgChannel"));
            mKGUIAccountUserData.setBaseUrl(configInfo.optString("baseUrl"));
            initialized = true;
        } catch (JSONException e) {
            KGLog.w(_TAG, "[KGUIAccount|initKGUIAccount]==> KGUIAccount init config parse failed", e);
            // Resetting the flag means a failed re-init also blocks showUIAccountView after an
            // earlier successful init.
            initialized = false;
        }
    }

    /**
     * 显示KG账号中心UI界面
     *
     * @param activity 用于显示界面的Activity
     */
    public void showUIAccountView(final Activity activity) {
        if (!initialized) {
            KGLog.w(_TAG, "[KGUIAccount|showUIAccountView]==> config initialize failed");
            return;
        }
        KGTools.init(activity);
        // The view is built on the UI thread, so this method can be called from a background
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When the window manager already has a KGAccountMainView, nothing is shown, so
                // repeated calls do not stack a second main view.
                if (null == KGWindowManager.getNativeWindow(KGAccountMainView.class)) {
                    KGTools.showKGView(activity, new KGAccountMainView(activity));
                }
            }
        });
    }

    /**
     * Returns the shared field itself, so any change a caller makes is seen by every later reader.
     */
    public KGUIAccountUserData getKGUIAccountData() {
        return mKGUIAccountUserData;
    }

    public KGUIAccountCallback getCallback() {
        return mCallback;
    }
}
