/*
 * Obtains a device token from SmAntiFraud, exchanges it over HTTP for a device id, and hands both
 * values to the registered callbacks and to FunDevice. initDeviceFinger first sets up OAID,
 * picking the cert-based or the older variant by which classes exist. It then reads the
 * SmAntiFraud options from the params JSON, replays any cached token and id, registers the token
 * callback and creates SmAntiFraud. Each new token triggers decDeviceToken, whose successful
 * result is cached and dispatched. The callback list and the two cached values are the singleton's
 * shared state, and initDeviceFinger must run first because it sets the host and app id the
 * exchange uses.
 */
package com.obterex.device.fingerprint;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunDevice;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.ishumei.smantifraud.SmAntiFraud;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 设备指纹
 */
enum FPDeviceFingerInternal {
    /**
     * The single enum constant gives one shared instance per process.
     */
    INSTANCE;

    /**
     * Callbacks are appended by initDeviceFinger and registerCallback and are never removed, so
     * one that is registered twice is notified twice.
     */
    private final List<DeviceFingerCallback> deviceFingerCallbackList = new ArrayList<>();

    /**
     * 设备 token，由 SmAntiFraud 回调获取
     */
    private String mDeviceToken;

    /**
     * 设备指纹 Id，通过接口 /decdevicetoken 将设备 Token 换取出来
     */
    private String mDeviceId;

    /**
     * Both are set from params in initDeviceFinger and read by decDeviceToken to build the
     * exchange request.
     */
    private String fPHost; // 换取设备指纹的域名
    private String smAppId; // 数美 appId

    /**
     * 初始化 OAID 与数美设备指纹，并加载缓存
     */
    public void initDeviceFinger(String params, DeviceFingerCallback deviceFingerCallback) {
        // 加入 deviceFingerCallbackList
        deviceFingerCallbackList.add(deviceFingerCallback);
        // The cert-based variant needs its native library and a PEM cert from assets. A missing
        // cert only logs a warning and skips OAID. Any Throwable, such as an UnsatisfiedLinkError
        // from loadLibrary, is caught, so fingerprint setup still goes on.
        if (FPCheckClass.isLaterOaidExist()) { // 需要证书的 OAID 版本
            try {
                System.loadLibrary("msaoaidsec");
                // loadPemFromAssetFile returns an empty string when the asset can't be read, and
                // the isEmpty check treats that as no cert.
                String cert = loadPemFromAssetFile(FunSdk.getAppContext(), "oaid.cert.pem");
                if (!TextUtils.isEmpty(cert)) {
                    MdidSdkHelper.InitCert(FunSdk.getAppContext(), cert);
                    initOaid();
                } else {
                    FunLog.w("FPDeviceFingerInternal::initDeviceFinger > oaid miss cert.pem failed");
                }
            } catch (Throwable e) {
                FunLog.w("FPDeviceFingerInternal::initDeviceFinger > load oaid msaoaidsec failed");
            }
        } else { // 旧版 OAID
            try {
                // If neither variant is present, OAID is simply not requested.
                if (FPCheckClass.isSoonerOaidExist()) {
                    initOaid();
                }
            } catch (Exception e) {
                FunLog.w("FPDeviceFingerInternal::initDeviceFinger > load oaid msaoaidsec failed");
            }
        }

        try {
            // Get request param
            SmAntiFraud.SmOption option = new SmAntiFraud.SmOption();
            // optString returns an empty string for a missing key, so an absent smPrivateHost
            // leaves SmAntiFraud on its default endpoints.
            JSONObject responseJson = FunJson.toJObject(params);
            String organization = responseJson.optString("smOrganization"); // 数美接入 Id
            String smAppId = responseJson.optString("smAppId"); // 数美 appId
            String smPublicKey = responseJson.optString("smPublicKey"); // 数美公钥
            String smPrivateHost = responseJson.optString("smPrivateHost"); // 自定义域名

            this.fPHost = smPrivateHost;
            this.smAppId = smAppId;

            option.setOrganization(organization);
            option.setAppId(smAppId);
            option.setPublicKey(smPublicKey);
            if (!TextUtils.isEmpty(smPrivateHost)) {
                // Both endpoints sit under the same host; for example, a host value H gives
                // H/deviceprofile/v4 and H/v3/cloudconf.
                option.setUrl(smPrivateHost + "/deviceprofile/v4"); // 设置代理地址，其中 proxy 为代理地址
                option.setConfUrl(smPrivateHost + "/v3/cloudconf");
            }
            // 加载缓存
            mDeviceToken = FunSPref.getStr(FunSdk.getAppContext(), Constant.FP_DEVICE_TOKEN_SP);
            mDeviceId = FunSPref.getStr(FunSdk.getAppContext(), Constant.FP_DEVICE_ID_SP);
            // Cached values reach the callbacks before SmAntiFraud is created; a fresh token later
            // replaces them.
            if (!TextUtils.isEmpty(mDeviceToken)) { // 缓存 token
                callbackDeviceToken(mDeviceToken);
            }
            if (!TextUtils.isEmpty(mDeviceId)) { // 缓存 deviceId
                callbackDeviceId(mDeviceId);
            }

            // 注册 数美 设备指纹回调
            SmAntiFraud.registerServerIdCallback(new SmAntiFraud.IServerSmidCallback() {
                @Override
                public void onSuccess(final String deviceToken) {
                    FunLog.d("FPDeviceFingerInternal::initDeviceFinger > sm deviceToken 获取成功；" + deviceToken);
                    callbackDeviceToken(deviceToken);
                    // 去 FP 换取 deviceId
                    decDeviceToken(deviceToken);
                }

                @Override
                public void onError(int error) {
                    FunLog.d("FPDeviceFingerInternal::initDeviceFinger > sm deviceToken 获取失败：" + error);
                }
            });

            // 初始化
            try {
                //noinspection JavaReflectionMemberAccess
                SmAntiFraud.class.getMethod("create", Context.class, option.getClass())
                        .invoke(null, FunSdk.getActivity(), option);
            } catch (Exception e) {
                SmAntiFraud.create(FunSdk.getActivity(), option);
            }

        } catch (Exception e) {
            FunLog.e("FPDeviceFingerInternal::initDeviceFinger > initDeviceFingerConf error:", e);
        }
    }

