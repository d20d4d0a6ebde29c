/*
 * Web payment channel registered under the type "web_pay". init copies the config JSON into
 * mConfig. pay adds the order data to mConfig and opens KGPayWebView on the UI thread with that
 * same map. For the web_pay_vn channel only, sendMessageToPayment stores IAP lists, closes pay
 * windows, or runs an identity check that either opens KGRealNameVerifyView or reports
 * realNameVerifyFinish. All of these read or write mConfig, so init has to run before pay or the
 * identity check.
 */
package com.lorlabex.payment.webpay;

import android.app.Activity;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.lorlabex.payment.BasePayment;
import com.lorlabex.payment.KGPay;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;
import com.lorlabex.tools.widget.KGMaskView;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加入web支付
 */
public class KGWebPayImpl extends BasePayment {
    static final String _TAG = "[sdk-log-Pay_Web]";
    /**
     * Filled by init and extended by pay and sendMessageToPayment; the same instance is handed to
     * each new KGPayWebView.
     */
    private Map<String, String> mConfig;

    public KGWebPayImpl() {
        super("web_pay");
        mConfig = new ArrayMap<>();
        // The version is read by reflection from a separate resource BuildConfig class.
        KGLog.i(_TAG, "[KGWebPayImpl|res|build_code]==> " + KGTools.getField("com.lorlabex.payment.webpay.resource.BuildConfig", "VERSION_NAME"));
    }

    @Override
    protected void init(Activity activity, JSONObject jData) {
        KGLog.i(_TAG, "[KGWebPayImpl|init]==> build_code=");
        // Entries are written in order, so if a required key is missing the keys stored before it
        // stay in the map.
        mConfig.clear();
        String lang;
        String payChannel;
        String fpid;
        String appotaCheckIdSecretKey;
        String appotaGameId;
        try {
            if (jData == null) {
                KGLog.w(_TAG, "[KGWebPayImpl|init]==> config is null");
                return;
            }

            // -- language
            lang = jData.getString("lang");
            payChannel = jData.getString("payChannel");
            fpid = jData.getString("fpid");
            appotaCheckIdSecretKey=jData.optString("appotaCheckIdSecretKey");
            appotaGameId=jData.optString("appotaGameId");

            KGTools.setLang(lang);

            mConfig.put("lang", lang);
            mConfig.put("fpid", fpid);
            mConfig.put("payChannel", payChannel);
            mConfig.put("appotaCheckIdSecretKey",appotaCheckIdSecretKey);
            mConfig.put("appotaGameId",appotaGameId);


            mConfig.put("baseUrl", jData.getString("baseUrl"));
            mConfig.put("gameId", jData.getString("gameId"));
            mConfig.put("appServId", jData.getString("appServId"));
            mConfig.put("gameUid", jData.getString("gameUid"));
            mConfig.put("pkgChannel", jData.optString("pkgChannel"));

            KGLog.i(_TAG, "[KGWebPayImpl | init] ==> WebPayImpl init succeed...");
        } catch (JSONException e) {
            KGLog.w(_TAG, "[KGWebPayImpl | init] ==> WebPayImpl init failed...", e);

            if (KGPay.getInstance().getCallback() != null) {
                // Code 1003 tells the game that the config JSON could not be parsed.
                JSONObject jResult = JsonUtil.put("code", 1003);
                JsonUtil.put(jResult, "message", "KGWebPayImpl init failed: parse config failed");
                KGPay.getInstance().getCallback().onPayCallback(jResult);
            }
        }
    }

