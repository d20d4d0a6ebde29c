/*
 * Singleton entry point for the community page. initWithConfig parses the JSON config into a
 * KGConfigImpl, picks the V1 or V2 API setup and may fetch entrance data, whose result goes back
 * through the stored callback as JSON from buildCallbackJson. sendMessageToSdk then handles
 * "openCommunity" requests by refreshing user fields in the shared config and building the page
 * URL from it. A boolean resource decides whether that URL goes to a web-game bridge or the system
 * browser, or to an in-app landscape or portrait view. initWithConfig must run before
 * sendMessageToSdk, since mConfig is only assigned there.
 */
package com.lorlabex.sdk_community;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;

import java.lang.reflect.Method;

import kg.sdk.community.Version;

import org.json.JSONObject;

public final class KGCommunity {

    /**
     * Optional bool resource looked up by name in the host app package; when it is absent or
     * false, the in-app view is used.
     */
    private static final String USE_SYSTEM_BROWSER = "kg_help_center__use_system_browser";
    private static KGCommunity INSTANCE;

    public static final String _TAG = "[sdk-log-community]";

    private OnKGCommunityCallback mCallback;
    private KGConfig              mConfig;

    public static final String GROUP_VIEW_ID = KGCommunity.class.getCanonicalName();

    /**
     * Creates the single instance on first call; the constructor needs KGTools.getActivity() to
     * already return an activity.
     */
    public static KGCommunity Instance() {
        KGCommunity instance = INSTANCE;
        if (instance == null) {
            instance = new KGCommunity();
            INSTANCE = instance;
        }
        return instance;
    }

    /**
     * Fixed at construction. getIdentifier returns 0 for a missing resource, so the flag is true
     * only when the resource exists and is true.
     */
    public final boolean isUseSystemBrowser;

    private KGCommunity() {
        Version.print();
        Resources resources = KGTools.getActivity().getResources();
        int resId = resources.getIdentifier(USE_SYSTEM_BROWSER, "bool", KGTools.pkgName);
        isUseSystemBrowser = resId > 0 && resources.getBoolean(resId);
    }

    /**
     * Replaces any earlier callback and config, so a second call drops user fields set by earlier
     * openCommunity messages.
     */
    public void initWithConfig(String jsonConfig, OnKGCommunityCallback callback) {
        this.mCallback = callback;

        this.mConfig = new KGConfigImpl();
        this.mConfig.parseConfig(JsonUtil.buildJSONObject(jsonConfig));

        // 配置了 baseUrlV2 时使用 V2 接口
        boolean isUseInitV2 = !TextUtils.isEmpty(mConfig.baseUrlV2);

        if (isUseInitV2) {
            KGApi.initApiV2();
            // Entrance data is requested only on the V2 path; when baseUrlV2 is empty this flag is
            // ignored.
            if (mConfig.isRequestEntranceData) { // 请求社区入口数据
                this.startRequestEntranceData();
            }
        } else {
            KGApi.initApi();
        }
  }

