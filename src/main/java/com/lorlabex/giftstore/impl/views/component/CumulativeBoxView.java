/*
 * Builds one tappable treasure-box tile for a cumulative reward track. The tile has a full-size
 * background image, a box image anchored at the bottom left, and a progress label along the bottom
 * that shows the package's target score. The constructor stores the package, task and scale, then
 * builds everything once in initView, so the look is fixed by rec_status at construction time. For
 * status 1 the box shakes, the background animates, and a tap goes to the callback from
 * setOnClicker; any other status opens a CumulativePropsView popup instead. The shake animator is
 * ended when the view is detached.
 */
package com.lorlabex.giftstore.impl.views.component;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.animation.AnimationUtil;
import com.lorlabex.giftstore.data.ActivityTask;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.views.CumulativePropsView;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;

/**
 * A class to provide cumulative boxes
 */
public class CumulativeBoxView extends RelativeLayout implements View.OnClickListener {

    /**
     * Image index used in the box asset names. The constructor caps it at 9, so a level of 12
     * loads the "_9" images, while lower values pass through unchanged.
     */
    private int boxLevel;
    private ImageView iv_box_bg;
    private ImageView iv_box;
    private TextView tv_progress;
    private GiftPkgInfo giftPkgInfo;
    private ActivityTask activityTask;
    private View.OnClickListener onClicker;
    /**
     * Only created for rec_status 1, so it stays null for other states; onDetachedFromWindow
     * checks for that.
     */
    private ObjectAnimator objectAnimator;
    /**
     * Multiplier that realSizeSelf and realSizeFSelf apply on top of KGGiftStore sizing, so the
     * same layout can be drawn at different sizes.
     */
    private final float scale;

    /**
     * @param giftPkgInfo box info
     * @param scale Unit magnification
     */
    public CumulativeBoxView(Context context, int level, GiftPkgInfo giftPkgInfo, ActivityTask activityTask, float scale) {
        super(context);
        this.boxLevel = Math.min(level, 9);
        this.giftPkgInfo = giftPkgInfo;
        this.activityTask = activityTask;
        this.scale = scale;

        // Must run after giftPkgInfo is assigned, since initView reads target_score and rec_status
        // from it.
        initView();
    }

    /**
     * Sets the click callback used when the box's rec_status is 1
     */
    public void setOnClicker(OnClickListener onClicker) {
        this.onClicker = onClicker;
    }

    private void initView() {
        iv_box_bg = new ImageView(getContext());
        iv_box_bg.setId(VTools.getId());
        iv_box_bg.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams bgParams = new LayoutParams(-1, -1);
        bgParams.addRule(ALIGN_PARENT_TOP);
        addView(iv_box_bg, bgParams);

        iv_box = new ImageView(getContext());
        iv_box.setId(VTools.getId());
        iv_box.setScaleType(ImageView.ScaleType.FIT_XY);
        // The box is 85 by 68 scaled units and sits 30 units from the left. Its 24-unit bottom
        // margin matches the height of the bottom-aligned progress label, so the box rests just
        // above it.
        LayoutParams boxParams = new LayoutParams(realSizeSelf(85f), realSizeSelf(68f));
        boxParams.leftMargin = realSizeSelf(30f);
        boxParams.bottomMargin = realSizeSelf(24f);
        boxParams.addRule(ALIGN_PARENT_LEFT);
        boxParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(iv_box, boxParams);
        iv_box.setOnClickListener(this);

        tv_progress = new TextView(getContext());
        tv_progress.setSingleLine();
        tv_progress.setTextColor(Color.parseColor("#fff8e7"));
        tv_progress.setPadding(realSizeFSelf(4f),0,realSizeFSelf(4f),0);
        tv_progress.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(18f));
        tv_progress.setShadowLayer(realSizeSelf(1f), realSizeSelf(1.5f),realSizeFSelf(1.5f), KGGiftStoreViewImpl.SHADOW_COLOR);
        tv_progress.setGravity(Gravity.CENTER);
        LayoutParams progressParams = new LayoutParams(realSizeSelf(68f), realSizeSelf(24f));
        progressParams.addRule(CENTER_HORIZONTAL);
        progressParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(tv_progress, progressParams);
        // Sets the level badge image as the label's background drawable, with the score text drawn
        // over it.
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_pack_level.png").asDrawable().into(tv_progress);
        // Fits the target score text into the label's own 68 by 24 scaled box, not the whole tile.
        TvUtil.autoFitText(tv_progress, giftPkgInfo.target_score + "", progressParams.width, progressParams.height);

        // rec_status 1: shaking closed box with animated background, 2: open box, otherwise: closed box
        if (giftPkgInfo.rec_status == 1) {
            objectAnimator = AnimationUtil.startShakeByPropertyAnim(iv_box, 1, 1, 10, 3000);
            GiftImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_pack_close_" + boxLevel + ".png").into(iv_box);
            iv_box_bg.setImageDrawable(UIUtil.getDrawable(getContext(), "kg_sdk_giftstore__comp"));
            // The cast assumes the named drawable resource is an animation list; any other
            // drawable type would throw here.
            AnimationDrawable animationDrawable = (AnimationDrawable)iv_box_bg.getDrawable();
            animationDrawable.start();
        } else if (giftPkgInfo.rec_status == 2) {
            GiftImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_pack_open_" + boxLevel + ".png").into(iv_box);
        } else {
            GiftImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_pack_close_" + boxLevel + ".png").into(iv_box);
        }
    }

    @Override
    public void onClick(View v) {
        // Claimable boxes (status 1) hand the tap to the external callback and do nothing if none
        // was set; every other status shows the package details.
        if (giftPkgInfo.rec_status == 1) {
            if (onClicker != null) {
                onClicker.onClick(v);
            }
        } else {
            // activityTask must be non-null on this path, because its name is read for the popup,
            // which is anchored to the tapped box view.
            CumulativePropsView view = new CumulativePropsView(giftPkgInfo, activityTask.getName());
            view.show(v);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ending the shake animation here stops it from running on after the tile is removed from
        // the window.
        if (objectAnimator != null && objectAnimator.isRunning()) {
            objectAnimator.end();
        }
    }

    protected int realSizeSelf(float size) {
        // Scales, then truncates toward zero; for example, if realSize returned 170 and scale were
        // 0.5, the result is 85.
        return (int) (KGGiftStore.realSize(size) * scale);
    }

    /**
     * Same as realSizeSelf, but starts from the float value of realSizeF before applying the scale
     * and the int cast.
     */
    protected int realSizeFSelf(float size) {
        return (int) (KGGiftStore.realSizeF(size) * scale);
    }
}
