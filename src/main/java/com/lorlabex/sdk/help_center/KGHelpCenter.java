/*
 * Singleton entry point of the help center. The game calls initWithConfig, then passes JSON
 * commands to sendMessageToSdk, and results and analytics events come back as JSON envelopes
 * through the registered callback. openFAQ and openTickets either hand the URL to a web-game
 * bridge or the system browser, or show native web windows that are tracked in currentWeb while
 * screen orientation stays locked. requestUnreadMessage asks ApiManager for new notices. Closing
 * windows through closeView or closeAllView emits events and, once none remain, unlocks
 * orientation and sends a closeView action event.
 */
package com.lorlabex.sdk.help_center;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGScreenLock;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import kg.sdk.help_center.Version;

import org.json.JSONObject;

/**
 * @Description: 帮助反馈中心
 */
public final class KGHelpCenter{
    public static final String _TAG                = "[sdk-log-help]";
    public static final String GROUP_VIEW_ID       = KGHelpCenter.class.getName();
    private static final String USE_SYSTEM_BROWSER = "kg_help_center__use_system_browser";
    private static KGHelpCenter INSTANCE;
    private OnKGHelpCenterCallback mCallback;
    private KGConfig mConfig;
    /**
     * Stack of open native windows, oldest first. Its size decides whether KGFAQViewImpl spawns a
     * new window, and emptying it triggers the unlock and the closeView event.
     */
    public List<KGFAQView> currentWeb = new ArrayList<>();
    /**
     * Keeps lock and unlock calls paired, so repeated opens lock only once.
     */
    private boolean mScreenOrientationLocked;

    public final boolean isUseSystemBrowser;

    /**
     * Created lazily on the first call; the constructor needs KGTools.getActivity() to be
     * available by then.
     */
    public static KGHelpCenter Instance(){
        if(null == INSTANCE){
            INSTANCE = new KGHelpCenter();
        }
        return INSTANCE;
    }

    private KGHelpCenter(){
        Version.print();
        Resources resources = KGTools.getActivity().getResources();
        // getIdentifier returns 0 when the app defines no such bool resource, so the flag defaults
        // to false and native windows are used.
        int boolResId = resources.getIdentifier(USE_SYSTEM_BROWSER, "bool", KGTools.pkgName);
        isUseSystemBrowser = boolResId > 0 && resources.getBoolean(boolResId);
        KGLog.i(_TAG,"[KGHelpCenter] isUseSystemBrowser:", isUseSystemBrowser);
    }

    /**
     * 初始化HelpCenter
     * @param configJson 需要初始化的配置
     */
    public void initWithConfig(String configJson, OnKGHelpCenterCallback callback){
        KGLog.i(_TAG, "[KGHelpCenter|initWithConfig] configJson:", configJson);
        mCallback = callback;
        mConfig = new KGConfigImpl();
        mConfig.parseConfig(JsonUtil.buildJSONObject(configJson));
    }

