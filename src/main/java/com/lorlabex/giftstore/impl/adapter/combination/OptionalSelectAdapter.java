/*
 * Shows the option cards of a pick-one gift package and tracks which card is selected. Each card
 * has a numbered header, a discount badge and a nested list of its props. A card click moves
 * selectIndex and notifies the old and new positions with a payload; those rows go through the
 * light bindHolder overload, which only toggles the selection overlay. A full bind rebuilds the
 * header, refills the card's own OptionSelectPropAdapter and sets the discount. A tap on the
 * nested list that moves 5 px or less on each axis is turned into a click on the card.
 */
package com.lorlabex.giftstore.impl.adapter.combination;

import static com.lorlabex.giftstore.KGGiftStore.realSize;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.impl.views.component.DiscountView;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 自选礼包
 */
public class OptionalSelectAdapter extends KGAdapter<OptionalSelectAdapter.OptionalSelectHolder> {

    private List<GiftPkgInfo> mData = new ArrayList<>();

    /**
     * Position of the highlighted card. It starts at 0, so the first card shows as selected before
     * any click.
     */
    private int selectIndex = 0;

    public int getSelectItem() {
        return this.selectIndex;
    }

    public void setSelectItem(int index) {
        // Negative indexes are ignored and the old selection is kept. No row is notified here, so
        // the overlay changes only when the affected rows are next bound.
        if (index >= 0) {
            this.selectIndex = index;
        }
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        // The given listener is wrapped. A click on the card that is already selected does nothing
        // and never reaches the caller. Otherwise the old row is notified, the index moves, the
        // new row is notified, and only then does the caller's listener run, so getSelectItem
        // already returns the new position.
        super.setOnItemClickListener((holder, view, pos) -> {
            int preSelect = selectIndex;
            if (preSelect != pos) {
                // A non-empty payload makes onBindViewHolder take the payload branch, which
                // redraws only the selection overlay rather than the whole card.
                notifyItemChanged(preSelect, "");
                selectIndex = pos;
                notifyItemChanged(pos, "");
                onItemClickListener.onItemClick(holder, view, pos);
            }
        });
    }

    @Override
    public List<GiftPkgInfo> getData() {
        return mData;
    }

    @NonNull
    @Override
    public OptionalSelectHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Each card is 310 scaled wide and 285 scaled high, with a scaled left margin of 10.
        int i_360 = realSize(310f);
        int i_306 = realSize(285f);
        RelativeLayout rl = new RelativeLayout(viewGroup.getContext());
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(i_360, i_306);
        lp.leftMargin = realSize(10f);
        rl.setLayoutParams(lp);
        return new OptionalSelectHolder(rl).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(@NonNull OptionalSelectHolder optionalSelectHolder, int i) {
        optionalSelectHolder.bindHolder(mData.get(i), i);
    }

    @Override
    public void onBindViewHolder(@NonNull OptionalSelectHolder optionalAutoMatchHolder, int i, @NonNull List<Object> payloads) {
        // An empty payload list triggers a full rebind. Any payload leads to the overlay-only
        // overload.
        if (payloads.isEmpty()) {
            onBindViewHolder(optionalAutoMatchHolder, i);
        } else {
            optionalAutoMatchHolder.bindHolder(mData.get(i), i, "");
        }
    }


    public class OptionalSelectHolder extends KGHolder<OptionalSelectHolder> implements View.OnClickListener {
        public RelativeLayout mainRl;
        private final View selectV;
        private final TextView optionTv;
        private final DiscountView discountView;
        public final RecyclerView rv_props;
        private final OptionSelectPropAdapter adapter;

        public OptionalSelectHolder(@NonNull View itemView) {
            super(itemView);

            // 选中背景
            mainRl = (RelativeLayout) itemView;
            mainRl.setBackgroundColor(Color.parseColor("#33000000"));
            mainRl.setOnClickListener(this);
            selectV = new View(itemView.getContext());
            selectV.setId(VTools.getId());
            // The overlay covers the whole card, and its visibility is the only thing the
            // selection state changes.
            mainRl.addView(selectV, new RelativeLayout.LayoutParams(-1, -1));
            GiftImgLoader.load("android_asset://kg-gift-store/optional/option_pack_selected.png").asDrawable().into(selectV);

            // 头部显示
            optionTv = new TextView(mainRl.getContext());
            optionTv.setId(VTools.getId());
            optionTv.setSingleLine();
            optionTv.setGravity(Gravity.CENTER);
            optionTv.setTextColor(Color.parseColor("#DFD6BA"));
            optionTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSize(20f));
            GiftImgLoader.load("android_asset://kg-gift-store/optional/option_tip_bg.png").asDrawable().into(optionTv);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, realSize(30f));
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mainRl.addView(optionTv, lp);

