/*
 * Builds and fills one card in a horizontal list of gift-package chains. The constructor creates
 * every child view in code inside the item's RelativeLayout and positions them with RelativeLayout
 * rules that point at view ids. The two-argument bindHolder fills those views from a
 * GiftPkgChainInfo: curGiftPkgIndex picks which GiftPkgInfo page is shown, and isFront picks
 * between the front (banner, props list, gold, discount, price, timer) and a back description
 * panel that is created lazily. The payload overload does partial refreshes: "desc" flips the card
 * with a 200 ms fade, and "update_time" rebuilds only the countdown text. Taps on a prop read the
 * current tab and chain again from the global KGConfig and open a detail view anchored beside that
 * prop.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGConfig;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.CouponInfo;
import com.lorlabex.giftstore.data.DebugIapData;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.views.DebugDataView;
import com.lorlabex.giftstore.utils.DebugViewManager;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.giftstore.views.KGGiftStoreView;
import com.lorlabex.giftstore.impl.views.KGTextView;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.imgloader.widget.GifImageView;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import kg.sdk.giftstore.R;

/**
 * Each instance owns one card's view tree, which is built once and reused whenever RecyclerView
 * rebinds the holder to another chain. Every bind therefore has to reset the visibility, text and
 * images left by the previous chain.
 */
public final class SmallGiftPkgHolder extends KGHolder<SmallGiftPkgHolder> implements View.OnClickListener {

    private final RelativeLayout   item;                        // 礼包的 item 容器
    private final ImageView        iv_bg;                       // 礼包背景
    private final GifImageView     iv_banner;                   // 礼包的 banner 图
    public final  View             v_question_mark;             // 右上角的 ”?“ 标记
    private final KGTextView       tv_gift_pkg_name;            // 礼包名称
    private final ImageView        iv_label_icon;               // 左上角的标签
    private final KGTextView       tv_label;                    // 左上角的标签文字
    private final ImageView        iv_gold_bg;                  // 金币所在背景
    private final ImageView        iv_discount_bg;              // 折扣背景
    private final TextView         tv_discount_shadow;          // 折扣文字(阴影)
    private final TextView         tv_discount;                 // 折扣文字
    private final TextView         tv_gold_shadow;              // 金币文字(阴影)
    private final TextView         tv_gold;                     // 金币文字
    private final SmallGiftPkgPropsAdapter propsAdapter;        // 道具适配器
    /**
     * Coupon icon to the left of the price text. It starts GONE so it takes no space in the
     * centred price row, and bindHolder shows it only when the chain's coupon exists with a
     * positive count.
     */
    private final ImageView        ivIconCoupon;
    public final  TextView         tv_price;                    // 价格按钮
    public final  ImageView        iv_left_arrow;               // [<] 按钮
    public final  ImageView        iv_right_arrow;              // [>] 按钮
    private final TextView         tv_time_and_count;           // 时间和数量
    private final ImageView        iv_time;                     // 时钟标
    /**
     * Reused across binds; handleTimeAndCount empties it with setLength(0) before building each
     * new string.
     */
    private final StringBuilder    timeAndCount;                // 用于构建 “时间和数量” 字符串的缓存
    /**
     * Created lazily on the first showReverse call, so this view and iv_reverse_back stay null
     * until a chain is first shown from the back; the front paths null-check both.
     */
    private TextView               tv_reverse;                  // 礼包的描述文字
    public  ImageView              iv_reverse_back;             // 礼包的描述文字的返回键
    /**
     * Added as the card's last child, so it draws above everything else; bindHolder shows or hides
     * it according to the debug IAP switch.
     */
    private DebugDataView          debugDateView;

