package com.obterex.sdk.social.twitter.v2;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.callback.Callback;
import com.lorlabex.tools.http.KGHttp;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import org.json.JSONObject;

/**
 * Twitter's OAuth 2.0 sign-in with PKCE: the authorize page in a web view over the game, the code
 * of its redirect to the callback URL swapped for an access token, then the user from users/me.
 */
public class KGTwitterAuthHelper {

    private final String clientId;
    private final String callbackUrl;
    /**
     * These default to Twitter's hosts; setOAuthHost replaces both.
     */
    private String authorizeUrl = "https://twitter.com/i/oauth2/authorize";
    private String apiHost = "https://api.twitter.com";

    public KGTwitterAuthHelper(String clientId, String callbackUrl) {
        this.clientId = clientId;
        this.callbackUrl = callbackUrl;
    }

    /**
     * Serves the authorize page and the API from one host instead of Twitter's.
     */
    public void setOAuthHost(String host) {
        // host takes no trailing slash, because the paths are appended starting with "/".
        authorizeUrl = host + "/i/oauth2/authorize";
        apiHost = host;
    }

    public void auth(final Callback<TwitterAuthInfo> callback) {
        Activity activity = KGTools.getActivity();
        if (activity == null) {
            callback.onFail(-3, "Twitter: no activity");
            return;
        }
        // 32 random bytes give 43 URL-safe characters, inside PKCE's 43–128 range for the
        // verifier.
        final String verifier = random(32);
        // 16 bytes give 22 characters. The redirect must return the same state, so a code meant
        // for another request is refused.
        final String state = random(16);
        String challenge;
        try {
            // The S256 challenge is the SHA-256 of the verifier's ASCII, in unpadded URL-safe
            // Base64.
            challenge = base64Url(MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));
        } catch (Exception e) {
            callback.onFail(-3, e.toString());
            return;
        }
        // state and challenge need no encoding, since URL-safe Base64 uses only characters allowed
        // in a query.
        String url = authorizeUrl + "?response_type=code&client_id=" + KGHttp.urlEncode(clientId)
                + "&redirect_uri=" + KGHttp.urlEncode(callbackUrl) + "&scope=" + KGHttp.urlEncode("tweet.read users.read")
                + "&state=" + state + "&code_challenge=" + challenge + "&code_challenge_method=S256";

        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // This is an array so the inner classes can write it. It is set before dismiss, so the
        // dismiss listener does not also report a cancel.
        final boolean[] answered = {false};
        WebView webView = new WebView(activity);
        // The authorize page needs JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Other pages load normally in the web view; only the redirect to callbackUrl is
                // intercepted.
                if (!url.startsWith(callbackUrl)) {
                    return false;
                }
                answered[0] = true;
                dialog.dismiss();
                Uri uri = Uri.parse(url);
                String code = uri.getQueryParameter("code");
                // A wrong state or an absent code fails with the redirect's error parameter, which
                // may be null.
                if (!state.equals(uri.getQueryParameter("state")) || TextUtils.isEmpty(code)) {
                    callback.onFail(-4, "Twitter: " + uri.getQueryParameter("error"));
                } else {
                    requestToken(code, verifier, callback);
                }
                // Returning true keeps the web view from loading the callback URL itself.
                return true;
            }
        });
        dialog.setContentView(webView);
        // Back, or any other dismiss before the redirect, is reported as a cancel.
        dialog.setOnDismissListener(d -> {
            if (!answered[0]) {
                callback.onFail(-5, "Twitter: user cancel");
            }
        });
        dialog.show();
        webView.loadUrl(url);
    }

    private void requestToken(String code, String verifier, final Callback<TwitterAuthInfo> callback) {
        // No client secret is sent. The verifier proves this client made the challenge, and
        // redirect_uri must equal the one sent to authorize.
        KGRequestBody body = new KGRequestBody().add("code", code).add("grant_type", "authorization_code")
                .add("client_id", clientId).add("redirect_uri", callbackUrl).add("code_verifier", verifier);
        new KGRequest().url(apiHost + "/2/oauth2/token").body(body).post().callback(new com.lorlabex.tools.http.Callback() {
            @Override
            public void onResponse(KGResponse response) {
                JSONObject json = response.toJSONObject();
                // A body that is not JSON reaches callback as null, not onFail.
                callback.callback(json == null ? null : new TwitterAuthInfo(json));
            }

            @Override
            public void onError(KGResponse response) {
                // Failures pass on the HTTP status and the body.
                callback.onFail(response.code(), response.string());
            }
        }).start();
    }

    public void getUserInfo(String accessToken, final Callback<TwitterUserInfo> callback) {
        new KGRequest().url(apiHost + "/2/users/me").addHeader("Authorization", "Bearer " + accessToken).get().callback(new com.lorlabex.tools.http.Callback() {
            @Override
            public void onResponse(KGResponse response) {
                JSONObject json = response.toJSONObject();
                // The user fields sit under "data"; without it the callback gets null.
                JSONObject data = json == null ? null : json.optJSONObject("data");
                callback.callback(data == null ? null : new TwitterUserInfo(data.optString("id"), data.optString("name")));
            }

            @Override
            public void onError(KGResponse response) {
                callback.onFail(response.code(), response.string());
            }
        }).start();
    }

    private static String random(int bytes) {
        byte[] data = new byte[bytes];
        // SecureRandom is used because the verifier and state must be unguessable.
        new SecureRandom().nextBytes(data);
        return base64Url(data);
    }

    private static String base64Url(byte[] data) {
        // URL_SAFE uses - and _, NO_PADDING drops =, and NO_WRAP keeps the result on one line.
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