            // 道具列表
            rv_props = new RecyclerView(mainRl.getContext());
            rv_props.setId(VTools.getId());
            rv_props.setHasFixedSize(true);
            rv_props.setItemAnimator(null);
            rv_props.setOverScrollMode(View.OVER_SCROLL_NEVER);
            rv_props.setLayoutManager(new LinearLayoutManager(mainRl.getContext(), OrientationHelper.VERTICAL, false));
            rv_props.setPadding(
                    realSize(16f),
                    realSize(8f),
                    realSize(16f),
                    realSize(8f)
            );
            lp = new RelativeLayout.LayoutParams(-1, -2);
            lp.addRule(RelativeLayout.BELOW, optionTv.getId());
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mainRl.addView(rv_props, lp);
            // 点击列表空白处（非滑动）时视为点击整个选项
            rv_props.setOnTouchListener(new View.OnTouchListener() {
                float x, y;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The DOWN position is stored so the UP handler can measure how far the finger
                    // moved.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        x = event.getX();
                        y = event.getY();
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (v.getId() != 0) {
                            float dx = x - event.getX();
                            float dy = y - event.getY();
                            // Example: DOWN at (10,10) and UP at (13,14) give |dx| 3 and |dy| 4,
                            // so the card is clicked. UP at (10,20) gives |dy| 10 and counts as a
                            // drag.
                            if (Math.abs(dx) > 5 || Math.abs(dy) > 5) {

                            } else {
                                mainRl.performClick();
                            }
                        }
                    }
                    // Returning false leaves the event to the RecyclerView, so its own scrolling
                    // still works.
                    return false;
                }
            });

            // The inner rows are 278 scaled wide, which fits inside the 310 card minus the list's
            // 16 scaled side paddings.
            adapter = new OptionSelectPropAdapter(realSize(278f));
            rv_props.setAdapter(adapter);

            // 折扣
            discountView = new DiscountView(mainRl.getContext());
            lp = new RelativeLayout.LayoutParams(realSize(60f), realSize(60f));
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mainRl.addView(discountView, lp);
        }

        public void bindHolder(GiftPkgInfo giftPkgInfo, int position) {
            // The overlay is visible only on the card whose position equals selectIndex.
            if (selectIndex >= 0) {
                if (position == selectIndex) {
                    selectV.setVisibility(View.VISIBLE);
                } else {
                    selectV.setVisibility(View.INVISIBLE);
                }
            } else {
                selectV.setVisibility(View.INVISIBLE);
            }
            // The header shows the resource string formatted with position plus one, so the card
            // at position 0 shows 1.
            optionTv.setText(
                    StrUtil.formatStr(
                            UIUtil.getString(KGTools.getActivity(), "kg_gift_store__option"),
                            "" + (position + 1)
                    )
            );
            // The package's border number becomes the inner adapter's spec index. A full refresh
            // follows, after both the list and the index are set, so every prop row re-reads the
            // new threshold.
            adapter.updateAllData(giftPkgInfo.giftPkgItemInfos, giftPkgInfo.getBorder_number());
            adapter.notifyDataSetChanged();

            // 折扣
            discountView.setDiscount(giftPkgInfo.discount + "%", realSize(14f));
            discountView.setBackground("");
            // 设置点击事件
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(KGHolder holder, View view, int pos) {
                    Util.showPropDetailsViewNew(view, giftPkgInfo.giftPkgItemInfos.get(pos), false);
                }
            });
        }

        /**
         * Overlay-only overload: the header, the props and the discount stay as the last full bind
         * left them.
         */
        public void bindHolder(GiftPkgInfo giftPkgInfo, int position, String payload) {
            if (selectIndex >= 0) {
                if (position == selectIndex) {
                    selectV.setVisibility(View.VISIBLE);
                } else {
                    selectV.setVisibility(View.INVISIBLE);
                }
            } else {
                selectV.setVisibility(View.INVISIBLE);
            }
        }
    }
}
