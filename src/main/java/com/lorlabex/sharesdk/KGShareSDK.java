/*
 * Process-wide share manager that maps platform keys to BaseSocial implementations loaded by class
 * name and holds the callback that receives share results. initWithConfig builds and configures an
 * implementation for each config key. auth and share look implementations up through
 * getSocialInstance, which falls back to a fresh, unconfigured instance for keys not in the map.
 * Both share entry points accept at most one call per second and are skipped while getNativeWindow
 * finds a KGShareView window.
 */
package com.lorlabex.sharesdk;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class KGShareSDK {

    public static final String WINDOW_GROUP_ID          = KGShareSDK.class.getName();
    public static final String _TAG                     = "[sdk-log-shareSdk]";
    /**
     * Created lazily on the first getInstance call and kept in this static field from then on.
     */
    private static KGShareSDK INSTANCE;

    private OnShareSDKCallback mSDKCallback;
    /**
     * Keyed by the platform name exactly as given in the init config, so lookups are
     * case-sensitive.
     */
    private ArrayMap<String, BaseSocial> mSocialHashMap = new ArrayMap<>();



    private long lastClickTime;

    private KGShareSDK() {}

    /**
     * 获取到SDK实例
     */
    public static KGShareSDK getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new KGShareSDK();
        }
        return INSTANCE;
    }

    /**
     * 传入配置信息初始化SDK
     *
     * @param config 以平台类型为key的各平台配置
     */
    public void initWithConfig(JSONObject config, OnShareSDKCallback callback) {
        KGLog.i(_TAG, "[KGShareSDK|initWithConfig]==> config: ", config);
        mSDKCallback = callback;     // 保存回调

        try {
            // A key whose value is not a JSON object makes getJSONObject throw, which ends the
            // loop: platforms handled before it stay registered and those after it are skipped.
            Iterator<String> it = config.keys();
            while (it.hasNext()) {
                String social_type  = it.next();
                JSONObject social_config = config.getJSONObject(social_type);

                // Removing first makes getSocialInstance miss the map and create a new object, so
                // re-initialising a platform never reuses the old one. If creation fails, the old
                // entry stays removed.
                mSocialHashMap.remove(social_type);            // 先把原来的移除
                BaseSocial social = getSocialInstance(social_type);
                if (social != null) {
                    social.initWithConfig(social_config);           // 初始化SDK
                    mSocialHashMap.put(social_type, social);        // 保存对象
                }
            }

        } catch (Exception e) {
            KGLog.w(_TAG, "[KGShareSDK|initWithConfig]==> init shareSDK failed", e);
        }
    }

    public void auth(Map<String, String> params)  {
        // Checks only that some platform was initialised, not the one requested. An uncached
        // social_type still gets a fresh, unconfigured instance.
        if (mSocialHashMap.isEmpty()) {     // sdk未初始化
            KGLog.w(_TAG, "[KGShareSDK|auth]==> not found BaseSocial impl");
            return;
        }

        KGLog.i(_TAG, "[KGShareSDK|auth]==> params: ", params.toString());
        BaseSocial social   = getSocialInstance(params.get("social_type"));
        if (social != null) {
            social.auth(params);
        }
    }

    /**
     * 直接show一个SDK提供的分享界面
     *
     * @param jsonArray 分享界面显示的平台信息
     * @param params 分享需要的配置信息
     * @param callback 分享结果回调
     */
    public void share(JSONArray jsonArray, Map<String, Object> params, OnShareSDKCallback callback) {
        long timeMillis = SystemClock.elapsedRealtime();

        // With lastClickTime at 5000 and a call at 5600, the 600 ms gap is under 1000, so the call
        // is dropped and the callback is not replaced.
        if (timeMillis - lastClickTime >= 1000 && KGWindowManager.getNativeWindow(KGShareView.class) == null) {
            mSDKCallback = callback;     // 保存回调
            lastClickTime = timeMillis;
            KGShareView.show(jsonArray, params);
        }

    }

    /**
     * @param type 想要分享的类型
     * @param params 分享需要的配置信息
     * @param callback 分享结果回调
     */
    public void share(String type, Map<String, Object> params, OnShareSDKCallback callback) {
        long timeMillis = SystemClock.elapsedRealtime();

        if (timeMillis - lastClickTime >= 1000 && KGWindowManager.getNativeWindow(KGShareView.class) == null) {
            mSDKCallback = callback;     // 保存回调
            // The callback and timestamp are updated before the platform lookup, so an unknown
            // type still uses up the one-second window.
            lastClickTime = timeMillis;

            //[1]执行分享
            BaseSocial social = KGShareSDK
                .getInstance()
                .getSocialInstance(type);
            if (social == null) {
                return;
            }
            social.share(params, (social_type, status_code) -> {
                    JSONObject jsonObject = buildShareResultJson(social_type, status_code);
                    // Reads the field when the result arrives, so the result goes to whichever
                    // callback the most recent accepted share call stored.
                    mSDKCallback.onShareSDKCallback(jsonObject);
                });
        }
    }

    public void sendMessageToSdk(String message) {
        KGLog.i(_TAG, "[KGShareSDK|sendMessageToSdk]==> ", message);
        JSONObject json = JsonUtil.buildJSONObject(message);
        String method = json.optString("method");

        if ("closeShareWindow".equals(method)) {
            // The group and identifier match the values KGShareView.show assigns, so this closes
            // that share window. Other methods are ignored.
            KGWindowManager.closeWindow(WINDOW_GROUP_ID, KGShareView.class.getName());
        }
    }

    public OnShareSDKCallback getCallback() {
        return mSDKCallback;
    }

        /**
         * 获取社交平台对应的实例类
         *
         * @param social_type 平台类型
         */
    public BaseSocial getSocialInstance(String social_type) {
        if (TextUtils.isEmpty(social_type)) {
            return null;
        }

        BaseSocial social = mSocialHashMap.get(social_type);
        // Instances from createInstance are returned but not cached, so each call for an uncached
        // type builds a new one.
        return social == null ? (BaseSocial) createInstance(social_type) : social;
    }

    private Object createInstance(String social_type) {
        // "KakaoStory" becomes com.lorlabex.sharesdk.kakaostory.KGKakaoStoryHelper: the package
        // segment stays lowercase, while the class part uses the mixed-case module name.
        String lowerCaseType = social_type.toLowerCase(Locale.ENGLISH);
        // Builds e.g. "facebook" as com.lorlabex.sharesdk.facebook.KGFacebookHelper; unknown
        // types give "KGnullHelper", which is expected to fail to load.
        String className = "com.lorlabex.sharesdk." + lowerCaseType + ".KG" + obtainModuleName(lowerCaseType) + "Helper";
        KGLog.i(_TAG, "[KGShareSDK|createInstance]==> create instance: ", className);

        return KGTools.create(className);
    }

    private String obtainModuleName(String social_type) {
        String moduleName = null;
        switch (social_type) {
            case "facebook" :
                moduleName = "Facebook";
                break;
            case "instagram" :
                moduleName = "Instagram";
                break;
            case "kakaostory" :
                moduleName = "KakaoStory";
                break;
            case "twitter" :
                moduleName = "Twitter";
                break;
            case "vk" :
                moduleName = "VK";
                break;
            case "system" :
                moduleName = "SystemShare";
                break;
            case "discord" :
                moduleName = "Discord";
                break;
        }
        return moduleName;
    }

    public static final int ERR_TWITTER_AUTH_FAILED = 1001;
    public static final int ERR_TWITTER_USER_CANCEL = 1002;

    /**
     * Wraps a platform's status code in a fixed envelope. For example, ("twitter", 1002) gives
     * {"code":0,"message":"ok","type":"action","data":{"sdkEvent":"share_result","platform":"twitter","result":1002}},
     * so callers read the outcome from data.result, not from code.
     */
    public static JSONObject buildShareResultJson(String social_type, int status_code) {
        JSONObject rjo = new JSONObject();

        JSONObject data = new JSONObject();
        JsonUtil.put(data, "sdkEvent", "share_result");
        JsonUtil.put(data, "platform", social_type);
        JsonUtil.put(data, "result", status_code);

        JsonUtil.put(rjo, "code", 0);               // 此处固定为0
        JsonUtil.put(rjo, "message", "ok");
        JsonUtil.put(rjo, "type", "action");
        JsonUtil.put(rjo, "data", data);

        return rjo;
    }

}
