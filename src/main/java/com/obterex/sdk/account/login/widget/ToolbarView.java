/*
 * A fixed-height title bar with a centred bold title and optional close and back buttons, all
 * sized through the caller's FunSizeAdapter. The constructor calls init, which adds the title
 * first and then each requested button, so the buttons are drawn above the full-size title view.
 * Button clicks are forwarded to listeners set later through setOnClosedListener and
 * setOnBackListener. The close button also hides the soft keyboard after its listener runs.
 */
package com.obterex.sdk.account.login.widget;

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
    private View.OnClickListener closedListener;
    private View.OnClickListener backListener;

    public ToolbarView(Context context, String text, FunSizeAdapter funSizeAdapter, boolean isBack, boolean isClosed) {
        super(context);
        init(context, text, funSizeAdapter, isBack, isClosed);
    }

    public void init(Context context, String text, FunSizeAdapter funSizeAdapter, boolean isBack, boolean isClosed) {
        // The bar is the parent's full width and 120 design units high.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(120)));

        TextView textView = new TextView(context);
        textView.setSingleLine();
        textView.setTextColor(Color.parseColor("#FF303030"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(32f));
        textView.setGravity(Gravity.CENTER);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        textParams.addRule(CENTER_IN_PARENT);
        int textSpace = funSizeAdapter.realSize(90);
        // The 90-unit side margins keep the title clear of the 90-unit-wide close button. The
        // 50-unit top margin leaves the title only the lower 70 units of the 120-unit bar.
        textParams.setMargins(textSpace, funSizeAdapter.realSize(50), textSpace, 0);
        FunTvUtil.autoFitText(textView, text, funSizeAdapter.realSize(550), funSizeAdapter.realSize(90));
        addView(textView, textParams);

        //关闭按钮
        if (isClosed) {
            ImageView closedImage = new ImageView(context);
            // The image is loaded at 90×90 and padded 30 on each side, leaving a 30-unit icon
            // inside a 90-unit touch target (90 − 2×30 = 30).
            LayoutParams closedParams = new LayoutParams(funSizeAdapter.realSize(90), LayoutParams.MATCH_PARENT);
            ImgLoader.load("android_asset://fp_res/fp__toolbar_close.png")
                    .size(closedParams.width, closedParams.width)
                    .into(closedImage);
            int closedSpace2 = funSizeAdapter.realSize(30);
            closedImage.setPadding(closedSpace2, closedSpace2, closedSpace2, closedSpace2);
            closedParams.addRule(CENTER_VERTICAL);
            closedParams.addRule(ALIGN_PARENT_END);
            // The listener runs before the keyboard is hidden, and the keyboard is hidden even
            // when no listener is set.
            closedImage.setOnClickListener(v -> {
                if (closedListener != null) {
                    closedListener.onClick(v);
                }
                hideKeyBoard(closedImage);
            });
            addView(closedImage, closedParams);
        }

        //返回按钮
        if (isBack) {
            ImageView backImage = new ImageView(context);
            // The back button is only 20 units wide, with its icon sized 20 by 33, and sits 33
            // units from the start edge. Unlike the close button, it does not hide the keyboard.
            LayoutParams backParams = new LayoutParams(funSizeAdapter.realSize(20), LayoutParams.MATCH_PARENT);
            ImgLoader.load("android_asset://fp_res/fp__back.png")
                    .size(backParams.width, funSizeAdapter.realSize(33))
                    .autoMirrored()
                    .into(backImage);
            backParams.addRule(CENTER_VERTICAL);
            backParams.addRule(ALIGN_START);
            backParams.setMarginStart(funSizeAdapter.realSize(33));
            backImage.setOnClickListener(v -> {
                if (backListener != null) {
                    backListener.onClick(v);
                }
            });
            addView(backImage, backParams);
        }
    }

    //隐藏键盘
    private void hideKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, and in that case nothing is hidden.
        if (imm == null) return;
        // HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * The field is read at click time, so the listener can be set or replaced whenever needed. A
     * null listener disables forwarding.
     */
    public void setOnBackListener(View.OnClickListener backListener) {
        this.backListener = backListener;
    }

    /**
     * Read at click time like backListener. A null listener still lets the close button hide the
     * keyboard.
     */
    public void setOnClosedListener(View.OnClickListener closedListener) {
        this.closedListener = closedListener;
    }
}
