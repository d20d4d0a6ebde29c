/*
 * A help-center web window with its own toolbar (back, close, title), a spinner, a scaled
 * background and a local offline error page. It overrides hooks of KGFAQView. When a load fails,
 * it records the failing URL and shows the bundled error HTML. A "refresh" URL from that page
 * reloads the recorded URL, and "/page" URLs set the toolbar title. lastUrl is the state shared
 * between loadLocalH5, which writes it, and overrideUrlLoading, which reads it. The back button
 * walks web history but skips the error and blank pages; otherwise it closes the window.
 */
package com.lorlabex.sdk.help_center;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.log.FunLog;
import com.lorlabex.common.view.KGHintView;
import com.lorlabex.common.view.KGLoading;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.Request;
import com.lorlabex.tools.imgloader.transgorm.TransformBitmap;

public class KGCommonViewImpl extends KGFAQView implements View.OnClickListener {

    /**
     * onClick also uses this prefix to recognise the error page in history, whatever query it
     * carries.
     */
    private final static String prefix = "file:///android_asset/common-offline/index.html";
    private RelativeLayout rlToolbar;
    private ImageView ivBack;
    private ImageView ivClose;
    private TextView tvTitle;
    /**
     * Null until the first load error.
     */
    private String lastUrl;

    public KGCommonViewImpl(Activity context, String url, boolean isLandscape) {
        super(context, url, isLandscape);
    }

    /**
     * Field initialisers run after the superclass constructor returns, so this path is built once
     * per instance and its time_stamp is fixed at construction. Its head_height matches the
     * toolbar height, realSize(61).
     */
    private final String errorHtmlPath = getErrorHtmlPath(
            (int) realSize(61),
            UIUtil.getString(getContext(), "kg_help__load_failed"),
            UIUtil.getString(getContext(), "kg_help__confirm")
    );

    @Override
    public float calculateScale() {
        // The design resolution follows orientation: 1280x720 in landscape, 720x1280 in portrait.
        if (isLandscape) {
            return UIUtil.calculateScale(new int[]{1280, 720});
        } else {
            return UIUtil.calculateScale(new int[]{720, 1280});
        }
    }

    @Override
    protected void setParentContainerBackground(ImageView windowBgView) {
        ImgLoader.load("android_asset://kg-common/sdk__window_bg.jpg")
                .skipMemoryCache()
                .transformBitmap(new TransformBitmap() {
                    @Override
                    public Bitmap transform(Request request, Bitmap bitmap) {
                        // Scales the loaded image to 842x485 pixels and recycles the source
                        // bitmap. A null bitmap stays null.
                        if (bitmap != null) {
                            Bitmap output = Bitmap.createScaledBitmap(bitmap, 842, 485, true);
                            bitmap.recycle();
                            return output;
                        }
                        return null;
                    }
                }).into(windowBgView);
    }

    @Override
    protected void initCloseView(Context context, int paddingTop, boolean isLandscape) {
        // The toolbar is realSize(61) high and aligned to the top of this view.
        rlToolbar = new RelativeLayout(context);
        rlToolbar.setId(VTools.getId());
        rlToolbar.setBackgroundColor(Color.parseColor("#FF2D2F34"));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                realSize(61));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // In landscape, paddingTop becomes the start and end margins. In portrait it becomes the
        // top margin.
        if (this.isLandscape) {
            layoutParams.setMarginStart(paddingTop);
            layoutParams.setMarginEnd(paddingTop);
        } else {
            layoutParams.topMargin = paddingTop;
        }
        addView(rlToolbar, layoutParams);

        // ivBack needs an id because tvTitle is placed RIGHT_OF it. ivClose gets none because
        // nothing refers to it.
        ivBack = new ImageView(context);
        ivBack.setId(VTools.getId());
        setBgDrawable(ivBack);
        ivBack.setScaleType(ImageView.ScaleType.CENTER);
        layoutParams = new RelativeLayout.LayoutParams(realSize(92), realSize(58));
        layoutParams.leftMargin = realSize(20);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlToolbar.addView(ivBack, layoutParams);
        ivBack.setOnClickListener(this);
        ImgLoader.load("android_asset://kg-common/sdk__web_back.png")
                .skipMemoryCache()
                .size(realSize(25), realSize(57))
                .asDrawable()
                .into(ivBack);

        ivClose = new ImageView(context);
        ivClose.setScaleType(ImageView.ScaleType.CENTER);
        setBgDrawable(ivClose);
        layoutParams = new RelativeLayout.LayoutParams(realSize(79), realSize(58));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.rightMargin = realSize(20);
        rlToolbar.addView(ivClose, layoutParams);
        ivClose.setOnClickListener(this);
        ImgLoader.load("android_asset://kg-common/sdk__web_close.png")
                .skipMemoryCache()
                .size(realSize(41), realSize(57))
                .asDrawable()
                .into(ivClose);

