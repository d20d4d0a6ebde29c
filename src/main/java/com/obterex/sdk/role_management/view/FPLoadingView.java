/*
 * Full-screen, non-cancelable loading overlay: a translucent backdrop with a white rounded card
 * holding an endlessly spinning icon. showView and dismissView are its only entry points, and both
 * hop to the UI thread. showView builds a fresh view on the current SDK activity, hands it to
 * FunViewManager and fades it in. dismissView closes it by the same group and page ids, so the ids
 * set in the constructor must match those used in dismissView.
 */
package com.obterex.sdk.role_management.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.img_loader.ImgLoader;
import com.obterex.sdk.role_management.utils.AnimationUtils;

public class FPLoadingView extends FunViewGroup<FPLoadingView> {
    private static final String PAGE_ID = "fp_loading";

    public FPLoadingView(Context context) {
        super(context);
        Configuration cf = context.getResources().getConfiguration();
        int ori = cf.orientation ;
        // The design frame is 1332 by 750 in landscape and its swap in portrait, so realSize
        // scales against the axes that match the current orientation.
        if (ori == Configuration.ORIENTATION_LANDSCAPE){
            setAxureSize(1332, 750);
        }else {
            setAxureSize(750, 1332);
        }
        // dismissView closes the overlay by these same two ids, so renaming either one means
        // changing both places.
        setGroupAndViewId("role-manager", PAGE_ID);
        // Marked non-cancelable, which leaves dismissView as the way this overlay is meant to
        // close.
        setCancelable(false);
        initView();
    }

    public static void showView() {
        // Posting to the UI thread means callers on any thread can show the overlay while their
        // work runs.
        ThreadUtil.runOnUI(() -> {
            // Each call makes a new instance on the activity FunSdk currently holds.
            FPLoadingView fpLoadingView = new FPLoadingView(FunSdk.getActivity());
            FunViewManager.showView(fpLoadingView);
            // Fades the whole overlay in from fully transparent over 400 ms.
            fpLoadingView.startAnimation(AnimationUtils.setAlphaAnimation(0f,1f));

        });
    }

    public static void dismissView() {
        ThreadUtil.runOnUI(() -> {
            // No instance is needed to close it; the manager finds the view by group and page id.
            FunViewManager.closeView("role-manager", PAGE_ID);

        });
    }

    private void initView() {
        // ARGB colour with a low alpha, so the screen behind stays visible but dimmed.
        setBackgroundColor(Color.parseColor("#30000000"));
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        // A 130 by 130 unit card centred on the screen.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getSizeAdapter().realSize(130), getSizeAdapter().realSize(130));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.setLayoutParams(params);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(getSizeAdapter().realSize(20));
        drawable.setColor(Color.parseColor("#FFFFFF"));
        relativeLayout.setBackground(drawable);
        // 25 padding on each side inside a 130 card leaves 80 of content room, which fits the
        // 80 icon centred with its own rule.
        relativeLayout.setPadding(getSizeAdapter().realSize(25), getSizeAdapter().realSize(25), getSizeAdapter().realSize(25), getSizeAdapter().realSize(25));
        addView(relativeLayout);

        ImageView imageView = new ImageView(getContext());
        ImgLoader.load("android_asset://role-management/fp_role_management__loading_grey.png").asDrawable().into(imageView);
        // The spin starts at once and repeats without end until the overlay is removed.
        imageView.startAnimation(AnimationUtils.setRotateAnimation());
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(getSizeAdapter().realSize(80), getSizeAdapter().realSize(80));
        params2.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.addView(imageView,params2);
    }
}
