/*
 * Full-screen window that shows a privacy page in a web view, with a close button in the top-right
 * corner. Both are offset by the widest notch. The URL gets a timestamp parameter before loading,
 * clicked links load in the same view, and the web view is released through KGTools when the
 * window detaches.
 */
package com.lorlabex.privacy.impl.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.privacy.util.ScaleUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.KGWebView;

public class KGPrivacyWebView extends KGViewGroup {


    private KGWebView mWebView;

    public KGPrivacyWebView(Activity activity, String url) {
        super(activity);
        int notchWidth = ScaleUtil.getMaxNotchWidth();
        setWindowGroup(KGPrivacy.class.getName());

        mWebView = new KGWebView(activity);
        RelativeLayout.LayoutParams webViewLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // In portrait the page starts below the notch height; in landscape it fills the whole
        // window.
        if (!isLandscape) {
            webViewLp.setMargins(0, notchWidth, 0, 0);
        }
        addView(mWebView, webViewLp);

        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams webCloseLp = new RelativeLayout.LayoutParams(realSize(50), realSize(50));
        webCloseLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        webCloseLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Both orientations keep a 30-unit gap. Landscape adds the notch width to the side
        // margins, portrait adds it to the top margin.
        if (isLandscape) {
            webCloseLp.setMargins(notchWidth, realSize(30), realSize(30) + notchWidth, 0);
        } else {
            webCloseLp.setMargins(0, realSize(30) + notchWidth, realSize(30), 0);
        }
        addView(imageView, webCloseLp);

        imageView.setOnClickListener(view1 -> closeCurrentWindow());
        ImgLoader.load("android_asset://sdk-privacy-policy/sdk__close_web.png").asDrawable().into(imageView);
        // 追加时间戳避免缓存
        String webUrl;
        // For example, "p.html?a=1" becomes "p.html?a=1&ts=" plus the millis, while "p.html"
        // becomes "p.html?ts=" plus the millis.
        if (!TextUtils.isEmpty(url) && url.contains("?")) {
            webUrl = url + "&ts=" + System.currentTimeMillis();
        } else {
            webUrl = url + "?ts=" + System.currentTimeMillis();
        }
        mWebView.loadUrl(webUrl);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads each clicked URL in this same web view instead of leaving the window.
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        // Releasing the web view on detach ties its lifetime to this window.
        mWebView = KGTools.destroyWebView(this, mWebView);
    }

    /**
     * Close-button sizes use ScaleUtil's shared scale.
     */
    private int realSize(float size) {
        return ScaleUtil.INSTANCE().realSize(size);
    }

    private float realSizeF(float f) {
        return ScaleUtil.INSTANCE().realSizeF(f);
    }

}