        tvTitle = new TextView(context);
        tvTitle.setTextColor(Color.parseColor("#DBD7CC"));
        // COMPLEX_UNIT_PX with realSizeF makes the title scale with calculateScale, not with the
        // system font size.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(28));
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, ivBack.getId());
        layoutParams.leftMargin = realSize(32);
        rlToolbar.addView(tvTitle, layoutParams);
    }

    @Override
    protected void hideCloseView() {
        //disable hide
    }

    /**
     * The hint is registered under the help-center window group. Its confirm and close buttons
     * both do nothing but close it.
     */
    @Override
    protected void loadFailedHintView() {
        KGLog.i("[sdk-log-help]", "[KGFAQViewImpl|loadFailedHintView]==> show failed hint view");
        KGHintView.create()
                .setWindowGroupId(KGHelpCenter.GROUP_VIEW_ID)
                .setWindowId(KGHintView.class.getName())
                .setTitleText(UIUtil.getString(getContext(), "kg_help__note"))
                .setFirstBtnBackground("android_asset://kg-common-view/sdk__pop_btn_3.png")
                .setFirstBtnText(UIUtil.getString(getContext(), "kg_help__confirm"))
                .setMessage(UIUtil.getString(getContext(), "kg_help__load_failed"))
                .setMessageGravity(Gravity.CENTER)
                .setFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView window, View clickedView) {
                        window.closeCurrentWindow();
                    }
                })
                .setCloseBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView window, View clickedView) {
                        window.closeCurrentWindow();
                    }
                })
                .show();
    }

    @Override
    protected boolean loadLocalH5(WebView view, int errorCode, String description, String failingUrl) {
        // The failing URL is saved first so that the refresh URL can reload it later. Exceptions
        // from stopLoading or clearView are only printed, and the steps below still run.
        lastUrl = failingUrl;
        try {
            view.stopLoading();
            view.clearView();
        } catch (Exception e) {
            e.printStackTrace();
        }
        view.loadUrl("about:blank");
        // The error page loads in a later message-loop turn, after the blank page request has been
        // issued. The method returns true in every case.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.loadUrl(errorHtmlPath);
            }
        });
        return true;
    }

    private static final String ERROR_PAGE_REFRESH_URL = "http://helpdesk.example/refresh";

    @Override
    protected boolean overrideUrlLoading(WebView view, Uri uri, String url, String path) {
        // Only the path is compared here. For example, a URL with path "/page" and query
        // title=Help sets the title to "Help". Returning true marks the URL as consumed.
        if ("/page".equals(path)) {
            tvTitle.setText(uri.getQueryParameter("title"));
            return true;
        } else if (ERROR_PAGE_REFRESH_URL.equals(url)) {
            FunLog.e("log_test", "lastUrl = " + lastUrl);
            view.loadUrl(lastUrl);
            return true;
        }
        return false;
    }

    @Override
    protected KGLoading getKGLoading() {
        // Each call builds a new spinner.
        return new KGCommonLoadingImpl();
    }

    @Override
    public void onClick(View v) {
        if (v == ivClose) {
            // Close shuts every help-center view through KGHelpCenter.
            KGHelpCenter.Instance().closeAllView(true);
        } else if (v == ivBack) {
            // Goes back only when the previous history entry is neither the offline error page nor
            // the blank page loaded before it; otherwise, or with no history, the view is closed.
            if (webView != null && webView.canGoBack()) {
                // For example, with history [A, about:blank, error page] at index 2, the previous
                // entry is blank, so the view closes. With history [A, B] at index 1, it goes back
                // to A.
                WebBackForwardList webBackForwardList = webView.copyBackForwardList();
                int currentIndex = webBackForwardList.getCurrentIndex();
                if (currentIndex > 0 && !webBackForwardList.getItemAtIndex(currentIndex - 1).getUrl().startsWith(prefix)
                        && !"about:blank".equals(webBackForwardList.getItemAtIndex(currentIndex - 1).getUrl())) {
                    webView.goBack();
                    return;
                }
            }
            KGHelpCenter.Instance().closeView(this);
            closeCurrentWindow();
        }
    }

    /**
     * The values are concatenated without URL encoding. For example, a height of 61 gives
     * "...index.html?head_height=61&time_stamp=<ms>&text_error=...&text_btn=...".
     */
    private String getErrorHtmlPath(int head_height, String text_error, String text_btn) {
        return prefix + "?" +
                "head_height=" + head_height +
                "&time_stamp=" + System.currentTimeMillis() +
                "&text_error=" + text_error +
                "&text_btn=" + text_btn;
    }
}
