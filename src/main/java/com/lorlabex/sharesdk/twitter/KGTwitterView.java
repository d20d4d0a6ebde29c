/*
 * Shows a full-size web view on the given sign-in URL, with a loading spinner and a close button,
 * and finishes an OAuth 1.0 style sign-in when the page is redirected to the helper's callback
 * URL. The redirect is caught in the web view client, its token and verifier are read, and a
 * signed HMAC-SHA1 request goes to the helper's access-token URL. The form-encoded reply is
 * parsed, and the user and token fields are passed to the KGShareSDK callback with code 0. Cancels
 * and a denied redirect report 1002, and failures report 1001. A keyboard listener moves the web
 * view's bottom edge, and detaching destroys the web view and unregisters the listener.
 */
package com.lorlabex.sharesdk.twitter;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlabex.sharesdk.KGShareSDK;
import com.lorlabex.sharesdk.OnShareSDKCallback;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KeyBoardListener;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGHttp;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;
import com.lorlabex.tools.widget.KGLoading2;
import com.lorlabex.tools.widget.KGMaskView;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.KGWebView;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Reads its consumer key and secret, token and token secret, signature method, version, callback
 * and access-token URLs from the helper, so the helper must have these set before the view is
 * built.
 */
public class KGTwitterView extends KGViewGroup implements KeyBoardListener.OnKeyBoardChangeListener {

    private Activity mActivity;
    private KGTwitterHelper helper;
    private KGWebView webView;

    /**
     * Registered at the end of the constructor and unregistered in onDetached, so each view
     * registers only once.
     */
    private final KeyBoardListener keyBoardListener;

