/*
 * Draws a title bar of fixed height with a centered bold title and, on request, a close button at
 * the end and a back button at the start. Button taps go to View.OnClickListener fields that are
 * read at tap time, so setOnBackListener and setOnClosedListener may be called after construction.
 * Tapping close also hides the soft keyboard.
 */
package com.obterex.sdk.account.social.impl.widget;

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
import com.obterex.sdk.img_loader.ImgLoader;

public class ToolbarView extends RelativeLayout {

    private View.OnClickListener closedListener;
    private View.OnClickListener backListener;

    //构造函数
    public ToolbarView(Context context, String text, FunSizeAdapter adapter,
        boolean isShowCusBack,
        boolean isShowCusClose) {
        super(context);
        init(context, text, adapter, isShowCusBack, isShowCusClose);
    }

    public void init(Context context, String text, FunSizeAdapter adapter,
        boolean isShowCusBack, boolean isShowCusClose) {
        // Width fills the parent and height is 120 adapter units. AuthLoginView adds this view
        // without params, so these params set its size there.
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, adapter.realSize(120f)));
        //设置toolbar中的控件
        TextView toolbarTextView = new TextView(context);
        toolbarTextView.setTextColor(Color.parseColor("#FF303030"));
        toolbarTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, adapter.realSizeF(32f));
        toolbarTextView.setGravity(Gravity.CENTER);
        toolbarTextView.setTypeface(Typeface.DEFAULT_BOLD);
        LayoutParams toolbarTextViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        toolbarTextViewParams.addRule(CENTER_IN_PARENT);
        // The 90-unit side margins keep the centered title clear of the 90-unit-wide buttons at
        // either end.
        int textMargin = adapter.realSize(90);
        toolbarTextViewParams.setMargins(textMargin, 0, textMargin, 0);
        toolbarTextView.setText(text);
        addView(toolbarTextView, toolbarTextViewParams);

        if (isShowCusClose) {
            ImageView buttonImageView = new ImageView(context);
            ImgLoader.load("android_asset://fp_res/fp__toolbar_close.png").into(buttonImageView);
            LayoutParams params = new LayoutParams(adapter.realSize(90f), adapter.realSize(90f));
            // 30 units of padding on each side of the 90-unit square leaves a 30-unit image inside
            // a larger touch area.
            buttonImageView.setPadding(adapter.realSize(30), adapter.realSize(30), adapter.realSize(30),
                adapter.realSize(30));
            params.addRule(CENTER_VERTICAL);
            params.addRule(ALIGN_PARENT_END);
            // The listener runs before the keyboard is hidden, and the keyboard is hidden even
            // when no listener is set.
            buttonImageView.setOnClickListener(v -> {
                if (closedListener != null) {
                    closedListener.onClick(v);
                }
                hideKeyBoard(buttonImageView);
            });
            addView(buttonImageView, params);
        }

        if (isShowCusBack) {
            //返回键
            ImageView backImageView = new ImageView(context);
            ImgLoader.load("android_asset://fp_res/fp__back.png").into(backImageView);
            LayoutParams backParams = new LayoutParams(adapter.realSize(90f), adapter.realSize(33f));
            backParams.addRule(CENTER_VERTICAL);
            backParams.addRule(ALIGN_START);
            backParams.setMarginStart(adapter.realSize(33f));
            backImageView.setOnClickListener(v -> {
                if (backListener != null) {
                    backListener.onClick(v);
                }
            });
            addView(backImageView, backParams);
        }
    }

    private void hideKeyBoard(View view) {
        InputMethodManager inputMethodManager =
            (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // Uses the close button's window token. HIDE_NOT_ALWAYS leaves open a keyboard that
            // was shown with SHOW_FORCED.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void setOnBackListener(View.OnClickListener listener) {
        this.backListener = listener;
    }

    public void setOnClosedListener(View.OnClickListener listener) {
        this.closedListener = listener;
    }

}
