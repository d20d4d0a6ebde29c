/*
 * Embeds a web view of a given size in a view group placed by translation at left and top, loads
 * the URL at once, and reports a single finishLoad event through the CMS callback when the page is
 * done. Both the progress handler and the page-finished handler call callbackLoadFinished, and the
 * loadFinished flag lets only the first call count. The web view is destroyed when the group is
 * detached.
 */
package com.lorlabex.cms.views;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.lorlabex.cms.KGCMS;
import com.lorlabex.cms.KGCMSError;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.KGWebView;

import org.json.JSONObject;

public class KGWebBrowserView extends KGViewGroup {

    private KGWebView webView;
    /**
     * Set on the first finish report so that later reports are ignored.
     */
    private boolean loadFinished;

    public KGWebBrowserView(Activity activity, String url, float left, float top, int width, int height) {
        super(activity);
        webView = new KGWebView(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        addView(webView, params);

        webView.setBackgroundColor(0);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, new Paint());

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Reports at 100 percent; whichever of this and onPageFinished comes first sends
                // the event.
                if (newProgress == 100) {
                    callbackLoadFinished();
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                callbackLoadFinished();
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
            }
        });

        webView.loadUrl(url);
        setTranslationX(left);
        setTranslationY(top);
    }

    private void callbackLoadFinished() {
        if (!loadFinished) {
            loadFinished = true;
            // When no callback is registered no event is built, but the flag is already set, so
            // none is sent later either.
            if (KGCMS.getInstance().getKGCMSCallback() != null) {
                JSONObject jsonObj = JsonUtil.putType("webWindowCallback");
                JsonUtil.put(jsonObj, "event", "finishLoad");
                KGCMS.getInstance().getKGCMSCallback().onCMSCallback(KGCMSError.None.toJSONObj(jsonObj));
            }
        }
    }

    @Override
    protected void onDetached() {
        webView = KGTools.destroyWebView(this, webView);
    }
}
