/*
 * Builds and binds one card of a horizontally scrolling list of gift-package chains for a
 * buy-N-get-M activity tab. The constructor creates every front-side view in code: background, tip
 * icon, title, animated banner, count line, gold row, price button, page dots and side arrows, all
 * sized through realSizeSelf with the holder's scale. The full bindHolder picks the chain at a
 * position and its current package by curGiftPkgIndex. It then shows one of three states: front,
 * reverse (a list of the package's items) or sold out. The payload overload only flips between
 * front and reverse. The reverse and sold-out panels are built on first need, and the reverse
 * panel keeps the last tab and position so its click listener reads current data.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.BaseImgSource;
import com.lorlabex.giftstore.data.DebugIapData;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.views.DebugDataView;
import com.lorlabex.giftstore.utils.DebugViewManager;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.widget.GifImageView;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.io.File;
import java.util.List;

import kg.sdk.giftstore.R;

/**
 * One recycled card; its views are built once in the constructor, and each bind only changes
 * content, visibility and layout params.
 */
public class ActivityBuyNSendMGiftPkgHolder extends KGHolder<ActivityBuyNSendMGiftPkgHolder> implements View.OnClickListener {
    /**
     * Multiplier applied after KGGiftStore's own size conversion in realSizeSelf and
     * realSizeFSelf; it is set once by the constructor.
     */
    private float scale;

    private final RelativeLayout item;
    private final ImageView iv_bg;
    private final RelativeLayout rl_bg;
    public final ImageView iv_tip;
    private final TextView tv_title;
    private final GifImageView iv_banner;
    private final TextView tv_count;
    private final LinearLayout     ll_gold_parent;
    private final TextView         tv_gold_shadow;
    private final TextView         tv_gold_count_shadow;
    private final TextView         tv_gold_count;
    /**
     * Back-side container. It is added empty in the constructor and filled on the first
     * showReverseView call.
     */
    private       RelativeLayout   rl_reverse;
    public        ImageView        iv_back;
    private       TextView         tv_title_2;
    /**
     * Vertical list of the current package's items on the back side; null until showReverseView
     * first runs.
     */
    private       RecyclerView     rv_props;
    private final ImageView        iv_price;
    public final  TextView         tv_price;
    public final  RecyclerView     rv_index;
    /**
     * Dots placement for the front side, lifted by a 60-unit bottom margin above the price button.
     */
    private final RelativeLayout.LayoutParams lp_index;
    /**
     * Dots placement for the back side: directly above the price button, with no margin.
     */
    private final RelativeLayout.LayoutParams lp_index2;
    public        IndexAdapter indexAdapter;
    public        ImageView          iv_left_arrow;
    /**
     * Front-side arrow placement, top-aligned with the dots row.
     */
    private final RelativeLayout.LayoutParams lp_left_arrow;
    public        ImageView        iv_right_arrow;
    private final RelativeLayout.LayoutParams lp_right_arrow;
    /**
     * Back-side arrow placement, just above the price button at each edge; swapped in by
     * showReverseView.
     */
    private final RelativeLayout.LayoutParams lp_left_arrow_2;
    private final RelativeLayout.LayoutParams lp_right_arrow_2;
    /**
     * Sold-out overlay; stays null until a chain with no packages is bound.
     */
    private       RelativeLayout   rl_sold_out;
    /**
     * Greyscale filter created on first bind and put on the price background when no buys remain.
     */
    private       ColorMatrixColorFilter colorFilter;

    private final DebugDataView debugDateView;
    private ActivityBuyNSendMGiftPkgPropAdapter adapter;
    /**
     * Tab and position last shown on the back side; the item click listener reads them at click
     * time rather than capturing them.
     */
    private ActivityTabInfo reverseTabInfo;
    private int reversePosition;
    /**
     * Chain object and position the sold-out overlay was built for, compared by reference to
     * decide on a rebuild.
     */
    private GiftPkgChainInfo soldOutChain;
    private int soldOutPosition;

