/*
 * Handles account deletion for the caller. restoreAccount sends a cancel-unregister request
 * through ApiManager and reports the server's code and msg. openDeleteAccountWeb adds SDK version,
 * app name and notch width to the caller's JSON params, Base64-encodes the result into a URL and
 * shows it in a KGDeleteAccountWebView. Both report through callbackResult as a JSON string with
 * code and msg, and 9999 marks failures caught on the client side. The single enum constant serves
 * as a stateless singleton.
 */
package com.lorlabex.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Base64;

import com.lorlabex.privacy.net.ApiManager;
import com.lorlabex.privacy.util.ScaleUtil;
import com.lorlabex.privacy.view.KGDeleteAccountWebView;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGHttp;
import com.lorlabex.tools.http.KGResponse;

import org.json.JSONObject;

/**
 * 账号删除处理
 */
public enum KGAccountDeleteInternal {

    /**
     * Holds no fields, so concurrent calls share no state inside this type.
     */
    INSTANCE;

    /**
     * 取消账号删除
     *
     * @param sdkHost  url
     * @param params   data
     * @param callback 回调
     */
    public void restoreAccount(String sdkHost, String params, AccountCallback callback) {
        // A malformed params string or a failure while starting the request is reported as code
        // 9999 and also logged, so the callback still gets an answer.
        try {
            JSONObject jsonObject = JsonUtil.buildJSONObject(params);
            // Absent fields are sent as "" rather than null.
            ApiManager.cancelUnregister(
                    sdkHost,
                    jsonObject.optString("gameId", ""),
                    jsonObject.optString("fpid", ""),
                    jsonObject.optString("lang", ""),
                    jsonObject.optString("token", ""),
                    new Callback() {
                        @Override
                        public void onResponse(KGResponse kgResponse) {
                            try {
                                JSONObject response = kgResponse.toJSONObject();
                                // A body without a code field yields -1; otherwise the server's
                                // code and msg pass through unchanged.
                                int code = response.optInt("code", -1);
                                String msg = response.optString("msg", "");
                                callbackResult(callback, code, msg);
                            } catch (Throwable throwable) {
                                // A body that cannot be read as JSON ends up here and becomes 9999
                                // with the exception text.
                                callbackResult(callback, 9999, "unknown mistake：" + throwable.toString());
                            }
                        }

                        @Override
                        public void onError(KGResponse kgResponse) {
                            // Transport-level errors also map to 9999, with the response's text
                            // placed in msg.
                            callbackResult(callback, 9999, "unknown mistake：" + kgResponse.toString());
                        }
                    }
            );

        } catch (Throwable throwable) {
            callbackResult(callback, 9999, "unknown mistake：" + throwable.toString());
            KGLog.w("[sdk-log-privacy]", "cancelAccountDelete error=" + throwable.toString());
        }
    }

    /**
     * A null callback drops the result without error. For example, code 9999 with msg "x" yields
     * the string {"code":9999,"msg":"x"}.
     */
    private void callbackResult(AccountCallback callback, int code, String msg) {
        if (callback != null) {
            JSONObject result = new JSONObject();
            JsonUtil.put(result, "code", code);
            JsonUtil.put(result, "msg", msg);
            callback.onResult(result.toString());
        }
    }

    /**
     * 打开账号删除的流程页面
     */
    public void openDeleteAccountWeb(String sdkHost, String params, AccountCallback callback) {
        try {
            JSONObject jsonObject = JsonUtil.buildJSONObject(params);
            // These three fields are added on top of whatever the caller passed in params.
            JsonUtil.put(jsonObject, "sdk_ver", KGConfig.sdkVersion);
            // getAppName returns null when the label cannot be resolved.
            JsonUtil.put(jsonObject, "game_name", getAppName(KGTools.getActivity()));
            JsonUtil.put(jsonObject, "notch_width", ScaleUtil.getMaxNotchWidth());
            KGLog.d("[sdk-log-privacy]", "openDeleteAccountWeb params = " + jsonObject.toString());

            // The path is appended directly, so sdkHost is expected without a trailing slash; with
            // one, the URL gets "//home".
            String baseUrl = sdkHost + "/home?params=";
            // NO_WRAP keeps the Base64 text on one line. It is then URL-encoded because Base64
            // output can contain '+', '/' and '=', which are not safe in a query value.
            String base64Params = Base64.encodeToString(jsonObject.toString().getBytes(), Base64.NO_WRAP);
            String url = baseUrl + KGHttp.encode(base64Params);
            KGLog.d("[sdk-log-privacy]", "openDeleteAccountWeb url = " + url);
            Activity activity = KGTools.getActivity();

            // The code from the web view's close listener goes to the caller with a fixed msg.
            KGTools.showKGView(new KGDeleteAccountWebView(activity, url, new KGDeleteAccountWebView.WebCloseListener() {
                @Override
                public void onResult(int code) {
                    callbackResult(callback, code, "No!");
                }
            }));
        } catch (Throwable throwable) {
            // Failures while building or showing the page are only logged, and the callback is not
            // invoked on this path.
            KGLog.w("[sdk-log-privacy]", "openDeleteAccountWeb error=" + throwable.toString());
        }
    }

    /**
     * 获取应用名称
     */
    public static synchronized String getAppName(Context context) {
        // Reads the label resource id from the package's ApplicationInfo and resolves it through
        // Resources. If the manifest label is a literal string, labelRes is 0 and the lookup
        // throws. That exception, like any other here, makes the method return null.
        try {
            String appName;
            PackageInfo pgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int labelRes = pgInfo.applicationInfo.labelRes;
            appName = context.getResources().getString(labelRes);
            return appName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
