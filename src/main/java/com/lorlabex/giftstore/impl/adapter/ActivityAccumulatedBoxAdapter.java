/*
 * Displays a row of daily reward boxes for an accumulated-spend activity, one cell per
 * AccumulatedBoxData, labelled 1D, 2D and so on by position. Each cell stacks a box image, a day
 * label below it and a small selection marker at the bottom. All sizes go through realSizeSelf,
 * which applies the adapter's extra scale on top of KGGiftStore.realSize, so one adapter can draw
 * smaller boxes. The box image follows boxStatus and the marker follows showBg, both set by
 * callers through the chained setters of AccumulatedBoxData.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.BaseImgSource;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;

import java.util.ArrayList;
import java.util.List;

public class ActivityAccumulatedBoxAdapter extends KGAdapter<ActivityAccumulatedBoxAdapter.ActivityAccumulatedBoxHolder> {
    private List<AccumulatedBoxData> mData;
    private int mItemWidth;
    /**
     * Extra multiplier on all sizes; 1 keeps the plain realSize values.
     */
    private float scale = 1f;

    public ActivityAccumulatedBoxAdapter(int itemWidth) {
        this(itemWidth, 1f);
    }

    public ActivityAccumulatedBoxAdapter(int itemWidth, float scale) {
        mData = new ArrayList<>();
        mItemWidth = itemWidth;
        this.scale = scale;
    }

    @Override
    public ActivityAccumulatedBoxHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout relativeLayout = new RelativeLayout(parent.getContext());
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(realSizeSelf(78), realSizeSelf(86));
        relativeLayout.setLayoutParams(lp);
        return new ActivityAccumulatedBoxHolder(relativeLayout).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(ActivityAccumulatedBoxHolder holder, int position) {
        holder.bindHolder(mData.get(position), position);
    }

    @Override
    public List<?> getData() {
        return mData;
    }

    private int realSizeSelf(float dp) {
        // The cast truncates. For example, realSize 78 with scale 0.8 gives 62.4, which is stored
        // as 62.
        return (int) (KGGiftStore.realSize(dp) * scale);
    }

    private int realSizeFSelf(float dp) {
        return (int) (KGGiftStore.realSizeF(dp) * scale);
    }

    class ActivityAccumulatedBoxHolder extends KGHolder<ActivityAccumulatedBoxHolder> implements View.OnClickListener {

        private final TextView tv_day;
        private final ImageView iv_box;
        private final ImageView iv_box_bg;
        private BaseImgSource baseImgSrc;

        public ActivityAccumulatedBoxHolder(View itemView) {
            super(itemView);
            RelativeLayout relativeLayout = (RelativeLayout) itemView;
            Context context = itemView.getContext();
            // Read once per holder, so image sources come from the config as it was when the
            // holder was created, not when it is bound.
            baseImgSrc = KGGiftStore.get().getConfig().baseImgSrc;

            {
                iv_box = new ImageView(context);
                iv_box.setId(VTools.getId());
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(realSizeSelf(78), realSizeSelf(52));
                // Pinned to the top-right at the cell's full width, so the box fills the top 52 of
                // the cell's 86 units.
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                relativeLayout.addView(iv_box, lp);

                iv_box.setOnClickListener(this);
            }

            {
                tv_day = new TextView(context);
                tv_day.setSingleLine();
                tv_day.setTextColor(Color.parseColor("#d3cbb4"));
                tv_day.setIncludeFontPadding(false);
                tv_day.setShadowLayer(realSizeSelf(1), realSizeSelf(1.5f), realSizeFSelf(1.5f), KGGiftStoreViewImpl.SHADOW_COLOR);
                tv_day.setGravity(Gravity.CENTER);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(realSizeSelf(80), realSizeSelf(20));
                lp.addRule(RelativeLayout.BELOW, iv_box.getId());
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                relativeLayout.addView(tv_day, lp);
            }

            {
                iv_box_bg = new ImageView(context);
                iv_box_bg.setId(VTools.getId());
                iv_box_bg.setScaleType(ImageView.ScaleType.FIT_XY);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(realSizeSelf(16), realSizeSelf(10));
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                relativeLayout.addView(iv_box_bg, lp);
                // The marker image is loaded once here; binds only toggle its visibility.
                GiftImgLoader.load("android_asset://kg-gift-store/sdk__box_selected_index.png").size(lp.width, lp.height).into(iv_box_bg);
            }
        }


        @Override
        public void onClick(View v) {

        }

        private void bindHolder(AccumulatedBoxData accumulatedBoxData, int position) {
            String boxRes;
            // Status 0 picks the normal box and 1 the lit box. Every other value, negatives
            // included, picks the opened box.
            if (accumulatedBoxData.boxStatus == 0) {
                boxRes = baseImgSrc.accumulated_spend_n_selected_box_normal();
            } else if (accumulatedBoxData.boxStatus == 1) {
                boxRes = baseImgSrc.accumulated_spend_n_selected_box_light();
            } else {
                boxRes = baseImgSrc.accumulated_spend_n_box_open();
            }
            // While loading, or if loading fails, the bundled default box asset is shown.
            GiftImgLoader.load(boxRes)
                    .placeholder("android_asset://kg-gift-store/sdk__def_box.png")
                    .error("android_asset://kg-gift-store/sdk__def_box.png")
                    .size(iv_box.getLayoutParams().width, iv_box.getLayoutParams().height).into(iv_box);
            if (accumulatedBoxData.showBg) {
                iv_box_bg.setVisibility(View.VISIBLE);
            } else {
                // Hidden markers still take their space in the cell.
                iv_box_bg.setVisibility(View.INVISIBLE);
            }

            tv_day.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(20));
            // Labels count from one: position 0 shows "1D" and position 6 shows "7D". The base
            // size is reset just before, so fitting on a recycled holder starts from 20 units.
            TvUtil.autoFitText(tv_day, (position + 1) + "D", tv_day.getLayoutParams().width, tv_day.getLayoutParams().height);
        }
    }

    /**
     * Both fields default to 0 and false, so an unset instance shows a normal box with no marker.
     * The setters return this so calls can be chained.
     */
    public static class AccumulatedBoxData {
        private int boxStatus;
        private boolean showBg;

        public AccumulatedBoxData setBoxStatus(int boxStatus) {
            this.boxStatus = boxStatus;
            return this;
        }

        public AccumulatedBoxData setShowBg(boolean showBg) {
            this.showBg = showBg;
            return this;
        }
    }
}