    /**
     * 游戏业务与sdk 消息传递
     *
     * @param msg json: {"method": "openFAQ" | "openTickets" | "requestUnreadMessage", "parameters": {...}}
     */
    public void sendMessageToSdk(String msg){
        if(mConfig == null){
            KGLog.e(_TAG, "plz init set config");
            return;
        }
        JSONObject request = JsonUtil.buildJSONObject(msg);
        String method = request.optString("method");
        if("openFAQ".equals(method)){
            JSONObject parameters = request.optJSONObject("parameters");
            // Without parameters, the previous values in mConfig are reused as they are.
            if(null != parameters){
                mConfig.biTrackKey = parameters.optString("biTrackKey", "");
                mConfig.avatar = parameters.optString("avatar", "");
                mConfig.portrait = parameters.optString("portrait", "");
                mConfig.serverTime = parameters.optString("serverTime", "");
                extractedLogin(parameters);
                // is_redirect is true only for the value 1; when absent it is false.
                if(parameters.has("is_redirect")){
                    mConfig.isRedirect = parameters.optInt("is_redirect") == 1;
                }else{
                    mConfig.isRedirect = false;
                }
                // json_data falls back to empty JSON object text when absent, here and in the
                // other two branches.
                if (parameters.has("json_data")) {
                    mConfig.jsonData = parameters.optString("json_data");
                } else {
                    mConfig.jsonData = "{}";
                }
            }
            String url = mConfig.getEncodeFAQUrl();
            if(isUseSystemBrowser){
                KGLog.i(_TAG, "[KGHelpCenter|sendMessageToSdk] openFAQ.isUseSystemBrowser: true");
                // The web-game bridge gets the first chance; the system browser opens only when
                // the reflective call fails.
                boolean handle = sendWebGameMsg(url);
                if(!handle){
                    openSystemBrowser(url);
                }
            }else{
                KGLog.i(_TAG, "[KGHelpCenter|sendMessageToSdk] openFAQ.isUseSystemBrowser: false");
                lockScreenOrientation();

                // An already open FAQ window is reused and reloaded instead of stacking a new one;
                // only a newly made view is added to currentWeb.
                KGFAQView view = KGWindowManager.getNativeWindow(KGFAQView.class);
                if(view == null){
                    view = new KGFAQViewImpl(KGTools.getActivity(), url, true);
                    KGTools.showKGView(view);
                    currentWeb.add(view);
                }else{
                    view.loadUrl(url, mConfig.isFaqV2);
                }
            }
            // Reports the entry with the same URL under both url keys, then a window-open event
            // (window 0, state 0), in both browser and native mode.
            JSONObject data = new JSONObject();
            JsonUtil.put(data, "sdkEvent", "sdk_helpCenter_faq_entry");
            JsonUtil.put(data, "url_encode", url);
            JsonUtil.put(data, "url", url);
            JsonUtil.put(data, "biTrackKey", mConfig.biTrackKey);
            mCallback.onCallback(buildJson(0, "bi", "ok", data));
            BiWindowReport(0, 0, url);
        }else if("openTickets".equals(method)){
            JSONObject parameters = request.optJSONObject("parameters");
            // parameters可能没有
            if(null != parameters){
                mConfig.biTrackKey = parameters.optString("biTrackKey", "");
                // scene defaults to 1 and pay_amount to 0 when missing.
                mConfig.scene = parameters.optInt("scene", 1);
                mConfig.payAmount = parameters.optInt("pay_amount");
                extractedLogin(parameters);

                if (parameters.has("json_data")) {
                    mConfig.jsonData = parameters.optString("json_data");
                } else {
                    mConfig.jsonData = "{}";
                }
            }
            if(isUseSystemBrowser){
                KGLog.i(_TAG, "[KGHelpCenter|sendMessageToSdk] openTickets.isUseSystemBrowser: true");
                String url = mConfig.getTicketsUrl();
                boolean handle = sendWebGameMsg(url);
                if(!handle){
                    openSystemBrowser(url);
                }
            }else{
                KGLog.i(_TAG, "[KGHelpCenter|sendMessageToSdk] openTickets.isUseSystemBrowser: false");
                lockScreenOrientation();
                KGCommonViewImpl commonView = KGWindowManager.getNativeWindow(KGCommonViewImpl.class);

                // With an empty tickets URL no native window opens, yet the open report below is
                // still sent.
                if(!TextUtils.isEmpty(mConfig.getTicketsUrl())){
                    if(commonView == null){
                        commonView = new KGCommonViewImpl(KGTools.getActivity(), mConfig.getTicketsUrl(), true);
                        KGTools.showKGView(commonView);
                        currentWeb.add(commonView);
                    }else{
                        commonView.loadUrl(mConfig.getTicketsUrl(), mConfig.isFaqV2);
                    }
                }
            }
            BiWindowReport(1, 0, mConfig.getTicketsUrl());
        }else if(TextUtils.equals("requestUnreadMessage", method)){
            JSONObject params = request.optJSONObject("parameters");
            // Without parameters this branch does nothing: no report and no request.
            if(null != params){
                mConfig.scene = params.optInt("scene", 1);
                extractedLogin(params);
                if (params.has("json_data")) {
                    mConfig.jsonData = params.optString("json_data");
                } else {
                    mConfig.jsonData = "{}";
                }
                BiMsgReport(0, 0);
                // The notice result is forwarded as an unread envelope carrying the API's own code
                // and description.
                getNoticeMsg((code, description, data) -> {
                    KGLog.w(_TAG, "[KGHelpCenter|getNoticeMsg]==> code: " + code);
                    mCallback.onCallback(buildJson(code, "unread", description, data));
                });
            }
        }
    }