    /*package*/ ActivityBuyNSendMGiftPkgHolder(View itemView, float size) {
        super(itemView);
        this.scale = size;
        // Both sizes come from the item view's LayoutParams, so the caller must give itemView
        // fixed pixel sizes before constructing; they size the background and the front container.
        int item_h = (int) (itemView.getLayoutParams().height);
        int item_w = (int) (itemView.getLayoutParams().width);

        // The item view must be a RelativeLayout, or this cast throws ClassCastException.
        item = (RelativeLayout) itemView;

        final Context context = itemView.getContext();
        // Each image key from this source goes through ImgToUrl for the URL and is also passed as
        // the loader's custom key; a bundled asset is the error fallback.
        final BaseImgSource imgSrc = KGGiftStore.get().getConfig().baseImgSrc;

        // 背景图
        iv_bg = new ImageView(context);
        // Generated ids let RelativeLayout rules such as BELOW and ABOVE name a sibling as anchor.
        iv_bg.setId(VTools.getId());
        iv_bg.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams iv_bg_lp = new RelativeLayout.LayoutParams(item_w, item_h);
        iv_bg_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        item.addView(iv_bg, iv_bg_lp);

        // 正面内容容器
        rl_bg = new RelativeLayout(context);
        rl_bg.setId(VTools.getId());
        // The front container reuses the background's params, so it is the same size and centred
        // over it; its own background is loaded per bind from these sizes.
        item.addView(rl_bg, iv_bg_lp);

        // Shared top margin, so the tip icon and the title start at the same height.
        int m_h = realSizeSelf(20);
        // 感叹号
        iv_tip = new ImageView(context);
        int m_wh = realSizeSelf(32);
        RelativeLayout.LayoutParams iv_tip_lp = new RelativeLayout.LayoutParams(m_wh, m_wh);
        iv_tip_lp.leftMargin = realSizeSelf(6);
        iv_tip_lp.topMargin = m_h;
        iv_tip_lp.addRule(RelativeLayout.ALIGN_LEFT, iv_bg.getId());
        rl_bg.addView(iv_tip, iv_tip_lp);
        String exclamation_mark_key = imgSrc.buy_n_send_m_button();
        GiftImgLoader.load(ImgToUrl.keyToUrl(exclamation_mark_key))
                .setCustomKey(exclamation_mark_key)
                .size(m_wh)
                .error("android_asset://kg-gift-store/sdk__exclamation_mark.png")
                .into(iv_tip);
        // 点击感叹号
        iv_tip.setOnClickListener(this);

        // 小标题
        tv_title = new TextView(context);
        tv_title.setId(VTools.getId());
        tv_title.setMaxLines(2);
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/CALIST.TTF"));
        tv_title.setTextColor(Color.parseColor("#fff3d1"));
        tv_title.setShadowLayer(0.5f, 0.5f, realSizeFSelf(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        // Side padding clears the tip icon on both sides so the centred title stays centred.
        // Example: icon 32 and margin 6 give 32 + 6*2 = 44 units of padding per side.
        int hPadding = m_wh + iv_tip_lp.leftMargin * 2;
        tv_title.setPadding(hPadding, 0, hPadding, 0);
        // Title spans the full card width at a fixed height, taking up to two lines.
        RelativeLayout.LayoutParams tv_title_lp = new RelativeLayout.LayoutParams(iv_bg_lp.width, realSizeSelf(36.5f));
        tv_title_lp.topMargin = m_h;
        rl_bg.addView(tv_title, tv_title_lp);

        // GIF背景
        iv_banner = new GifImageView(context);
        iv_banner.setId(VTools.getId());
        iv_banner.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Fixed 200x200 banner, centred horizontally below the title.
        RelativeLayout.LayoutParams iv_banner_lp = new RelativeLayout.LayoutParams(realSizeSelf(200), realSizeSelf(200));
        iv_banner_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        iv_banner_lp.addRule(RelativeLayout.BELOW, tv_title.getId());
        iv_banner_lp.topMargin = realSizeSelf(6);
        rl_bg.addView(iv_banner, iv_banner_lp);

        // Bold font shared by the gold row, the gold amount and the price text.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/CALISTB.TTF");
        // Price button height, reused to lift the count line clear of that button.
        int price_h = realSizeSelf(51);
        int tv_count_m = realSizeSelf(7);
        // 次数
        tv_count = new TextView(context);
        tv_count.setId(VTools.getId());
        tv_count.setSingleLine();
        tv_count.setGravity(Gravity.CENTER);
        int hp = realSizeSelf(15);
        tv_count.setPadding(hp, 0, hp, 0);
        RelativeLayout.LayoutParams tv_count_lp = new RelativeLayout.LayoutParams(iv_banner_lp.width, realSizeSelf(25));
        // The count line sits above the price area. Example: 7 + 51 = 58 scaled units from the
        // bottom of the front container.
        tv_count_lp.bottomMargin = tv_count_m + price_h;
        tv_count_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tv_count_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl_bg.addView(tv_count, tv_count_lp);

        // Semi-transparent black (alpha 190 of 255) for the shadow copies behind the gradient
        // text.
        int shadow_color = Color.argb(190, 0x00, 0x00, 0x00);
        int ll_h = realSizeSelf(45);
        hp = realSizeSelf(15);
        // 前缀
        ll_gold_parent = new LinearLayout(context);
        ll_gold_parent.setGravity(Gravity.CENTER);
        ll_gold_parent.setOrientation(LinearLayout.HORIZONTAL);
        ll_gold_parent.setPadding(hp, 0, hp, 0);
        RelativeLayout.LayoutParams ll_gold_parent_lp = new RelativeLayout.LayoutParams(iv_banner_lp.width, ll_h);
        ll_gold_parent_lp.addRule(RelativeLayout.ABOVE, tv_count.getId());
        ll_gold_parent_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl_bg.addView(ll_gold_parent, ll_gold_parent_lp);
        FrameLayout fl_gold_counter = new FrameLayout(context);
        ll_gold_parent.addView(fl_gold_counter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ll_gold_parent_lp.height));

        String gold = UIUtil.getString(context, R.string.kg_gift_store__gold);
        tv_gold_shadow = new TextView(context);
        tv_gold_shadow.setId(VTools.getId());
        tv_gold_shadow.setPadding(0, 0, 0, 0);
        tv_gold_shadow.setGravity(Gravity.CENTER_VERTICAL);
        tv_gold_shadow.setSingleLine();
        tv_gold_shadow.setTypeface(typeface);
        tv_gold_shadow.setTextColor(shadow_color);
        tv_gold_shadow.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(32));
        // The label's width is measured from its text, so the typeface and size set above must
        // already be in place for the width to match what is drawn.
        int ph = tv_gold_shadow.getPaddingLeft() + tv_gold_shadow.getPaddingRight();
        float tv_gold_shadow_w_f = tv_gold_shadow.getPaint().measureText(gold);
        // Rounds the measured width up, then adds the padding and 5 spare pixels so the last glyph
        // is not clipped. Example: 57.3 px of text gives 58 + 0 + 5 = 63 px.
        int tv_gold_shadow_w = (int) Math.ceil(tv_gold_shadow_w_f) + ph + 5;
        FrameLayout.LayoutParams tv_gold_shadowLp = new FrameLayout.LayoutParams(tv_gold_shadow_w, ll_gold_parent_lp.height);
        fl_gold_counter.addView(tv_gold_shadow, tv_gold_shadowLp);
        tv_gold_shadow.setShadowLayer(0.5f, 0.5f, realSizeFSelf(2), shadow_color);
        tv_gold_shadow.setText(gold);

        // Foreground copy of the label. It is added after the shadow copy in the same FrameLayout,
        // so it draws on top at the same box.
        TextView tv_gold = new TextView(context);
        tv_gold.setPadding(0, 0, 0, 0);
        tv_gold.setGravity(tv_gold_shadow.getGravity());
        tv_gold.setSingleLine();
        tv_gold.setTypeface(tv_gold_shadow.getTypeface());
        tv_gold.setTextColor(Color.parseColor("#fff7af"));
        tv_gold.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_gold_shadow.getTextSize());
        FrameLayout.LayoutParams tv_goldLp = new FrameLayout.LayoutParams(tv_gold_shadowLp.width, tv_gold_shadowLp.height);
        fl_gold_counter.addView(tv_gold, tv_goldLp);

