/*
 * Builds a centred popup panel that lets the user choose one gift pack from a chain's optional
 * pack list. It reads the pack list and the current selection from `info.optionalGiftPack` once,
 * when the panel is built. It then stacks a title, a close button, a hint, a reward banner, a
 * horizontal list, a divider line and a confirm button inside one RelativeLayout, chaining them
 * with BELOW rules on generated ids. The close button only closes the panel. Confirm passes the
 * list's selected position to the caller's listener, reports the choice through BiUtil, and then
 * closes.
 */
package com.lorlabex.giftstore.impl.views.combination;

import static android.widget.RelativeLayout.ALIGN_PARENT_RIGHT;
import static android.widget.RelativeLayout.ALIGN_PARENT_TOP;
import static android.widget.RelativeLayout.BELOW;
import static android.widget.RelativeLayout.CENTER_HORIZONTAL;
import static android.widget.RelativeLayout.CENTER_IN_PARENT;
import static com.lorlabex.giftstore.KGGiftStore.realSize;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGConfig;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.impl.adapter.combination.OptionalSelectAdapter;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.widget.KGViewGroup;

import java.util.List;

import kg.sdk.giftstore.R;

public class OptionalSelectView extends KGViewGroup {

    public OptionalSelectView(GiftPkgChainInfo info, OnSelectGiftPkgListener callback) {
        super(KGTools.getActivity());

        List<GiftPkgInfo> curGiftPackList = info.optionalGiftPack.getCurGiftPackList();
        int curGiftSelectIndex = info.optionalGiftPack.getCurGiftSelectIndex();

        RelativeLayout llContent = new RelativeLayout(getContext());
        // The card is 740x478 design units, scaled by realSize, and centred in this view; all
        // sizes below are scaled the same way.
        RelativeLayout.LayoutParams parentLP = new RelativeLayout.LayoutParams(realSize(740), realSize(478));
        parentLP.addRule(CENTER_IN_PARENT);
        this.addView(llContent,parentLP);

        GiftImgLoader.load("android_asset://kg-gift-store/sdk__big_pop_hint_bg.png")
                .asDrawable()
                .into(llContent);

        TextView tv_optional_title = new TextView( getContext());
        tv_optional_title.setId(VTools.getId());
        tv_optional_title.setGravity(Gravity.CENTER);
        tv_optional_title.setTypeface(TypefaceManager.getCalistBFont());
        tv_optional_title.setTextColor(Color.parseColor("#F6E9CD"));
        tv_optional_title.setSingleLine();
        tv_optional_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSize(26));
        // parentLP.width is already scaled, so the title width is realSize(740) - realSize(120),
        // leaving room on the right for the close button.
        RelativeLayout.LayoutParams titleLP = new RelativeLayout.LayoutParams(parentLP.width - realSize(120), realSize(36));
        titleLP.addRule(ALIGN_PARENT_TOP);
        titleLP.addRule(CENTER_HORIZONTAL);
        titleLP.topMargin = realSize(10);
        llContent.addView(tv_optional_title,titleLP);

        View viewClose=new View(getContext());
        // Ids from VTools.getId() are needed on every view that a later BELOW rule anchors to;
        // without an id the rule has nothing to match.
        viewClose.setId(VTools.getId());
        RelativeLayout.LayoutParams closeLP = new RelativeLayout.LayoutParams(realSize(53), realSize(54));
        closeLP.addRule(ALIGN_PARENT_TOP);
        closeLP.addRule(ALIGN_PARENT_RIGHT);
        llContent.addView(viewClose,closeLP);
        // Closing here never calls the listener, so the pack the user last tapped in the list is
        // dropped.
        viewClose.setOnClickListener(v->closeCurrentWindow());
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__buy_pop_close_bg.png")
                .asDrawable()
                .into(viewClose);

