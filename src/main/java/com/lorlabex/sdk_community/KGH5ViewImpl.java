/*
 * Landscape-style web-page window built on KGH5View. It scales its sizes from a 1280x720 design
 * reference, puts a full-size asset image behind its content and places a close button in the
 * top-right corner. On load failure it shows a hint dialog. overrideUrlLoading returns false for
 * every URL. initCloseView stores the button in iv_close, which hideCloseView later removes, so
 * hideCloseView relies on initCloseView having run first.
 */
package com.lorlabex.sdk_community;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;

public final class KGH5ViewImpl extends KGH5View {

    private ImageView iv_close;

    public KGH5ViewImpl(Activity activity, String url) {
        super(activity, url);
    }

    @Override
    public float calculateScale() {
        // The reference size is fixed at 1280x720 whatever the current orientation; the portrait
        // variant uses this same array only when isLandscape is true.
        return UIUtil.calculateScale(new int[]{1280, 720});
    }

    @Override
    public float realSizeF(float size) {
        // Design units are multiplied by SCALE, so with SCALE 1.5 a size of 80 becomes 120.
        return SCALE * size;
    }

    @Override
    protected void setParentContainerBackground() {
        ImageView bgIv = new ImageView(getContext());
        bgIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // -1 is MATCH_PARENT in both directions, and CENTER_CROP keeps the image's aspect ratio
        // while trimming whatever overflows the container.
        addView(bgIv, new RelativeLayout.LayoutParams(-1, -1));
        ImgLoader.load("android_asset://kg-community/sdk__web_bg.jpg")
            .asDrawable()
            .skipMemoryCache()
            .into(bgIv);
    }

    @Override
    protected boolean overrideUrlLoading(WebView view, Uri uri, String scheme, String url) {
        // No scheme or address gets special handling here.
        return false;
    }

    @Override
    protected void initCloseView(Context ctx, int safeMargin) {
        iv_close = new ImageView(ctx);
        iv_close.setScaleType(ImageView.ScaleType.FIT_XY);
        // The box is 80 units square with 10 units of padding on each side, so the icon draws in
        // the inner 60x60 area.
        int s_iv_bg_w = realSize(80.0F);
        int S_iv_close_gap = realSize(10.0F);
        iv_close.setPadding(S_iv_close_gap, S_iv_close_gap, S_iv_close_gap, S_iv_close_gap);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(s_iv_bg_w, s_iv_bg_w);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The right margin is the 10-unit gap plus safeMargin; with SCALE 1 and safeMargin 30 the
        // button sits 40 px in from the right edge.
        params.setMargins(0, 0, S_iv_close_gap + safeMargin, 0);
        addView(iv_close, params);

        ImgLoader.load("android_asset://kg-common-view/sdk__pop_close.png")
            .skipMemoryCache()
            .size(s_iv_bg_w)
            .asBitmap()
            .into(iv_close);

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });
    }

    @Override
    protected void hideCloseView() {
        // The button is taken out of the layout rather than made invisible.
        removeView(iv_close);
    }

    @Override
    protected void loadFailedHintView() {
        // The dialog is built and shown on the calling thread, and its confirm and close buttons
        // both just close it.
        KGHintView.create()
            .setWindowGroupId(KGCommunity.GROUP_VIEW_ID)
            .setWindowId(KGHintView.class.getName())
            .setTitleText(UIUtil.getString(getContext(), "kg_community__note"))
            .setFirstBtnBackground("android_asset://kg-common-view/sdk__pop_btn_3.png")
            .setFirstBtnText(UIUtil.getString(getContext(), "kg_community__confirm"))
            .setMessage(UIUtil.getString(getContext(), "kg_community__load_failed"))
            .setMessageGravity(Gravity.CENTER)
            .setFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                @Override
                public void onClick(KGHintView window, View view) {
                    window.closeCurrentWindow();
                }
            }).setCloseBtnClickListener(new OnKGClickListener<KGHintView>() {
                @Override
                public void onClick(KGHintView window, View view) {
                    window.closeCurrentWindow();
                }
            }).show();
    }
}