    /**
     * Package-private constructor. itemView must be a RelativeLayout that already has layout
     * params with a fixed height, because that height is read at once to size the background.
     */
    SmallGiftPkgHolder(View itemView) {
        super(itemView);
        item = (RelativeLayout) itemView;

        // Height of the top band between the item's top and the background. The banner and corner
        // label start at the item's top, so they overlap this band and the top of the background.
        int item_paddingTop = KGGiftStore.realSize(30);
        int items_h         = itemView.getLayoutParams().height;

        Context            context    = itemView.getContext();
        AssetManager       assets     = context.getAssets();
        // A fresh Typeface is created from assets for every holder. It is used by the label,
        // discount, gold and price texts, while the name gets its font from TypefaceManager.
        Typeface           tf_calistB = Typeface.createFromAsset(assets, "fonts/CALISTB.TTF");
        RelativeLayout.LayoutParams rp;
        RelativeLayout     price_layout;
        RecyclerView       gift_pkg_props;
        LinearLayout       price;
        // 宽度
        int                item_w     = KGGiftStore.realSize(326);
        // 左上角标的宽高
        int                sLabelHW   = KGGiftStore.realSize(60);
        // “？”尺寸
        int                questionWH = KGGiftStore.realSize(38);


        {
            // 背景
            iv_bg = new ImageView(context);
            // The id lets the question mark's ALIGN_TOP and ALIGN_RIGHT rules anchor to this view.
            iv_bg.setId(VTools.getId());
            iv_bg.setScaleType(ImageView.ScaleType.FIT_XY);
            // The height is the item height minus the top band, and the top margin equals that
            // band, so the background ends exactly at the item's bottom.
            rp = new RelativeLayout.LayoutParams(item_w, items_h - item_paddingTop);
            rp.topMargin = item_paddingTop;
            rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            item.addView(iv_bg, rp);
        }


        {
            // banner
            iv_banner = new GifImageView(context);
            iv_banner.setId(VTools.getId());
            iv_banner.setScaleType(ImageView.ScaleType.FIT_XY);

            // The banner is wider than the background (realSize(360) against realSize(326)) and is
            // placed from the left edge with a margin, not centred, so it overhangs the
            // background.
            int banner_w = KGGiftStore.realSize(360);
            int banner_h = KGGiftStore.realSize(189);
            rp = new RelativeLayout.LayoutParams(banner_w, banner_h);
            rp.leftMargin = KGGiftStore.realSize(16);
            rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            item.addView(iv_banner, rp);
        }


        {
            // ”?“
            v_question_mark = new View(context);
            rp = new RelativeLayout.LayoutParams(questionWH, questionWH);
            // The negative margins push the mark up and to the right, so it sits partly outside
            // the background's top-right corner.
            rp.topMargin = -KGGiftStore.realSize(10);
            rp.rightMargin = -KGGiftStore.realSize(5);
            rp.addRule(RelativeLayout.ALIGN_TOP, iv_bg.getId());
            rp.addRule(RelativeLayout.ALIGN_RIGHT, iv_bg.getId());
            item.addView(v_question_mark, rp);

            String imgUrl = "android_asset://kg-gift-store/sdk__exclamation_mark.png";
            // The asset is loaded as a drawable, at the mark's own size, into a plain View rather
            // than an ImageView.
            GiftImgLoader.load(imgUrl).size(questionWH).asDrawable().into(v_question_mark);

            // Clicks go to this holder's click handler. bindHolder makes the mark INVISIBLE when
            // the chain has no description.
            v_question_mark.setOnClickListener(this);
        }


        {
            //礼包名称
            int tv_gift_pkg_name_w = item_w - KGGiftStore.realSize(40);
            int tv_gift_pkg_name_h = KGGiftStore.realSize(51);
            tv_gift_pkg_name = new KGTextView(context);
            int paddingV = KGGiftStore.realSize(3);
            // The left padding keeps the text clear of the corner label, which overlaps the box's
            // left end, and the right padding clears the question mark. With raw values 60 and 51,
            // the left padding is 60 - 51/3 = 60 - 17 = 43.
            tv_gift_pkg_name.setPadding(sLabelHW - tv_gift_pkg_name_h / 3, paddingV, questionWH, paddingV);
            // At most two lines; bindHolder fits the text with autoFitMoreLine and sets the
            // gravity from the number of lines it returns.
            tv_gift_pkg_name.setMaxLines(2);
            tv_gift_pkg_name.setGravity(Gravity.CENTER_VERTICAL);
            tv_gift_pkg_name.setTypeface(TypefaceManager.getCalistBFont());
            tv_gift_pkg_name.setTextColor(Color.parseColor("#ffc23c"));
            tv_gift_pkg_name.setKgShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);;

            rp = new RelativeLayout.LayoutParams(tv_gift_pkg_name_w, tv_gift_pkg_name_h);
            rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The box starts realSize(8) above the background's top edge, so it straddles that
            // edge.
            rp.topMargin = item_paddingTop - KGGiftStore.realSize(8);
            rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The gradient runs vertically over the box height, from a light yellow at the top to
            // the base text colour at the bottom. CLAMP keeps the end colours outside that range.
            tv_gift_pkg_name.setKgShader(new LinearGradient(0, 0, 0, rp.height, Color.parseColor("#ffec91"), Color.parseColor("#ffc23c"), Shader.TileMode.CLAMP));
            item.addView(tv_gift_pkg_name, rp);

            // The name's backdrop image is loaded at the box size into the text view itself.
            GiftImgLoader.load("android_asset://kg-gift-store/sdk__small_gift_pkg_name_bg.png")
                    .size(tv_gift_pkg_name_w, tv_gift_pkg_name_h)
                    .asDrawable()
                    .into(tv_gift_pkg_name);
        }



        {
            // 左上角标
            iv_label_icon = new ImageView(context);
            iv_label_icon.setId(VTools.getId());
            iv_label_icon.setScaleType(ImageView.ScaleType.FIT_XY);

            // The corner label is positioned from the item's top-left, not from the background, so
            // it lies over the banner and the left end of the name box.
            rp = new RelativeLayout.LayoutParams(sLabelHW, sLabelHW);
            rp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rp.leftMargin = KGGiftStore.realSize(12);
            rp.topMargin = KGGiftStore.realSize(16);
            item.addView(iv_label_icon, rp);
        }