        int[] ll_gold_colors = { Color.parseColor("#fff7af"), Color.parseColor("#e6b13c") };
        float[] ll_gold_drawable = { 0f, 0.65f };
        // Vertical gradient over the row height: the light colour at the top blends to the darker
        // one at 65% of the height, and CLAMP keeps that darker colour below.
        LinearGradient llGoldGradient = new LinearGradient(0, 0, 0, tv_goldLp.height, ll_gold_colors, ll_gold_drawable, Shader.TileMode.CLAMP);
        // A shader on the paint replaces the plain text colour for the glyph fill.
        tv_gold.getPaint().setShader(llGoldGradient);
        tv_gold.setText(gold);

        // 后缀
        FrameLayout fl_gold_counter2 = new FrameLayout(context);
        ll_gold_parent.addView(fl_gold_counter2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ll_gold_parent_lp.height));

        tv_gold_count_shadow = new TextView(context);
        tv_gold_count_shadow.setId(VTools.getId());
        tv_gold_count_shadow.setPadding(0, 0, 0, 0);
        tv_gold_count_shadow.setGravity(tv_gold_shadow.getGravity());
        tv_gold_count_shadow.setSingleLine();
        tv_gold_count_shadow.setTypeface(typeface);
        tv_gold_count_shadow.setTextColor(shadow_color);
        tv_gold_count_shadow.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(32));
        // Wrap-content width, because the amount text changes on each bind.
        FrameLayout.LayoutParams tv_gold_countLp2 = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ll_gold_parent_lp.height);
        fl_gold_counter2.addView(tv_gold_count_shadow, tv_gold_countLp2);
        tv_gold_count_shadow.setShadowLayer(0.5f, 0.5f, realSizeFSelf(2), shadow_color);

        tv_gold_count = new TextView(context);
        tv_gold_count.setPadding(0, 0, 0, 0);
        tv_gold_count.setGravity(tv_gold_count_shadow.getGravity());
        tv_gold_count.setSingleLine();
        tv_gold_count.setTypeface(tv_gold_shadow.getTypeface());
        tv_gold_count.setTextColor(Color.rgb(0xFF, 0xCD, 0x40));
        // The foreground amount copies the shadow's params so both copies occupy the same box.
        FrameLayout.LayoutParams tv_gold_countLp = new FrameLayout.LayoutParams(tv_gold_countLp2.width, tv_gold_countLp2.height);
        fl_gold_counter2.addView(tv_gold_count, tv_gold_countLp);

        int[] ll_gold_count2_colors = { Color.rgb(0xFF, 0xFF, 0xB1), Color.rgb(0xFF, 0xCD, 0x40) };
        float[] ll_gold_drawable2 = { 0f, 0.65f };
        // Same 0 to 0.65 stops as the label, sized to the row height through tv_goldLp.
        LinearGradient llGoldGradient2 = new LinearGradient(0, 0, 0, tv_goldLp.height, ll_gold_count2_colors, ll_gold_drawable2, Shader.TileMode.CLAMP);
        tv_gold_count.getPaint().setShader(llGoldGradient2);

        // Added after the front container, so when visible it draws over the front side.
        rl_reverse = new RelativeLayout(context);
        RelativeLayout.LayoutParams iv_back_lpxix = new RelativeLayout.LayoutParams(iv_bg_lp.width, iv_bg_lp.height);
        iv_back_lpxix.addRule(RelativeLayout.CENTER_HORIZONTAL);
        item.addView(rl_reverse, iv_back_lpxix);

        // 背景
        iv_price = new ImageView(context);
        iv_price.setId(VTools.getId());
        iv_price.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams iv_price_lp = new RelativeLayout.LayoutParams(realSizeSelf(214), price_h);
        iv_price_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        iv_price_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        iv_price_lp.bottomMargin = realSizeSelf(8);
        item.addView(iv_price, iv_price_lp);

        // 文字
        tv_price = new TextView(context);
        tv_price.setId(VTools.getId());
        tv_price.setSingleLine();
        tv_price.setGravity(Gravity.CENTER);
        tv_price.setTextColor(Color.rgb(0xFD, 0xF6, 0xE5));
        tv_price.setTypeface(typeface);
        tv_price.setShadowLayer(0.5f, 0.5f, realSizeFSelf(1.5f), KGGiftStoreViewImpl.SHADOW_COLOR);
        int h = realSizeSelf(15);
        int v = realSizeSelf(8);
        tv_price.setPadding(h, v, h, v);
        // Price text is laid over the price image with the same size and the same top-left corner.
        RelativeLayout.LayoutParams tv_price_lp = new RelativeLayout.LayoutParams(iv_price_lp.width, iv_price_lp.height);
        tv_price_lp.addRule(RelativeLayout.ALIGN_TOP, iv_price.getId());
        tv_price_lp.addRule(RelativeLayout.ALIGN_LEFT, iv_price.getId());
        item.addView(tv_price, tv_price_lp);
        tv_price.setOnClickListener(this);

        // Row of page dots; its adapter is replaced on every full bind.
        rv_index = new RecyclerView(context);
        rv_index.setId(VTools.getId());
        rv_index.setClipToPadding(false);
        rv_index.setHasFixedSize(true);
        rv_index.setItemAnimator(null);
        rv_index.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rv_index.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Added without params; the front placement is set right after.
        item.addView(rv_index);

        lp_index = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, realSizeSelf(24));
        lp_index.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp_index.addRule(RelativeLayout.ABOVE, iv_price.getId());
        lp_index.bottomMargin = realSizeSelf(60);
        rv_index.setLayoutParams(lp_index);

        lp_index2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, realSizeSelf(24));
        lp_index2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp_index2.addRule(RelativeLayout.ABOVE, iv_price.getId());

        // Adds a 16-unit gap after every dot except the last. Example: with 3 dots there are gaps
        // after positions 0 and 1 but none after 2, so the centred row has no trailing space.
        rv_index.addItemDecoration((new RecyclerView.ItemDecoration() {
            @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int itemAdapterPosition = parent.getChildAdapterPosition(view);
                if (itemAdapterPosition < state.getItemCount() - 1) {
                    outRect.set(0, 0, realSizeSelf(16), 0);
                } else {
                    outRect.set(0, 0, 0, 0);
                }
            }
        }));

        // Arrow box size shared by both arrows, with extra padding on the inner side of each.
        final int left_w = realSizeSelf(36);
        final int left_h = realSizeSelf(30);
        final int left_m = realSizeSelf(150);

        iv_left_arrow = new ImageView(context);
        iv_left_arrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv_left_arrow.setPadding(realSizeSelf(5), 0, realSizeSelf(10), 0);
        lp_left_arrow = new RelativeLayout.LayoutParams(left_w, left_h);
        lp_left_arrow.addRule(RelativeLayout.ALIGN_TOP, rv_index.getId());
        lp_left_arrow.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        item.addView(iv_left_arrow, lp_left_arrow);
        // Both arrows send clicks to this holder's onClick.
        iv_left_arrow.setOnClickListener(this);

        iv_right_arrow = new ImageView(context);
        iv_right_arrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv_right_arrow.setPadding(realSizeSelf(10), 0, realSizeSelf(5), 0);
        lp_right_arrow = new RelativeLayout.LayoutParams(left_w, left_h);
        lp_right_arrow.addRule(RelativeLayout.ALIGN_TOP, rv_index.getId());
        lp_right_arrow.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        item.addView(iv_right_arrow, lp_right_arrow);
        iv_right_arrow.setOnClickListener(this);

        // Takes only the arrow's size from its current params and adds back-side rules: each arrow
        // sits at its edge just above the price button.
        lp_left_arrow_2 = new RelativeLayout.LayoutParams(iv_left_arrow.getLayoutParams());
        lp_left_arrow_2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp_left_arrow_2.addRule(RelativeLayout.ABOVE, iv_price.getId());

        lp_right_arrow_2 = new RelativeLayout.LayoutParams(iv_right_arrow.getLayoutParams());
        lp_right_arrow_2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp_right_arrow_2.addRule(RelativeLayout.ABOVE, iv_price.getId());

        // 添加Debug面板
        debugDateView = DebugViewManager.INSTANCE.createDebugDataView();
        item.addView(debugDateView);
    }

    /*package*/ void bindHolder(ActivityTabInfo info, int position, int max, int left_position) {
        // The first card gets the larger left margin and later cards the regular one. Example: max
        // 40 and left_position 10 give card 0 a margin of 40 and card 1 a margin of 10. Both
        // branches assign the margin so a recycled holder does not keep an old one.
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        if (position == 0) {
            lp.leftMargin = max;
        } else {
            lp.leftMargin = left_position;
        }
        itemView.setLayoutParams(lp);
        final BaseImgSource imgSrc = KGGiftStore.get().getConfig().baseImgSrc;

        // A chain with a null or empty package list is shown as sold out. Paging and price
        // controls are hidden and the method returns before any package is read.
        GiftPkgChainInfo groupData = info.giftPkgChainInfos.get(position);
        if (groupData.giftPkgInfos == null || groupData.giftPkgInfos.isEmpty()) {
            showSoldOutView(info, position);
            rv_index.setVisibility(View.INVISIBLE);
            iv_left_arrow.setVisibility(View.INVISIBLE);
            iv_right_arrow.setVisibility(View.INVISIBLE);
            iv_price.setVisibility(View.INVISIBLE);
            tv_price.setVisibility(View.INVISIBLE);
            return;
        }
        // The overlay only exists if this holder was sold out before, so this branch undoes that
        // state for a recycled holder.
        if (rl_sold_out != null) {
            rl_sold_out.setVisibility(View.INVISIBLE);
            rl_bg.setVisibility(View.VISIBLE);
            rv_index.setVisibility(View.VISIBLE);
            iv_left_arrow.setVisibility(View.VISIBLE);
            iv_right_arrow.setVisibility(View.VISIBLE);
            iv_price.setVisibility(View.VISIBLE);
            tv_price.setVisibility(View.VISIBLE);
        }

        ViewGroup.LayoutParams iv_price_lp = iv_price.getLayoutParams();
        String bed_n_send_m_button_bg = imgSrc.buy_n_send_m_button_bg();
        GiftImgLoader.load(ImgToUrl.keyToUrl(bed_n_send_m_button_bg))
                .setCustomKey(bed_n_send_m_button_bg)
                .size(iv_price_lp.width, iv_price_lp.height)
                .error("android_asset://kg-gift-store/sdk__big_btn.png")
                .into(iv_price);

        // The current package index must be within the chain's package list, or get throws.
        final GiftPkgInfo giftPkgInfo = groupData.giftPkgInfos.get(groupData.curGiftPkgIndex);

        // The background key depends on the card position, so cards can get different backgrounds.
        String buy_m_most_give_n = imgSrc.giftBackgroundAtBuyNSendM(position);
        GiftImgLoader.load(ImgToUrl.keyToUrl(buy_m_most_give_n))
                .setCustomKey(buy_m_most_give_n)
                .asDrawable()
                .size(rl_bg.getLayoutParams().width, rl_bg.getLayoutParams().height)
                .error("android_asset://kg-gift-store/sdk__def_buy_n_send_m_item_bg.png")
                .placeholder("android_asset://kg-gift-store/sdk__def_buy_n_send_m_item_bg.png")
                .into(rl_bg);

        ViewGroup.LayoutParams tv_title_lp = tv_title.getLayoutParams();
        // The paint size is reset to 20 scaled before each fit, so every bind starts from the same
        // size.
        tv_title.getPaint().setTextSize(realSizeFSelf(20));
        TvUtil.autoFitMoreLine(tv_title, groupData.name, tv_title_lp.width, tv_title_lp.height);

        ViewGroup.LayoutParams iv_banner_lp = iv_banner.getLayoutParams();
        String buy_m_send_n_banner = groupData.buy_n_send_m_gift_pkg_bg();
        GiftImgLoader.load(ImgToUrl.keyToUrl(buy_m_send_n_banner))
                .setCustomKey(buy_m_send_n_banner)
                .asGif()
                .size(iv_banner_lp.width, iv_banner_lp.height)
                .error("android_asset://kg-gift-store/sdk__def_big_banner.png")
                .placeholder("android_asset://kg-gift-store/sdk__def_big_banner.png")
                .into(iv_banner);

        ViewGroup.LayoutParams tv_price_lp = tv_price.getLayoutParams();
        tv_price.getPaint().setTextSize(realSizeFSelf(30));
        // Price comes as Spanned HTML from the package and is fitted into the price button box.
        TvUtil.autoFitHtml(tv_price, giftPkgInfo.priceSpanned(), tv_price_lp.width, tv_price_lp.height);

        String count;
        ViewGroup.LayoutParams lp2 = tv_count.getLayoutParams();
        tv_count.getPaint().setTextSize(realSizeFSelf(18));
        // Times above zero, or -1, mean the package can still be bought. The count text is
        // formatted with needTimes and the second activityRule entry, so activityRule needs at
        // least two entries. Any other value shows a remaining count of 0 and greys the price
        // background.
        if (giftPkgInfo.times > 0 || giftPkgInfo.times == -1) {
            tv_count.setTextColor(Color.rgb(0xBA, 0xAD, 0x82));// BAAD82
            count = StrUtil.format(UIUtil.getString(tv_count.getContext(), R.string.kg_gift_store__buy_m_more_get_n_extra), new String[]{ "{0}", "{1}" }, giftPkgInfo.needTimes, info.activityRule[1]);
            if (colorFilter == null) {
                ColorMatrix cm = new ColorMatrix();
                // Saturation 0 turns the price image greyscale.
                cm.setSaturation(0);
                cm.setSaturation(0);
                colorFilter = new ColorMatrixColorFilter(cm);
            }
            // The filter is cleared because a recycled holder may still carry it from a greyed
            // bind.
            iv_price.clearColorFilter();
        } else {
            tv_count.setTextColor(Color.rgb(0xFD, 0x89, 0x00));
            count = StrUtil.format(UIUtil.getString(tv_count.getContext(), R.string.kg_gift_store__remaining_count), "{0}", "0");
            if (colorFilter == null) {
                ColorMatrix cm = new ColorMatrix();
                cm.setSaturation(0);
                cm.setSaturation(0);
                colorFilter = new ColorMatrixColorFilter(cm);
            }
            iv_price.setColorFilter(colorFilter);
        }
        TvUtil.autoFitText(tv_count, count, lp2.width, lp2.height);
        // Space left for the amount is the row width minus its padding and the fixed label width.
        // Example: 200 - 15 - 15 - 63 = 107.
        int tv_gold_w = ll_gold_parent.getLayoutParams().width - ll_gold_parent.getPaddingLeft() - ll_gold_parent.getPaddingRight() - tv_gold_shadow.getLayoutParams().width;
        String gold = Util.formatGold(giftPkgInfo.gold, " +");
        ViewGroup.LayoutParams lp3 = tv_gold_count.getLayoutParams();
        tv_gold_count.getPaint().setTextSize(realSizeFSelf(32));
        TvUtil.autoFitText(tv_gold_count, gold, tv_gold_w, lp3.height);
        // The shadow copy takes the fitted size and the same text, so it lines up under the
        // gradient copy.
        tv_gold_count_shadow.getPaint().setTextSize(tv_gold_count.getTextSize());
        tv_gold_count_shadow.setText(gold);

        // A new dots adapter is built each bind from the package count and the current index.
        indexAdapter = new IndexAdapter(groupData.giftPkgInfos.size(), groupData.curGiftPkgIndex);
        rv_index.setAdapter(indexAdapter);

        showArrowIfNeed(groupData);

        // Front side: the back panel is hidden and the arrows and dots go back to the front
        // placements, which showReverseView may have swapped out.
        if (groupData.isFront) {
            rl_reverse.setVisibility(View.GONE);
            iv_left_arrow.setLayoutParams(lp_left_arrow);
            iv_right_arrow.setLayoutParams(lp_right_arrow);
            rv_index.setLayoutParams(lp_index);
            rl_bg.setVisibility(View.VISIBLE);
        } else {
            showReverseView(info, position);
            rl_bg.setVisibility(View.INVISIBLE);
        }

        // When the debug switch is on, the panel shows IAP debug data for this chain's group id.
        if (DebugViewManager.INSTANCE.enableDebugIap()) {
            DebugIapData debugIapData = DebugViewManager.INSTANCE.getDebugIapData(groupData.groupId);
            debugDateView.updateTextAndShow(debugIapData);
        } else {
            debugDateView.setVisibility(View.GONE);
        }
    }

    /*package*/ void bindHolder(ActivityTabInfo info, int position, Object payload) {
        // Only the "reverse" payload is handled: it flips the side without reloading images or
        // text. Any other payload changes nothing.
        if ("reverse".equals(payload)) {
            if (info.giftPkgChainInfos.get(position).isFront) {
                rl_reverse.setVisibility(View.GONE);
                iv_left_arrow.setLayoutParams(lp_left_arrow);
                iv_right_arrow.setLayoutParams(lp_right_arrow);
                rv_index.setLayoutParams(lp_index);
                rl_bg.setVisibility(View.VISIBLE);
            } else {
                showReverseView(info, position);
                rl_bg.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void showArrowIfNeed(GiftPkgChainInfo groupData) {
        // isPageTurn 0 means the chain does not page, so the arrows are hidden and the dots are
        // made invisible, keeping their space.
        if (groupData.isPageTurn == 0) {
            // If neither arrow nor the dots are visible the paging controls were already put away,
            // so nothing is changed.
            if (iv_left_arrow.getVisibility() != View.VISIBLE && iv_right_arrow.getVisibility() != View.VISIBLE
                    && rv_index.getVisibility() != View.VISIBLE) {
                return;
            }
            iv_left_arrow.setVisibility(View.GONE);
            iv_right_arrow.setVisibility(View.GONE);
            rv_index.setVisibility(View.INVISIBLE);
            return;
        }
        // For a paging chain the dots show, and each arrow depends on whether there is a page on
        // its side.
        rv_index.setVisibility(View.VISIBLE);
        // On the first page there is nothing to the left, so the left arrow is removed.
        if (groupData.curGiftPkgIndex == 0) {
            iv_left_arrow.setVisibility(View.GONE);
        } else {
            iv_left_arrow.setVisibility(View.VISIBLE);
            // The arrow image is loaded once, on the first time the arrow is shown, and is kept
            // across binds after that.
            if (iv_left_arrow.getDrawable() == null) {
                GiftImgLoader.load("android_asset://kg-gift-store/sdk__left_arrow_2.png")
                        .size(iv_left_arrow.getLayoutParams().width, iv_left_arrow.getLayoutParams().height)
                        .into(iv_left_arrow);
            }
        }
        // On the last page the right arrow is removed. With a single package both arrows go and
        // only the dots show.
        if (groupData.curGiftPkgIndex == groupData.giftPkgInfos.size() - 1) {
            iv_right_arrow.setVisibility(View.GONE);
        } else {
            iv_right_arrow.setVisibility(View.VISIBLE);
            if (iv_right_arrow.getDrawable() == null) {
                GiftImgLoader.load("android_asset://kg-gift-store/sdk__right_arrow_2.png")
                        .size(iv_right_arrow.getLayoutParams().width, iv_right_arrow.getLayoutParams().height)
                        .into(iv_right_arrow);
            }
        }
    }

    private void showReverseView(ActivityTabInfo tabInfo, int position) {
        // Children are created only on the first call; later calls reuse them and refresh their
        // data.
        if (rl_reverse.getChildCount() == 0) {
            final Context context = itemView.getContext();
            final BaseImgSource imgSrc = KGGiftStore.get().getConfig().baseImgSrc;

            int iv_context_m = realSizeSelf(20);

            // 返回按钮
            iv_back = new ImageView(context);
            int m_wh = realSizeSelf(34);
            RelativeLayout.LayoutParams iv_back_lp = new RelativeLayout.LayoutParams(m_wh, m_wh);
            // Back button placed like the front tip icon, sending clicks to this holder's onClick.
            iv_back_lp.leftMargin = realSizeSelf(5);
            iv_back_lp.topMargin = iv_context_m;
            rl_reverse.addView(iv_back, iv_back_lp);
            String buy_n_send_m_back_button = imgSrc.buy_n_send_m_back_button();
            GiftImgLoader.load(ImgToUrl.keyToUrl(buy_n_send_m_back_button))
                    .setCustomKey(buy_n_send_m_back_button)
                    .size(m_wh)
                    .error("android_asset://kg-gift-store/sdk__desc_back.png")
                    .into(iv_back);
            iv_back.setOnClickListener(this);

            ViewGroup.LayoutParams lp = rl_reverse.getLayoutParams();
            tv_title_2 = new TextView(context);
            tv_title_2.setId(VTools.getId());
            tv_title_2.setSingleLine();
            tv_title_2.setGravity(Gravity.CENTER);
            tv_title_2.setTypeface(TypefaceManager.getCalistFont());
            tv_title_2.setTextColor(Color.parseColor("#fff3d1"));
            tv_title_2.setShadowLayer(0.5f, 0.5f, realSizeFSelf(2), KGGiftStoreViewImpl.SHADOW_COLOR);
            // Title padding clears the back button on both sides: 34 + 5*2 = 44 units each side.
            int p = m_wh + iv_back_lp.leftMargin * 2;
            tv_title_2.setPadding(p, 0, p, 0);
            RelativeLayout.LayoutParams tv_title_2_lp = new RelativeLayout.LayoutParams(lp.width, realSizeSelf(36.5f));
            tv_title_2_lp.topMargin = iv_context_m;
            rl_reverse.addView(tv_title_2, tv_title_2_lp);

            rv_props = new RecyclerView(context);
            rv_props.setPadding(realSizeSelf(16), realSizeSelf(6), realSizeSelf(16), realSizeSelf(6));
            rv_props.setClipToPadding(false);
            rv_props.setHasFixedSize(true);
            rv_props.setItemAnimator(null);
            rv_props.setOverScrollMode(View.OVER_SCROLL_NEVER);
            rv_props.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            // List width is the card width less 20 units, at a fixed 270-unit height, below the
            // title.
            RelativeLayout.LayoutParams rv_props_lp = new RelativeLayout.LayoutParams(lp.width - realSizeFSelf(20), realSizeSelf(270));
            rv_props_lp.addRule(RelativeLayout.BELOW, tv_title_2.getId());
            rv_props_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rl_reverse.addView(rv_props, rv_props_lp);

            // The adapter gets the list width less 8 units per side.
            adapter = new ActivityBuyNSendMGiftPkgPropAdapter(rv_props_lp.width - realSizeSelf(8) * 2);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override public void onItemClick(KGHolder holder, View view, int position2) {
                    // The chain, package and item are looked up at click time from the stored tab
                    // and position, so this single listener follows whatever was bound last. The
                    // clicked position must be within the current package's item list.
                    GiftPkgChainInfo giftPkgChainInfo = reverseTabInfo.giftPkgChainInfos.get(reversePosition);
                    GiftPkgInfo giftPkgInfo = giftPkgChainInfo.giftPkgInfos.get(giftPkgChainInfo.curGiftPkgIndex);
                    GiftPkgItemInfo itemInfo = giftPkgInfo.giftPkgItemInfos.get(position2);
                    ViewGroup parent = KGTools.getActivityContentView(KGTools.getActivity());
                    int[] m_location = new int[2];
                    view.getLocationInWindow(m_location);
                    // The anchor x is moved from the row's left edge to its right edge, so the
                    // details view is placed beside the tapped row.
                    m_location[0] = m_location[0] + view.getWidth();
                    Util.showPropDetailsView(parent, m_location, itemInfo);
                }
            });
            rv_props.setAdapter(adapter);

            String desc_bg = imgSrc.buy_n_send_m_small_mask_layer();
            // The back panel's background fills the whole panel; a second image below goes behind
            // the item list only.
            GiftImgLoader.load(ImgToUrl.keyToUrl(desc_bg))
                    .setCustomKey(desc_bg)
                    .asDrawable()
                    .size(lp.width, lp.height)
                    .error("android_asset://kg-gift-store/sdk__buy_n_send_m_desc_bg.png")
                    .into(rl_reverse);

            String desc_bg_bg = imgSrc.buy_n_send_m_small_mask_layer_1();
            GiftImgLoader.load(ImgToUrl.keyToUrl(desc_bg_bg))
                    .setCustomKey(desc_bg_bg)
                    .asDrawable()
                    .size(rv_props_lp.width, rv_props_lp.height)
                    .into(rv_props);
        }

        // Stores what is shown, for the item click listener.
        rl_reverse.setVisibility(View.VISIBLE);
        reverseTabInfo = tabInfo;
        reversePosition = position;

        GiftPkgChainInfo groupData = tabInfo.giftPkgChainInfos.get(position);
        List<GiftPkgItemInfo> giftPkgItemInfos = groupData.giftPkgInfos.get(groupData.curGiftPkgIndex).giftPkgItemInfos;
        ViewGroup.LayoutParams tv_title_2_lp = tv_title_2.getLayoutParams();
        tv_title_2.getPaint().setTextSize(realSizeFSelf(20));
        TvUtil.autoFitMoreLine(tv_title_2, groupData.name, tv_title_2_lp.width, tv_title_2_lp.height);
        // On the back side the arrows and dots move down to sit just above the price button.
        iv_left_arrow.setLayoutParams(lp_left_arrow_2);
        iv_right_arrow.setLayoutParams(lp_right_arrow_2);
        rv_index.setLayoutParams(lp_index2);

        // Replaces the list data, then scrolls to the first item so a reused list does not open
        // part-way down.
        adapter.updateAllData(giftPkgItemInfos);
        adapter.notifyDataSetChanged();
        rv_props.scrollToPosition(0);
    }

    /**
     * Builds the sold-out overlay on first need, using the chain at position for its title and
     * banner; later calls for the same chain only make it visible again.
     */
    private void showSoldOutView(ActivityTabInfo tabInfo, int position) {
        // An existing overlay is removed and rebuilt when it was made for a different chain object
        // or position, so its title and banner match the bound chain.
        GiftPkgChainInfo chain = tabInfo.giftPkgChainInfos.get(position);
        if (rl_sold_out != null && (soldOutChain != chain || soldOutPosition != position)) {
            ((RelativeLayout) itemView).removeView(rl_sold_out);
            rl_sold_out = null;
        }
        soldOutChain = chain;
        soldOutPosition = position;
        // The overlay is built when none exists or when it is empty; otherwise the existing one is
        // just shown again.
        if (rl_sold_out == null || rl_sold_out.getChildCount() == 0) {
            int item_w = itemView.getLayoutParams().width;
            int item_h = itemView.getLayoutParams().height;
            RelativeLayout itemLayout = (RelativeLayout) itemView;
            Context context = itemView.getContext();
            rl_sold_out = new RelativeLayout(context);
            // Overlay covers the whole item at the item's own size.
            ViewGroup.LayoutParams lp_all = new ViewGroup.LayoutParams(item_w, item_h);
            itemLayout.addView(rl_sold_out, lp_all);

            GiftPkgChainInfo groupData = tabInfo.giftPkgChainInfos.get(position);
            final BaseImgSource imgSrc = KGGiftStore.get().getConfig().baseImgSrc;

            // 背景图
            ImageView iv_bg = new ImageView(context);
            iv_bg.setId(VTools.getId());
            iv_bg.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams iv_bg_lp = new RelativeLayout.LayoutParams(item_w, item_h);
            iv_bg_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            rl_sold_out.addView(iv_bg, iv_bg_lp);

            // 感叹号
            ImageView iv_tip = new ImageView(context);
            iv_tip.setId(VTools.getId());
            int m_wh = realSizeSelf(32);
            RelativeLayout.LayoutParams iv_tip_lp = new RelativeLayout.LayoutParams(m_wh, m_wh);
            iv_tip_lp.leftMargin = realSizeSelf(6);
            // Same 20-unit top offset as the front tip icon, so both layouts match.
            iv_tip_lp.topMargin = realSizeFSelf(20);
            iv_tip_lp.addRule(RelativeLayout.ALIGN_LEFT, iv_bg.getId());
            rl_sold_out.addView(iv_tip, iv_tip_lp);
            String exclamation_mark_key = imgSrc.buy_n_send_m_button();
            GiftImgLoader.load(ImgToUrl.keyToUrl(exclamation_mark_key))
                    .setCustomKey(exclamation_mark_key)
                    .size(m_wh)
                    .error("android_asset://kg-gift-store/sdk__exclamation_mark.png")
                    .into(iv_tip);

            // 小标题
            TextView tv_title = new TextView(context);
            tv_title.setId(VTools.getId());
            tv_title.setMaxLines(2);
            tv_title.setGravity(Gravity.CENTER);
            tv_title.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/CALIST.TTF"));
            tv_title.setTextColor(Color.parseColor("#fff3d1"));
            tv_title.setShadowLayer(0.5f, 0.5f, realSizeFSelf(2), KGGiftStoreViewImpl.SHADOW_COLOR);
            int hPadding = m_wh + iv_tip_lp.leftMargin * 2;
            tv_title.setPadding(hPadding, 0, hPadding, 0);
            RelativeLayout.LayoutParams tv_title_lp = new RelativeLayout.LayoutParams(iv_bg_lp.width, realSizeSelf(36.5f));
            // Title is top-aligned with the tip icon.
            tv_title_lp.addRule(RelativeLayout.ALIGN_TOP, iv_tip.getId());
            rl_sold_out.addView(tv_title, tv_title_lp);

            // GIF背景
            GifImageView iv_banner = new GifImageView(context);
            iv_banner.setId(VTools.getId());
            iv_banner.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RelativeLayout.LayoutParams iv_banner_lp = new RelativeLayout.LayoutParams(realSizeSelf(200), realSizeSelf(200));
            iv_banner_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            iv_banner_lp.addRule(RelativeLayout.BELOW, tv_title.getId());
            iv_banner_lp.topMargin = realSizeSelf(6);
            rl_sold_out.addView(iv_banner, iv_banner_lp);

            String buy_m_most_give_n = imgSrc.giftBackgroundAtBuyNSendM(position);
            GiftImgLoader.load(ImgToUrl.keyToUrl(buy_m_most_give_n))
                    .setCustomKey(buy_m_most_give_n)
                    .size(iv_bg.getLayoutParams().width, iv_bg.getLayoutParams().height)
                    .error("android_asset://kg-gift-store/sdk__def_buy_n_send_m_item_bg.png")
                    .placeholder("android_asset://kg-gift-store/sdk__def_buy_n_send_m_item_bg.png")
                    .into(iv_bg);

            tv_title.getPaint().setTextSize(realSizeFSelf(20));
            TvUtil.autoFitMoreLine(tv_title, groupData.name, tv_title_lp.width, tv_title_lp.height);

            // 默认图
            File buy_m_send_n_bg_def = Util.getCacheFileByKey(imgSrc.buy_n_send_m_package_background());
            String buy_m_send_n_banner = groupData.buy_n_send_m_gift_pkg_bg();
            GiftImgLoader.load(ImgToUrl.keyToUrl(buy_m_send_n_banner))
                    .setCustomKey(buy_m_send_n_banner)
                    .asGif()
                    .size(iv_banner_lp.width, iv_banner_lp.height)
                    .placeholder(buy_m_send_n_bg_def)
                    .error(buy_m_send_n_bg_def)
                    .into(iv_banner);

            int soldWidth = realSizeSelf(109);
            int soldHeight = realSizeSelf(63);
            RelativeLayout.LayoutParams sold_out_lp = new RelativeLayout.LayoutParams(soldWidth, soldHeight);
            sold_out_lp.bottomMargin = realSizeSelf(22);
            sold_out_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            sold_out_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

            // Full-size mask over the overlay's contents. setOnClickListener marks the view
            // clickable even with a null listener, so the mask takes taps instead of passing them
            // to views below it.
            ImageView iv_mask = new ImageView(context);
            rl_sold_out.addView(iv_mask, new ViewGroup.LayoutParams(item_w, item_h));
            GiftImgLoader.load("android_asset://kg-gift-store/sdk__buy_n_send_m_mask.png").into(iv_mask);
            iv_mask.setOnClickListener(null);

            // Badge image and rotated label share one params object, so the text sits in the badge
            // box, 22 units above the bottom and centred.
            ImageView sold_out_bg = new ImageView(context);
            sold_out_bg.setId(VTools.getId());
            rl_sold_out.addView(sold_out_bg, sold_out_lp);
            GiftImgLoader.load("android_asset://kg-gift-store/sdk__sold_out_bg.png")
                    .size(sold_out_lp.width, sold_out_lp.height)
                    .into(sold_out_bg);

            TextView tv_saleout = new TextView(context);
            tv_saleout.setId(VTools.getId());
            tv_saleout.setSingleLine();
            tv_saleout.setGravity(Gravity.CENTER);
            // Label is tilted 10 degrees anticlockwise over the badge.
            tv_saleout.setRotation(-10);
            tv_saleout.setTypeface(TypefaceManager.getCalistBFont());
            tv_saleout.setTextColor(Color.parseColor("#ddc78d"));
            rl_sold_out.addView(tv_saleout, sold_out_lp);
            tv_saleout.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeFSelf(22));
            TvUtil.autoFitText(tv_saleout, UIUtil.getString(context, "kg_gift_store__sold_out_new"), sold_out_lp.width, sold_out_lp.height);
        }
        // The overlay is shown and the front container hidden; bindHolder hides the paging and
        // price controls itself.
        rl_sold_out.setVisibility(View.VISIBLE);
        rl_bg.setVisibility(View.INVISIBLE);
    }

    /**
     * Converts a design size through KGGiftStore.realSize, multiplies by scale and truncates.
     * Example: if realSize(20) gives 30 and scale is 0.8, the result is 24.
     */
    private int realSizeSelf(float size) {
        return (int) (KGGiftStore.realSize(size) * scale);
    }

    /**
     * Same as realSizeSelf but through realSizeF; the result is still truncated to an int.
     */
    private int realSizeFSelf(float size) {
        return (int) (KGGiftStore.realSizeF(size) * scale);
    }

}
