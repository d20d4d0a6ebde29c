/*
 * Builds one horizontal card row in code: an icon, a bold title, a flexible spacer, a subtitle and
 * an end arrow, in that order from start to end. Every size is a design number passed through
 * realSize or realSizeF, which convert it with a FunSizeAdapter picked once in the constructor by
 * orientation. The constructor builds the children, and setData then fills them from an
 * AccountData and can be called again to rebind.
 */
package com.obterex.sdk.account.view.user_center.item;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.utils.DensityUtils;
import com.obterex.sdk.img_loader.ImgLoader;

public class AccountItemView extends LinearLayout {
    private final FunSizeAdapter funSizeAdapter;
    private TextView tvTitle;
    private TextView tvSubtitle;
    private ImageView ivArrow;
    private ImageView ivIcon;


    public AccountItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The adapter is obtained with 1332 by 750 in landscape and 750 by 1332 otherwise, chosen
        // once from the orientation at construction time.
        if (DensityUtils.isLandscape(context)) {
            funSizeAdapter = FunSizeAdapter.obtain(1332, 750);
        } else {
            funSizeAdapter = FunSizeAdapter.obtain(750, 1332);
        }
        // The card is 121 design units high, with 24-unit side margins and 12-unit top and bottom
        // margins.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, realSize(121));
        layoutParams.setMargins(realSize(24), realSize(12), realSize(24), realSize(12));
        setLayoutParams(layoutParams);
        initView();
    }

    private void initView() {
        Context context = getContext();
        ivIcon = new ImageView(context);
        LayoutParams lpIcon = new LayoutParams(realSize(35), realSize(36));
        lpIcon.setMarginStart(realSize(40));
        addView(ivIcon, lpIcon);
        //创建tvTitle
        tvTitle = new TextView(context);
        // Text size is set in pixels, so the value from realSizeF is used as is with no further
        // density scaling.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(24));
        tvTitle.setTextColor(Color.parseColor("#333333"));
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        LayoutParams lpTitle = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpTitle.setMarginStart(realSize(16));
        addView(tvTitle, lpTitle);

        //创建view
        View view = new View(context);
        // A zero width with weight 1 makes this empty view take all leftover width, which pushes
        // the subtitle and arrow to the end of the row.
        LayoutParams lp = new LayoutParams(0, 1);
        lp.weight = 1;
        addView(view, lp);

        //创建tvSubtitle textview size 24 color #999999
        tvSubtitle = new TextView(context);
        tvSubtitle.setTextColor(Color.parseColor("#999999"));
        tvSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSize(24));
        // Lays out the subtitle left to right even when the row itself is mirrored for a
        // right-to-left locale.
        tvSubtitle.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        LayoutParams lpDetail = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(tvSubtitle, lpDetail);

        //创建ivArrow
        ivArrow = new ImageView(context);
        LayoutParams lpArrow = new LayoutParams(realSize(11), realSize(17));
        lpArrow.setMarginStart(realSize(10));
        lpArrow.setMarginEnd(realSize(41));
        addView(ivArrow, lpArrow);
        ImgLoader.load("android_asset://fp_res/fp__arrow.png")
                .asDrawable()
                .autoMirrored()
                .into(ivArrow);
        //设置背景
        setBackgroundResource(FunResUtil.getDrawable("fp_user_center__card"));
    }

    /**
     * Sets the title, subtitle and icon from data. When showArrow is false the arrow becomes
     * INVISIBLE rather than GONE, so it still takes its width and margins and the subtitle stays
     * in the same place.
     */
    public void setData(AccountData data, boolean showArrow) {
        tvTitle.setText(data.title);
        ImgLoader.load(data.icon)
                .asDrawable()
                .into(ivIcon);
        tvSubtitle.setText(data.subtitle);
        ivArrow.setVisibility(showArrow ? VISIBLE : INVISIBLE);
    }


    private int realSize(int size) {
        return funSizeAdapter.realSize(size);
    }
    private float realSizeF(int size) {
        return funSizeAdapter.realSizeF(size);
    }
}
