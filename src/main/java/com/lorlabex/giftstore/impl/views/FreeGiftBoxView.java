/*
 * Builds a free-gift box widget: a square background image, a smaller box image centred on it, a
 * looping frame animation over them, and a label on a stretched strip along the bottom. The
 * constructor lays out every fixed part and loads it from a FreeGiftBoxData, so that data must be
 * filled in before the view is created. showOrUpdateUI then switches between hidden (0), claimed
 * (2) and claimable (any other value), swapping the box image and label text and starting or
 * ending a shake on the box. Only taps on the inner box image reach the listener given to
 * setOnClickListener.
 */
package com.lorlabex.giftstore.impl.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.animation.AnimationUtil;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;

public class FreeGiftBoxView extends RelativeLayout implements View.OnClickListener {

    /**
     * Multiplier applied after KGGiftStore sizing by realSizeSelf and realSizeFSelf; the
     * constructor assigns it before computing any size, since every size reads it.
     */
    private float scale;

    private final ImageView         ivFreeBg;
    private final ImageView         ivFree;
    private final ImageView         ivFreeSpe;
    private final ImageView         iv_receive_bg;
    private final TextView          tv_receive;
    private final int mWidth;
    private final int mBgHeight;
    private final int mBgWidth;
    private int freeStatus;//0-隐藏  2-已领取  其他-可领取
    private OnClickListener listener;
    private ObjectAnimator objectAnimator;

    private FreeGiftBoxData mBoxData;

    public FreeGiftBoxView(Context context, FreeGiftBoxData boxData) {
        this(context, boxData, 1F);
    }

