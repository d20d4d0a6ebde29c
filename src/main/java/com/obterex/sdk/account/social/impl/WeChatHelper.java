/*
 * Implements WeChat login behind ISocialLogin as a single shared instance. init creates and
 * registers the WeChat API and registers it again whenever the refresh broadcast arrives. auth
 * stores the listener and sends an authorization request. The reply comes back through
 * WeChatStrategy into onResp. If it succeeds and carries the expected state, a background thread
 * swaps the code for a token, fetches the user profile and reports through the stored listener.
 * init must run before auth, because auth uses the api field.
 */
package com.obterex.sdk.account.social.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.widget.Toast;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.plugin.social.AuthResultListener;
import com.obterex.sdk.plugin.social.ISocialLogin;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatHelper implements ISocialLogin {

    private static WeChatHelper helper;
    private AuthResultListener mAuthListener;
    private String appId;
    private String appSecret;
    /**
     * Created in init and read by auth and handleIntent; handleIntent checks it for null, but auth
     * uses it directly.
     */
    protected IWXAPI api;

    public static synchronized WeChatHelper getInstance() {
        if (helper == null) {
            helper = new WeChatHelper();
        }
        return helper;
    }

    @Override
    public void init(JSONObject jsonObject) {
        appId = FunJson.optString(jsonObject, "appId");
        appSecret = FunJson.optString(jsonObject, "appSecret");
        // 将app注册到微信
        api = WXAPIFactory.createWXAPI(FunSdk.getActivity(), appId, true);
        api.registerApp(appId);
        // When this broadcast arrives the app is registered again with the same id; each init call
        // adds one more receiver.
        IntentFilter intentFilter = new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                api.registerApp(appId);
            }
        };
        // From API 33 the receiver is registered with an explicit exported flag, an overload the
        // platform offers from that level; earlier levels use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            FunSdk.getActivity().registerReceiver(
                    receiver,
                    intentFilter,
                    Context.RECEIVER_EXPORTED);
        } else {
            FunSdk.getActivity().registerReceiver(
                    receiver,
                    intentFilter);
        }
    }

    @Override
    public void auth(AuthResultListener listener) {
        this.mAuthListener = listener;
        // Without the client installed, the user sees a toast, the listener gets a failure at
        // once, and no request is sent.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(FunSdk.getActivity(), "请安装微信客户端", Toast.LENGTH_LONG).show();
            listener.onResult(false, "请安装微信客户端", null);
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "fp_sdk";//用于保持请求和回调的状态，授权请求后原样带回给第三方。
        api.sendReq(req);
    }

    @Override
    public int loginType() {
        return 11;
    }

    @Override
    public void logout() {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onReq(BaseReq req) {
        req.getType();
    }

    public void onResp(BaseResp baseResp) {
        // Only ERR_OK counts as success; the reply is cast to SendAuth.Resp, so it must answer the
        // auth request sent above.
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            // 腾讯 授权成功后返回授权码code
            String code = resp.code;
            String state = resp.state;
            String url = resp.url;
            String lang = resp.lang;
            String country = resp.country;
            // The state must equal the value sent in auth and a code must be present; otherwise
            // the reply is only logged and the listener is never called.
            boolean result = "fp_sdk".equals(state) && code != null;
            if (result) {
                requestWechatTokenWithCode(baseResp);
            } else {
                FunLog.w("WeChatHelper is not fp_sdk",
                        "state == " + state +
                                " code == " + code +
                                " url == " + url +
                                " lang == " + lang +
                                " country == " + country);
            }
        } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            mAuthListener.onResult(false, "用户取消微信登录，请重试", null);
        } else {
            // Any other error reports failure with the numeric error code appended to the message.
            mAuthListener.onResult(false, "微信登录失败:" + baseResp.errCode, null);
        }
    }

    private void requestWechatTokenWithCode(BaseResp resp) {
        String code = ((SendAuth.Resp) resp).code;
        String path = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + appId + "&secret=" + appSecret + "&code=" + code + "&grant_type=authorization_code";
        // Both HTTP calls run on a new thread, so the listener is called from that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(path);
                    JSONObject tokenJson = getHttp(url);
                    // getHttp has already reported the failure
                    if (tokenJson == null) {
                        return;
                    }
                    // optString gives an empty string for a missing key, so a reply without openid
                    // or access_token still goes on to the user info request.
                    String access_token = tokenJson.optString("access_token");
                    String openId = tokenJson.optString("openid");

                    JSONObject jsonData = new JSONObject();
                    jsonData.put("unionid", tokenJson.optString("unionid"));

                    String userInfoPath = "https://api.weixin.qq.com/sns/userinfo?openid="
                            + openId + "&access_token=" + access_token;
                    URL url1 = new URL(userInfoPath);
                    JSONObject userJson = getHttp(url1);
                    if (userJson == null) {
                        return;
                    }

                    // The success payload is the user info JSON plus access_token and a data
                    // object holding the unionid from the token reply.
                    userJson.put("access_token", access_token);
                    userJson.put("data", jsonData);
                    mAuthListener.onResult(true, "", userJson);
                } catch (MalformedURLException | JSONException e) {
                    mAuthListener.onResult(false, "请求失败,请检查网络", null);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    protected WeChatHelper() {
    }


    /**
     * Reads the whole body as UTF-8, joining lines with no separator, and parses it as one JSON
     * object. Any failure, such as a body that is not JSON or an error status that makes
     * getInputStream throw, reports failure to the listener. It then returns null, so callers
     * simply stop without reporting again.
     */
    private JSONObject getHttp(URL url) throws JSONException {

        try {
            HttpURLConnection httpsURLConnection = (HttpURLConnection) url.openConnection();
            InputStream inputStream = httpsURLConnection.getInputStream();
            BufferedReader bluffer = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            String read;
            String line = "";
            while ((read = bluffer.readLine()) != null) {
                line += read;
            }
            return new JSONObject(line);
        } catch (Exception e) {
            mAuthListener.onResult(false, "请求失败,请检查网络", null);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Passes a WeChat callback intent to the API; it does nothing before init or for a null
     * intent.
     */
    public void handleIntent(Intent intent, IWXAPIEventHandler eventHandler) {
        if (api != null && intent != null) {
            api.handleIntent(intent, eventHandler);
        }
    }

    /**
     * Returns a new random UUID string on each call.
     */
    public String buildTransaction() {
        return UUID.randomUUID().toString();
    }
}
