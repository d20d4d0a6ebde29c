/*
 * Web-page window variant that picks its scale reference from the current orientation and uses a
 * plain white background. It asks for orientation code 2 when attached and code 1 when detached.
 * Its top-right close button can be shown or hidden through string modes. As in the landscape
 * variant, overrideUrlLoading returns false for every URL and a failed load shows a hint dialog.
 * lastMode remembers the last applied mode so repeated requests are skipped.
 */
package com.lorlabex.sdk_community;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;

public final class KGH5ViewPortraitImpl extends KGH5View {

    private ImageView iv_close;
    private String    lastMode;

    public KGH5ViewPortraitImpl(Activity activity, String url) {
        super(activity, url);
    }

    @Override
    public float calculateScale() {
        // Landscape uses 1280x720 and portrait swaps it to 720x1280, so sizes follow whichever
        // axis is currently longer.
        return isLandscape ? UIUtil.calculateScale(new int[]{1280, 720}) : UIUtil.calculateScale(new int[]{720, 1280});
    }

    @Override
    public float realSizeF(float size) {
        return SCALE * size;
    }

    @Override
    protected void setParentContainerBackground() {
        setBackgroundColor(Color.WHITE);
    }

    @Override
    protected boolean overrideUrlLoading(WebView view, Uri uri, String scheme, String url) {
        return false;
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        // The base-class handling runs first, and then orientation code 2 is requested; onDetached
        // mirrors this with code 1.
        super.callbackSetOrientation(2);
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        super.callbackSetOrientation(1);
    }

    @Override
    protected void initCloseView(Context ctx, int safeMargin) {
        iv_close = new ImageView(ctx);
        iv_close.setScaleType(ImageView.ScaleType.FIT_XY);
        // A 35-unit square with a top margin of 27 units plus safeMargin; with SCALE 1 and
        // safeMargin 40 the top margin is 67 px and the right margin is 21 px.
        int s_iv_close = realSize(35.0F);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(s_iv_close, s_iv_close);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(0, realSize(27.0F) + safeMargin, realSize(21.0F), 0);
        addView(iv_close, params);

        ImgLoader.load("android_asset://kg-community/sdk__web_common_close.png")
            .skipMemoryCache()
            .size(s_iv_close)
            .asBitmap()
            .into(iv_close);

        iv_close.setOnClickListener(v -> closeCurrentWindow());
    }

    @Override
    protected void hideCloseView() {
    }

    @Override
    protected void loadFailedHintView() {
        // The dialog is built inside a runnable passed to ThreadUtil.runOnUI together with 500L,
        // unlike the landscape variant, which shows it directly.
        ThreadUtil.runOnUI(() -> KGHintView.create()
            .setWindowGroupId(KGCommunity.GROUP_VIEW_ID)
            .setWindowId(KGHintView.class.getName())
            .setTitleText(UIUtil.getString(getContext(), "kg_community__note"))
            .setFirstBtnBackground("android_asset://kg-common-view/sdk__pop_btn_3.png")
            .setFirstBtnText(UIUtil.getString(getContext(), "kg_community__confirm"))
            .setMessage(UIUtil.getString(getContext(), "kg_community__load_failed"))
            .setMessageGravity(Gravity.CENTER)
            .setFirstBtnClickListener((window, view) -> window.closeCurrentWindow())
            .setCloseBtnClickListener((window, view) -> window.closeCurrentWindow()).show(), 500L);
    }

    @Override
    protected void changeCloseMode(String mode) {
        // lastMode starts null, so the first non-empty mode is always applied. iv_close must
        // already exist from initCloseView.
        if (TextUtils.isEmpty(mode) || mode.equals(lastMode)) {
            return;
        }

        // Only "hide" makes the button GONE, and "show", "light" and "dark" all make it visible.
        // An unknown mode changes nothing but is still stored in lastMode.
        switch (mode) {
            case "show":
                iv_close.setVisibility(VISIBLE);
                break;
            case "hide":
                iv_close.setVisibility(GONE);
                break;
            case "light":
                iv_close.setVisibility(VISIBLE);
                break;
            case "dark":
                iv_close.setVisibility(VISIBLE);
                break;
        }

        lastMode = mode;
    }
}