    private void handleVnCheckIdEvent(String fpid,String appotaGameId,String appotaCheckIdSecretKey){
        // The hash is the md5 of "<fpid>|<secret>" and is used for both the check request and the
        // profile page URL.
        String hash=KGTools.md5(new StringBuilder(64).append(fpid).append('|').append(appotaCheckIdSecretKey).toString());
        KGRequestBody body=new KGRequestBody() .add("user_name",fpid).add("hash",hash);
        StringBuilder url=new StringBuilder().append("https://id.gamota.com/api/v1/").append(appotaGameId).append("/check");
        // POST form with user_name and hash and a 5000 ms timeout; both outcomes arrive through
        // the callback below.
        new KGRequest().post().body(body).url(url.toString()).callback(new Callback() {
            @Override
            public void onResponse(KGResponse kgResponse) {
                KGLog.i(_TAG,"[KGWebPayImpl|onResponse]==> "+kgResponse.toString());
                JSONObject tmpObj=kgResponse.toJSONObject();
                // A missing error_code is read as -1 and treated as a failure.
                int err_code=tmpObj.optInt("error_code",-1);
                if (err_code==0){//是成功的
                    //如果没有返回成功包含这个字段的话，视为没有实名
                    JSONObject dataObj=tmpObj.optJSONObject("data");
                    if(dataObj!=null&&!dataObj.optBoolean("info_updated")) {
                        // Only the case where the request succeeded and info_updated is false
                        // opens the verification page. It then returns without a callback;
                        // KGRealNameVerifyView sends the finish event when it closes.
                        StringBuilder verifyUrl = new StringBuilder().append("https://id.gamota.com/v1/profile/").append(appotaGameId).append("?user_name=").append(fpid).append("&hash=").append(hash);
                        // With no current activity, nothing is shown and no finish event is sent.
                        Activity activity = KGTools.getActivity();
                        if (activity != null) {
                            KGRealNameVerifyView view = new KGRealNameVerifyView(activity, verifyUrl.toString());
                            KGTools.showKGView(activity, view);
                        }
                        return ;
                    }
                }
                // Every other response, including a non-zero error code, missing data, or
                // info_updated true, reports realNameVerifyFinish with code 0 and the server
                // message.
                if (KGPay.getInstance().getCallback() != null) {

                    JSONObject jData = new JSONObject();
                    JSONObject jTmp = new JSONObject();
                    JsonUtil.put(jData, "code", 0);
                    JsonUtil.put(jData, "message", kgResponse.message());
                    JsonUtil.put(jTmp, "type", "realNameVerifyFinish");
                    JsonUtil.put(jData, "data", jTmp);
                    KGPay.getInstance().getCallback().onPayCallback(jData);
                }

            }

            @Override
            public void onError(KGResponse kgResponse) {

                KGLog.w(_TAG,"[KGWebPayImpl|onError]==> "+kgResponse.toString());

                if(KGPay.getInstance().getCallback() != null) {

                    JSONObject jData = new JSONObject();
                    JSONObject jTmp = new JSONObject();
                    JsonUtil.put(jData, "code", 0);
                    // Network errors also report code 0; only the message text carries the error.
                    JsonUtil.put(jData, "message", kgResponse.toString());
                    JsonUtil.put(jTmp, "type", "realNameVerifyFinish");
                    JsonUtil.put(jData, "data", jTmp);
                    KGPay.getInstance().getCallback().onPayCallback(jData);
                }

            }

        }).timeout(5000).start();

    }

    @Override
    public void pay(final Activity activity, String payInfo, String throughCargo) {
        KGLog.i(_TAG, "[KGWebPayImpl | pay] ==> payInfo: " + payInfo +
                " ;throughCargo: " + throughCargo);

        // -- SDK 配置
        mConfig.put("pay_info_json", payInfo);
        mConfig.put("through_cargo", throughCargo);

        // -- active on ui thread
         activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KGPayWebView payWebView = new KGPayWebView(activity, mConfig);
                KGTools.showKGView(activity, payWebView);
            }
        });
    }

    @Override
    public void sendMessageToPayment(JSONObject jData) {
        if(jData!=null) {
            // Messages are ignored for every channel except web_pay_vn.
            if ("web_pay_vn".equals(mConfig.get("payChannel"))) {
                String method=jData.optString("method");
                if ("realNameVerify".equals(method)) {
                    //实名认证
                    String fpId = mConfig.get("fpid");
                    String appotaGameId = mConfig.get("appotaGameId");
                    String appotaCheckIdSecretKey = mConfig.get("appotaCheckIdSecretKey");
                    // All three values come from init; if any one is empty, the request is skipped
                    // and no finish event is sent.
                    if (TextUtils.isEmpty(fpId) || TextUtils.isEmpty(appotaGameId) || TextUtils.isEmpty(appotaCheckIdSecretKey)) {
                        KGLog.w(_TAG, "[KGWebPayImpl|sendMessageToPayment|" + method + "]==> parameters error: fpid=" + fpId + " & appotaGameId=" + appotaGameId + " & appotaCheckIdSecretKey=" + (TextUtils.isEmpty(appotaCheckIdSecretKey) ? appotaCheckIdSecretKey : "***"));
                        return;
                    }
                    handleVnCheckIdEvent(fpId, appotaGameId, appotaCheckIdSecretKey);
                }else if("setDefaultIapList".equals(method)){
                    JSONObject parameters=jData.optJSONObject("parameters");
                    // Stored as text and read by KGPayWebView only when the next pay window is
                    // built.
                    mConfig.put("defaultIapList",StrUtil.toString(parameters));
                }else if("setAppStoreIapList".equals(method)){
                    JSONObject parameters=jData.optJSONObject("parameters");
                    mConfig.put("appStoreIapList",StrUtil.toString(parameters));
                }else if("paySuccess".equals(method)){
                    // paySuccess closes both the mask and the pay window, while payFailed closes
                    // only the mask and leaves the page open.
                    KGWindowManager.closeWindow(KGMaskView.class);
                    KGWindowManager.closeWindow(KGPayWebView.class);
                }else if("payFailed".equals(method)){
                    KGWindowManager.closeWindow(KGMaskView.class);
                }
            }
        }
    }
}