        {
            tv_label = new KGTextView(context);
            tv_label.setPadding(0, 0, 0, 0);
            tv_label.setGravity(Gravity.CENTER);
            tv_label.setTextColor(Color.parseColor("#ffc23c"));
            tv_label.setSingleLine();
            tv_label.setTypeface(tf_calistB);

            // The label text has the same size as the icon and is anchored to the icon's top-left,
            // so with CENTER gravity the text sits centred on the icon.
            rp = new RelativeLayout.LayoutParams(sLabelHW, sLabelHW);
            rp.addRule(RelativeLayout.ALIGN_TOP, iv_label_icon.getId());
            rp.addRule(RelativeLayout.ALIGN_LEFT, iv_label_icon.getId());

            tv_label.setKgShader(new LinearGradient(0, 0, 0, rp.height, Color.parseColor("#ffec91"), Color.parseColor("#ffc23c"), Shader.TileMode.CLAMP));
            tv_gift_pkg_name.setKgShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);;
            item.addView(tv_label, rp);
        }


        {
            // 礼包的金币区域
            price_layout = new RelativeLayout(context);
            price_layout.setId(VTools.getId());
            rp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(337), KGGiftStore.realSize(69));
            rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rp.addRule(RelativeLayout.BELOW, iv_banner.getId());
            // The negative top margin makes the strip overlap the banner's bottom edge by
            // realSize(3). The discount badge below reads this margin back.
            rp.topMargin = -KGGiftStore.realSize(3);
            item.addView(price_layout, rp);


            {
                iv_gold_bg = new ImageView(context);
                iv_gold_bg.setScaleType(ImageView.ScaleType.FIT_XY);
                // Uses rp while it still holds the strip's own params, so the background image
                // fills the strip exactly; the next block reassigns rp.
                price_layout.addView(iv_gold_bg, new RelativeLayout.LayoutParams(rp.width, rp.height));
            }

            {
                // 右边的折扣标切背景
                iv_discount_bg = new ImageView(context);
                int iv_discount_bg_hw = KGGiftStore.realSize(100);
                rp = new RelativeLayout.LayoutParams(iv_discount_bg_hw, iv_discount_bg_hw);
                rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rp.addRule(RelativeLayout.BELOW, iv_banner.getId());
                // This puts the badge's vertical centre on the strip's top edge. With a height of
                // 100 and a strip margin of -3, the top is bannerBottom - 50 - 3, so the centre is
                // at bannerBottom - 3, where the strip begins.
                rp.topMargin = -rp.height / 2 + ((RelativeLayout.LayoutParams) price_layout.getLayoutParams()).topMargin;
                // The badge is added to the item, not to the strip, so it can reach above the
                // strip into the banner area.
                item.addView(iv_discount_bg, rp);
            }

            {
                // 折扣
                int pad_lr = KGGiftStore.realSize(4);
                tv_discount_shadow = new TextView(context);
                tv_discount_shadow.setId(VTools.getId());
                tv_discount_shadow.setPadding(pad_lr, 0, pad_lr, 0);
                tv_discount_shadow.setGravity(Gravity.CENTER);
                tv_discount_shadow.setSingleLine();
                // The text is tilted -20 degrees to follow the badge artwork; tv_discount copies
                // this rotation so the two layers line up.
                tv_discount_shadow.setRotation(-20);
                tv_discount_shadow.setTypeface(tf_calistB);
                tv_discount_shadow.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);

                rp = new RelativeLayout.LayoutParams(iv_discount_bg.getLayoutParams().width, iv_discount_bg.getLayoutParams().height);
                rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rp.addRule(RelativeLayout.BELOW, iv_banner.getId());
                // The shadow layer takes the badge's size, alignment and top margin, so it covers
                // the badge area exactly.
                rp.topMargin = ((RelativeLayout.LayoutParams) iv_discount_bg.getLayoutParams()).topMargin;
                item.addView(tv_discount_shadow, rp);

                tv_discount = new TextView(context);
                // The foreground text copies the shadow's padding, rotation and typeface, and is
                // anchored to the shadow's top-left. Because it is added after the shadow, it
                // draws on top of it.
                tv_discount.setPadding(tv_discount_shadow.getPaddingLeft(), tv_discount_shadow.getPaddingTop(), tv_discount_shadow.getPaddingRight(), tv_discount_shadow.getPaddingBottom());
                tv_discount.setGravity(Gravity.CENTER);
                tv_discount.setSingleLine();
                tv_discount.setRotation(tv_discount_shadow.getRotation());
                tv_discount.setTypeface(tv_discount_shadow.getTypeface());
                tv_discount.setTextColor(Color.parseColor("#fff7de"));
                rp = new RelativeLayout.LayoutParams(rp.width, rp.height);
                rp.addRule(RelativeLayout.ALIGN_TOP, tv_discount_shadow.getId());
                rp.addRule(RelativeLayout.ALIGN_LEFT, tv_discount_shadow.getId());
                item.addView(tv_discount, rp);

                int[] mColors = new int[]{Color.parseColor("#fff7de"), Color.parseColor("#fff7de")};// 渐变颜色
                float[] mPositions = new float[]{0f, 0.3f};// 渐变颜色的位置
                // Both colour stops are the same, so this shader paints one flat colour, the same
                // one given to setTextColor.
                LinearGradient gradient = new LinearGradient(0, 0, 0, rp.height, mColors, mPositions, Shader.TileMode.CLAMP);
                tv_discount.getPaint().setShader(gradient);
            }



            {
                // 金币图标
                View      iv_g      = new View(context);
                // The icon side (realSize(54)) and its left margin (realSize(15)) add up to the
                // gold text's left margin below, so the text starts at the icon's right edge.
                int       iv_g_wh   = KGGiftStore.realSize(54);
                rp = new RelativeLayout.LayoutParams(iv_g_wh, iv_g_wh);
                rp.leftMargin = KGGiftStore.realSize(15);
                rp.addRule(RelativeLayout.CENTER_VERTICAL);
                price_layout.addView(iv_g, rp);

                String imgUrl = "android_asset://kg-gift-store/sdk__icon_small_gold.png";
                GiftImgLoader.load(imgUrl).asDrawable().size(iv_g_wh).into(iv_g);
            }


            {
                // 金币
                // 金币文字阴影
                int pad_gold = KGGiftStore.realSize(5);
                tv_gold_shadow = new TextView(context);
                tv_gold_shadow.setId(VTools.getId());
                tv_gold_shadow.setPadding(pad_gold, pad_gold, 0, pad_gold);
                tv_gold_shadow.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                tv_gold_shadow.setSingleLine();
                tv_gold_shadow.setTypeface(tf_calistB);
                tv_gold_shadow.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(29));
                tv_gold_shadow.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);

                // The text box is as tall as the icon and is centred vertically in the strip like
                // the icon.
                rp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(200), KGGiftStore.realSize(54));
                rp.addRule(RelativeLayout.CENTER_VERTICAL);
                rp.leftMargin = KGGiftStore.realSize(54) + KGGiftStore.realSize(15);
                price_layout.addView(tv_gold_shadow, rp);

                // 根据容器尺寸设置文字大小和最大行数(单行)
                TvUtil.autoFitText(tv_gold_shadow, Util.formatGold("xxxxx",UIUtil.getString(context, R.string.kg_gift_store__gold)+" +"), rp.width, rp.height);

                // 金币文字清空
                tv_gold_shadow.setText(null);

                tv_gold = new TextView(context);
                tv_gold.setPadding(pad_gold, pad_gold, 0, pad_gold);
                tv_gold.setGravity(tv_gold_shadow.getGravity());
                tv_gold.setSingleLine();
                tv_gold.setTypeface(tv_gold_shadow.getTypeface());
                tv_gold.setTextColor(Color.parseColor("#fff7de"));
                // This has to run after the autoFitText call above, so the foreground takes the
                // fitted size and matches the shadow layer.
                tv_gold.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_gold_shadow.getTextSize());

                rp = new RelativeLayout.LayoutParams(rp.width, rp.height);
                // Same box as the shadow layer, anchored to its top-left, so the two texts overlap
                // exactly.
                rp.addRule(RelativeLayout.ALIGN_TOP, tv_gold_shadow.getId());
                rp.addRule(RelativeLayout.ALIGN_LEFT, tv_gold_shadow.getId());
                price_layout.addView(tv_gold, rp);

                int[] textColor = new int[]{Color.rgb(255, 255, 177), Color.rgb(255, 205, 64)};// 颜色
                float[] positions = new float[]{0, 0.65f};
                // The gradient ends at the bottom padding edge. It is light yellow at the top and
                // reaches full gold at 65% of that height, staying gold below that.
                LinearGradient linearGradient = new LinearGradient(0, 0, 0, rp.height - pad_gold, textColor, positions, Shader.TileMode.CLAMP);
                tv_gold.getPaint().setShader(linearGradient);
            }

        }

        {
            // A vertical list of prop rows inside a card that itself sits in the horizontal chain
            // list.
            gift_pkg_props = new RecyclerView(context);
            gift_pkg_props.setId(VTools.getId());
            int gift_pkg_props_margin = KGGiftStore.realSize(5);
            gift_pkg_props.setPadding(gift_pkg_props_margin, 0, gift_pkg_props_margin, gift_pkg_props_margin);
            gift_pkg_props.setId(VTools.getId());
            // No item animator, so the notifyDataSetChanged in every bind redraws the rows without
            // change animations.
            gift_pkg_props.setItemAnimator(null);
            gift_pkg_props.setHasFixedSize(true);
            // With clipToPadding off, rows stay visible inside the padding while scrolling,
            // instead of being cut at the padded edge.
            gift_pkg_props.setClipToPadding(false);
            gift_pkg_props.setOverScrollMode(View.OVER_SCROLL_NEVER);
            gift_pkg_props.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            int gift_pkg_props_h = KGGiftStore.realSize(190);
            // The list has a fixed height (realSize(190)) and sits below the gold strip; the price
            // row is anchored below the list.
            rp = new RelativeLayout.LayoutParams(item_w, gift_pkg_props_h);
            rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rp.addRule(RelativeLayout.BELOW, price_layout.getId());
            item.addView(gift_pkg_props, rp);

            int iv_prop_hw = KGGiftStore.realSize(49);
            // Rows are as wide as the list minus its left and right padding, with an icon side of
            // realSize(49).
            propsAdapter = new SmallGiftPkgPropsAdapter(item_w - gift_pkg_props_margin * 2, iv_prop_hw);
            gift_pkg_props.setAdapter(propsAdapter);

            propsAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(KGHolder nowHolder, View v, int position) {


                    // Does nothing unless the gift store window is currently open.
                    KGGiftStoreView view = (KGGiftStoreView) KGWindowManager.getNativeWindow(KGGiftStoreView.class);
                    if (view == null) {
                        return;
                    }

                    KGGiftStoreViewImpl gsv = (KGGiftStoreViewImpl) view;

                    KGConfig             config        = KGGiftStore.get().getConfig();
                    // The data is looked up again at tap time: the current tab, then the chain at
                    // this card's layout position, then that chain's current page. The prop at the
                    // tapped row position is then passed on. This holds only while the config's
                    // tabs and chains match what the lists are showing.
                    TabInfo              tabInfo       = (TabInfo) config.tabInfos().get(config.currentTabIndex);
                    GiftPkgChainInfo giftPkgChainInfos = tabInfo.giftPkgChainInfos.get(getLayoutPosition());
                    GiftPkgInfo giftPkgInfo     = giftPkgChainInfos.giftPkgInfos.get(giftPkgChainInfos.curGiftPkgIndex);

                    int[] pos = new int[2];
                    v.getLocationInWindow(pos);
                    int screenW = gsv.rv_gift_pkg_chain.getWidth();
                    int offset  = 0;
                    // item.getLeft and getRight are relative to the chain list, so a card that
                    // sticks out past either edge is scrolled fully into view first. A right edge
                    // of 1100 in a list 1000 wide gives offset 100 and a 100 px scroll to the
                    // left.
                    if (item.getRight() > screenW) {
                        offset = item.getRight() - screenW;
                        gsv.rv_gift_pkg_chain.smoothScrollBy(offset, 0);

                    } else if (item.getLeft() < 0) {
                        offset = item.getLeft();
                        gsv.rv_gift_pkg_chain.smoothScrollBy(offset, 0);
                    }

                    // The x anchor is the prop's right edge, corrected by the scroll offset so it
                    // matches where the prop will be after scrolling. A prop at x 900 with width
                    // 50 and offset 100 gives 900 + 50 - 100 = 850. The y coordinate is used as
                    // read.
                    pos[0] = pos[0] + v.getWidth() - offset;
                    Util.showPropDetailsView(gsv, pos, giftPkgInfo.giftPkgItemInfos.get(position));
                }
            });
        }

        {
            // 价格区域, 这里使用 LinearLayout, 左侧优惠券, 右侧价格文本
            price = new LinearLayout(context);
            price.setId(VTools.getId());
            price.setOrientation(LinearLayout.HORIZONTAL);
            price.setGravity(Gravity.CENTER);

            {
                ivIconCoupon = new ImageView(context);
                ivIconCoupon.setScaleType(ImageView.ScaleType.FIT_XY);
                ivIconCoupon.setBackground(null);
                int couponWidth = KGGiftStore.realSize(34);
                int couponHeight = KGGiftStore.realSize(39);
                RelativeLayout.LayoutParams couponParams =
                        new RelativeLayout.LayoutParams(couponWidth, couponHeight);
                couponParams.rightMargin = KGGiftStore.realSize(5);
                price.addView(ivIconCoupon, couponParams);
                ivIconCoupon.setVisibility(View.GONE);

                // This asset load bypasses the memory cache.
                GiftImgLoader.load("android_asset://kg-gift-store/sdk__icon_small_coupon.png")
                        .skipMemoryCache()
                        .into(ivIconCoupon);
            }

            {
                // 价格
                int      tv_price_hw   = KGGiftStore.realSize(46);
                tv_price = new TextView(context);
                tv_price.setId(VTools.getId());
                tv_price.setSingleLine();
                tv_price.setTextColor(Color.rgb(253, 246, 229));
                tv_price.setTypeface(tf_calistB);
                tv_price.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(1.5f), KGGiftStoreViewImpl.SHADOW_COLOR);
                // The price text is added with the row's default params; the fitting in bindHolder
                // reads those params as its bounds.
                price.addView(tv_price);

                int priceWidth = KGGiftStore.realSize(218);
                rp = new RelativeLayout.LayoutParams(priceWidth, tv_price_hw);
                rp.topMargin = KGGiftStore.realSize(10);
                rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                rp.addRule(RelativeLayout.BELOW, gift_pkg_props.getId());
                // The price row sits realSize(10) below the props list. The arrows and the timer
                // label are anchored to this row.
                item.addView(price, rp);
                String imgUrl = "android_asset://kg-gift-store/sdk__big_btn.png";
                // The button artwork is loaded at the row's size into the row itself.
                GiftImgLoader.load(imgUrl).size(rp.width, rp.height).asDrawable().into(price);
            }



            // Only the price text is clickable, not the whole row including the coupon.
            tv_price.setOnClickListener(this);
        }

        {
            int        arrow_wh = KGGiftStore.realSize(46);
            // Inset used to push each arrow image toward its outer-bottom corner. With raw values,
            // 46 - 42 = 4, so the left arrow is padded at its top and right, and the right arrow
            // at its top and left.
            int        h        = arrow_wh - KGGiftStore.realSize(42);
            // 上一页后一页按钮
            iv_left_arrow = new ImageView(context);
            // Both arrows start INVISIBLE with no image; handleLeftAndRightArrow loads each image
            // the first time that arrow is shown.
            iv_left_arrow.setVisibility(View.INVISIBLE);
            iv_left_arrow.setScaleType(ImageView.ScaleType.FIT_XY);
            iv_left_arrow.setPadding(0, h, h, 0);
            rp = new RelativeLayout.LayoutParams(arrow_wh, arrow_wh);
            rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rp.addRule(RelativeLayout.ALIGN_TOP, price.getId());
            item.addView(iv_left_arrow, rp);
            iv_left_arrow.setOnClickListener(this);

            iv_right_arrow = new ImageView(context);
            iv_right_arrow.setVisibility(View.INVISIBLE);
            iv_right_arrow.setScaleType(ImageView.ScaleType.FIT_XY);
            iv_right_arrow.setPadding(h, h, 0, 0);
            rp = new RelativeLayout.LayoutParams(arrow_wh, arrow_wh);
            rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rp.addRule(RelativeLayout.ALIGN_TOP, price.getId());
            item.addView(iv_right_arrow, rp);
            iv_right_arrow.setOnClickListener(this);
        }


        {
            // 礼包的时间和数量
            int lab_time_h = KGGiftStore.realSize(30);
            int lab_time_w = KGGiftStore.realSize(215);
            tv_time_and_count = new TextView(context);
            tv_time_and_count.setId(VTools.getId());
            int pad_gold = KGGiftStore.realSize(3);
            // The extra left padding of lab_time_h leaves room for the hourglass, which is placed
            // over the label's left end.
            tv_time_and_count.setPadding(pad_gold + lab_time_h, pad_gold, pad_gold, pad_gold);
            tv_time_and_count.setSingleLine();
            tv_time_and_count.setGravity(Gravity.CENTER);
            tv_time_and_count.setTextColor(Color.parseColor("#78c83c"));
            tv_time_and_count.setTypeface(Typeface.createFromAsset(assets, "fonts/CALIST.TTF"));
            // The width is reduced by the icon size, and the label is aligned to the price row's
            // right edge and placed realSize(5) below it.
            rp = new RelativeLayout.LayoutParams(lab_time_w - lab_time_h, lab_time_h);
            rp.addRule(RelativeLayout.ALIGN_RIGHT, price.getId());
            rp.addRule(RelativeLayout.BELOW, price.getId());
            rp.topMargin = KGGiftStore.realSize(5);
            item.addView(tv_time_and_count, rp);

            String imgUrl = "android_asset://kg-gift-store/sdk__time_bg.png";
            // Treats the background as a nine-patch whose single stretch column and row are at the
            // centre pixel, so the ends keep their shape as the label size changes. A bitmap 61
            // wide gives mid 30 and a stretch range of [30, 31).
            GiftImgLoader.load(imgUrl).transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
                @Override
                public int[] getDivX(int bitmapWidth) {
                    int mid = (bitmapWidth / 2);
                    return new int[]{mid, mid + 1};
                }

                @Override
                public int[] getDivY(int bitmapHeight) {
                    int mid = (bitmapHeight / 2);
                    return new int[]{mid, mid + 1};
                }
            }).asDrawable().into(tv_time_and_count);

            iv_time = new ImageView(context);
            iv_time.setScaleType(ImageView.ScaleType.FIT_XY);
            rp = new RelativeLayout.LayoutParams(lab_time_h, lab_time_h);
            // The icon is aligned with the label's top-left, inside its enlarged left padding.
            rp.addRule(RelativeLayout.ALIGN_LEFT, tv_time_and_count.getId());
            rp.addRule(RelativeLayout.ALIGN_TOP, tv_time_and_count.getId());
            item.addView(iv_time, rp);

            imgUrl = "android_asset://kg-gift-store/sdk__hourglass_icon.png";
            GiftImgLoader.load(imgUrl).size(rp.width, rp.height).into(iv_time);
        }

        timeAndCount = new StringBuilder();

        // The debug view is created and added for every holder; bindHolder decides whether it
        // shows.
        this.debugDateView = DebugViewManager.INSTANCE.createDebugDataView();
        item.addView(debugDateView);
    }

    /**
     * Builds the back panel on first use. On every call it sets the HTML description, shows the
     * panel and its back button, and hides the corner label icon and the banner. The front branch
     * of bindHolder and the "desc" payload path show them again.
     */
    private void showReverse(String desc) {
        if (tv_reverse == null) {
            int margin = KGGiftStore.realSize(20);
            // The item's params are cast to RecyclerView.LayoutParams, so this can only run once
            // the item is attached to its RecyclerView.
            RecyclerView.LayoutParams           PitemV = (RecyclerView.LayoutParams) item.getLayoutParams();
            RelativeLayout.LayoutParams         rp;
            Context context = itemView.getContext();
            tv_reverse = new TextView(context);
            tv_reverse.setId(VTools.getId());
            int paddingLR = KGGiftStore.realSize(25);
            int paddingTop = KGGiftStore.realSize(50);
            int paddingBottom = KGGiftStore.realSize(30);
            tv_reverse.setPadding(paddingLR, paddingTop, paddingLR, paddingBottom);
            tv_reverse.setTextColor(Color.rgb(226, 214, 172));
            tv_reverse.setGravity(Gravity.START);
            tv_reverse.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(18));
            // Long descriptions scroll inside the fixed-size panel instead of stretching it.
            tv_reverse.setMovementMethod(ScrollingMovementMethod.getInstance());

            // The panel is as wide as the item and starts realSize(20) below its top, so it covers
            // the item from there down to the bottom.
            rp = new RelativeLayout.LayoutParams(PitemV.width, PitemV.height - margin);
            rp.topMargin = margin;
            item.addView(tv_reverse, rp);

            String imgUrl = "android_asset://kg-gift-store/sdk__small_desc_bg.png";
            GiftImgLoader.load(imgUrl).size(rp.width, rp.height).asDrawable().into(tv_reverse);

            // 背面的返回键
            iv_reverse_back = new ImageView(context);
            iv_reverse_back.setId(VTools.getId());
            iv_reverse_back.setOnClickListener(this);
            iv_reverse_back.setScaleType(ImageView.ScaleType.FIT_XY);
            // The button starts INVISIBLE when created; this method makes it visible further down.
            iv_reverse_back.setVisibility(View.INVISIBLE);
            int p = KGGiftStore.realSize(10);
            iv_reverse_back.setPadding(p, p, p, p);
            int h = KGGiftStore.realSize(54);
            rp = new RelativeLayout.LayoutParams(h, h);
            rp.addRule(RelativeLayout.ALIGN_TOP, tv_reverse.getId());
            rp.addRule(RelativeLayout.ALIGN_RIGHT, tv_reverse.getId());
            // The negative margins push the back button partly beyond the panel's top-right
            // corner.
            rp.rightMargin = -KGGiftStore.realSize(10);
            rp.topMargin = -KGGiftStore.realSize(15);
            item.addView(iv_reverse_back, rp);

            imgUrl = "android_asset://kg-gift-store/sdk__desc_back.png";
            GiftImgLoader.load(imgUrl).size(h).into(iv_reverse_back);
        }

        // Html.fromHtml renders markup in the description, such as line breaks or bold text.
        tv_reverse.setText(Html.fromHtml(desc));
        if (tv_reverse.getVisibility() != View.VISIBLE) {
            tv_reverse.setVisibility(View.VISIBLE);
        }
        if (iv_reverse_back.getVisibility() != View.VISIBLE) {
            iv_reverse_back.setVisibility(View.VISIBLE);
        }

        // Visibility is compared before it is set, here and throughout the class, so a view is
        // only changed when its state actually differs.
        if (iv_label_icon.getVisibility() == View.VISIBLE) {
            iv_label_icon.setVisibility(View.INVISIBLE);
        }

        if (iv_banner.getVisibility() == View.VISIBLE) {
            iv_banner.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Full bind. The front branch resets any back-panel state, shows the question mark only for
     * chains with a description, refills the props list and every text, loads the four artwork
     * images, and then updates the arrows, timer and label. The back branch only shows the
     * description panel. Both branches finish with the debug overlay.
     */
    void bindHolder(GiftPkgChainInfo giftPkgChainInfos) {
        if (giftPkgChainInfos.isFront) {

            // Null checks are needed because the back panel exists only after this holder has
            // shown some chain's back.
            if (tv_reverse != null && tv_reverse.getVisibility() == View.VISIBLE) {
                tv_reverse.setVisibility(View.INVISIBLE);
            }
            if (iv_reverse_back != null && iv_reverse_back.getVisibility() == View.VISIBLE) {
                iv_reverse_back.setVisibility(View.INVISIBLE);
            }
            if (iv_banner.getVisibility() != View.VISIBLE) {
                iv_banner.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(giftPkgChainInfos.desc)) {
                if (v_question_mark.getVisibility() == View.VISIBLE) {
                    v_question_mark.setVisibility(View.INVISIBLE);
                }
            } else {
                if (v_question_mark.getVisibility() != View.VISIBLE) {
                    v_question_mark.setVisibility(View.VISIBLE);
                }
            }

            // curGiftPkgIndex has to be a valid index into giftPkgInfos; the same page is used for
            // props, price, discount, gold and the timer.
            GiftPkgInfo giftPkgInfos = giftPkgChainInfos.giftPkgInfos.get(giftPkgChainInfos.curGiftPkgIndex);
            // The new page's items and border number are handed to the props adapter, then the
            // whole list is redrawn.
            propsAdapter.updateAllData(giftPkgInfos.giftPkgItemInfos, giftPkgInfos.getBorder_number());
            propsAdapter.notifyDataSetChanged();

            // 标签
            tv_label.getPaint().setTextSize(KGGiftStore.realSizeF(14));
            // The label is fitted into a width of realSize(55), narrower than its 60-unit box.
            TvUtil.autoFitText(tv_label, giftPkgChainInfos.label, KGGiftStore.realSize(55), tv_label.getLayoutParams().height);

            // 是否显示优惠券icon
            CouponInfo couponInfo = KGGiftStore.get().getConfig().getCouponInfo(giftPkgChainInfos.coupon_id);
            // Needs all three: the chain is marked as a coupon chain, the config knows its
            // coupon_id, and the count is above zero. Otherwise the icon is GONE and the price
            // text re-centres.
            ivIconCoupon.setVisibility(giftPkgChainInfos.isCoupon && couponInfo != null && couponInfo.getCouponNum() > 0 ? View.VISIBLE : View.GONE);

            // 礼包名称
            tv_gift_pkg_name.getPaint().setTextSize(KGGiftStore.realSizeF(24));
            ViewGroup.LayoutParams tv_gift_pkg_name_params = tv_gift_pkg_name.getLayoutParams();
            // If the name wraps to two lines, it is centred both ways. A single line is centred
            // only vertically, so it stays at the left and starts after the label padding.
            int giftPkgNameLinesCount = TvUtil.autoFitMoreLine(tv_gift_pkg_name, giftPkgChainInfos.name, tv_gift_pkg_name_params.width, tv_gift_pkg_name_params.height);
            if (giftPkgNameLinesCount > 1) {
                tv_gift_pkg_name.setGravity(Gravity.CENTER);
            } else {
                tv_gift_pkg_name.setGravity(Gravity.CENTER_VERTICAL);
            }

            // 价格
            tv_price.getPaint().setTextSize(KGGiftStore.realSizeF(25));
            TvUtil.autoFitHtml(tv_price, giftPkgInfos.priceSpanned(), tv_price.getLayoutParams().width, tv_price.getLayoutParams().height);
            // 折扣
            String discountText = giftPkgInfos.discount + "%";
            this.tv_discount.getPaint().setTextSize(KGGiftStore.realSizeF(25));
            TvUtil.autoFitText(this.tv_discount, discountText, this.tv_discount.getLayoutParams().width, this.tv_discount.getLayoutParams().height);
            this.tv_discount_shadow.getPaint().setTextSize(this.tv_discount.getTextSize());
            this.tv_discount_shadow.setText(discountText);
            // 金币
            String goldString = UIUtil.getString(item.getContext(), R.string.kg_gift_store__gold);
            // The amount and the localised gold label plus " +" are combined by Util.formatGold,
            // and both layers get the same string.
            String goldText = Util.formatGold(giftPkgInfos.gold, goldString + " +");
            tv_gold_shadow.setText(goldText);
            tv_gold.setText(goldText);

            String imgUrl;

            {
                // Each artwork image comes from a key on the chain. The key is turned into a URL
                // by ImgToUrl.keyToUrl, kept as the loader's custom key, and loaded at the target
                // view's size, with a bundled asset as placeholder and error fallback.
                imgUrl = giftPkgChainInfos.smallBg();
                String url = ImgToUrl.keyToUrl(imgUrl);
                // 背景图
                GiftImgLoader.load(url)
                        .setCustomKey(imgUrl)
                        .placeholder("android_asset://kg-gift-store/sdk__small_gift_pkg_bg.png")
                        .error("android_asset://kg-gift-store/sdk__small_gift_pkg_bg.png")
                        .size(iv_bg.getLayoutParams().width, iv_bg.getLayoutParams().height)
                        .into(iv_bg);

            }

            {
                // banner
                imgUrl = giftPkgChainInfos.smallBanner();
                // The banner is loaded as a GIF and, unlike the other images, has no placeholder
                // or error image.
                String url = ImgToUrl.keyToUrl(imgUrl);
                GiftImgLoader.load(url)
                        .setCustomKey(imgUrl)
                        .asGif()
                        .size(iv_banner.getLayoutParams().width, iv_banner.getLayoutParams().height)
                        .into(iv_banner);
            }

            {
                // 中间背景
                imgUrl = giftPkgChainInfos.smallBgMid();
                String url = ImgToUrl.keyToUrl(imgUrl);
                GiftImgLoader.load(url)
                        .setCustomKey(imgUrl)
                        .placeholder("android_asset://kg-gift-store/sdk__small_gift_pkg_gold_bg.png")
                        .error("android_asset://kg-gift-store/sdk__small_gift_pkg_gold_bg.png")
                        .size(iv_gold_bg.getLayoutParams().width, iv_gold_bg.getLayoutParams().height)
                        .into(iv_gold_bg);
            }

            {
                // 折扣标签背景
                imgUrl = giftPkgChainInfos.smallDiscountTag();
                String url = ImgToUrl.keyToUrl(imgUrl);
                GiftImgLoader.load(url)
                        .setCustomKey(imgUrl)
                        .placeholder("android_asset://kg-gift-store/sdk__discount_bg.png")
                        .error("android_asset://kg-gift-store/sdk__discount_bg.png")
                        .size(iv_discount_bg.getLayoutParams().width, iv_discount_bg.getLayoutParams().height)
                        .into(iv_discount_bg);
            }


            // 是否显示左右箭头和标
            handleLeftAndRightArrow(giftPkgChainInfos);
            // 是否显示时间和次数
            handleTimeAndCount(giftPkgInfos, giftPkgChainInfos.endTime);

            // The icon and its text are toggled together, and only when the icon's visibility
            // changes.
            if (TextUtils.isEmpty(giftPkgChainInfos.label)) {
                if (iv_label_icon.getVisibility() == View.VISIBLE) {
                    iv_label_icon.setVisibility(View.INVISIBLE);
                    // 标签文字
                    tv_label.setVisibility(View.INVISIBLE);
                }
            } else {
                if (iv_label_icon.getVisibility() != View.VISIBLE) {
                    iv_label_icon.setVisibility(View.VISIBLE);
                    // 标签文字
                    tv_label.setVisibility(View.VISIBLE);
                }
                // The label image loads on every bind, so a recycled holder shows this chain's
                // label image.
                // 标签图
                imgUrl = giftPkgChainInfos.smallLabel();
                String url = ImgToUrl.keyToUrl(imgUrl);
                GiftImgLoader.load(url)
                        .setCustomKey(imgUrl)
                        .placeholder("android_asset://kg-gift-store/sdk__big_label.png")
                        .error("android_asset://kg-gift-store/sdk__big_label.png")
                        .size(iv_label_icon.getLayoutParams().width, iv_label_icon.getLayoutParams().height)
                        .into(iv_label_icon);
            }

        } else {
            // A back-facing chain skips every front update, so front views keep whatever the last
            // front bind put in them.
            showReverse(giftPkgChainInfos.desc);
        }


        // When the debug IAP switch is on, the overlay shows data looked up by the chain's
        // groupId; otherwise it is removed from layout with GONE.
        if (DebugViewManager.INSTANCE.enableDebugIap()) {
            DebugIapData data = DebugViewManager.INSTANCE.getDebugIapData(giftPkgChainInfos.groupId);
            debugDateView.updateTextAndShow(data);
        } else {
            debugDateView.setVisibility(View.GONE);
        }
    }


    /**
     * Builds "time left, space, count hint" into the shared buffer, and shows the label only when
     * something was written. endTime and config.currentTimeStamp are in milliseconds, as the
     * division by 1000 shows.
     */
    private void handleTimeAndCount(GiftPkgInfo pkgInfo, long endTime) {

        KGConfig config = KGGiftStore.get().getConfig();
        long currentTimeStamp = config.currentTimeStamp;
        // Clearing first keeps text from an earlier chain or tick out of this result.
        timeAndCount.setLength(0);

        // A countdown is shown only for a set, future end time. An endTime of 0, or one already
        // past, hides the hourglass.
        if (endTime > 0 && endTime > currentTimeStamp) {
            // A remaining 90,500 ms becomes 90 seconds; the fraction is dropped.
            int seconds = (int) ((endTime - currentTimeStamp) / 1000);
            // Util.conversion appends the formatted remaining time to the buffer, called with 7.
            Util.conversion(timeAndCount, seconds, 7);

            // If the conversion wrote nothing, the hourglass is hidden even though the end time is
            // still in the future.
            if (timeAndCount.length() > 0) {
                timeAndCount.append(' ');
                if (iv_time.getVisibility() != View.VISIBLE) {
                    iv_time.setVisibility(View.VISIBLE);
                }
            } else if (iv_time.getVisibility() == View.VISIBLE) {
                iv_time.setVisibility(View.INVISIBLE);
            }

        } else if (iv_time.getVisibility() == View.VISIBLE) {
            iv_time.setVisibility(View.INVISIBLE);
        }

        // The count hint is added only for 0 to 99 remaining purchases; -1 or 150 add nothing.
        if (pkgInfo.times >= 0 && pkgInfo.times < 100) {
            timeAndCount.append(pkgInfo.timesHint());
        }


        if (timeAndCount.length() > 0) {
            if (tv_time_and_count.getVisibility() != View.VISIBLE) {
                tv_time_and_count.setVisibility(View.VISIBLE);
            }

            ViewGroup.LayoutParams rp = tv_time_and_count.getLayoutParams();
            // The base size is set before fitting, and the fit is bounded by the label's own
            // params.
            tv_time_and_count.getPaint().setTextSize(KGGiftStore.realSizeF(22));
            TvUtil.autoFitText(tv_time_and_count, timeAndCount.toString(), rp.width, rp.height);

        } else {
            if (tv_time_and_count.getVisibility() == View.VISIBLE) {
                tv_time_and_count.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * No page turning (isPageTurn 0) hides both arrows. Otherwise the left arrow shows after the
     * first page and the right arrow before the last. With 3 pages: index 0 shows only the right
     * arrow, index 1 shows both, and index 2 shows only the left arrow.
     */
    private void handleLeftAndRightArrow(GiftPkgChainInfo giftPkgChainInfos) {
        if (giftPkgChainInfos.isPageTurn == 0) {
            if (iv_left_arrow.getVisibility() == View.VISIBLE) {
                iv_left_arrow.setVisibility(View.INVISIBLE);
            }
            if (iv_right_arrow.getVisibility() == View.VISIBLE) {
                iv_right_arrow.setVisibility(View.INVISIBLE);
            }
        } else {
            if (giftPkgChainInfos.curGiftPkgIndex == 0 && iv_left_arrow.getVisibility() == View.VISIBLE) {
                iv_left_arrow.setVisibility(View.INVISIBLE);
            } else if (giftPkgChainInfos.curGiftPkgIndex > 0 && iv_left_arrow.getVisibility() != View.VISIBLE) {
                iv_left_arrow.setVisibility(View.VISIBLE);
                // The arrow image is loaded only the first time that arrow is shown, while the
                // ImageView has no drawable yet.
                if (iv_left_arrow.getDrawable() == null) {
                    String imgUrl = "android_asset://kg-gift-store/sdk__left_arrow_1.png";
                    GiftImgLoader.load(imgUrl).into(iv_left_arrow);
                }
            }

            if (giftPkgChainInfos.curGiftPkgIndex < giftPkgChainInfos.giftPkgInfos.size() - 1) {
                if (iv_right_arrow.getVisibility() != View.VISIBLE) {
                    iv_right_arrow.setVisibility(View.VISIBLE);
                    if (iv_right_arrow.getDrawable() == null) {
                        String imgUrl = "android_asset://kg-gift-store/sdk__right_arrow_1.png";
                        GiftImgLoader.load(imgUrl).into(iv_right_arrow);
                    }
                }
            } else if (iv_right_arrow.getVisibility() == View.VISIBLE) {
                iv_right_arrow.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Partial rebind for RecyclerView payloads. "desc" flips the card to match bean.isFront, and
     * "update_time" refreshes only the countdown and count. Any other payload changes nothing.
     */
    void bindHolder(GiftPkgChainInfo bean, Object payloads) {
        if ("desc".equals(payloads)) {
            if (bean.isFront) {
                // 切回正面，淡出背面的描述
                if (iv_banner.getVisibility() != View.VISIBLE) {
                    iv_banner.setVisibility(View.VISIBLE);
                }

                if (iv_reverse_back != null && iv_reverse_back.getVisibility() == View.VISIBLE) {
                    iv_reverse_back.setVisibility(View.INVISIBLE);
                }

                if (tv_reverse != null && tv_reverse.getVisibility() == View.VISIBLE) {
                    tv_reverse.setVisibility(View.INVISIBLE);
                }

                if (iv_banner.getVisibility() != View.VISIBLE) {
                    iv_banner.setVisibility(View.VISIBLE);
                }

                // The corner label comes back only if the chain has one; showReverse hid the icon
                // while the back was up.
                if (!TextUtils.isEmpty(bean.label) && iv_label_icon.getVisibility() != View.VISIBLE) {
                    iv_label_icon.setVisibility(View.VISIBLE);
                    tv_label.setVisibility(View.VISIBLE);

                }

                // A 200 ms fade from opaque to transparent is attached to the description panel.
                // fillAfter is false, so no alpha change remains once it ends.
                AlphaAnimation mAnimation = new AlphaAnimation(1.0F, 0.0F);
                mAnimation.setDuration(200);
                mAnimation.setRepeatCount(0);
                mAnimation.setFillAfter(false);
                tv_reverse.setAnimation(mAnimation);

            } else {
                // showReverse builds the panel if needed and shows it before the fade-in is
                // attached.
                showReverse(bean.desc);

                AlphaAnimation mAnimation = new AlphaAnimation(0.0F, 1.0F);
                mAnimation.setDuration(200);
                mAnimation.setRepeatCount(0);
                mAnimation.setFillAfter(false);
                tv_reverse.setAnimation(mAnimation);


                mAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // When the fade-in ends, the back button is made visible and the banner
                        // hidden again, so both are correct after the animation.
                        iv_reverse_back.setVisibility(View.VISIBLE);
                        if (iv_banner.getVisibility() == View.VISIBLE) {
                            iv_banner.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}

                });
            }
        } else if ("update_time".equals(payloads)) {
            // Only the timer row is rebuilt, from the current page and the chain's endTime,
            // against whatever config.currentTimeStamp holds now.
            handleTimeAndCount(bean.giftPkgInfos.get(bean.curGiftPkgIndex), bean.endTime);
        }
    }
}
