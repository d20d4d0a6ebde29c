/*
 * Puts a non-cancelable translucent overlay over the screen while account requests run, with a
 * spinning image on a white rounded card. showView and dismissView both post their work to the UI
 * thread. They meet through the shared group "fp-user-center" and this page ID, so dismissView
 * closes whatever view FunViewManager holds under that ID.
 */
package com.obterex.sdk.account.presenter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.img_loader.ImgLoader;

public class FPLoadingView extends FPUserBaseView<FPLoadingView> {

    private static final String PAGE_ID = "fp_usercenter_loading";

    public static void showView() {
        ThreadUtil.runOnUI(() -> {
            FPLoadingView loadingView = new FPLoadingView(FunSdk.getActivity());
            FunViewManager.showView(loadingView);
            loadingView.startAnimation(AnimationUtils.setAlphaAnimation(0.0f, 1.0f));
        });
    }

    public static void dismissView() {
        ThreadUtil.runOnUI(() -> FunViewManager.closeView("fp-user-center", PAGE_ID));
    }

    public FPLoadingView(Context context) {
        super(context);
        setGroupAndViewId("fp-user-center", PAGE_ID);
        // Layout direction follows the current language, so the card mirrors in right-to-left
        // locales.
        if (FunLanguageUtils.isLTR()) {
            setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } else {
            setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        // Marked non-cancelable, unlike the bind dialogs.
        setCancelable(false);
        initView();
    }

    private void initView() {
        // Alpha 0x30 black, about 19% opaque, which is lighter than the bind dialogs' scrim.
        setBackgroundColor(Color.parseColor("#30000000"));
        LinearLayout ll = new LinearLayout(getContext());
        ll.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        ll.setLayoutParams(params);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // Every size passes through realSize, so the radius, padding and the 80-unit icon scale
        // with the size adapter.
        drawable.setCornerRadius(getSizeAdapter().realSize(20.0f));
        drawable.setColor(Color.parseColor("#FFFFFFFF"));
        ll.setBackground(drawable);
        ll.setPadding(getSizeAdapter().realSize(50.0f), getSizeAdapter().realSize(50.0f), getSizeAdapter().realSize(50.0f), getSizeAdapter().realSize(50.0f));
        addView(ll);

        ImageView loadingImg = new ImageView(getContext());
        // The rotation starts before the image loads, so the image spins as soon as the drawable
        // arrives.
        loadingImg.startAnimation(AnimationUtils.setRotateAnimation());
        ll.addView(loadingImg, new RelativeLayout.LayoutParams(getSizeAdapter().realSize(80.0f), getSizeAdapter().realSize(80.0f)));
        ImgLoader.load("android_asset://fp_res/fp__loading_grey.png").asDrawable().into(loadingImg);
    }
}
