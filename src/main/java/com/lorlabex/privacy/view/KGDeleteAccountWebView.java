/*
 * Shows a full-screen web page for account deletion with a close button, and reports the outcome
 * when the view detaches. The constructor lays out the web view and button, adds a timestamp to
 * the URL and routes navigations through overrideUrlLoading. That method records success in
 * deleteStatus when the page navigates to the /deleteAccountCallback path. Keyboard callbacks lift
 * the web view's bottom edge, and onDetached cleans up and passes deleteStatus to the optional
 * WebCloseListener.
 */
package com.lorlabex.privacy.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.privacy.util.ScaleUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KeyBoardListener;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.KGWebView;

public class KGDeleteAccountWebView extends KGViewGroup implements KeyBoardListener.OnKeyBoardChangeListener {

    private       KGWebView mWebView;
    /**
     * Null when built through the two-argument constructor, in which case no result is delivered.
     */
    private final WebCloseListener webCloseResult;
    //账户删除结果；-1：初始状态，0：删除成功
    private       int deleteStatus = -1;
    /**
     * Computed as a field initializer, which runs after the superclass constructor, so
     * calculateScale reads isLandscape as it stands at that point.
     */
    private       float scale      = calculateScale();

    private final KeyBoardListener keyBoardListener;

    public KGDeleteAccountWebView(Activity activity, String url) {
        this(activity, url, null);
    }

    public KGDeleteAccountWebView(Activity activity, String url, WebCloseListener webCloseResult) {
        super(activity);
        setWindowGroup(KGPrivacy.class.getName());
        this.webCloseResult = webCloseResult;
        keyBoardListener = new KeyBoardListener(activity);
        keyBoardListener.registerKeyBoardChangeListener(this);
        boolean orientation = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        mWebView = new KGWebView(activity);
        RelativeLayout.LayoutParams wParams = new RelativeLayout.LayoutParams(-1, -1);
        // The notch width pads both sides of the web view in landscape only, and offsets the close
        // button from the right edge in landscape or from the top in portrait.
        int scaleMarginH = ScaleUtil.getMaxNotchWidth();
        if (!orientation) {
            wParams.leftMargin = scaleMarginH;
            wParams.rightMargin = scaleMarginH;
        }
        addView(mWebView, wParams);

        ImageView closeIv = new ImageView(activity);
        closeIv.setScaleType(ImageView.ScaleType.FIT_XY);
        // The close button is 56x42 dp, pinned to the top-right corner, and tapping it calls
        // closeCurrentWindow.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(UIUtil.dp2px(getContext(), 56f), UIUtil.dp2px(getContext(), 42f));
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        if (!orientation) {
            rlp.rightMargin = scaleMarginH;
        } else {
            rlp.topMargin = scaleMarginH;
        }
        addView(closeIv, rlp);
        closeIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });
        ImgLoader.load("android_asset://sdk-privacy-policy/sdk__close.png").asDrawable().into(closeIv);

        // A millisecond timestamp is added as a query parameter, joined with & when a query
        // already exists; for example, page?a=1 becomes page?a=1&ts=<millis>, and page becomes
        // page?ts=<millis>.
        if (!TextUtils.isEmpty(url) && url.contains("?")) {
            url += "&ts=" + System.currentTimeMillis();
        } else {
            url += "?ts=" + System.currentTimeMillis();
        }

        KGLog.d("[sdk-log-privacy]", "KGPrivacyWebView url:" + url);
        mWebView.loadUrl(url);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (overrideUrlLoading(view, null, url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();

                if (overrideUrlLoading(view, uri, uri.toString())) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
    }

    /**
     * The web view's bottom margin is set to the keyboard height so its content stays above the
     * keyboard, and keyBoardHide resets the margin to 0.
     */
    @Override
    public void keyBoardShow(int height) {
        if (mWebView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
            layoutParams.bottomMargin = height;
            mWebView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void keyBoardHide(int height) {
        if (mWebView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
            layoutParams.bottomMargin = 0;
            mWebView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Returns true, consuming the navigation, only when the path is exactly
     * /deleteAccountCallback. Any other path returns false, and so does any exception, such as a
     * null path or a bad code, after it is logged; on false the WebViewClient's default handling
     * applies.
     */
    private boolean overrideUrlLoading(WebView view, Uri uri, String url) {
        try {
            KGLog.i("[sdk-log-privacy]", "[KGH5View|overrideUrlLoading]==> url: ", url);

            if (uri == null) {
                uri = Uri.parse(url);
            }
            String path = uri.getPath();

            switch (path) {
                case "/deleteAccountCallback": {
                    deleteAccountCallback(uri);
                    return true;
                }

                default:
                    break;
            }
        } catch (Throwable throwable) {
            KGLog.d("[sdk-log-privacy]", "[overrideUrlLoading|onError]==> " + throwable.toString());
        }

        return false;
    }

    /**
     * A code of 0 sets deleteStatus to 0, and nothing resets it. Other numbers leave it unchanged,
     * and a missing or non-numeric code throws, which overrideUrlLoading catches.
     */
    private void deleteAccountCallback(Uri uri) {
        String code = uri.getQueryParameter("code");

        if (Integer.parseInt(code) == 0) {
            deleteStatus = 0;
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first, and only falls through to the view's own
        // handling when there is no history.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * The keyboard listener is unregistered and the web view destroyed before the result is
     * delivered. The result is -1 unless a callback with code 0 was seen.
     */
    @Override
    protected void onDetached() {
        super.onDetached();
        keyBoardListener.unRegisterKeyBoardChangeListener();
        mWebView = KGTools.destroyWebView(this, mWebView);
        if (webCloseResult != null) {
            webCloseResult.onResult(deleteStatus);
        }
    }

    private int realSize(float f) {
        return (int) (scale * f);
    }

    private float realSizeF(float f) {
        return scale * f;
    }

    /**
     * Uses a 640x1136 reference size, swapped to 1136x640 in landscape, and lets UIUtil derive the
     * scale from it.
     */
    public float calculateScale() {
        int referenceW = 640;
        int referenceH = 1136;

        if (isLandscape) {
            referenceW = 1136;
            referenceH = 640;
        }

        return UIUtil.calculateScale(new int[]{referenceW, referenceH});
    }
    /**
     * Receives -1 or 0 once the view detaches, where 0 means a success callback arrived.
     */
    public interface WebCloseListener{
        void onResult(int deleteStatus);
    }

}