    public FreeGiftBoxView(Context context, FreeGiftBoxData boxData, float scale) {
        super(context);
        this.scale = scale;
        // Every size here is already in pixels times scale; before scaling, the box image is 67,
        // the background square 85 and the bottom strip 120.
        mWidth = realSizeSelf(67);
        mBgHeight = realSizeSelf(85);
        mBgWidth = realSizeSelf(120);
        mBoxData = boxData;
        int margin = (mBgWidth - mBgHeight) / 2;
        //礼物盒背景
        ivFreeBg = new ImageView(getContext());
        ivFreeBg.setId(VTools.getId());
        ivFreeBg.setScaleType(ImageView.ScaleType.FIT_XY);
        // The background is mBgHeight on both sides, a square, while the wider mBgWidth is used by
        // the strip and the label at the bottom.
        android.widget.RelativeLayout.LayoutParams parambg = new android.widget.RelativeLayout.LayoutParams(mBgHeight, mBgHeight);
        parambg.addRule(ALIGN_PARENT_TOP);
        parambg.addRule(CENTER_HORIZONTAL);
        addView(ivFreeBg, parambg);
        // The image key doubles as the loader's cache key, and the request is sized to the
        // square's own width and height.
        GiftImgLoader.load(ImgToUrl.keyToUrl(mBoxData.mBg))
                .setCustomKey(mBoxData.mBg)
                .size(parambg.width, parambg.height)
                .into(ivFreeBg);
        // Top margin that centres the box inside the background square; for example, with sizes of
        // 85 and 67 px the margin is (85 - 67) / 2 = 9 px.
        int midMargin = (mBgHeight - mWidth) / 2;
        ivFree = new ImageView(getContext());
        ivFree.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams param = new LayoutParams(mWidth, mWidth);
        param.topMargin = midMargin;
        param.addRule(ALIGN_TOP, ivFreeBg.getId());
        param.addRule(CENTER_HORIZONTAL);
        ivFree.setLayoutParams(param);
        addView(ivFree, param);
        // Only this image gets the click handler, so onClick forwards taps with this ImageView as
        // v, not the whole box.
        ivFree.setOnClickListener(this);

        //资源动画
        ivFreeSpe = new ImageView(getContext());
        ivFreeSpe.setScaleType(ImageView.ScaleType.FIT_XY);
        // The effect is 10 scaled units wider than the background and aligned to its right edge,
        // so it spills that much past the background's left side.
        android.widget.RelativeLayout.LayoutParams paramSpe = new android.widget.RelativeLayout.LayoutParams(mBgHeight + realSizeSelf(10), mBgHeight);
        paramSpe.addRule(ALIGN_TOP, ivFreeBg.getId());
        paramSpe.addRule(ALIGN_RIGHT, ivFreeBg.getId());
        addView(ivFreeSpe, paramSpe);
        ivFreeSpe.setImageDrawable(UIUtil.getDrawable(getContext(), "kg_sdk_giftstore__comp"));
        // The named resource must be an AnimationDrawable or this cast throws; the animation
        // starts here whatever the status, and claimed boxes only hide it.
        AnimationDrawable anim = (AnimationDrawable) ivFreeSpe.getDrawable();
        anim.start();

        //领取状态背景
        iv_receive_bg = new ImageView(getContext());
        iv_receive_bg.setId(VTools.getId());
        iv_receive_bg.setScaleType(ImageView.ScaleType.FIT_XY);
        android.widget.RelativeLayout.LayoutParams param_receive_bg = new android.widget.RelativeLayout.LayoutParams(mBgWidth, realSizeSelf(24));
        // The strip sits on the background's bottom edge and hugs the parent's right side,
        // overlapping the lower part of the square.
        param_receive_bg.addRule(ALIGN_BOTTOM, ivFreeBg.getId());
        param_receive_bg.addRule(ALIGN_PARENT_RIGHT);
        addView(iv_receive_bg, param_receive_bg);
        GiftImgLoader.load(ImgToUrl.keyToUrl(mBoxData.mFreeTxtBg))
                .setCustomKey(mBoxData.mFreeTxtBg)
                .transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
                    @Override
                    public int[] getDivX(int index) {
                        // Marks a one-unit stretch span in the middle of index, e.g. 24 gives {12,
                        // 13}; getDivY below uses the same rule.
                        return new int[] {index/2, (index/2)+1};
                    }

                    @Override
                    public int[] getDivY(int index) {
                        return new int[] {index/2, (index/2)+1};
                    }
                })
                .size(param_receive_bg.width, param_receive_bg.height)
                .into(iv_receive_bg);

        //领取状态文本
        tv_receive = new TextView(getContext());
        tv_receive.setTypeface(TypefaceManager.getCalistBFont());
        tv_receive.setSingleLine();
        tv_receive.setIncludeFontPadding(false);
        tv_receive.setGravity(Gravity.CENTER);
        tv_receive.setTextColor(mBoxData.mFreeTexColor);
        android.widget.RelativeLayout.LayoutParams param_receive_text = new android.widget.RelativeLayout.LayoutParams(mBgWidth, realSizeSelf(24));
        // The label has the strip's exact size and is aligned to its top and right, so its centred
        // text lies on the strip.
        param_receive_text.addRule(ALIGN_TOP, iv_receive_bg.getId());
        param_receive_text.addRule(ALIGN_RIGHT, iv_receive_bg.getId());
        tv_receive.setLayoutParams(param_receive_text);
        addView(tv_receive, param_receive_text);
    }

    /**
     * Can be called repeatedly; each call re-reads the data arrays, so mFreeImgs and mFreeTexs
     * must each hold at least two entries unless the status is 0.
     */
    public void showOrUpdateUI(int freeStatus) {
        this.freeStatus = freeStatus;
        if (freeStatus == 0) {
            // INVISIBLE rather than GONE keeps the box's space in its parent's layout.
            setVisibility(INVISIBLE);
        } else {
            setVisibility(VISIBLE);
            String url;
            String text;
            if (freeStatus == 2) {//已领取
                // Index 0 holds the claimed image and text, index 1 the claimable ones.
                url = mBoxData.mFreeImgs[0];
                text = mBoxData.mFreeTexs[0];
                ivFreeSpe.setVisibility(INVISIBLE);
                //强制结束动画
                if (objectAnimator != null) {
                    // end() jumps the shake to its final values, so a box shaken while claimable
                    // comes to rest when it turns claimed.
                    objectAnimator.end();
                }
            } else {//可领取
                url = mBoxData.mFreeImgs[1];
                text = mBoxData.mFreeTexs[1];
                ivFreeSpe.setVisibility(VISIBLE);
                //开始动画...
                if (objectAnimator == null || !objectAnimator.isRunning()) {
                    objectAnimator = AnimationUtil.startShakeByPropertyAnim(ivFree,1, 1, 5, 3000);
                }
            }
            // Falls back to the bundled default box image while loading and on a load error.
            GiftImgLoader.load(ImgToUrl.keyToUrl(url))
                    .setCustomKey(url)
                    .placeholder("android_asset://kg-gift-store/sdk__def_free_box.png")
                    .error("android_asset://kg-gift-store/sdk__def_free_box.png")
                    .size(ivFree.getLayoutParams().width, ivFree.getLayoutParams().height)
                    .into(ivFree);
            // The base size of scaled 18 is set again on every call, before autoFitText gets the
            // text and the label's width and height.
            tv_receive.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeFSelf(18));
            TvUtil.autoFitText(tv_receive, text, tv_receive.getLayoutParams().width, tv_receive.getLayoutParams().height);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(v);
        }
    }

    /**
     * Stores the listener instead of passing it to the view, so taps elsewhere on the box reach no
     * listener.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * The cast truncates after scaling, e.g. 67.0 times 0.75 gives 50.25, which becomes 50 px.
     */
    private int realSizeSelf(float size) {
        return (int) (KGGiftStore.realSize(size) * scale);
    }

    private int realSizeFSelf(float size) {
        return (int) (KGGiftStore.realSizeF(size) * scale);
    }

    /**
     * Mutable holder for image keys, label texts and the text colour; outer-class code reads its
     * private fields directly.
     */
    public static class FreeGiftBoxData {
        private String mBg;
        private String[] mFreeImgs;
        private int     mFreeTexColor;
        private String[] mFreeTexs;
        private String  mFreeTxtBg;

        /**
         * Each setter returns this so calls can be chained when building the data.
         */
        public FreeGiftBoxData setmFreeTxtBg(String mFreeTxtBg) {
            this.mFreeTxtBg = mFreeTxtBg;
            return this;
        }

        public FreeGiftBoxData setmBg(String mBg) {
            this.mBg = mBg;
            return this;
        }

        public FreeGiftBoxData setmFreeImgs(String[] mFreeImgs) {
            this.mFreeImgs = mFreeImgs;
            return this;
        }

        public FreeGiftBoxData setmFreeTexs(String[] mFreeTexs) {
            this.mFreeTexs = mFreeTexs;
            return this;
        }

        public FreeGiftBoxData setmFreeTexColor(int mFreeTexColor) {
            this.mFreeTexColor = mFreeTexColor;
            return this;
        }

    }
}
