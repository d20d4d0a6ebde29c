/*
 * Runs the first two legs of an OAuth 1.0 sign-in signed with HMAC-SHA1. initWithConfig must run
 * first: it stores the consumer key, secret and callback URL and rebuilds the endpoint URLs from
 * the configured host. auth fetches a request token and parses the form-encoded reply into the
 * oauth_token fields. requestAuthorize then signs an authorize URL with both secrets and shows it
 * in a KGTwitterView on the UI thread. Rejected or malformed token replies and request errors
 * become a code 1001 message sent to the global KGShareSDK callback on the main thread.
 */
package com.lorlabex.sharesdk.twitter;

import android.text.TextUtils;
import android.util.Base64;

import com.lorlabex.sharesdk.BaseSocial;
import com.lorlabex.sharesdk.KGShareSDK;
import com.lorlabex.sharesdk.OnShareSDKCallback;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadPools;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGHttp;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;

import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class KGTwitterHelper extends BaseSocial
{

    /**
     * Defaults for the three endpoints; initWithConfig replaces all of them, so these only hold
     * before it runs.
     */
    private String oauth_request_token_url = "https://api.twitter.com/oauth/request_token";
    private String authorize_url           = "https://api.twitter.com/oauth/authorize";
    String access_token_url                = "https://api.twitter.com/oauth/access_token";

    /**
     * Filled by initWithConfig through optString, so a missing key becomes an empty string rather
     * than null.
     */
    String oauth_consumer_key;
    String oauth_consumer_secret;
    String callback_url;

    /**
     * Set from the request-token reply in onResponse and read by requestAuthorize; they stay unset
     * until that reply is parsed.
     */
    String oauth_token;
    String oauth_token_secret;


    /**
     * The request methods declare locals with these same names and values, which shadow these
     * fields.
     */
    final String oauth_signature_method = "HMAC-SHA1";
    final String oauth_version          = "1.0";

    public KGTwitterHelper()
    {
        // Logs a fixed build identifier each time a helper is created.
        KGLog.i("[sdk-log-shareSdk]", "[KGTwitterHelper]==> build_code=", "develop:741c5fb1fbdd0ace745b4b71df042b3332107c49");
    }

    @Override
    public void initWithConfig(JSONObject configData)
    {
        oauth_consumer_key = configData.optString("oauth_consumer_key");
        oauth_consumer_secret = configData.optString("oauth_consumer_secret");
        callback_url = configData.optString("callback_url");
        // The OAuth host, Twitter's unless the config names another.
        String oauth_host = configData.optString("oauth_host", "https://api.twitter.com");
        // Example: host "H" gives "H/oauth/request_token", "H/oauth/authorize" and
        // "H/oauth/access_token".
        oauth_request_token_url = oauth_host + "/oauth/request_token";
        authorize_url = oauth_host + "/oauth/authorize";
        access_token_url = oauth_host + "/oauth/access_token";
    }

    @Override
    public void auth(Map<String, String> authExtra)
    {
        // authExtra is not used; the flow is driven only by the stored config.
        requestToken();
    }

    @Override
    public String getSocialType()
    {
        return "twitter";
    }

    private void requestToken()
    {
        String oauth_consumer_key = this.oauth_consumer_key;
        // A fresh nonce per request: a random UUID plus the current millisecond, hashed by
        // KGTools.md5.
        String oauth_nonce = KGTools.md5(UUID.randomUUID().toString() + System.currentTimeMillis());
        String oauth_signature_method = "HMAC-SHA1";
        // Whole seconds since the epoch; for example 1700000000999 ms gives "1700000000".
        String oauth_timestamp = Long.toString(System.currentTimeMillis() / 1000);
        String oauth_version = "1.0";
        String oauth_request_token_url = this.oauth_request_token_url;
        String oauth_consumer_secret = this.oauth_consumer_secret;


        // Parameter string for the signature: each name and value passed through KGHttp.encode,
        // joined as name=value with '&', in alphabetical order of name because OAuth 1.0 signs the
        // parameters sorted.
        StringBuilder oauth_signature_base_string_2 = new StringBuilder(256);
        oauth_signature_base_string_2.append(KGHttp.encode("oauth_consumer_key")).append('=').append(KGHttp.encode(oauth_consumer_key)).append('&');
        oauth_signature_base_string_2.append(KGHttp.encode("oauth_nonce")).append('=').append(KGHttp.encode(oauth_nonce)).append('&');
        oauth_signature_base_string_2.append(KGHttp.encode("oauth_signature_method")).append('=').append(KGHttp.encode(oauth_signature_method)).append('&');
        oauth_signature_base_string_2.append(KGHttp.encode("oauth_timestamp")).append('=').append(KGHttp.encode(oauth_timestamp)).append('&');
        oauth_signature_base_string_2.append(KGHttp.encode("oauth_version")).append('=').append(KGHttp.encode(oauth_version));

        // Signature base string: method, URL and the whole parameter string, each encoded again
        // and joined with '&', so the parameter string passes through the encoder twice in total.
        StringBuilder oauth_signature_base_string_1 = new StringBuilder(256);
        oauth_signature_base_string_1.append(KGHttp.encode("GET")).append('&');
        oauth_signature_base_string_1.append(KGHttp.encode(oauth_request_token_url)).append('&');
        oauth_signature_base_string_1.append(KGHttp.encode(oauth_signature_base_string_2.toString()));

        // The signing key is the consumer secret followed by '&' and an empty token secret, since
        // no token exists yet at this step.
        String oauth_signature = hmacSHA1(oauth_signature_base_string_1.toString(), oauth_consumer_secret + "&");

        // The sent parameters are the signed ones plus oauth_signature; they must carry exactly
        // the values signed above or the signature will not match.
        KGRequestBody requestBody = new KGRequestBody();
        requestBody.add("oauth_consumer_key", oauth_consumer_key);
        requestBody.add("oauth_nonce", oauth_nonce);
        requestBody.add("oauth_signature", KGHttp.encode(oauth_signature));
        requestBody.add("oauth_signature_method", oauth_signature_method);
        requestBody.add("oauth_timestamp", oauth_timestamp);
        requestBody.add("oauth_version", oauth_version);

        new KGRequest().url(oauth_request_token_url)
                .get()
                .body(requestBody)
                .callback(new Callback()
                {
                    @Override
                    public void onResponse(KGResponse response)
                    {
                        KGLog.i("[sdk-log-shareSdk]", "[KGTwitterHelper|onResponse]==> ", response);
                        String result = response.string();
                        // All three keys must appear somewhere in the reply before it is split;
                        // this is a plain substring test.
                        if (!result.contains("oauth_callback_confirmed=") || !result.contains("oauth_token=") || !result.contains("oauth_token_secret="))
                        {
                            authFailedCallback("auth failed" + result);
                            return;
                        }
                        // Example reply
                        // "oauth_token=a&oauth_token_secret=b&oauth_callback_confirmed=true"
                        // splits into three pairs, giving token "a" and secret "b"; a confirmed
                        // value other than exactly "true" fails.
                        String[] tokenResult = result.split("&");
                        if ("true".equals(findParamValue(tokenResult, "oauth_callback_confirmed=")))
                        {
                            // These fields must be set before requestAuthorize runs, since it
                            // reads them to sign and build the URL.
                            oauth_token = findParamValue(tokenResult, "oauth_token=");
                            oauth_token_secret = findParamValue(tokenResult, "oauth_token_secret=");
                            if (TextUtils.isEmpty(oauth_token) || TextUtils.isEmpty(oauth_token_secret))
                            {
                                authFailedCallback("auth failed" + result);
                                return;
                            }
                            requestAuthorize();
                        }
                        else
                        {
                            authFailedCallback("auth failed" + result);
                        }

                    }

                    @Override
                    public void onError(KGResponse response)
                    {
                        KGLog.w("[sdk-log-shareSdk]", "[KGTwitterHelper|onError]==> request token failed: " + response);
                        // Network and HTTP errors go out as the response message, without the
                        // "auth failed" prefix used for bad replies.
                        authFailedCallback(response.message());
                    }
                }).callbackThread(true).start();
    }

    /**
     * 错误回调
     */
    private void authFailedCallback(String errMsg)
    {
        // With no global callback registered, the error is dropped. Otherwise the listener gets
        // code 1001 and the message prefixed with "Twitter: " on the main thread through the main
        // handler; for example errMsg "x" becomes "Twitter: x".
        final OnShareSDKCallback callback = KGShareSDK.getInstance().getCallback();
        if (callback != null)
        {
            final JSONObject data = new JSONObject();
            JsonUtil.put(data, "code", 1001);
            JsonUtil.put(data, "message", "Twitter: " + errMsg);
            ThreadPools.getInstance().getMainHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    callback.onShareSDKCallback(data);
                }
            });
        }
    }

    /**
     * Returns the text after the prefix in the first element that starts with it, or null if none
     * does. The prefix includes '=', so "oauth_token=" matches "oauth_token=a" but not
     * "oauth_token_secret=b".
     */
    private String findParamValue(String[] params, String prefix)
    {
        try
        {
            for (int i = 0; i < params.length; i++)
            {
                if (params[i].startsWith(prefix))
                {
                    return params[i].substring(prefix.length());
                }
            }
        }
        catch (Exception e)
        {
            // A null element throws inside the loop; the exception is logged and null returned, as
            // for a missing key.
            KGLog.w("[sdk-log]", "[KGTwitterHelper|findParamValue]==> prefix: " + prefix, e);
        }
        return null;
    }

    /**
     * 拿到auth token后，再根据url请求授权
     */
    private void requestAuthorize()
    {
        String oauth_consumer_key = this.oauth_consumer_key;
        String oauth_nonce = KGTools.md5(UUID.randomUUID().toString() + System.currentTimeMillis());
        String oauth_signature_method = "HMAC-SHA1";
        String oauth_timestamp = Long.toString(System.currentTimeMillis() / 1000);
        String oauth_version = "1.0";
        // Despite its name this local holds authorize_url, so both the signature and the opened
        // URL target the authorize endpoint.
        String oauth_request_token_url = this.authorize_url;
        String oauth_consumer_secret = this.oauth_consumer_secret;
        String oauth_token = this.oauth_token;
        String oauth_token_secret = this.oauth_token_secret;


        // Same sorted parameter string as the request-token step, with oauth_token inserted
        // between timestamp and version to keep the order.
        StringBuilder oauth_signature_base_string_2 = new StringBuilder(256);
        oauth_signature_base_string_2.append(KGHttp.encode("oauth_consumer_key")).append('=').append(KGHttp.encode(oauth_consumer_key)).append('&');
        oauth_signature_base_string_2.append(KGHttp.encode("oauth_nonce")).append('=').append(KGHttp.encode(oauth_nonce)).append('&');
        oauth_signature_base_string_2.append(KGHttp.encode("oauth_signature_method")).append('=').append(KGHttp.encode(oauth_signature_method)).append('&');
        oauth_signature_base_string_2.append(KGHttp.encode("oauth_timestamp")).append('=').append(KGHttp.encode(oauth_timestamp)).append('&');
        oauth_signature_base_string_2.append(KGHttp.encode("oauth_token")).append('=').append(KGHttp.encode(oauth_token)).append('&');
        oauth_signature_base_string_2.append(KGHttp.encode("oauth_version")).append('=').append(KGHttp.encode(oauth_version));

        StringBuilder oauth_signature_base_string_1 = new StringBuilder(300);
        oauth_signature_base_string_1.append(KGHttp.encode("GET")).append('&');
        oauth_signature_base_string_1.append(KGHttp.encode(oauth_request_token_url)).append('&');
        oauth_signature_base_string_1.append(KGHttp.encode(oauth_signature_base_string_2.toString()));

        // The key now joins both secrets as consumer secret, '&', token secret; for example "c"
        // and "t" give "c&t".
        String signWithKey = new StringBuilder(128).append(oauth_consumer_secret).append('&').append(oauth_token_secret).toString();
        String oauth_signature = hmacSHA1(oauth_signature_base_string_1.toString(), signWithKey);


        // The query lists the same parameters with the signature last; values are appended as they
        // are and only the Base64 signature is encoded, since its '+', '/' and '=' characters have
        // special meaning in a query.
        StringBuilder userAuth = new StringBuilder(360);
        userAuth.append(oauth_request_token_url).append('?');
        userAuth.append("oauth_consumer_key").append('=').append(oauth_consumer_key)
                .append("&oauth_nonce=")
                .append(oauth_nonce)
                .append("&oauth_signature_method=")
                .append(oauth_signature_method)
                .append("&oauth_timestamp=")
                .append(oauth_timestamp)
                .append("&oauth_token=")
                .append(oauth_token)
                .append("&oauth_version=")
                .append(oauth_version)
                .append("&oauth_signature=");
        userAuth.append(KGHttp.encode(oauth_signature));

        final String openUrl = userAuth.toString();

        // The view is built and shown on the UI thread because Android views must be touched
        // there, and this method runs from the HTTP response callback.
        KGTools.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                KGTwitterView webView = new KGTwitterView(KGTools.getActivity(), openUrl, KGTwitterHelper.this);
                KGTools.showKGView(KGTools.getActivity(), webView);
            }
        });
    }

    /**
     * HMAC-SHA1 of the base string under the given key, Base64-encoded on one line; a successful
     * result turns the 20-byte digest into 28 characters ending in one '='.
     */
    String hmacSHA1(String baseString, String confidentialKey)
    {
        try
        {

            // String.getBytes() without a charset uses the platform default, so the key and base
            // string bytes depend on it for non-ASCII text.
            SecretKeySpec signingKey = new SecretKeySpec(confidentialKey.getBytes(), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            //使用HmacSHA1方式生成signature
            byte[] rawHmac = mac.doFinal(baseString.getBytes());
            //使用Base64来对signature进行重新编码。
            return Base64.encodeToString(rawHmac, Base64.NO_WRAP);
        }
        catch (Exception e)
        {
            KGLog.w("[sdk-log-shareSdk]", "[KGTwitterHelper|hmacSHA1]==> get hmacSHA1 failed", e);
        }
        return baseString;
    }
}
