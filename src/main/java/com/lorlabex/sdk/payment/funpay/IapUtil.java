/*
 * Static helpers for the payment flow: mapping a server product item to the product JSON that
 * IapCallback reports, null-to-empty string conversion, a click debounce, and the URL interceptor
 * both FunPay web views install. The interceptor hands non-web links to other apps and reports
 * failures through BiHelper.
 */
package com.lorlabex.sdk.payment.funpay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.bi_helper.BiHelper;
import com.lorlabex.tools.webview.SdkWebView;

import java.math.BigDecimal;

import org.json.JSONObject;

public final class IapUtil {

    /**
     * Time of the last accepted click, shared by every caller of isQuickClick.
     */
    private static long lastTime = 0;

    public static JSONObject parseProduct(JSONObject content) {
        JSONObject productObj = new JSONObject();
        double price = content.optDouble("price");
        // Going through Double.toString keeps the short decimal text, so 0.99 becomes "0.99" and
        // then "990000" micros, and 6.0 becomes "6000000"; new BigDecimal(0.99) would carry binary
        // rounding digits.
        String priceStr = new BigDecimal(Double.toString(price)).movePointRight(6).toPlainString();
        JsonUtil.put(productObj, "productId", content.optString("product_id"));
        JsonUtil.put(productObj, "price_currency_code", content.optString("currency"));
        // Display price is the symbol followed by the double's text, e.g. "NT$" and 6.0 give
        // "NT$6.0".
        JsonUtil.put(productObj, "price", content.optString("currency_symbol") + price);
        JsonUtil.put(productObj, "price_amount_micros", priceStr);
        JsonUtil.put(productObj, "title", "");
        JsonUtil.put(productObj, "description", "");
        return productObj;
    }

    public static String fixNull(String str) {
        return str == null ? "" : str;
    }

    public static boolean isQuickClick() {
        boolean isQuick = true;
        long currTime = SystemClock.elapsedRealtime();
        // A call is quick unless more than 800 ms passed since the last accepted one, and only
        // accepted calls move lastTime: accepted at 1000 ms, a call at 1500 is quick, one at 1900
        // is accepted.
        if ((currTime - lastTime) > 800) {
            isQuick = false;
            lastTime = currTime;
        }
        return isQuick;
    }

    public static Uri fixUri(Uri uri, String url) {
        return uri == null ? Uri.parse(url) : uri;
    }

    public static boolean handleWebUrlInterceptor(SdkWebView sdkWebView, WebView webView, Uri uri, String url) {
        // Any URL not starting with "http", which covers https too, is taken over here, except the
        // local error refresh page, which stays in the web view.
        if (!url.startsWith("http") && !"local://sdk.default.html/error/refresh".equals(url)) {
            final Activity activity = KGTools.getActivity();
            try {
                // With a null activity this call throws inside the try, so the catch runs and the
                // toast is skipped.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, fixUri(uri, url)));
            } catch (Throwable e) {
                if (activity != null) {
                    Toast.makeText(activity, "Error: -999", Toast.LENGTH_SHORT).show();
                }
                try {
                    // The report carries the page URL and the failing link with its exception; a
                    // failure while reporting is only logged, so the interceptor does not throw.
                    JSONObject sendObj = new JSONObject();
                    JsonUtil.put(sendObj, "event", "sdk_web_error");
                    JsonUtil.put(sendObj, "bi_tag", "custom");
                    JsonUtil.put(sendObj, "sdk_module", "funpay");
                    JsonUtil.put(sendObj, "sdk_method", "IapUtil.handleWebUrlInterceptor");
                    JsonUtil.put(sendObj, "sdk_open_url", webView.getUrl());
                    JsonUtil.put(sendObj, "sdk_error", url + " | " + e);
                    BiHelper.sendBi(sendObj);
                } catch (Throwable throwable) {
                    Log.w(FunPay.TAG, "IapUtil.handleWebUrlInterceptor: report bi fail", throwable);
                }
            }

            // Returns true for these links whether or not an app opened them; false leaves http(s)
            // and the refresh page to the web view.
            return true;
        } else {
            return false;
        }
    }

}