    /**
     * Skipped when no callback is set. It reads mConfig.biTrackKey, so it relies on initWithConfig
     * having run.
     */
    private void BiWindowReport(int windowId, int state, String url){
        if(null != mCallback){
            JSONObject data = new JSONObject();
            JsonUtil.put(data, "sdkEvent", "window");
            JsonUtil.put(data, "window", windowId);//0-faq;1-tickets
            JsonUtil.put(data, "action", state == 0 ? "open" : "close");//open、close
            JsonUtil.put(data, "origin", "");
            JsonUtil.put(data, "url", url);
            JsonUtil.put(data, "biTrackKey", mConfig.biTrackKey);
            mCallback.onCallback(buildJson(0, "bi", "ok", data));
        }
    }

    /**
     * 新消息-接口请求
     * @param state 0 请求; 1 接口返回;
     */
    public void BiMsgReport(int state, int result){
        if(null != mCallback){
            JSONObject data = new JSONObject();
            JsonUtil.put(data, "sdkEvent", "newmsg_request");
            JsonUtil.put(data, "action", state == 0 ? "loading" : "turnback");
            JsonUtil.put(data, "origin", "");
            JsonUtil.put(data, "biTrackKey", mConfig.biTrackKey);
            JsonUtil.put(data, "result", result);
            mCallback.onCallback(buildJson(0, "bi", "ok", data));
        }
    }

    /**
     * 文件上传接口
     */
    public void BiFileUploadReport(int state, int result){
        if(null != mCallback){
            JSONObject data = new JSONObject();
            JsonUtil.put(data, "sdkEvent", "upload_file");
            JsonUtil.put(data, "action", state == 0 ? "loading" : "turnback");
            JsonUtil.put(data, "origin", "");
            JsonUtil.put(data, "biTrackKey", mConfig.biTrackKey);
            JsonUtil.put(data, "result", result);
            mCallback.onCallback(buildJson(0, "bi", "ok", data));
        }
    }

    /**
     * Copies only the keys present in params, so an identity field missing from a later call keeps
     * its earlier value.
     */
    private void extractedLogin(JSONObject params){
        if(params.has("fpid")){
            JsonUtil.put(mConfig.userInfo, "fpid", params.optString("fpid", "-1"));
        }
        if(params.has("uid")){
            JsonUtil.put(mConfig.userInfo, "uid", params.optString("uid", "-1"));
        }
        if(params.has("gameToken")){
            JsonUtil.put(mConfig.userInfo, "gameToken", params.optString("gameToken", ""));
        }
        if(params.has("name")){
            mConfig.name = params.optString("name", "");
        }
    }

    /**
     * Exceptions thrown while starting the request are logged and swallowed.
     */
    public void getNoticeMsg(ApiManager.OnGetNewNoticeListener onGetNewNoticeListener){
        try{
            ApiManager.getNewNotice(onGetNewNoticeListener);
        }catch (Throwable throwable){
            KGLog.w(_TAG, "getNoticeMsg error: " + throwable.getMessage());
        }
    }

    public OnKGHelpCenterCallback getCallback(){
        return mCallback;
    }

    public KGConfig getConfig(){
        return mConfig;
    }

