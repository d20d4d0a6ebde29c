/*
 * Draws a square item icon from stacked layers: a quality frame, the item image inset inside it,
 * an optional chip image, and an optional count label along the bottom. setIconImage loads the
 * image layers and creates the chip layer the first time a chip URL arrives. setCountViewParams
 * must run before setCountText, since it creates the label. setGiftItemInfo binds an item and can
 * put its quality animation in the foreground.
 */
package com.lorlabex.giftstore.impl.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;

public final class PropIconView extends FrameLayout {

    /**
     * The size is stored so setCountText can reset the paint before each fit.
     */
    private float countTextSize;

    /**
     * Null until setCountViewParams runs; setCountText uses it without a null check.
     */
    private TextView tv_value;

    /**
     * Created only when a non-empty chip URL first arrives, then reused.
     */
    private ImageView iv_clip_img;
    private ImageView iv_image;
    private ImageView iv_quality_img;

    public PropIconView(Context context, int allSize) {
        super(context);

        iv_quality_img = new ImageView(context);
        iv_quality_img.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(iv_quality_img, new FrameLayout.LayoutParams(allSize, allSize));
        iv_image = new ImageView(context);
        iv_image.setScaleType(ImageView.ScaleType.FIT_XY);
        // The item image is inset by 10% of the size on each side; for allSize 72 that is 7
        // pixels.
        int padding = (int)(allSize * 0.1f);
        iv_image.setPadding(padding, padding, padding, padding);
        addView(iv_image, new FrameLayout.LayoutParams(allSize, allSize));
    }

    public void setCountViewParams(int height, float countTextSize, boolean showTranslucent) {
        this.countTextSize = countTextSize;
        tv_value = new TextView(getContext());
        int padding = KGGiftStore.realSize(5);
        tv_value.setPadding(padding, 0, padding, 0);
        tv_value.setIncludeFontPadding(false);
        tv_value.setTextSize(TypedValue.COMPLEX_UNIT_PX, countTextSize);
        tv_value.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        tv_value.setTextColor(Color.rgb(255, 255, 255));

        ViewGroup.LayoutParams p = iv_image.getLayoutParams();
        // The margin scales with the icon width, 9.5 for every 116 pixels; a width of 72 gives
        // (int)5.89 = 5.
        int mg = (int) (p.width / 116f * 9.5f);
        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(p.width - mg * 2, height);
        // The top margin puts the label's bottom edge mg pixels above the icon's bottom, and its
        // width leaves mg on each side.
        layoutParams1.topMargin = p.height - height - mg;
        layoutParams1.bottomMargin = mg;
        layoutParams1.rightMargin = mg;
        layoutParams1.leftMargin = mg;
        addView(tv_value, layoutParams1);

        if(showTranslucent) {
            tv_value.setBackgroundColor(UIUtil.getColor(getContext(), "kg_tools__transparent_150"));
        }

    }

    /**
     * The label gets the translucent background by default.
     */
    public void setCountViewParams(int height, float countTextSize) {
        setCountViewParams(height, countTextSize, true);
    }

    public void setIconImage(String quality_url, String promos_url, String chip_url, String chip_error) {

        ViewGroup.LayoutParams lp_quality = iv_quality_img.getLayoutParams();
        // chip_error is the fallback for the quality frame, not for the chip.
        GiftImgLoader.load(ImgToUrl.keyToUrl(quality_url)).setCustomKey(quality_url).size(lp_quality.width, lp_quality.height).error(chip_error).into(iv_quality_img);

        ViewGroup.LayoutParams lp_img = iv_image.getLayoutParams();
        GiftImgLoader.load(ImgToUrl.keyToUrl(promos_url)).setCustomKey(promos_url).size(lp_img.width, lp_img.height).error("android_asset://kg-gift-store/sdk__def_prop.png").into(iv_image);

        // With no chip, an existing chip layer is blanked but kept, so a later chip reuses it.
        if(TextUtils.isEmpty(chip_url)) {
            if(null != iv_clip_img) {
                iv_clip_img.setImageBitmap(null);
            }
            return;
        }

        if(null == iv_clip_img) {
            iv_clip_img = new ImageView(getContext());
            iv_clip_img.setScaleType(ImageView.ScaleType.FIT_XY);
            int mg = (int) (lp_img.width * 0.15f);
            iv_clip_img.setPadding(mg, mg, mg, mg);
            // Index 2 puts the chip above the quality frame and the item image, and below a count
            // label added earlier; its padding is 15% of the image width.
            addView(iv_clip_img, 2, new FrameLayout.LayoutParams(lp_img.width, lp_img.height));
        }

        ViewGroup.LayoutParams lp_chip = iv_clip_img.getLayoutParams();
        GiftImgLoader.load(ImgToUrl.keyToUrl(chip_url)).setCustomKey(chip_url).size(lp_chip.width, lp_chip.height).into(iv_clip_img);

    }

    public void setCountText(String count) {
        // The base size is restored first, so each fit starts from the configured size rather than
        // from a size fitted for an earlier count.
        tv_value.getPaint().setTextSize(countTextSize);
        TvUtil.autoFitTextWithNoPadding(tv_value, count, tv_value.getLayoutParams().width, tv_value.getLayoutParams().height);
    }

    public void setGiftItemInfo(GiftPkgItemInfo itemInfo, boolean showCount, boolean enableAnimation) {
        if(null != itemInfo) {
            // defQualityImg serves as the quality frame's fallback image.
            setIconImage(itemInfo.imgQuality(), itemInfo.img(), itemInfo.imgChip(), itemInfo.defQualityImg());

            if(showCount) {
                // showCount requires that setCountViewParams was called before, because tv_value
                // is used here.
                setCountText(Util.formatPropsCount(itemInfo.nums));
            }

            if(enableAnimation) {
                // The foreground becomes this item's animation, or is cleared when the item has
                // none. Each call builds a new animation, so it restarts on every bind.
                AnimationDrawable animationDrawable = itemInfo.getQualityAnimation();
                // The comparison is by reference, so setForeground and start are skipped only when
                // the same object is returned.
                if(getForeground() != animationDrawable) {
                    setForeground(animationDrawable);

                    if(null != animationDrawable) {
                        animationDrawable.start();
                    }
                }

            } else {
                // With animation off, any foreground left from an earlier bind is removed.
                if(null != getForeground()) {
                    setForeground(null);
                }
            }

        }
    }

}