    /**
     * mCallback is read when the request finishes, so a callback set by a later initWithConfig
     * gets the result.
     */
    private void startRequestEntranceData() {
        KGApi.getCommunityEntranceData(new KGApi.RequestCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                JSONObject callbackJson = buildCallbackJson(0, "entranceData", "ok", data);
                if (mCallback != null) {
                    mCallback.onCallback(callbackJson);
                }
            }

            @Override
            public void onFail(int error, String message) {
                // Success gives code 0, a failure with error -1 gives 1, and any other error gives
                // 2; for example, error 500 gives code 2 with the message and no data.
                JSONObject callbackJson = buildCallbackJson(error == -1 ? 1 : 2, "entranceData", message, null);
                if (mCallback != null) {
                    mCallback.onCallback(callbackJson);
                }
            }
        });
    }

    /**
     * Only the "openCommunity" method is acted on; any other method name is ignored.
     */
    public void sendMessageToSdk(String jsonParams) {
        JSONObject paramsJson = JsonUtil.buildJSONObject(jsonParams);

        String method = paramsJson.optString("method");
        if ("openCommunity".equals(method)) {
            JSONObject parameters = paramsJson.optJSONObject("parameters");
            String articleId;
            String articleType;
            String extend = null;
            // With parameters, biTrackKey and the user fields are overwritten, so a missing
            // "biTrackKey" resets it to an empty string. Without parameters the old values stay
            // and no article or extend is sent.
            if (parameters != null) {
                mConfig.biTrackKey = parameters.optString("biTrackKey");
                updateUserInfo(parameters);
                articleId = parameters.optString("articleId");
                articleType = parameters.optString("articleType");
                extend = parameters.optString(KGConstant.EXTEND);
            } else {
                articleId = null;
                articleType = null;
            }

            if (this.isUseSystemBrowser) {
                String url = this.mConfig.getH5Url(articleId, articleType, extend);
                // The bridge is tried first. The browser intent fires only when the bridge class
                // or method cannot be found or the call throws.
                boolean success = sendWebGameMsg(url);
                if(!success){
                    openSystemBrowser(url);
                }
                return;
            }

            Object nativeWindow = KGWindowManager.getNativeWindow(KGH5View.class);

            // An H5 view that is already open is left as it is, so repeated opens do not stack
            // views.
            if (nativeWindow == null) {
                // 横屏
                if (this.mConfig.orientation == 0) {
                    KGTools.showKGView(new KGH5ViewImpl(KGTools.getActivity(), this.mConfig.getH5Url(articleId, articleType, extend)));
                    return;
                }

                // 竖屏
                String url = this.mConfig.getH5Url(articleId, articleType, extend);
                KGTools.showKGView(new KGH5ViewPortraitImpl(KGTools.getActivity(), url));
            }
        }
    }

    /**
     * Keys absent from parameters become empty strings through optString, except transLang, which
     * keeps its value unless a non-empty one is given. gameId, serverId, gameUid, fpid, lang and
     * gameToken from init are untouched.
     */
    private void updateUserInfo(JSONObject parameters) {
        if(parameters == null || this.mConfig.userInfo==null){
            return;
        };
        String name            = parameters.optString("name");
        String avatar          = parameters.optString("avatar");
        String transLang       = parameters.optString("transLang");
        String portrait        = parameters.optString("portrait");
        String serverTime      = parameters.optString("serverTime");
        String cityLV          = parameters.optString("cityLV");
        String lordLV          = parameters.optString("lordLV");
        String vipLV           = parameters.optString("vipLV");
        String passportToken   = parameters.optString("passportToken");
        String platformToken   = parameters.optString("platformToken");

        this.mConfig.userInfo.name          = name;
        this.mConfig.userInfo.avatar        = avatar;
        if (!TextUtils.isEmpty(transLang)) {
            this.mConfig.userInfo.transLang = transLang;
        }
        this.mConfig.userInfo.portrait      = portrait;
        this.mConfig.userInfo.serverTime    = serverTime;
        this.mConfig.userInfo.cityLV        = cityLV;
        this.mConfig.userInfo.lordLV        = lordLV;
        this.mConfig.userInfo.vipLV         = vipLV;
        this.mConfig.userInfo.passportToken = passportToken;
        this.mConfig.userInfo.platformToken = platformToken;
    }

    public OnKGCommunityCallback getCallback() {
        return mCallback;
    }

    public KGConfig getConfig() {
        return mConfig;
    }


    /**
     * Any failure, such as no activity able to handle the intent, is logged and swallowed.
     */
    private void openSystemBrowser(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            KGTools.getActivity().startActivity(intent);
        } catch (Throwable e) {
            Log.e(_TAG, "[KGCommunity.openSystemBrowser] open browser fail", e);
        }
    }

    /**
     * Sends {"cmd":"open_in_browser","url":...} to fromUnityMsg(String), found by reflection.
     * Returns false when that class is not in the app or the call throws.
     */
    private boolean sendWebGameMsg(String url) {
        JSONObject jsonObject = new JSONObject();
        JsonUtil.put(jsonObject,"cmd","open_in_browser");
        JsonUtil.put(jsonObject,"url",url);
        String v = jsonObject.toString();
        try {
            Class<?> classType   = Class.forName("com.lorlabex.sdk.webgame.WebGameUnityBridge");
            Method   fromUnityMsg = classType.getMethod("fromUnityMsg", String.class);
            fromUnityMsg.invoke(classType, v);
            return true;
        } catch (IllegalArgumentException e) {
            // url 中含有 token，不写入日志
            KGLog.e("[sdk-log-community]", "[KGCommunity.sendWebGameMsg IllegalArgumentException]", e);
        } catch (Exception e) {
            KGLog.e("[sdk-log-community]", "[KGCommunity.sendWebGameMsg Exception]", e);
        }
        return false;
    }


    /**
     * Shape shared by every callback result: code, type, message and data keys, each set through
     * JsonUtil.put.
     */
    public static JSONObject buildCallbackJson(int code, String type, String msg, JSONObject data) {
        JSONObject callbackJson = new JSONObject();
        JsonUtil.put(callbackJson, "code", code);
        JsonUtil.put(callbackJson, "type", type);
        JsonUtil.put(callbackJson, "message", msg);
        JsonUtil.put(callbackJson, "data", data);
        return callbackJson;
    }

}