    public void initOaid() {

        // InitSdk runs off the calling thread through ThreadUtil.exec, so the OAID reaches
        // FunDevice only later, when the listener fires.
        ThreadUtil.exec(() -> {
            // 核心初始化方法，其中，supportedIdVersion 代表是否支持证书匹配
            try {
                MdidSdkHelper.InitSdk(FunSdk.getAppContext(), true, new IIdentifierListener() {
                    // OnSupport and onSupport store the OAID the same way; a null supplier stores
                    // nothing.
                    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
                        if (_supplier == null) {
                            return;
                        }
                        String oaid = _supplier.getOAID();
                        FunLog.d("1.0.25" + "FPDeviceFinger--> oaid = " + oaid);
                        FunDevice.setOaid(oaid);
                    }

                    public void onSupport(IdSupplier _supplier) {
                        if (_supplier == null) {
                            return;
                        }
                        String oaid = _supplier.getOAID();
                        FunLog.d("2.2.0" + "FPDeviceFinger--> oaid = " + oaid);
                        FunDevice.setOaid(oaid);


                    }
                });
            } catch (Throwable e) {
                FunLog.e("Get OAID fail!", e);
            }
        });
    }


    /**
     * 注册 设备指纹回调
     */
    public void registerCallback(DeviceFingerCallback deviceFingerCallback) {
        // A late registrant gets the cached id and token replayed at once, id first, whereas
        // initDeviceFinger replays the token first.
        deviceFingerCallbackList.add(deviceFingerCallback);
        if (!TextUtils.isEmpty(mDeviceId)) {
            deviceFingerCallback.onDeviceId(mDeviceId);
        }
        if (!TextUtils.isEmpty(mDeviceToken)) {
            deviceFingerCallback.onDeviceToken(mDeviceToken);
        }
    }

    /**
     * 外部主动获取
     */
    public String getFpDeviceId() {
        return mDeviceId;
    }

    /**
     * Posts app_id, the token type and the token as JSON to fPHost + "/decdevicetoken", and the
     * callback is delivered on the UI thread.
     */
    private void decDeviceToken(String deviceToken) {
        // 拿物理设备指纹 ID
        JSONObject deviceIdJson = new JSONObject();
        FunJson.put(deviceIdJson, "app_id", smAppId);
        FunJson.put(deviceIdJson, "device_token_type", Constant.DEVICE_TOKEN_TYPE);
        FunJson.put(deviceIdJson, "fp_device_token", deviceToken);
        FunRequestBody postBody = FunRequestBody.createJsonBody(deviceIdJson.toString());
        FunHttpHelper.send(new FunRequest.Builder()
                .post(postBody)
                .url(fPHost + "/decdevicetoken")
                .toUIThread()
                .build(), new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                JSONObject jobj = response.bodyJson();
                FunLog.d("FPDeviceFingerInternal::onResponse > getDeviceId response: {1}", response.bodyString());
                try {
                    // A missing code defaults to -1, so only an explicit code of 0 counts as
                    // success.
                    int code = jobj.optInt("code", -1);
                    if (code == 0) {
                        JSONObject deviceIdData = jobj.optJSONObject("data"); // {"data":{"fp_device_id":"..."},"code":0}
                        // An empty or missing fp_device_id leaves the cache and the callbacks
                        // untouched.
                        String fpDeviceId = FunJson.optString(deviceIdData, "fp_device_id", "");
                        if (!TextUtils.isEmpty(fpDeviceId)) {
                            // 缓存 FpDeviceId
                            FunSPref.putStr(FunSdk.getAppContext(), Constant.FP_DEVICE_ID_SP, fpDeviceId);
                            // 回调 deviceId
                            callbackDeviceId(fpDeviceId);
                        }
                    } else {
                        FunLog.d("FPDeviceFingerInternal::onResponse >  decDeviceToken fail: " + code);
                    }
                } catch (Exception e) {
                    FunLog.d("FPDeviceFingerInternal::onResponse > decDeviceToken exception:", e);
                }
            }

            @Override
            public void onFailure(FunHttpException e) {
                // A network failure is only logged; no callback's onError is called.
                FunLog.d("FPDeviceFingerInternal::onResponse > decDeviceToken onFailure, {1}", e.httpInfo());
            }
        });
    }

    /**
     * Stores the token, notifies each registered callback in list order, then passes the token to
     * FunDevice. It serves both the cached replay at init and each fresh token.
     */
    private void callbackDeviceToken(String deviceToken) {
        FunLog.i("FPDeviceFingerInternal::callbackDeviceToken > deviceToken: {1}", deviceToken);
        // 缓存 FpDeviceToken
        mDeviceToken = deviceToken;
        // 回调
        for (DeviceFingerCallback deviceFingerCallback : deviceFingerCallbackList) {
            deviceFingerCallback.onDeviceToken(deviceToken);
        }
        FunDevice.setFpDeviceToken(deviceToken);
    }

    /**
     * Follows the same order as callbackDeviceToken: the field first, then the callbacks, then
     * FunDevice.
     */
    private void callbackDeviceId(String deviceId) {
        FunLog.i("FPDeviceFingerInternal::callbackDeviceId > deviceId: {1}", deviceId);
        // 缓存 FpDeviceId
        mDeviceId = deviceId;
        // 回调
        for (DeviceFingerCallback deviceFingerCallback : deviceFingerCallbackList) {
            deviceFingerCallback.onDeviceId(deviceId);
        }
        FunDevice.setFpDeviceId(deviceId);
    }



    /**
     * Reads the asset line by line and appends a newline after each line, so the PEM keeps its
     * line structure. On an IOException it logs and returns an empty string, and FunIOUtil closes
     * both streams either way.
     */
    public static String loadPemFromAssetFile(Context ctx,String assetName){
        InputStream in = null;
        BufferedReader br = null;
        try {
            in = ctx.getAssets().open(assetName);
            br=new BufferedReader(new InputStreamReader(in));
            String line;
            StringBuilder builder=new StringBuilder();
            while ((line = br.readLine()) != null) {
                builder.append(line);
                builder.append('\n');
            }
            return builder.toString();
        } catch (IOException e) {
            FunLog.d("FPDeviceFinger loadPemFromAssetFile failed:", e);
        } finally {
            FunIOUtil.close(br, in);
        }
        return "";
    }
}
