/*
 * Shows a web page that fills the whole view, with a close button in the top-right corner; the
 * nested Builder assembles it. Builder.show builds the view, loads the URL with its headers, then
 * passes the view to FunViewManager. Both WebViewClient navigation hooks go through
 * overrideUrlLoading, which logs the URL and lets an optional UrlLoadingCallback take over the
 * load. The close button's margins are pushed inward by the notch size 800 ms after it is added
 * and again after each orientation flip. notchMargins and the start and end fields remember what
 * was added, so it can be removed before the new amount is applied. The design canvas is 1280 by
 * 720, with the sides swapped to match the orientation.
 */
package com.milavia.sdk.base.widget.fun_view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.screenutil.NotchScreenManager;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunTools;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.widget.interfaces.IFunView;

import java.util.Map;

public class FPWebLayoutView extends FunViewGroup<FPWebLayoutView> {
	private View closeView;
	private FunWebView webView;
	private IFunView.OnFunViewCloseListener clickListener;
	private UrlLoadingCallback urlLoadingCallback;
	/**
	 * Left, top, right and bottom amounts that setNotchScreen last added. They are subtracted
	 * first, so repeated calls do not stack up.
	 */
	private final Rect notchMargins = new Rect();
	/**
	 * Start margin added for the notch, or 0 when none was added; notchMarginEnd below works the
	 * same way for the end margin.
	 */
	private int notchMarginStart;
	private int notchMarginEnd;

	/**
	 * Called from both shouldOverrideUrlLoading overloads. On the older string-only path the Uri
	 * is built with FunTools.parseUrl.
	 */
	public interface UrlLoadingCallback {
		/**
		 * url请求拦截
		 *
		 * @param funWebView
		 * @param url        请求的地址
		 * @return 返回true表示拦截该请求
		 */
		boolean callback(FPWebLayoutView funWebView, WebView webView, Uri uri, String url);
	}

	/**
	 * Each setter changes the single view this Builder created, so calling build or show more than
	 * once returns that same instance.
	 */
	public static class Builder {
		private final FPWebLayoutView view;

		public Builder(Context context) {
			this.view = new FPWebLayoutView(context);
		}

		/**
		 * Uses the close view's own layout params. If they are null, setCloseView falls back to a
		 * 30-unit square in the top-right corner.
		 */
		public Builder setCloseView(View closeView, IFunView.OnFunViewCloseListener listener) {
			view.setCloseView(closeView, closeView.getLayoutParams());
			view.setOnCloseListener(listener);
			return this;
		}

		/**
		 * Makes closeSize a square in design units, pinned to the top-right corner with 10-unit
		 * margins, then adds it as the close view.
		 */
		public Builder setCloseImage(View closeView, int closeSize, IFunView.OnFunViewCloseListener listener) {
			FunSizeAdapter adapter = this.view.getSizeAdapter();
			int cacheSize = adapter.realSize(closeSize);
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(cacheSize, cacheSize);
			rl.addRule(ALIGN_PARENT_TOP);
			rl.addRule(ALIGN_PARENT_RIGHT);
			int cacheMargin = adapter.realSize(10);
			rl.setMargins(cacheMargin, cacheMargin, cacheMargin, cacheMargin);
			closeView.setLayoutParams(rl);
			return setCloseView(closeView, listener);
		}

		/**
		 * Replaces any listener passed earlier to setCloseView or setCloseImage.
		 */
		public Builder setCloseClickListener(IFunView.OnFunViewCloseListener listener) {
			view.setOnCloseListener(listener);
			return this;
		}

		public Builder setUrlLoadingCallback(UrlLoadingCallback urlLoadingCallback) {
			view.setUrlLoadingCallback(urlLoadingCallback);
			return this;
		}

		public FPWebLayoutView build() {
			// The default close image is added only when no close view was set. After that
			// closeView is non-null, so a second build adds nothing.
			if (view.closeView == null) {
				ImageView iv = new ImageView(view.getContext());
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				iv.setImageResource(FunResUtil.getDrawable("fp__base_close"));
				setCloseView(iv, null);
			}
			return view;
		}

		public FPWebLayoutView show(String url, Map<String, String> headers) {
			// The URL starts loading before the view is handed to FunViewManager to be shown.
			build();
			view.webView.loadUrl(url, headers);
			FunViewManager.showView(view);
			return view;
		}
	}

	public FPWebLayoutView(Context context) {
		super(context);
		setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setCancelable(false);
		// Group id and view id are both the class name, so every instance of this view shares one
		// id pair.
		String groupId = this.getClass().getName();
		setGroupAndViewId(groupId, groupId);
		initView();
	}

