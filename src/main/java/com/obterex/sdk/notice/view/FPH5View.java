package com.obterex.sdk.notice.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.milavia.sdk.base.widget.fun_view.FunWebView;
import com.obterex.fpsharesdk.view.FPLoadingView;
import com.obterex.sdk.h5.FunH5SDK;
import com.obterex.sdk.img_loader.ImgLoader;
import com.obterex.sdk.notice.FPCmsCallback;
import com.obterex.sdk.notice.FPCmsSDK;
import com.obterex.sdk.notice.utils.RSBlur;

import java.util.Map;

/**
 * The notice page over a dimmed (or, with FPCmsSDK.isBackgroundBlur, blurred) backdrop. The page's
 * calls go to the callback; "/fp_closeH5View", the close button (when closeable) or a failed load
 * close it, and every close ends in the callback's onClosed.
 */
public class FPH5View extends FunViewGroup<FPH5View> {

    public static FPH5View create(Context context, String src, boolean closeable, FPCmsCallback callback) {
        return new FPH5View(context, src, closeable, callback);
    }

    private final FPCmsCallback callback;
    private FunWebView mWebView;
    private final FunSizeAdapter mSizeAdapter = FunSizeAdapter.obtain(750, 1334);

    protected FPH5View(Context context, String src, boolean closeable, FPCmsCallback callback) {
        super(context);
        this.callback = callback;

        View backdrop = new View(context);
        addView(backdrop, new RelativeLayout.LayoutParams(-1, -1));
        backdrop.setBackgroundColor(Color.parseColor("#50000000"));
        if (FPCmsSDK.getInstance().isBackgroundBlur) {
            RSBlur.doBlur(context, FunViewManager.getActivityContentView(), backdrop);
        }

        mWebView = FunH5SDK.getInstance().create();
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        FunH5SDK.getInstance().setWebViewClient(mWebView, new FunH5SDK.FunWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                FPLoadingView.dismissView();
            }

            @Override
            public void onJavaScriptCall(String method, Map<String, String> param) {
                if (FPH5View.this.callback != null) {
                    FPH5View.this.callback.onJavaScriptCallback(method, param);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                FunLog.w("[FPH5View|onReceivedError] {0} {1} {2}", errorCode, description, failingUrl);
                FPLoadingView.dismissView();
                closeCurrentView();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("/fp_closeH5View")) {
                    closeCurrentView();
                    return true;
                }
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail detail) {
                closeCurrentView();
                return true;
            }
        });
        addView(mWebView, new RelativeLayout.LayoutParams(-1, -1));
        mWebView.loadUrl(src);

        if (closeable) {
            int size = mSizeAdapter.realSize(144f);
            ImageView ivClose = new ImageView(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.rightMargin = mSizeAdapter.realSize(50f);
            params.topMargin = mSizeAdapter.realSize(40f);
            addView(ivClose, params);
            ivClose.setOnClickListener(v -> closeCurrentView());
            ImgLoader.load("android_asset://fp-popup/sdk__web_close.png").size(size).asBitmap().into(ivClose);
        }
    }

    @Override
    protected void onDetached() {
        mWebView = FunWebView.destroyWebView(this, mWebView);
        FPLoadingView.dismissView();
        if (callback != null) {
            callback.onClosed();
        }
    }
}
