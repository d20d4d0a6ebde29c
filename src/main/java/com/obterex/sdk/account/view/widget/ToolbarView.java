/*
 * A toolbar row 90 design units tall and full width. It has a bold centred title, an optional
 * close button at the end and an optional back button at the start. The button handlers read the
 * listener fields at click time, so the setters can be called after construction. The close button
 * also hides the soft keyboard after its listener runs. The four-argument constructor shows the
 * close button by default.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunTvUtil;
import com.obterex.sdk.img_loader.ImgLoader;

public class ToolbarView extends RelativeLayout {

    private OnClickListener backListener;
    private OnClickListener closedListener;

    /**
     * @param title 标题
     * @param sizeAdapter 适配器
     * @param showBackBtn 是否显示返回键
     */
    public ToolbarView(final Context context, final String title,
                       final FunSizeAdapter sizeAdapter, boolean showBackBtn) {
        this(context, title, sizeAdapter, showBackBtn, true);
    }
    public ToolbarView(final Context context, final String title,
                       final FunSizeAdapter sizeAdapter, boolean showBackBtn, boolean showCloseBtn) {

        super(context);

        this.init(context, title, sizeAdapter, showBackBtn, showCloseBtn);
    }

    /**
     * Called from the constructor. Each further call adds another set of child views and replaces
     * the layout params.
     */
    public void init(Context context, String title,
                     FunSizeAdapter sizeAdapter, boolean showBackBtn, boolean showCloseBtn){
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                sizeAdapter.realSize(90)));

        TextView center = new TextView(context);
        center.setTextColor(Color.parseColor("#FF001111"));
        center.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeAdapter.realSizeF(30));
        center.setGravity(Gravity.CENTER);
        center.setTypeface(Typeface.DEFAULT_BOLD);
        RelativeLayout.LayoutParams centerLayout = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        centerLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The 90-unit margins on both sides keep the title clear of the 90 × 90 close box at the
        // end and the back icon at the start, which ends at 33 + 20 = 53 units.
        centerLayout.setMargins(sizeAdapter.realSize(90), 0, sizeAdapter.realSize(90), 0);
        this.addView(center, centerLayout);
        // The title reaches the label only through this call. The layout width and height passed
        // here are both MATCH_PARENT, which is -1.
        FunTvUtil.autoFitMoreLine(center, title, centerLayout.width,
                centerLayout.height);

        if (showCloseBtn){
            ImageView right = new ImageView(context);
            ImgLoader.load("android_asset://fp_res/fp__toolbar_close.png").into(right);
            RelativeLayout.LayoutParams rightLayout = new RelativeLayout.LayoutParams(
                    sizeAdapter.realSize(90), sizeAdapter.realSize(90));
            // A 90 × 90 touch box with 30 units of padding on every side leaves a 30 × 30 area for
            // the close icon.
            right.setPadding(sizeAdapter.realSize(30), sizeAdapter.realSize(30), sizeAdapter.realSize(30), sizeAdapter.realSize(30));
            rightLayout.addRule(RelativeLayout.CENTER_VERTICAL);
            rightLayout.addRule(RelativeLayout.ALIGN_PARENT_END);
            right.setOnClickListener((View v) -> {
                if (closedListener != null){
                    closedListener.onClick(v);
                }
                // The keyboard is hidden after the listener runs, and even when no listener is
                // set. The back button does not hide it.
                hideKeyBoard(right);
            });
            this.addView(right, rightLayout);
        }

        // 返回键
        if (showBackBtn) {
            ImageView left = new ImageView(context);
            ImgLoader.load("android_asset://fp_res/fp__back.png").autoMirrored().into(left);
            RelativeLayout.LayoutParams leftLayout = new RelativeLayout.LayoutParams(
                    sizeAdapter.realSize(20), sizeAdapter.realSize(33));
            leftLayout.addRule(RelativeLayout.CENTER_VERTICAL);
            leftLayout.addRule(RelativeLayout.ALIGN_START);
            leftLayout.setMarginStart(sizeAdapter.realSize(33));
            left.setOnClickListener((View view) -> {
                if (this.backListener != null) {
                    backListener.onClick(view);
                }
            });
            this.addView(left, leftLayout);
        }
    }

    private void hideKeyBoard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (inputMethodManager != null) {
            // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED. The token
            // comes from the close button's window.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    public void setOnBackListener(OnClickListener backListener) {
        this.backListener = backListener;
    }

    public void setOnClosedListener(OnClickListener closedListener) {
        this.closedListener = closedListener;
    }
}
