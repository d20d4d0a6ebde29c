/*
 * Draws a cancel/confirm dialog in code: a dimmed full-screen backdrop holding a centred white
 * rounded card with a fixed title, the given message and two equal-width buttons. Sizes are design
 * units on a 750×1332 canvas, swapped to 1332×750 in landscape, and are scaled through realSize.
 * showView builds the dialog on the UI thread against the current SDK activity and hands it to
 * FunViewManager. Both buttons close it by the group and page ids set in the constructor, and only
 * the confirm button calls the listener, which runs before the dialog closes.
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
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.img_loader.ImgLoader;

public class FP2ButtonDialog extends FunViewGroup<FP2ButtonDialog> {
    /**
     * PAGE_ID and the "fp-user-center" group must match in setGroupAndViewId and in both closeView
     * calls, or the buttons would not find this view to close.
     */
    private static final String PAGE_ID = "fp-dialog2";
    /**
     * This may be null; confirm then only closes the dialog.
     */
    private onClickListener listener;

    public FP2ButtonDialog(Context context, String dialogContent, onClickListener listener) {
        super(context);
        // The design canvas is picked by orientation before initView runs, so the realSize values
        // in the layout match portrait or landscape.
        if(DensityUtils.isLandscape(context)) {
            super.setAxureSize(1332, 750);
        }else {
            super.setAxureSize(750, 1332);
        }
        setGroupAndViewId("fp-user-center", PAGE_ID);
        this.listener = listener;
        setCancelable(true);
        initView(dialogContent);
    }

    public static void showView(String dialogContent, onClickListener listener) {
        // Building views has to happen on the UI thread. The activity is read when the runnable
        // runs, not when showView is called.
        ThreadUtil.runOnUI(new Runnable() {
            @Override
            public void run() {
                FunViewManager.showView(new FP2ButtonDialog(FunSdk.getActivity(), dialogContent, listener));
            }
        });
    }

    private void initView(String dialogContent) {
        // #90000000 is black with alpha 0x90 (about 56%), which dims whatever lies behind the
        // card.
        setBackgroundColor(Color.parseColor("#90000000"));
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setPadding(realSize(34), realSize(30), realSize(34), realSize(30));

        // The card is 580 of 750 design units wide in portrait, centred in the backdrop, and its
        // height wraps its content.
        RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(realSize(580), RelativeLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(linearLayout, linearLayoutParams);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(realSize(30));
        drawable.setColor(Color.parseColor("#FFFFFFFF"));
        drawable.setStroke(realSize(2), Color.BLACK);
        linearLayout.setBackground(drawable);

        TextView tvTitle = new TextView(getContext());
        // The title text is a literal, not a resource lookup, so it does not change with locale.
        tvTitle.setText("提示");
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextColor(Color.parseColor("#FF001111"));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        linearLayout.addView(tvTitle, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView tvContent = new TextView(getContext());
        tvContent.setPadding(0, realSize(50), 0, 0);
        tvContent.setGravity(Gravity.CENTER);
        tvContent.setText(dialogContent);
        tvContent.setTextColor(Color.parseColor("#FF666666"));
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        linearLayout.addView(tvContent);

        LinearLayout llButton = new LinearLayout(getContext());
        llButton.setOrientation(LinearLayout.HORIZONTAL);
        // The button row is 81 units tall and has 50 units of margin above it, separating it from
        // the message.
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, realSize(81));
        buttonParams.setMargins(realSize(34), realSize(50), realSize(34), 0);
        linearLayout.addView(llButton, buttonParams);

        TextView tvBtnLeft = new TextView(getContext());
        // Both buttons use weight 1, so they split the row evenly. This 30-unit end margin plus
        // the right button's 30-unit start margin leaves a 60-unit gap between them.
        LinearLayout.LayoutParams btn1Param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, realSize(81));
        btn1Param.weight = 1;
        btn1Param.setMarginEnd(realSize(30));
        tvBtnLeft.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // The left button's look comes from the asset image loaded through ImgLoader, while the
        // right button uses a drawn white rounded rectangle with a grey outline.
        ImgLoader.load("android_asset://fp_res/fp__button.png").asDrawable().into(tvBtnLeft);
        tvBtnLeft.setText("取消");
        tvBtnLeft.setTextColor(Color.parseColor("#FFFFFFFF"));
        tvBtnLeft.setGravity(Gravity.CENTER);
        // Cancel closes the dialog without notifying the listener.
        tvBtnLeft.setOnClickListener(v -> {
            FunViewManager.closeView("fp-user-center", PAGE_ID);
        });
        llButton.addView(tvBtnLeft, btn1Param);

        TextView tvBtnRight = new TextView(getContext());
        LinearLayout.LayoutParams btn2Param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        btn2Param.weight = 1;
        btn2Param.setMarginStart(realSize(30));
        tvBtnRight.setGravity(Gravity.CENTER);
        tvBtnRight.setGravity(Gravity.CENTER);
        tvBtnRight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tvBtnRight.setText("确定");
        tvBtnRight.setTextColor(Color.parseColor("#FF999999"));
        GradientDrawable drawable2 = new GradientDrawable();
        drawable2.setShape(GradientDrawable.RECTANGLE);
        drawable2.setCornerRadius(realSize(10));
        drawable2.setColor(Color.parseColor("#FFFFFFFF"));
        drawable2.setStroke(realSize(2), Color.parseColor("#FFC3C3C3"));
        tvBtnRight.setBackground(drawable2);
        // The listener runs before closeView. If onConfirm throws, the dialog is not closed.
        tvBtnRight.setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirm();
            }
            FunViewManager.closeView("fp-user-center", PAGE_ID);
        });
        llButton.addView(tvBtnRight, btn2Param);
    }

    /**
     * This is the only callback; no event is raised for cancel or for a dismissal by
     * setCancelable.
     */
    public interface onClickListener {
        void onConfirm();
    }
}