    /**
     * Calls the static fromUnityMsg of the web-game bridge by reflection, with JSON holding cmd
     * open_in_browser and the url; the receiver argument is ignored for a static method. Returns
     * false when the class or method is absent or the call throws.
     */
    private boolean sendWebGameMsg(String url){
        JSONObject obj = new JSONObject();
        JsonUtil.put(obj, "cmd", "open_in_browser");
        JsonUtil.put(obj, "url", url);

        String unityMsg = obj.toString();
        Class wgUnityBridge;
        boolean handle = true;
        try{
            wgUnityBridge = Class.forName("com.lorlabex.sdk.webgame.WebGameUnityBridge");
            Method method = wgUnityBridge.getMethod("fromUnityMsg", String.class);
            method.invoke(wgUnityBridge, unityMsg);
            KGLog.i(_TAG, "[KGHelpCenter|sendWebGameMsg] webgame: "+handle);
        }catch(Exception e){
            handle = false;
            KGLog.w(_TAG, "[KGHelpCenter.sendWebGameMsg] Exception: " + unityMsg, e);
        }
        return handle;
    }

    /**
     * Common envelope for the callback messages in this class, whose type is bi, unread or action.
     */
    public static JSONObject buildJson(int code, String type, String message, JSONObject data){
        JSONObject obj = new JSONObject();
        JsonUtil.put(obj, "code", code);
        JsonUtil.put(obj, "type", type);
        JsonUtil.put(obj, "message", message);
        JsonUtil.put(obj, "data", data);
        return obj;
    }

    /**
     * Closes windows newest first, then replaces the list instead of editing it mid-loop. No
     * per-window close reports are sent on this path.
     */
    public void closeAllView(boolean isCallback) {
        for (int i = currentWeb.size() - 1; i >= 0; i--) {
            currentWeb.get(i).closeCurrentWindow();
        }
        currentWeb = new ArrayList<>();
        unlockScreenOrientation();
        if (isCallback) {
            notifyCloseCurrentView();
        }
    }

    /**
     * Stacked windows are built without a toolbar, so they show only the floating close icon.
     */
    public void addFaqView(String url){
        KGLog.i(_TAG, "KGHelpCenter.addFaqView: ", url);
        KGFAQView view = new KGFAQViewImpl(KGTools.getActivity(), url, false);
        KGTools.showKGView(view);

        currentWeb.add(view);
    }

    /**
     * Window 1 is reported for the tickets view and 0 for FAQ views. Example: with two windows
     * open, closing one leaves one and sends nothing more; closing that last one unlocks
     * orientation and emits closeView.
     */
    public void closeView(KGFAQView webInfoView){
        if(webInfoView instanceof KGCommonViewImpl){
            BiWindowReport(1, 1, "");
        }else{
            BiWindowReport(0, 1, "");
        }
        currentWeb.remove(webInfoView);
        if(currentWeb.isEmpty()){
            unlockScreenOrientation();
            notifyCloseCurrentView();
        }
    }

    /**
     * Goes through Instance().getCallback(), which is the same mCallback set in initWithConfig.
     */
    private void notifyCloseCurrentView(){
        JSONObject obj = new JSONObject();
        JsonUtil.put(obj, "sdkEvent", "closeView");
        Instance().getCallback().onCallback(buildJson(0, "action", "ok", obj));
    }

    /**
     * Launch failures, such as no app able to open the URL, are logged instead of thrown.
     */
    public static void openSystemBrowser(String openUrl){
        KGLog.i(_TAG, "[KGHelpCenter|openSystemBrowser] openUrl:", openUrl);
        try {
            Uri uri = Uri.parse(openUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            KGTools.getActivity().startActivity(intent);
        }catch (Throwable e){
            Log.w(_TAG, "[KGHelpCenter.openSystemBrowser] open browser fail", e);
        }
    }

    /**
     * The flag is set before the call, so a lock that throws still counts as locked and the next
     * unlock still runs.
     */
    private void lockScreenOrientation(){
        if(!mScreenOrientationLocked){
            mScreenOrientationLocked = true;
            try{
                KGScreenLock.lockScreenOrientation(KGTools.getActivity());
            }catch (Throwable throwable){
                KGLog.w(_TAG, "KGHelpCenter::lockScreenOrientation", throwable);
            }
        }
    }

    private void unlockScreenOrientation(){
        if(mScreenOrientationLocked){
            mScreenOrientationLocked = false;
            try{
                KGScreenLock.unlockScreenOrientation();
            }catch (Throwable throwable){
                KGLog.w(_TAG, "KGHelpCenter::unlockScreenOrientation", throwable);
            }
        }
    }
}
