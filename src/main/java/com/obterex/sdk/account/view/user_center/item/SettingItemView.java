/*
 * Builds a single settings row in code: an icon, a bold title, a stretching spacer and an arrow
 * laid out left to right on a card background. Every size is given in design units and converted
 * through a FunSizeAdapter picked once from the screen orientation. The constructor sets the row's
 * own size and margins, then initView adds the children; setData later fills the icon and title
 * and shows or hides the arrow.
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

public class SettingItemView extends LinearLayout {

    private final FunSizeAdapter funSizeAdapter;

    private ImageView ivIcon;
    private TextView tvTitle;
    private ImageView ivArrow;

    public SettingItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The adapter is final, so the scale chosen here stays fixed even if the orientation
        // changes later; landscape swaps the two reference dimensions.
        if (DensityUtils.isLandscape(context)) {
            funSizeAdapter = FunSizeAdapter.obtain(1332, 750);
        } else {
            funSizeAdapter = FunSizeAdapter.obtain(750, 1332);
        }
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, realSize(121));
        params.setMargins(realSize(24), realSize(12), realSize(24), realSize(12));
        setLayoutParams(params);
        initView();
    }

    private void initView() {
        Context context = getContext();
        //icon
        ivIcon = new ImageView(context);
        LayoutParams ivIconParams = new LayoutParams(realSize(32), realSize(32));
        ivIconParams.setMarginStart(realSize(32));
        addView(ivIcon, ivIconParams);
        //title
        tvTitle = new TextView(context);
        // The PX unit applies the already-scaled value as is, with no further sp conversion.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(24));
        tvTitle.setTextColor(Color.parseColor("#111111"));
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        LayoutParams tvTitleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvTitleParams.setMarginStart(realSize(11));
        addView(tvTitle, tvTitleParams);
        //placeholder
        View placeholder = new View(context);
        // Zero width plus weight 1 makes this spacer take all leftover width, which pushes the
        // arrow to the row's end.
        LayoutParams placeholderParams = new LayoutParams(0, 1);
        placeholderParams.weight = 1;
        addView(placeholder, placeholderParams);
        //arrow
        ivArrow = new ImageView(context);
        LayoutParams ivArrowParams = new LayoutParams(realSize(11), realSize(17));
        ivArrowParams.setMarginStart(realSize(10));
        ivArrowParams.setMarginEnd(realSize(41));
        addView(ivArrow, ivArrowParams);
        setBackgroundResource(FunResUtil.getDrawable("fp_user_center__card"));
    }

    public void setData(SettingData data, boolean isArrowVisible) {
        tvTitle.setText(data.title);
        ImgLoader.load(data.icon).asDrawable().into(ivIcon);
        // INVISIBLE still reserves the arrow's width and margins, so the row layout keeps the same
        // spacing with or without the arrow.
        ivArrow.setVisibility(isArrowVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Converts a design-unit size to the integer pixel size that the layout params need.
     */
    private int realSize(int size) {
        return funSizeAdapter.realSize(size);
    }

    private float realSizeF(int size) {
        return funSizeAdapter.realSizeF(size);
    }
}
