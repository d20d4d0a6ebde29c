/*
 * A base WebViewClient that logs page events and errors and reports a crashed render process as
 * handled. It answers any request whose URL contains the asset token with a file from the app's
 * assets. Navigation decisions are left to subclasses through overrideUrlLoading, where true stops
 * the WebView's own load.
 */
package com.milavia.sdk.base.widget.fun_view;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.milavia.sdk.base.log.FunLog;

import java.io.InputStream;

public abstract class FPWebViewClient extends WebViewClient {

	private static final String INJECTION_TOKEN = "android_asset_font/";

	@Override
	public void onPageStarted(WebView view, String url, Bitmap bitmap) {
		FunLog.d("[FPWebViewClient|started] url: {0}", url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		FunLog.d("[FPWebViewClient|finished] url: {0}", url);
		// Turns automatic image loading back on after the page finishes, in case it was turned off
		// so that images would load late.
		if (!view.getSettings().getLoadsImagesAutomatically()) {
			view.getSettings().setLoadsImagesAutomatically(true);
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		FunLog.w("[FPWebViewClient|error] code:{0}, desc:{1}, failingUrl:{2}", errorCode, description, failingUrl);
	}


	@Override
	public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
		FunLog.w("[FPWebViewClient|onRenderProcessGone]");
		// Returning true tells the WebView the crash was handled, so the app process keeps
		// running.
		return true;
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		if (!TextUtils.isEmpty(url) && url.contains(INJECTION_TOKEN)) {
			try {
				// The asset path is everything after the first token. For example,
				// ".../android_asset_font/a.ttf" becomes "a.ttf".
				String assetPath = url.substring(url.indexOf(INJECTION_TOKEN) + INJECTION_TOKEN.length());
				InputStream fis = view.getContext().getAssets().open(assetPath);
				return new WebResourceResponse("application/octet-stream", "UTF8", fis);
			} catch (Exception e) {
				// If the asset cannot be opened, the error is logged and the request falls through
				// to the default handling below.
				FunLog.w("[FPWebViewClient|shouldInterceptRequest]", e);
			}
		}
		return super.shouldInterceptRequest(view, url);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		FunLog.i("[FPWebViewClient|shouldOverrideUrlLoading] url: {0}", url);
		if (overrideUrlLoading(view, url)) {
			return true;
		}
		return super.shouldOverrideUrlLoading(view, url);
	}

	/**
	 * url请求拦截
	 *
	 * @param url 请求的地址
	 * @return 返回true表示拦截该请求
	 */
	protected abstract boolean overrideUrlLoading(WebView view, String url);
}