    public KGTwitterView(Activity activity, String url, KGTwitterHelper helper) {
        super(activity);
        mActivity = activity;
        this.helper = helper;

        // A semi-transparent backdrop from the tools resource named here, behind the web page.
        setBackgroundColor(UIUtil.getColor(activity, "kg_tools__transparent_180"));

        webView = new KGWebView(activity);
        // -1 by -1 is MATCH_PARENT in both directions, so the page fills the view.
        addView(webView, new RelativeLayout.LayoutParams(-1, -1));

        KGLoading2 kg_loading = new KGLoading2(activity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(kg_loading, layoutParams);

        ImageView kg_close = new ImageView(activity);
        kg_close.setBackground(null);
        kg_close.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The close button is 30dp square with 5dp padding and a 5dp margin, pinned to the top
        // right above the web view because it is added later.
        int imgSize = UIUtil.dp2px(activity, 30);
        int padding = UIUtil.dp2px(activity, 5);
        kg_close.setPadding(padding, padding, padding, padding);
        layoutParams = new RelativeLayout.LayoutParams(imgSize, imgSize);
        layoutParams.setMargins(padding, padding, padding, padding);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(kg_close, layoutParams);

        kg_close.setImageResource(R.drawable.kg_sharesdk_twitter__close_pop);
        kg_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window is closed before the cancel is reported, so the callback never sees
                // the view still showing.
                closeCurrentWindow();
                OnShareSDKCallback callback = KGShareSDK.getInstance().getCallback();
                if (callback != null) {
                    JSONObject resp = new JSONObject();
                    JsonUtil.put(resp, "code", 1002);
                    JsonUtil.put(resp, "message", "Twitter: user cancel");
                    callback.onShareSDKCallback(resp);
                }
            }
        });

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Hides the spinner once progress reaches 99 or more; onPageFinished also hides
                // it, and whichever comes first wins.
                if (newProgress >= 99 && kg_loading.getVisibility() == VISIBLE) {
                    kg_loading.setVisibility(GONE);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                KGLog.i("[sdk-log-shareSdk]", "[KGTwitterView|onPageFinished]==> url: ", url);
                if (kg_loading.getVisibility() == VISIBLE) {
                    kg_loading.setVisibility(GONE);
                }
                // Turns image loading back on if the web view's settings had it switched off.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                KGLog.w("[sdk-log-shareSdk]", "[KGTwitterView|onRenderProcessGone]");
                // Returning true tells Android the app has handled the lost renderer, so the app
                // process is not killed; the view is left as is.
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                KGLog.i("[sdk-log-shareSdk]", "[KGTwitterView|shouldOverrideUrlLoading]==> url: ", url);
                // Callback URLs are handled by overrideUrlLoading; any other URL falls through to
                // the default handling.
                if (overrideUrlLoading(view, url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // Loading starts only after both clients are set, so even the first redirect reaches
        // shouldOverrideUrlLoading.
        webView.loadUrl(url);

        keyBoardListener = new KeyBoardListener(activity);
        keyBoardListener.registerKeyBoardChangeListener(this);
    }

    /**
     * Returns true (page not loaded) for every URL starting with callback_url, except when the
     * token or verifier is missing, where it reports 1001 and returns false. A callback URL with
     * neither "?oauth_token" nor "?denied" is swallowed with no report.
     */
    private boolean overrideUrlLoading(WebView view, String url) {
        if (url.startsWith(helper.callback_url)) {
            // Matching "?oauth_token" needs oauth_token to be the first query parameter, as in
            // callback_url + "?oauth_token=abc&oauth_verifier=xyz".
            if (url.contains("?oauth_token")) {

                Uri uri = Uri.parse(url);
                String oauth_token = uri.getQueryParameter("oauth_token");
                String oauth_verifier = uri.getQueryParameter("oauth_verifier");

                // A missing parameter gives null from getQueryParameter, and isEmpty treats that
                // like an empty string.
                if (TextUtils.isEmpty(oauth_token) || TextUtils.isEmpty(oauth_verifier)) {
                    closeCurrentWindow();
                    OnShareSDKCallback callback = KGShareSDK.getInstance().getCallback();
                    if (callback != null) {
                        JSONObject resp = new JSONObject();
                        JsonUtil.put(resp, "code", 1001);
                        JsonUtil.put(resp, "message", "Twitter: auth failed");
                        callback.onShareSDKCallback(resp);
                    }
                    return false;
                }

                // Swaps the web page, spinner and close button for a full mask and a new spinner
                // while the access-token request runs.
                removeAllViews();
                addView(new KGMaskView(mActivity), new RelativeLayout.LayoutParams(-1, -1));
                KGLoading2 kg_loading = new KGLoading2(mActivity);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                addView(kg_loading, layoutParams);

                // The nonce is an MD5 of a random UUID plus the time in milliseconds; the
                // timestamp is whole seconds, so 123456 ms gives "123".
                String oauth_nonce = KGTools.md5(UUID.randomUUID().toString() + System.currentTimeMillis());
                String oauth_timestamp = Long.toString(System.currentTimeMillis() / 1000L);
                // The parameters are appended in alphabetical order with each key and value
                // percent-encoded, because the signature base string needs its parameters sorted.
                String source = new StringBuilder(300)
                        .append(KGHttp.encode("oauth_consumer_key")).append('=').append(KGHttp.encode(helper.oauth_consumer_key))
                        .append('&').append(KGHttp.encode("oauth_nonce")).append('=').append(KGHttp.encode(oauth_nonce))
                        .append('&').append(KGHttp.encode("oauth_signature_method")).append('=').append(KGHttp.encode(helper.oauth_signature_method))
                        .append('&').append(KGHttp.encode("oauth_timestamp")).append('=').append(KGHttp.encode(oauth_timestamp))
                        .append('&').append(KGHttp.encode("oauth_token")).append('=').append(KGHttp.encode(helper.oauth_token))
                        .append('&').append(KGHttp.encode("oauth_verifier")).append('=').append(KGHttp.encode(oauth_verifier))
                        .append('&').append(KGHttp.encode("oauth_version")).append('=').append(KGHttp.encode(helper.oauth_version))
                        .toString();
                // Signature base string is METHOD&url&params, each part encoded once more; the
                // method must be "GET" to match the .get() request below.
                String signature_base = new StringBuilder(400)
                        .append(KGHttp.encode("GET")).append('&').append(KGHttp.encode(helper.access_token_url)).append('&').append(KGHttp.encode(source))
                        .toString();
                // Consumer secret and token secret joined by '&' without encoding form the HMAC
                // key.
                String signing_key = new StringBuilder(128).append(helper.oauth_consumer_secret).append('&').append(helper.oauth_token_secret).toString();
                String oauth_signature = helper.hmacSHA1(signature_base, signing_key);

                // Only the signature is encoded here, since the other values are passed as they
                // are to the request body.
                KGRequestBody body = new KGRequestBody()
                        .add("oauth_consumer_key", helper.oauth_consumer_key)
                        .add("oauth_nonce", oauth_nonce)
                        .add("oauth_signature", KGHttp.encode(oauth_signature))
                        .add("oauth_signature_method", helper.oauth_signature_method)
                        .add("oauth_timestamp", oauth_timestamp)
                        .add("oauth_token", helper.oauth_token)
                        .add("oauth_verifier", oauth_verifier)
                        .add("oauth_version", helper.oauth_version);

                // start() sends the GET, and onResponse or onError then closes the window and
                // reports the result.
                new KGRequest().url(helper.access_token_url).body(body).get().callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("[sdk-log-shareSdk]", "[KGTwitterView|onResponse]==> ", response);
                        // With no SDK callback set, the window still closes but the reply is not
                        // parsed.
                        closeCurrentWindow();
                        OnShareSDKCallback callback = KGShareSDK.getInstance().getCallback();
                        if (callback == null) {
                            return;
                        }
                        String str_info = response.string();
                        HashMap<String, String> map = new HashMap<>();

                        // parse the "key=value&key=value" response body
                        String key = null;
                        // Reads pairs split on '=' and '&'; for "oauth_token=a&user_id=7" the '='
                        // makes "oauth_token" the key, '&' stores "a", and the store after the
                        // loop keeps "7" under "user_id". An empty body stores "" under a null
                        // key, which HashMap allows.
                        StringBuilder builder = new StringBuilder(64);
                        char[] chars = str_info.toCharArray();
                        for (int i = 0; i < chars.length; i++) {
                            char c = chars[i];
                            if (c == '=') {
                                key = builder.toString();
                                builder.setLength(0);
                            }
                            else if (c == '&') {
                                map.put(key, builder.toString());
                                builder.setLength(0);
                            }
                            else {
                                builder.append(c);
                            }
                        }
                        // Stores the last pair, since the body ends without a trailing '&'.
                        map.put(key, builder.toString());

                        // Builds { type:"auth", platform, social_info{user_id, screen_name},
                        // social_verify_info{oauth_token, oauth_token_secret} } from the parsed
                        // map.
                        JSONObject data = new JSONObject();
                        JsonUtil.put(data, "type", "auth");
                        JsonUtil.put(data, "platform", helper.getSocialType());
                        JSONObject social_info = new JSONObject();
                        JsonUtil.put(social_info, "user_id", map.get("user_id"));
                        JsonUtil.put(social_info, "screen_name", map.get("screen_name"));
                        JsonUtil.put(data, "social_info", social_info);
                        JSONObject social_verify_info = new JSONObject();
                        JsonUtil.put(social_verify_info, "oauth_token", map.get("oauth_token"));
                        JsonUtil.put(social_verify_info, "oauth_token_secret", map.get("oauth_token_secret"));
                        JsonUtil.put(data, "social_verify_info", social_verify_info);
                        JSONObject resp = new JSONObject();
                        // Code 0 marks success; the failure codes used in this view are 1001 and
                        // 1002.
                        JsonUtil.put(resp, "code", 0);
                        JsonUtil.put(resp, "message", "ok");
                        JsonUtil.put(resp, "data", data);
                        callback.onShareSDKCallback(resp);
                    }

                    @Override
                    public void onError(KGResponse response) {
                        // The error text from the response is added after the "Twitter: " prefix
                        // under code 1001.
                        KGLog.w("[sdk-log-shareSdk]", "[KGTwitterView|onError]==> " + response);
                        closeCurrentWindow();
                        OnShareSDKCallback callback = KGShareSDK.getInstance().getCallback();
                        if (callback != null) {
                            JSONObject resp = new JSONObject();
                            JsonUtil.put(resp, "code", 1001);
                            JsonUtil.put(resp, "message", "Twitter: " + response.message());
                            callback.onShareSDKCallback(resp);
                        }
                  }
                }).start();

            } else if (url.contains("?denied")) {
                // A denied callback counts as a user cancel (1002), the same code as the close
                // button and back key.
                closeCurrentWindow();
                OnShareSDKCallback callback = KGShareSDK.getInstance().getCallback();
                if (callback != null) {
                    JSONObject resp = new JSONObject();
                    JsonUtil.put(resp, "code", 1002);
                    JsonUtil.put(resp, "message", "Twitter: user cancel");
                    callback.onShareSDKCallback(resp);
                }
            }
            // Any callback URL is consumed, so the web view never opens the callback address
            // itself.
            return true;
        }
        // URLs outside the callback are left to the web view.
        return false;
    }

    @Override
    public void onBackPressed() {
        // The superclass handles the key first, then the cancel is reported with 1002.
        super.onBackPressed();
        OnShareSDKCallback callback = KGShareSDK.getInstance().getCallback();
        if (callback != null) {
            JSONObject resp = new JSONObject();
            JsonUtil.put(resp, "code", 1002);
            JsonUtil.put(resp, "message", "Twitter: user cancel");
            callback.onShareSDKCallback(resp);
        }
    }

    @Override
    protected void onDetached() {
        // destroyWebView's return value replaces the field, and the keyboard handlers check it for
        // null before touching its layout.
        webView = KGTools.destroyWebView(this, webView);
        keyBoardListener.unRegisterKeyBoardChangeListener();
    }

    @Override
    public void keyBoardShow(int y) {
        // The keyboard's y value becomes the bottom margin, so the page ends above the keyboard
        // instead of under it.
        if (webView != null) {
            RelativeLayout.LayoutParams  layoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
            layoutParams.bottomMargin = y;
            webView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void keyBoardHide(int height) {
        // The margin goes back to 0 so the page fills the view again.
        if (webView != null) {
            RelativeLayout.LayoutParams  layoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
            layoutParams.bottomMargin = 0;
            webView.setLayoutParams(layoutParams);
        }
    }
}