        TextView tv_hint = new TextView(getContext());
        tv_hint.setId(VTools.getId());
        tv_hint.setGravity(Gravity.CENTER);
        tv_hint.setTextColor(Color.parseColor("#F1DFB5"));
        tv_hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSize(22));
        tv_hint.setSingleLine();
        RelativeLayout.LayoutParams hintLP = new RelativeLayout.LayoutParams(realSize(690), realSize(33));
        hintLP.addRule(BELOW, tv_optional_title.getId());
        hintLP.addRule(CENTER_HORIZONTAL);
        hintLP.topMargin = realSize(10);
        llContent.addView(tv_hint,hintLP);

        ImageView image_reward_title=new ImageView(getContext());
        image_reward_title.setId(VTools.getId());
        RelativeLayout.LayoutParams rewardLP = new RelativeLayout.LayoutParams(realSize(428), realSize(27));
        rewardLP.addRule(BELOW, tv_hint.getId());
        rewardLP.addRule(CENTER_HORIZONTAL);
        // A negative top margin pulls the banner 16 units up so it overlaps the bottom of the hint
        // line.
        rewardLP.topMargin = -realSize(16);
        llContent.addView(image_reward_title,rewardLP);
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__reward_txt_bg.png")
                .asDrawable()
                .into(image_reward_title);

        // The view is inflated with a null parent, so the XML root's layout attributes are
        // ignored; only recyclerViewLP, given at addView, sizes it.
        RecyclerView recyclerView = (RecyclerView) LayoutInflater.from(getContext()).inflate(R.layout.vertical_recycler_view,null);
        recyclerView.setId(VTools.getId());
        recyclerView.setPadding(realSize(10),realSize(10),0,realSize(10));
        recyclerView.setBackgroundColor(Color.parseColor("#26000000"));
        recyclerView.setItemAnimator(null);
        RecyclerView.LayoutManager layoutManager =  new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        OptionalSelectAdapter optionalSelectAdapter = new OptionalSelectAdapter();
        // The selection is set before the data arrives, so the first bind already highlights the
        // pack that is currently selected.
        optionalSelectAdapter.setSelectItem(curGiftSelectIndex);
        recyclerView.setAdapter(optionalSelectAdapter);
        optionalSelectAdapter.updateAllData(curGiftPackList);
        optionalSelectAdapter.notifyDataSetChanged();
        optionalSelectAdapter.setOnItemClickListener((holder, view, i) -> {
        });
        // The scroll is posted so it runs on a later UI-thread pass, once the list is attached,
        // not while this constructor is still building the tree.
        recyclerView.post(() -> {
            recyclerView.smoothScrollToPosition(curGiftSelectIndex);
        });
        // Reusing hintLP.width (690 units) keeps the list's width equal to the hint above it.
        RelativeLayout.LayoutParams recyclerViewLP = new RelativeLayout.LayoutParams(hintLP.width, realSize(315));
        recyclerViewLP.addRule(BELOW, image_reward_title.getId());
        recyclerViewLP.addRule(CENTER_HORIZONTAL);
        recyclerViewLP.topMargin = -realSize(3);
        llContent.addView(recyclerView, recyclerViewLP);


        //添加底部分割线
        ImageView view_division_line = new ImageView(getContext());
        view_division_line.setId(VTools.getId());
        view_division_line.setScaleType(ImageView.ScaleType.FIT_XY);
        GiftImgLoader.load("android_asset://kg-gift-store/optional/option_line.png").into(view_division_line);
        RelativeLayout.LayoutParams lineLP = new RelativeLayout.LayoutParams(realSize(632),realSize(8));
        lineLP.addRule(BELOW, recyclerView.getId());
        lineLP.addRule(CENTER_HORIZONTAL);
        // The -6 margin makes the 8-unit divider overlap the bottom edge of the list.
        lineLP.topMargin = -realSize(6);
        llContent.addView(view_division_line, lineLP);

        TextView confrim_tv=new TextView(getContext());
        final int confrim_id = VTools.getId();
        confrim_tv.setId(confrim_id);
        confrim_tv.setSingleLine();
        confrim_tv.setGravity(Gravity.CENTER);
        confrim_tv.setTextColor(Color.parseColor("#FEFFF5"));
        RelativeLayout.LayoutParams buyLP = new RelativeLayout.LayoutParams(realSize(244), realSize(56));
        // Confirm and the divider share the same anchor below the list, so the divider sits over
        // the button's top edge.
        buyLP.addRule(BELOW, recyclerView.getId());
        buyLP.addRule(CENTER_HORIZONTAL);
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__btn_blue.png")
                .asDrawable()
                .into(confrim_tv);
        llContent.addView(confrim_tv, buyLP);

        tv_optional_title.setText(UIUtil.getString(getContext(), "kg_gift_store__optional_combination"));
        tv_hint.setText(UIUtil.getString(getContext(), "kg_gift_store__optional_combination_hint"));
        confrim_tv.setText(UIUtil.getString(getContext(), "kg_gift_store__confirm"));

        confrim_tv.setOnClickListener(view -> {
            // The listener runs first so the caller can swap and rebind before the panel closes;
            // the selected adapter position is also used to index curGiftPackList, so both must
            // stay in the same order.
            callback.select(optionalSelectAdapter.getSelectItem());

            KGConfig config = KGGiftStore.get().getConfig();
            // config.currentTabIndex must be a valid index into tabInfos, and that entry must be a
            // TabInfo, or this cast fails.
            TabInfo tabInfo = (TabInfo) config.tabInfos().get(config.currentTabIndex);

            BiUtil.get().combinationSelectPkgOk(tabInfo, info, (GiftPkgInfo) curGiftPackList.get(optionalSelectAdapter.getSelectItem()));

            closeCurrentWindow();
        });

    }

    /**
     * Receives the adapter position of the pack that was selected when confirm was pressed.
     */
    interface OnSelectGiftPkgListener {
        void select(int selPos);
    }
}
