package com.obterex.sdk.account.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.toast.FunToastView;
import com.obterex.sdk.img_loader.ImgLoader;

/**
 * Builds toast views in code on top of FunToastView. The show overloads default to success and no
 * delay, drop empty messages, and create the toast on the UI thread for the current SDK activity.
 * There are two layouts: a centred white card with a status icon and text, or a text strip at the
 * top on a translucent dark background. Sizes scale through mSizeAdapter, which the constructor
 * sets by orientation, and both builders read it.
 */
public final class FPToast extends FunToastView {
    public static void show(String message) {
        show(message, true);
    }
    public static void show(String message, boolean success) {
        show(message, success, 0);
    }
    public static void show(String message, boolean success, long delayMillis) {
        // A null or empty message returns before anything is posted; showTop has no such check.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // delayMillis goes to runOnUI, and it is 0 when called through the shorter overloads.
        ThreadUtil.runOnUI(() -> new FPToast(FunSdk.getActivity()).makeToast(message, success).show(), delayMillis);
    }

    public static void showTop(CharSequence message) {
        // The top toast passes 5000 to show, while the card toast calls show() with no argument.
        ThreadUtil.runOnUI(() -> new FPToast(FunSdk.getActivity()).makeTopToast(message).show(5000));
    }

    private FPToast(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        // mSizeAdapter is inherited, and both builders need it, so it must be set here.
        if(DensityUtils.isLandscape(context)) {
            mSizeAdapter = FunSizeAdapter.obtain(1332, 750);
        }else {
            mSizeAdapter = FunSizeAdapter.obtain(750, 1332);
        }
        setGravity(Gravity.CENTER);
        // The toast fills its parent, and centre gravity places its content in the middle.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private FunToastView makeToast(String message, boolean bool) {
        //内部
        LinearLayout childLayout = new LinearLayout(getContext());
        childLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.setMargins(mSizeAdapter.realSize(20), 0, mSizeAdapter.realSize(20), 0);
        childLayout.setLayoutParams(linearLayoutParams);
        childLayout.setGravity(Gravity.CENTER);
        addView(childLayout);

        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(mSizeAdapter.realSize(30));
        gd.setColor(Color.parseColor("#FFFFFFFF"));
        gd.setStroke(mSizeAdapter.realSize(2), Color.BLACK);
        childLayout.setBackground(gd);
        if(DensityUtils.isLandscape(getContext())) {
            // Landscape gets wider side padding, 190 design units against 100 in portrait, with 36
            // units above and below in both.
            childLayout.setPadding(mSizeAdapter.realSize(190), mSizeAdapter.realSize(36), mSizeAdapter.realSize(190), mSizeAdapter.realSize(36));
        }else {
            childLayout.setPadding(mSizeAdapter.realSize(100), mSizeAdapter.realSize(36), mSizeAdapter.realSize(100), mSizeAdapter.realSize(36));
        }

        ImageView iv = new ImageView(getContext());
        LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(mSizeAdapter.realSize(47), mSizeAdapter.realSize(47));
        ivParams.setMarginEnd(mSizeAdapter.realSize(17));
        // success picks one of two asset icons shown before the text.
        if(bool) {
            ImgLoader.load("android_asset://fp_res/fp__toast_icon.png").into(iv);
        }else {
            ImgLoader.load("android_asset://fp_res/fp__toast_closed.png").into(iv);
        }
        childLayout.addView(iv, ivParams);

        TextView tv = createTextView();
        // This overrides the white text from createTextView, because this card's background is
        // white.
        tv.setTextColor(Color.parseColor("#FF001111"));
        childLayout.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setText(message);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        return this;
    }

    private FunToastView makeTopToast(CharSequence message) {
        TextView tv = createTextView();
        // argb(178, 0, 0, 0) is black at about 70% opacity.
        tv.setBackgroundColor(Color.argb(178, 0, 0, 0));
        int padding = mSizeAdapter.realSize(20);
        // The padding is deliberately tall: 120 units above and below against 20 at the sides.
        int verticalPadding = mSizeAdapter.realSize(120);
        tv.setPadding(padding, verticalPadding, padding, verticalPadding);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP;
        addView(tv, layoutParams);
        tv.setText(message);
        // This replaces the float size from createTextView with the integer realSize(30).
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSizeAdapter.realSize(30));
        return this;
    }

    private TextView createTextView() {
        TextView mTextView = new TextView(getContext());
        // Text wraps at three quarters of scWidth(), using integer division; for example 1080
        // gives 810.
        mTextView.setMaxWidth(mSizeAdapter.scWidth() * 3 / 4);
        mTextView.setIncludeFontPadding(false);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSizeAdapter.realSizeF(30));
        return mTextView;
    }
}
