/*
 * Draws a one-button notice dialog in code: a dimmed backdrop with a centred white rounded card
 * holding a localized error title, the given message, and a button that closes it. showView builds
 * the dialog on the UI thread for the current SDK activity and shows it through FunViewManager,
 * and closing uses the same group and page ids. All layout sizes go through a separate
 * FunSizeAdapter chosen by orientation, while setAxureSize always receives the 1332×750 canvas.
 */
package com.obterex.sdk.account.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.img_loader.ImgLoader;

public class FPDialog extends FunViewGroup<FPDialog> {
    private static final String PAGE_ID = "fp-dialog";
    /**
     * This adapter is set in the constructor before initView, which reads it for every size.
     */
    FunSizeAdapter funSizeAdapter;

    public FPDialog(Context context, String dialogContent) {
        super(context);
        super.setAxureSize(1332, 750);
        setGroupAndViewId("fp-user-center", PAGE_ID);
        // The landscape canvas is 1332×750 and the portrait canvas is 750×1332, so the 580-unit
        // card is most of the width in portrait.
        if(DensityUtils.isLandscape(context)) {
            funSizeAdapter = FunSizeAdapter.obtain(1332, 750);
        }else {
            funSizeAdapter = FunSizeAdapter.obtain(750, 1332);
        }
        setCancelable(true);
        initView(dialogContent);
    }

    public static void showView(String dialogContent) {
        ThreadUtil.runOnUI(() -> {
            FunViewManager.showView(new FPDialog(FunSdk.getActivity(), dialogContent));
        });
    }

    private void initView(String dialogContent) {
        setBackgroundColor(Color.parseColor("#90000000"));
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setPadding(funSizeAdapter.realSize(34), funSizeAdapter.realSize(30), funSizeAdapter.realSize(34), funSizeAdapter.realSize(30));

        RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(580), RelativeLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(linearLayout, linearLayoutParams);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(funSizeAdapter.realSize(30));
        drawable.setColor(Color.parseColor("#FFFFFFFF"));
        drawable.setStroke(funSizeAdapter.realSize(2), Color.BLACK);
        linearLayout.setBackground(drawable);

        TextView tvTitle = new TextView(getContext());
        // The title and button texts are looked up by resource name, so they follow the app's
        // localization.
        tvTitle.setText(FunResUtil.getString("fp_account_ui__dialog_title_error"));
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextColor(Color.parseColor("#FF001111"));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        linearLayout.addView(tvTitle, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView tvContent = new TextView(getContext());
        tvContent.setPadding(0, funSizeAdapter.realSize(50), 0, 0);
        tvContent.setGravity(Gravity.CENTER);
        tvContent.setText(dialogContent);
        tvContent.setTextColor(Color.parseColor("#FF666666"));
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        linearLayout.addView(tvContent);

        TextView tvConfirm = new TextView(getContext());
        // The button is a fixed 231×81 units and sits 40 units below the message.
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(231), funSizeAdapter.realSize(81));
        btnParams.topMargin = funSizeAdapter.realSize(40);
        tvConfirm.setGravity(Gravity.CENTER);
        tvConfirm.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        ImgLoader.load("android_asset://fp_res/fp__button.png").asDrawable().into(tvConfirm);
        tvConfirm.setText(FunResUtil.getString("fp_account_ui__dialog_i_know"));
        tvConfirm.setTextColor(Color.parseColor("#FFFFFFFF"));
        linearLayout.addView(tvConfirm, btnParams);

        // The button only closes the dialog; no callback reports the tap.
        tvConfirm.setOnClickListener(v -> {
            FunViewManager.closeView("fp-user-center", PAGE_ID);
        });
    }
}
