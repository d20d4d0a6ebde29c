/*
 * Base for the account pages. It sets the design size from the screen orientation at construction
 * and gives subclasses shared portrait decorations and a keyboard helper. Subclasses call
 * createPortraitSloganView, createPortraitBackView and createPortraitCloseView while building
 * their layout. Each of these adds its ImageView straight to this view, with RelativeLayout
 * parameters in realSize units.
 */
package com.obterex.sdk.account.presenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.utils.DensityUtils;
import com.obterex.sdk.img_loader.ImgLoader;

/**
 * 自定义视图基类FunViewGroup
 */
public abstract class FPUserBaseView<T extends FunViewGroup<T>> extends FunViewGroup<T> {

    public FPUserBaseView(Context context) {
        super(context);
        // Orientation is read once here: 1332 by 750 for landscape, and the same pair swapped for
        // portrait. isLandscape below reads the orientation again on every call, but this size is
        // set only in the constructor.
        if (DensityUtils.isLandscape(context)) {
            super.setAxureSize(1332, 750);
        } else {
            super.setAxureSize(750, 1332);
        }
    }

    @Override
    public boolean isLandscape() {
        return DensityUtils.isLandscape(getContext());
    }

    /**
     * 竖屏的关闭按钮
     */
    public void createPortraitCloseView() {
        Context context = this.getContext();
        ImageView close = new ImageView(context);
        ImgLoader.load("android_asset://fp_res/fp__close_white.png").into(close);

        // A 90 by 90 box with padding 30 on every side leaves a 30 by 30 area for the icon. A
        // click closes every view in the fp-user-center group.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(realSize(90), realSize(90));
        close.setPadding(realSize(30), realSize(30), realSize(30), realSize(30));
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_END);
        close.setOnClickListener(v -> FunViewManager.closeAllView("fp-user-center"));
        addView(close, lp);
    }


    /**
     * 竖屏的返回按钮
     */
    public void createPortraitBackView() {
        ImageView backButton = new ImageView(getContext());
        ImgLoader.load("android_asset://fp_res/fp__back_white.png").autoMirrored().into(backButton);
        // Placed 20 by 33 at the start edge, vertically centered, with a 33 start margin; the
        // image mirrors automatically for right-to-left layouts.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(realSize(20), realSize(33));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams.setMarginStart(realSize(33));
        backButton.setOnClickListener((v) -> {
        });
        addView(backButton, layoutParams);
    }


    /**
     * 图片形式
     */
    public void createPortraitSloganView() {
        ImageView image = new ImageView(getContext());
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(image);
        // 竖屏
        ImgLoader.load("android_asset://fp_res/fp__background_p.png").asDrawable().autoMirrored().into(image);
        ImageView icon = new ImageView(getContext());
        // The logo is 262 by 66. The top margin uses integer division, so for example a scHeight()
        // of 2400 gives 200.
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(realSize(262), realSize(66));
        // 距离顶部 (1/12)可视高度
        iconParams.topMargin = getSizeAdapter().scHeight() / 12;
        iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(icon, iconParams);
        ImgLoader.load("android_asset://fp_res/fp__logo_white.png").asDrawable().into(icon);

    }


    /**
     * 强制关闭键盘
     *
     * @param view 当前获得焦点的输入控件
     */
    public void hideKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Returns without hiding when the system service is unavailable. HIDE_NOT_ALWAYS lets the
        // system keep a keyboard the user opened explicitly.
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
