package com.obterex.sdk.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.milavia.sdk.base.widget.fun_view.FunWebView;
import com.unity3d.player.UnityCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FunH5SDKTest {

    @Test
    public void thePageOpensAndItsCallsReachTheClient() throws Exception {
        UnityCalls unity = UnityCalls.start();
        List<String> calls = new ArrayList<>();
        FunH5SDK h5 = FunH5SDK.getInstance();
        h5.init(unity.activity());
        FunWebView page = h5.create();
        // Only onJavaScriptCall records anything. Returning false from the override hooks leaves
        // URL handling to the SDK's own client, which the asserts below read.
        h5.setWebViewClient(page, new FunH5SDK.FunWebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            public void onPageFinished(WebView view, String url) {
            }

            public void onJavaScriptCall(String method, Map<String, String> param) {
                calls.add(method + " " + param);
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }

            public boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail detail) {
                return false;
            }
        });
        h5.loadUrl(page, unity.server.https() + "/notice?id=3");
        String loaded = shadowOf(page).getLastLoadedUrl();
        // loadUrl appends the safe-area insets with "&" because the URL already has a query.
        // bottomSafe is 0 in this window, while topSafe is not fixed, so only the ends are
        // checked.
        assertTrue(loaded, loaded.startsWith(unity.server.https() + "/notice?id=3&topSafe=") && loaded.endsWith("&bottomSafe=0"));

        WebViewClient client = shadowOf(page).getWebViewClient();
        // For fp_commonProtocol, fp_func becomes the method and the other query fields become the
        // map, giving "close {reason=done}". The client returns true, so the page does not load
        // the URL.
        assertTrue(client.shouldOverrideUrlLoading(page, "https://h5.local/fp_commonProtocol?fp_func=close&reason=done"));
        // fp_data is URL-encoded JSON {"type":"gift"}. Its fields arrive as the map of a
        // commonCallBack call.
        assertTrue(client.shouldOverrideUrlLoading(page,
                "https://h5.local/fp_commonProtocol_encode?fp_data=%7B%22type%22%3A%22gift%22%7D"));
        assertEquals(List.of("close {reason=done}", "commonCallBack {type=gift}"), calls);
        // fp_systemBrowser decodes fp_url and sends it to an outside app as an ACTION_VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(page, "https://h5.local/fp_systemBrowser?fp_url=https%3A%2F%2Fnews.local%2F"));
        Intent browser = shadowOf(unity.activity().getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://news.local/", browser.getDataString());
    }
}