	public void initView() {
		// Goes through the override below, which orders 1280 and 720 by the current orientation.
		setAxureSize((1280), (720));
		webView = new FunWebView(getContext());
		webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		// Returning true from either overload stops the WebView from loading the URL itself.
		// Returning false leaves the default handling in place.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			@Deprecated
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (overrideUrlLoading(view, FunTools.parseUrl(url, null), url)) {
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				Uri uri = request.getUrl();
				String url = uri.toString();
				if (overrideUrlLoading(view, uri, url)) {
					return true;
				}
				return super.shouldOverrideUrlLoading(view, request);
			}
		});
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.addView(webView, rl);
	}

	/**
	 * With null params the close view gets a 30-unit square in the top-right corner with 20-unit
	 * margins on every side.
	 */
	public void setCloseView(View closeView, ViewGroup.LayoutParams layoutParams) {
		this.closeView = closeView;
		if (layoutParams == null) {
			ViewGroup.LayoutParams lp;
			FunSizeAdapter adapter = getSizeAdapter();
			int cacheSize = adapter.realSize(30);
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(cacheSize, cacheSize);
			rl.addRule(ALIGN_PARENT_TOP);
			rl.addRule(ALIGN_PARENT_RIGHT);
			int cacheMargin = adapter.realSize(20);
			rl.setMargins(cacheMargin, cacheMargin, cacheMargin, cacheMargin);
			lp = rl;
			layoutParams = lp;
		}
		// Added after the web view, so the button is drawn on top of the page.
		this.addView(closeView, layoutParams);
		// The notch adjustment runs 800 ms later, on the view's message queue.
		postDelayed(() -> setNotchScreen(closeView), 800);

		// The view is closed first, and the listener is told afterwards.
		this.closeView.setOnClickListener(v -> {
			closeCurrentView();
			if (clickListener != null) {
				clickListener.onClosed(FPWebLayoutView.this);
			}
		});
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// Captured before the super call, so the comparison below sees the orientation from before
		// this change.
		boolean oldLandscape = isLandscape;
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			//竖屏
			isLandscape = false;
		} else {
			//横屏
			isLandscape = true;
		}
		// The canvas is rebuilt only when orientation actually flips. Notch margins from the
		// previous orientation are replaced by those for the new one.
		if (oldLandscape != isLandscape) {
			// isLandscape is already updated at this point, so the override orders the sides for
			// the new orientation.
			setAxureSize(1280, 720);
			if (closeView != null) {
				postDelayed(() -> setNotchScreen(closeView), 800);
			}
		}
	}

	@Override
	public FPWebLayoutView setOnCloseListener(IFunView.OnFunViewCloseListener closeListener) {
		this.clickListener = closeListener;
		return this;
	}

	/**
	 * The layout change happens in an asynchronous callback and uses only the first notch
	 * rectangle. For example, in landscape a notch running from left 0 to right 80 gives w = 80,
	 * so 20-unit margins become 100 on the left and right and notchMargins becomes (80, 0, 80, 0).
	 * After a turn to portrait, 80 is subtracted back to 20 before the notch height is added to
	 * the top and bottom.
	 */
	public void setNotchScreen(View view) {
		NotchScreenManager.getInstance().getNotchInfo(FunSdk.getActivity(), view, notchScreenInfo -> {
			if (!notchScreenInfo.hasNotch) {
				return;
			}
			ViewGroup.LayoutParams rlLp = view.getLayoutParams();
			Rect rect = notchScreenInfo.notchRects.get(0);
			if (rlLp instanceof MarginLayoutParams) {
				MarginLayoutParams rl = (MarginLayoutParams) rlLp;
				// Take off the notch margins added for the previous orientation.
				rl.setMargins(rl.leftMargin - notchMargins.left, rl.topMargin - notchMargins.top, rl.rightMargin - notchMargins.right, rl.bottomMargin - notchMargins.bottom);
				// Start and end margins are taken off only when an earlier call recorded them.
				if (notchMarginStart != 0) {
					rl.setMarginStart(rl.getMarginStart() - notchMarginStart);
				}
				if (notchMarginEnd != 0) {
					rl.setMarginEnd(rl.getMarginEnd() - notchMarginEnd);
				}
				notchMarginStart = 0;
				notchMarginEnd = 0;
				if (isLandscape) {
					int w = Math.abs(rect.right - rect.left);
					rl.setMargins(rl.leftMargin + w, rl.topMargin, rl.rightMargin + w, rl.bottomMargin);
					notchMargins.set(w, 0, w, 0);
					// Start and end margins are shifted only when they are already nonzero, and
					// the amount is recorded so the next call can undo it.
					if (rl.getMarginStart() != 0) {
						rl.setMarginStart(rl.getMarginStart() + w);
						notchMarginStart = w;
					}
					if (rl.getMarginEnd() != 0) {
						rl.setMarginEnd(w + rl.getMarginEnd());
						notchMarginEnd = w;
					}
				} else {
					//竖屏
					int h = Math.abs(rect.bottom - rect.top);
					rl.setMargins(rl.leftMargin, rl.topMargin + h, rl.rightMargin, rl.bottomMargin + h);
					notchMargins.set(0, h, 0, h);
				}
			}
			// Setting the params again makes the view lay itself out with the new margins.
			view.setLayoutParams(rlLp);
		});
	}

	public FunWebView getWebView() {
		return webView;
	}

	/**
	 * The argument order does not matter. For example, (1280, 720) in portrait becomes
	 * super.setAxureSize(720, 1280).
	 */
	@Override
	public void setAxureSize(int w, int h) {
		int maxSide = Math.max(w, h);
		int minSide = Math.min(w, h);
		if (isLandscape) {
			//横屏
			super.setAxureSize(maxSide, minSide);
		} else {
			super.setAxureSize(minSide, maxSide);
		}
	}

	/**
	 * With no callback this returns false, so the WebView handles the navigation itself.
	 */
	private boolean overrideUrlLoading(WebView view, Uri uri, String url) {
		FunLog.i("FunWebView overrideUrlLoading:" + url);
		if (urlLoadingCallback != null) {
			return urlLoadingCallback.callback(this, view, uri, url);
		}
		return false;
	}

	public UrlLoadingCallback getUrlLoadingCallback() {
		return urlLoadingCallback;
	}

	public void setUrlLoadingCallback(UrlLoadingCallback urlLoadingCallback) {
		this.urlLoadingCallback = urlLoadingCallback;
	}
}
