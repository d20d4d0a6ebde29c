/*
 * Builds the card row for one gift package chain in a RecyclerView and fills it from a
 * GiftPkgChainInfo. The constructor creates every child view in code inside the item's
 * RelativeLayout, sizing each through KGGiftStore.realSize and chaining alignment rules through
 * generated view IDs. The full bindHolder either refreshes the front face from the chain's current
 * package or switches to a description face that showDesc creates on first use. The payload
 * bindHolder handles only a "desc" flip, with a fade, or an "update_time" countdown refresh. The
 * last bound chain is kept in giftPkgChainInfo so the coupon icon's click listener can find its
 * coupon.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextPaint;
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
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.widget.GifImageView;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import kg.sdk.giftstore.R;

/**
 * Holder for one large gift package card. It registers itself as the click listener for the price
 * button, both arrows, the question mark and the description back button. The price button,
 * arrows, question mark and back button are public so code outside the holder can reach them.
 */
public final class BigGiftPkgHolder extends KGHolder<BigGiftPkgHolder> implements View.OnClickListener {

    /**
     * The root item view cast to RelativeLayout; the constructor requires the item to be a
     * RelativeLayout whose LayoutParams are already set, because their width and height size the
     * background.
     */
    private final RelativeLayout item;
    private final ImageView iv_bg;
    private final GifImageView iv_banner;
    private final ImageView iv_discount;
    /**
     * Several of these texts come in pairs: each *_shadow view sits at the same spot under its
     * twin and carries the shadow layer, while the twin is added later, so it draws on top, and
     * has a gradient shader on its paint.
     */
    private final TextView  tv_discount,
                            tv_discount_shadow,
                            tv_gold,
                            tv_gold_shadow,
                            tv_bonus,
                            tv_price,
                            tv_gift_pkg_chain_name,
                            tv_time_and_count,
                            tv_label,
                            couponNumTextView;
    /**
     * iv_time is the hourglass beside the countdown; iv_label_icon is the corner badge under
     * tv_label.
     */
    private final ImageView iv_time,
                            iv_label_icon;

    public final RelativeLayout   rl_price_btn;
    /**
     * rl_pice_btns is the bottom row holding the price button between the two arrows; timeLayout
     * holds the countdown and moves up when the coupon strip is shown.
     */
    private final RelativeLayout  rl_pice_btns,
                                  timeLayout;
    public final ImageView        iv_left_arrow,
                                  iv_right_arrow;
    public final View             v_question_mark;
    /**
     * Both stay null until showDesc first runs, so front-side code null-checks them before
     * changing their visibility.
     */
    public ImageView iv_desc_back;
    private TextView tv_desc;
    /**
     * Coupon strip; it starts GONE, and bindHolder shows it only for a coupon chain that has
     * coupons left.
     */
    private final LinearLayout couponLinearLayout;

    private final BigGiftPkgPropAdapter adapter;
    /**
     * Reused buffer for the countdown and purchase-count text; handleTimeAndCount clears it on
     * each call instead of allocating a new string builder.
     */
    private final StringBuilder timeAndCount;
    /**
     * Last chain passed to either bindHolder; it is null before the first bind, which is why the
     * coupon click listener checks it.
     */
    private GiftPkgChainInfo giftPkgChainInfo;

    private final DebugDataView debugDateView;
    /**
     * Dark translucent box behind the prop list; bindHolder changes its height between 270 and 238
     * scaled units depending on the coupon strip.
     */
    private final ImageView ivItemArea;

    /**
     * Views are added in a fixed order because a RelativeLayout rule can only point at an ID that
     * is already assigned, and because children added later draw above earlier ones.
     */
    BigGiftPkgHolder(View itemView) {
        super(itemView);
        item = (RelativeLayout) itemView;

        Context context = itemView.getContext();

        int   item_width  = item.getLayoutParams().width;
        int   item_height = item.getLayoutParams().height;
        int   text_gravity;
        float textSize;
        int   marginLeft;
        int   gapN;
        int   horizontalGap;
        int   width;
        int   height;
        int   paddingW;
        int   paddingH;
        float shadowDX;
        float shadowDY;
        float shadowR;
        float textShadowR = 0.5f;

        // The background is inset from the item's left and top edges by these amounts. For
        // example, if realSize returned its input unchanged and the item were 1000 by 600, iv_bg
        // would be 974 by 580 at offset (26, 20).
        int borderSize = KGGiftStore.realSize(26.0F);
        int borderTop = KGGiftStore.realSize(20.0F);
        TextPaint textPaint;
        LinearGradient linearGradient;
        RelativeLayout.LayoutParams params;
        String imgKey;
        Typeface typeface = TypefaceManager.getCalistBFont();

        // iv_bg gets an ID because the banner, label icon and description overlay all align to it.
        iv_bg = new ImageView(context);
        iv_bg.setId(VTools.getId());
        iv_bg.setScaleType(ImageView.ScaleType.FIT_XY);
        params = new RelativeLayout.LayoutParams(item_width - borderSize, item_height - borderTop);
        params.leftMargin = borderSize;
        params.topMargin = borderTop;
        item.addView(iv_bg, params);

        // The 480-unit square banner is anchored to the background's top-left corner, then shifted
        // 30 down and 20 left, so it hangs slightly past the background's left edge.
        iv_banner = new GifImageView(context);
        iv_banner.setScaleType(ImageView.ScaleType.FIT_XY);
        params = new RelativeLayout.LayoutParams(KGGiftStore.realSize(480.0F), KGGiftStore.realSize(480.0F));
        params.topMargin = KGGiftStore.realSize(30.0F);
        params.leftMargin = - KGGiftStore.realSize(20.0F);
        params.addRule(RelativeLayout.ALIGN_LEFT, iv_bg.getId());
        params.addRule(RelativeLayout.ALIGN_TOP, iv_bg.getId());
        item.addView(iv_banner, params);

        // The question mark is pinned to the item's top-right corner, 66 units in from the right
        // and 16 below the background's top.
        int questionSize = KGGiftStore.realSize(32.0F);
        v_question_mark = new View(context);
        params = new RelativeLayout.LayoutParams(questionSize, questionSize);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.rightMargin = KGGiftStore.realSize(66.0F);
        params.topMargin = borderTop + KGGiftStore.realSize(16.0F);
        item.addView(v_question_mark, params);
        // The icon is set as the view's drawable background at exactly the square size computed
        // above.
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__question_mark.png").size(params.width, params.height).asDrawable().into(v_question_mark);
        v_question_mark.setOnClickListener(this);

        // The discount tag image sits 295 units right of the background's left edge; both discount
        // text views align to it.
        iv_discount = new ImageView(context);
        iv_discount.setId(VTools.getId());
        params = new RelativeLayout.LayoutParams(KGGiftStore.realSize(93.0F), KGGiftStore.realSize(93.0F));
        params.topMargin = borderTop + KGGiftStore.realSize(45.0F);
        params.leftMargin = borderSize + KGGiftStore.realSize(295.0F);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        item.addView(iv_discount, params);

        // These shadow settings and the 10-unit padding are shared by the two discount text views
        // below.
        shadowDX = 0.5f;
        textSize = KGGiftStore.realSizeF(35.0f);
        shadowDY = KGGiftStore.realSizeF(2.0f);
        text_gravity = Gravity.CENTER;
        paddingW = paddingH = KGGiftStore.realSize(10);

        // The shadow copy is rotated -20 degrees and given a single line so it tilts with the tag
        // art.
        tv_discount_shadow = new TextView(context);
        tv_discount_shadow.setId(VTools.getId());
        tv_discount_shadow.setPadding(paddingW, paddingH, paddingW, paddingH);
        tv_discount_shadow.setGravity(text_gravity);
        tv_discount_shadow.setSingleLine();
        tv_discount_shadow.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tv_discount_shadow.setRotation(-20.0f);
        tv_discount_shadow.setTypeface(typeface);
        tv_discount_shadow.setShadowLayer(textShadowR, shadowDX, shadowDY, KGGiftStoreViewImpl.SHADOW_COLOR);
        params = new RelativeLayout.LayoutParams(iv_discount.getLayoutParams().width, iv_discount.getLayoutParams().height);
        params.addRule(RelativeLayout.ALIGN_LEFT, iv_discount.getId());
        params.addRule(RelativeLayout.ALIGN_TOP, iv_discount.getId());
        item.addView(tv_discount_shadow, params);

        // Padding, text size, rotation and typeface are copied from the shadow view, so both glyph
        // runs land on the same pixels and the shadow stays exactly under the visible text.
        tv_discount = new TextView(context);
        tv_discount.setPadding(tv_discount_shadow.getPaddingLeft(), tv_discount_shadow.getPaddingTop(), tv_discount_shadow.getPaddingRight(), tv_discount_shadow.getPaddingBottom());
        tv_discount.setGravity(text_gravity);
        tv_discount.setSingleLine();
        tv_discount.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_discount_shadow.getTextSize());
        tv_discount.setRotation(tv_discount_shadow.getRotation());
        tv_discount.setTypeface(tv_discount_shadow.getTypeface());
        tv_discount.setTextColor(Color.rgb(255,185,110));
        params = new RelativeLayout.LayoutParams(tv_discount_shadow.getLayoutParams().width, tv_discount_shadow.getLayoutParams().height);
        params.addRule(RelativeLayout.ALIGN_LEFT, tv_discount_shadow.getId());
        params.addRule(RelativeLayout.ALIGN_TOP, tv_discount_shadow.getId());
        item.addView(tv_discount, params);
        // Vertical gradient from y 0 to the box height minus the padding. If realSize returned its
        // input, it spans 0 to 83 px: light yellow blends to orange over the first 30 percent
        // (about 25 px), and CLAMP keeps it solid orange below that. Setting a shader on the paint
        // makes it fill the glyphs instead of the plain text color.
        int[] colorArr = new int[]{Color.rgb(255,255,162), Color.rgb(255,185,110)};
        float[] posArr = new float[]{0, 0.3f};
        linearGradient = new LinearGradient(0, 0, 0, tv_discount.getLayoutParams().height - paddingW, colorArr, posArr, Shader.TileMode.CLAMP);
        textPaint = tv_discount.getPaint();
        textPaint.setShader(linearGradient);

        // Shadow values are reassigned here for the chain name and gold texts; the chain name
        // passes shadowR as its x offset.
        shadowDX = 0.5f;
        shadowR = 0.75f;
        shadowDY = KGGiftStore.realSizeF(2.0f);
        text_gravity = Gravity.LEFT | Gravity.BOTTOM;

        tv_gift_pkg_chain_name = new TextView(context);
        tv_gift_pkg_chain_name.setId(VTools.getId());
        tv_gift_pkg_chain_name.setGravity(text_gravity);
        tv_gift_pkg_chain_name.setSingleLine();
        tv_gift_pkg_chain_name.setTextColor(Color.rgb(255, 255, 163));
        tv_gift_pkg_chain_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(30));
        // The chain name loads CALIST.TTF from assets directly, instead of the shared typeface
        // that the other texts use.
        tv_gift_pkg_chain_name.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/CALIST.TTF"));
        tv_gift_pkg_chain_name.setShadowLayer(textShadowR, shadowR, shadowDY, KGGiftStoreViewImpl.SHADOW_COLOR);
        // The name box is a fixed 280 by 40 units, 420 units right of the background's left edge;
        // bindHolder fits the text to this box.
        params = new RelativeLayout.LayoutParams(KGGiftStore.realSize(280.0F), KGGiftStore.realSize(40.0F));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.topMargin = borderTop + KGGiftStore.realSize(15.0F);
        params.leftMargin = borderSize + KGGiftStore.realSize(420);
        item.addView(tv_gift_pkg_chain_name, params);

        // The item area is pinned to the item's right edge, 145 units below the background's top.
        // The gold, bonus and prop list rows align to its left edge or follow its width.
        this.ivItemArea = new ImageView(context);
        this.ivItemArea.setId(VTools.getId());
        params = new RelativeLayout.LayoutParams(KGGiftStore.realSize(400.0F), KGGiftStore.realSize(270.0F));
        ivItemArea.setScaleType(ImageView.ScaleType.FIT_XY);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.topMargin = borderTop + KGGiftStore.realSize(145.0F);
        params.rightMargin = KGGiftStore.realSize(5.0F);
        item.addView(this.ivItemArea, params);

        this.ivItemArea.setBackgroundColor(Color.parseColor("#40000000"));

        // The gold shadow line is as wide as the item area minus the discount tag's width and
        // right margin. The tag's right margin is never set, so it is 0: for example, 400 minus 93
        // units leaves 307 units of width.
        tv_gold_shadow = new TextView(context);
        tv_gold_shadow.setId(VTools.getId());
        tv_gold_shadow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        tv_gold_shadow.setSingleLine();
        tv_gold_shadow.setTypeface(typeface);
        tv_gold_shadow.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(50.0f));
        tv_gold_shadow.setTextColor(KGGiftStoreViewImpl.SHADOW_COLOR);
        final ViewGroup.LayoutParams ivItemAreaLayoutParams = ivItemArea.getLayoutParams();
        RelativeLayout.LayoutParams discountLayoutParams = (RelativeLayout.LayoutParams) iv_discount.getLayoutParams();
        params = new RelativeLayout.LayoutParams(ivItemAreaLayoutParams.width - discountLayoutParams.width - discountLayoutParams.rightMargin, KGGiftStore.realSize(65.0F));
        params.bottomMargin = -KGGiftStore.realSize(5.0F);
        params.addRule(RelativeLayout.ALIGN_LEFT, this.ivItemArea.getId());
        params.addRule(RelativeLayout.BELOW, tv_gift_pkg_chain_name.getId());
        item.addView(tv_gold_shadow, params);
        tv_gold_shadow.setShadowLayer(textShadowR, shadowDX, shadowDY, KGGiftStoreViewImpl.SHADOW_COLOR);

        // The visible gold text copies gravity, text size, typeface and padding from its shadow
        // view and is aligned to it, so the pair overlaps exactly.
        tv_gold = new TextView(context);
        tv_gold.setId(VTools.getId());
        tv_gold.setGravity(tv_gold_shadow.getGravity());
        tv_gold.setSingleLine();
        tv_gold.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_gold_shadow.getTextSize());
        tv_gold.setTypeface(tv_gold_shadow.getTypeface());
        tv_gold.setTextColor(Color.parseColor("#fdea63"));
        tv_gold.setPadding(tv_gold_shadow.getPaddingLeft(), tv_gold_shadow.getPaddingTop(), tv_gold_shadow.getPaddingRight(), tv_gold_shadow.getPaddingBottom());
        params = new RelativeLayout.LayoutParams(tv_gold_shadow.getLayoutParams().width, tv_gold_shadow.getLayoutParams().height);
        params.addRule(RelativeLayout.ALIGN_LEFT, tv_gold_shadow.getId());
        params.addRule(RelativeLayout.ALIGN_TOP, tv_gold_shadow.getId());
        item.addView(tv_gold, params);

        // Gold gradient over the line's 65-unit height: it shades from the first color to the
        // second across the top 65 percent, and is clamped below that.
        colorArr = new int[]{Color.parseColor("#fdea63"), Color.parseColor("#e2b63e")};
        posArr = new float[]{0, 0.65f};
        linearGradient = new LinearGradient(0, 0, 0, params.height, colorArr, posArr, Shader.TileMode.CLAMP);
        textPaint = tv_gold.getPaint();
        textPaint.setShader(linearGradient);

        // The bonus line sits under the gold line at the item area's full width and 30 units high,
        // with 5 units of padding on every side.
        paddingH = KGGiftStore.realSize(5.0F);
        paddingW = KGGiftStore.realSize(5.0F);
        width = ivItemArea.getLayoutParams().width;
        height = KGGiftStore.realSize(30.0F);

        tv_bonus = new TextView(context);
        tv_bonus.setId(VTools.getId());
        tv_bonus.setGravity(Gravity.CENTER);
        tv_bonus.setTextColor(Color.parseColor("#dfd6ba"));
        tv_bonus.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(20));
        tv_bonus.setPadding(paddingW, paddingH, paddingW, paddingH);
        params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.BELOW, tv_gold_shadow.getId());
        params.addRule(RelativeLayout.ALIGN_LEFT, this.ivItemArea.getId());
        item.addView(tv_bonus, params);

        // The button row width is the button plus two arrows and two gaps: 280 + 2×40 + 2×30 = 420
        // units. The centered button therefore leaves 30 units between it and each edge-aligned
        // arrow.
        width = KGGiftStore.realSize(280);
        int btnHeight = KGGiftStore.realSize(54.0F);
        int arrowWidth = KGGiftStore.realSize(40.0F);
        int arrowHeight = KGGiftStore.realSize(40.0F);
        int btnWidth = KGGiftStore.realSize(30.0F);

        // The row sits in the item's bottom-right corner, 45 units above the bottom edge, leaving
        // room beneath it for the countdown or coupon strip.
        rl_pice_btns = new RelativeLayout(context);
        rl_pice_btns.setId(VTools.getId());
        params = new RelativeLayout.LayoutParams(width + (arrowWidth * 2 + btnWidth * 2), btnHeight);
        params.rightMargin = KGGiftStore.realSize(5.0f);
        params.bottomMargin = KGGiftStore.realSize(45.0f);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        item.addView(rl_pice_btns, params);

        // The price button image is loaded as a background at exactly button size, and its taps go
        // to this holder's onClick.
        rl_price_btn = new RelativeLayout(context);
        params = new RelativeLayout.LayoutParams(width, btnHeight);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl_pice_btns.addView(rl_price_btn, params);
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__big_btn.png").asDrawable().size(width, btnHeight).into(rl_price_btn);
        rl_price_btn.setOnClickListener(this);

        // The price text spans the full button width and is vertically centered in the button,
        // with a 45-unit box that bindHolder uses as its fit limit.
        tv_price = new TextView(context);
        tv_price.setSingleLine();
        tv_price.setGravity(Gravity.CENTER);
        tv_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(24.0F));
        tv_price.setTextColor(Color.rgb(253, 246, 229));
        tv_price.setShadowLayer(0.5F, 0.5F, KGGiftStore.realSizeF(2.0F), KGGiftStoreViewImpl.SHADOW_COLOR);
        tv_price.setTypeface(typeface);
        params = new RelativeLayout.LayoutParams(width, KGGiftStore.realSize(45.0F));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        rl_price_btn.addView(tv_price, params);

        // Both arrows start INVISIBLE with no image; handleLeftAndRightArrow shows them and loads
        // their images the first time they are needed.
        iv_left_arrow = new ImageView(context);
        iv_left_arrow.setVisibility(View.INVISIBLE);
        iv_left_arrow.setScaleType(ImageView.ScaleType.FIT_XY);
        params = new RelativeLayout.LayoutParams(arrowWidth, arrowHeight);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rl_pice_btns.addView(iv_left_arrow, params);
        iv_left_arrow.setOnClickListener(this);

        iv_right_arrow = new ImageView(context);
        iv_right_arrow.setVisibility(View.INVISIBLE);
        iv_right_arrow.setScaleType(ImageView.ScaleType.FIT_XY);
        params = new RelativeLayout.LayoutParams(arrowWidth, arrowHeight);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rl_pice_btns.addView(iv_right_arrow, params);
        iv_right_arrow.setOnClickListener(this);

        // This 35-unit value is reused as the height of timeLayout and the coupon strip, the
        // countdown's left padding, and the hourglass icon's size.
        marginLeft = KGGiftStore.realSize(35.0f);

        // timeLayout matches the button row's width and left edge and sits 5 units above the
        // item's bottom. bindHolder raises that margin to 105 when the coupon strip takes this
        // slot.
        timeLayout = new RelativeLayout(context);
        timeLayout.setId(VTools.getId());
        params = new RelativeLayout.LayoutParams(width + (arrowWidth * 2 + btnWidth * 2), marginLeft);
        params.addRule(RelativeLayout.ALIGN_LEFT, rl_pice_btns.getId());
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.bottomMargin = KGGiftStore.realSize(5.0f);
        item.addView(timeLayout, params);

        shadowR = 0.75f;
        shadowDY = KGGiftStore.realSizeF(1.5f);

        // The 35-unit left padding leaves space inside the text background for the hourglass,
        // which is aligned to the text's top-left corner and is also 35 units square.
        tv_time_and_count = new TextView(context);
        tv_time_and_count.setId(VTools.getId());
        tv_time_and_count.setPadding(marginLeft, 0, 0, 0);
        tv_time_and_count.setGravity(Gravity.CENTER);
        tv_time_and_count.setSingleLine();
        tv_time_and_count.setTextColor(Color.parseColor("#78c83c"));
        tv_time_and_count.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(23.0F));
        tv_time_and_count.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/CALIST.TTF"));
        tv_time_and_count.setShadowLayer(textShadowR, shadowR, shadowDY, KGGiftStoreViewImpl.SHADOW_COLOR);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, marginLeft);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        timeLayout.addView(tv_time_and_count, params);

        imgKey = "android_asset://kg-gift-store/sdk__time_bg.png";
        GiftImgLoader.load(imgKey).size(params.width, params.height).asDrawable().into(tv_time_and_count);

        iv_time = new ImageView(context);
        iv_time.setScaleType(ImageView.ScaleType.FIT_XY);
        params = new RelativeLayout.LayoutParams(marginLeft, marginLeft);
        params.addRule(RelativeLayout.ALIGN_LEFT, tv_time_and_count.getId());
        params.addRule(RelativeLayout.ALIGN_TOP, tv_time_and_count.getId());
        timeLayout.addView(iv_time, params);

        imgKey = "android_asset://kg-gift-store/sdk__hourglass_icon.png";
        GiftImgLoader.load(imgKey).size(params.width, params.height).into(iv_time);

        // Vertical prop list. A null item animator means notifyDataSetChanged redraws rows without
        // change animations, and overscroll glow is turned off.
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setId(VTools.getId());
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        horizontalGap = KGGiftStore.realSize(10);
        // The list is 10 units narrower than the item area, less 5 more, with 10-unit side
        // margins. Aligning its top, right and bottom to the item area makes its height follow the
        // item area when bindHolder resizes it. For example, 400 gives 390, and a list 385 wide.
        width = ivItemAreaLayoutParams.width - horizontalGap;
        params = new RelativeLayout.LayoutParams(width - KGGiftStore.realSize(5.0F), -2);
        params.addRule(RelativeLayout.ALIGN_TOP, ivItemArea.getId());
        params.addRule(RelativeLayout.ALIGN_RIGHT, ivItemArea.getId());
        params.addRule(RelativeLayout.ALIGN_BOTTOM, ivItemArea.getId());
        params.rightMargin = horizontalGap;
        params.leftMargin = horizontalGap;
        item.addView(recyclerView, params);

        // Each adapter row is the 390-unit width minus 2×5, so 380 units wide and 56 high.
        int s = KGGiftStore.realSize(5);
        width -= (s * 2);
        height = KGGiftStore.realSize(56.0F);

        adapter = new BigGiftPkgPropAdapter(width, height);
        recyclerView.setAdapter(adapter);
        // The tapped prop is looked up again from the config: the current tab, then the chain at
        // this holder's layout position, then that chain's current package, then the item at the
        // tapped row. This relies on the outer list's positions matching the indexes in
        // tabInfo.giftPkgChainInfos.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(KGHolder holder, View v, int position) {
                KGConfig config = KGGiftStore.get().getConfig();
                TabInfo tabInfo = (TabInfo) config.tabInfos().get(config.currentTabIndex);
                GiftPkgChainInfo chainInfo = tabInfo.giftPkgChainInfos.get(getLayoutPosition());
                GiftPkgInfo giftPkgInfo = chainInfo.giftPkgInfos.get(chainInfo.curGiftPkgIndex);

                // The detail popup is anchored at the tapped row's right edge and top, in window
                // coordinates.
                int[] pt = new int[2];
                v.getLocationInWindow(pt);
                pt[0] = pt[0] + v.getWidth();

                Util.showPropDetailsView((KGGiftStoreView) KGWindowManager.getNativeWindow(KGGiftStoreView.class), pt, giftPkgInfo.giftPkgItemInfos.get(position));
            }
        });

        // The label badge is 68 units square and is pulled 6 units up and left past the
        // background's corner by negative margins.
        gapN = -KGGiftStore.realSize(6.0f);
        width = height = KGGiftStore.realSize(68.0F);

        iv_label_icon = new ImageView(context);
        iv_label_icon.setId(VTools.getId());
        iv_label_icon.setScaleType(ImageView.ScaleType.FIT_XY);
        params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.ALIGN_TOP, iv_bg.getId());
        params.addRule(RelativeLayout.ALIGN_LEFT, iv_bg.getId());
        params.topMargin = gapN;
        params.leftMargin = gapN;
        item.addView(iv_label_icon, params);

        // The label text occupies the same 68-unit box as the badge and is added after it, so it
        // draws over the badge.
        tv_label = new TextView(context);
        tv_label.setGravity(Gravity.CENTER);
        tv_label.setTextColor(Color.rgb(255, 255, 54));
        tv_label.setSingleLine();
        tv_label.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(22));
        tv_label.setTypeface(typeface);
        params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.ALIGN_LEFT, iv_label_icon.getId());
        params.addRule(RelativeLayout.ALIGN_TOP, iv_label_icon.getId());
        item.addView(tv_label, params);

        timeAndCount = new StringBuilder();

        // The coupon strip uses the same width, left edge, height and bottom margin as
        // timeLayout's default slot, which is why bindHolder moves timeLayout up whenever the
        // strip is visible.
        couponLinearLayout = new LinearLayout(context);
        couponLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        couponLinearLayout.setGravity(Gravity.CENTER);
        couponLinearLayout.setId(VTools.getId());
        params = new RelativeLayout.LayoutParams(rl_pice_btns.getLayoutParams().width, marginLeft);
        params.addRule(RelativeLayout.ALIGN_LEFT, rl_pice_btns.getId());
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.bottomMargin = KGGiftStore.realSize(5.0f);
        item.addView(couponLinearLayout, params);
        couponLinearLayout.setVisibility(View.GONE);

        // Tapping the warning icon shows the coupon's message just below the icon, in
        // activity-content coordinates. It does nothing if no chain has been bound yet or the
        // chain's coupon_id has no CouponInfo.
        View couponView = new View(context);
        LinearLayout.LayoutParams couponViewParams = new LinearLayout.LayoutParams(KGGiftStore.realSize(24), KGGiftStore.realSize(24));
        couponViewParams.rightMargin = KGGiftStore.realSize(6);
        couponLinearLayout.addView(couponView, couponViewParams);
        GiftImgLoader.load("android_asset://kg-gift-store/sdk_coupon_warning_icon.png").asDrawable().into(couponView);

        couponView.setOnClickListener(v -> {
            if (giftPkgChainInfo != null) {
                CouponInfo couponInfo = KGGiftStore.get().getConfig().getCouponInfo(giftPkgChainInfo.coupon_id);
                if (couponInfo != null) {
                    Activity activity = KGTools.getActivity();
                    ViewGroup activityContentView = KGTools.getActivityContentView(activity);
                    int[] pt = new int[2];
                    v.getLocationInWindow(pt);
                    pt[1] = pt[1] + v.getHeight();
                    Util.showPropTextView(activityContentView, pt, couponInfo.getItemPropMsgSpan());
                }
            }
        });

        // A static caption built once from the default promotional coupon string, followed by a
        // colon.
        TextView couponTextView = new TextView(context);
        couponTextView.setGravity(Gravity.CENTER);
        couponTextView.setTextColor(Color.parseColor("#FFC2A565"));
        couponTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(18));
        couponTextView.setText(String.format("%s：", UIUtil.getText(KGTools.getActivity(), R.string.kg_gift_store__activity_promotional_coupon_default)));
        couponLinearLayout.addView(couponTextView);

        // A small coupon image, 30 by 35 units, with 8 units before it and 7 after, between the
        // caption and the count.
        View numberView = new View(context);
        LinearLayout.LayoutParams numberViewParams = new LinearLayout.LayoutParams(KGGiftStore.realSize(30), KGGiftStore.realSize(35));
        numberViewParams.rightMargin = KGGiftStore.realSize(7);
        numberViewParams.leftMargin = KGGiftStore.realSize(8);
        couponLinearLayout.addView(numberView, numberViewParams);
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__icon_small_coupon.png").asDrawable().into(numberView);

        // The count starts as "1"; bindHolder replaces it with "1/N", where N is the coupon's
        // remaining number.
        couponNumTextView = new TextView(context);
        couponNumTextView.setGravity(Gravity.CENTER);
        couponNumTextView.setTextColor(Color.parseColor("#FFC2A565"));
        couponNumTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(18));
        couponNumTextView.setText("1");
        couponLinearLayout.addView(couponNumTextView);

        // The debug panel is added last so it draws above every other child; bindHolder shows it
        // or sets it to GONE on each full bind.
        debugDateView = DebugViewManager.INSTANCE.createDebugDataView();
        item.addView(debugDateView);
    }

    /**
     * Builds the description face on the first call only, while tv_desc is still null; later calls
     * just replace the text. The new views start unshown or only partly shown, so callers must set
     * iv_desc_back visible themselves, and the label badge is hidden here.
     */
    private void showDesc(String desc) {
        if (tv_desc == null) {
            Context context = itemView.getContext();

            tv_desc = new TextView(context);
            int left = KGGiftStore.realSize(25.0f);
            int top = KGGiftStore.realSize(44.0f);
            int right = KGGiftStore.realSize(30);
            int bottom = KGGiftStore.realSize(30);
            // The text gets 44 units of top padding and 25 units on the sides.
            tv_desc.setPadding(left, top, left, bottom);
            tv_desc.setTextColor(Color.rgb(226, 214, 172));
            tv_desc.setGravity(Gravity.START);
            tv_desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(18));
            // ScrollingMovementMethod lets a description longer than the card box scroll inside
            // the TextView.
            tv_desc.setMovementMethod(ScrollingMovementMethod.getInstance());
            // The overlay copies iv_bg's size and all four margins, so it covers exactly the card
            // background. Only the left and top margins were set in the constructor; the right and
            // bottom ones are 0.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_bg.getLayoutParams();
            RelativeLayout.LayoutParams tvDescLayoutParams = new RelativeLayout.LayoutParams(params.width, params.height);
            tvDescLayoutParams.leftMargin = params.leftMargin;
            tvDescLayoutParams.rightMargin = params.rightMargin;
            tvDescLayoutParams.topMargin = params.topMargin;
            tvDescLayoutParams.bottomMargin = params.bottomMargin;
            item.addView(tv_desc, tvDescLayoutParams);
            GiftImgLoader.load("android_asset://kg-gift-store/sdk__big_gift_desc_bg.png").size(tvDescLayoutParams.width, tvDescLayoutParams.height).asDrawable().into(tv_desc);

            // The back button is created INVISIBLE; the full bind shows it at once, and the
            // payload bind shows it when the fade-in ends.
            iv_desc_back = new ImageView(context);
            iv_desc_back.setOnClickListener(this);
            iv_desc_back.setScaleType(ImageView.ScaleType.FIT_XY);
            iv_desc_back.setVisibility(View.INVISIBLE);
            iv_desc_back.setBackground(null);
            left = KGGiftStore.realSize(10);
            top = left;
            right = left;
            bottom = left;
            iv_desc_back.setPadding(left, top, right, bottom);
            int size = KGGiftStore.realSize(54);
            RelativeLayout.LayoutParams descBackLayoutParams = new RelativeLayout.LayoutParams(size, size);
            // With iv_bg's right margin at 0, this margin becomes -5 units. With its top margin of
            // 20, the top margin becomes 15 units. The 54-unit button therefore sits just over the
            // background's top-right corner.
            descBackLayoutParams.rightMargin = params.rightMargin - KGGiftStore.realSize(5);
            descBackLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            descBackLayoutParams.topMargin = params.topMargin - KGGiftStore.realSize(5);
            item.addView(iv_desc_back, descBackLayoutParams);
            GiftImgLoader.load("android_asset://kg-gift-store/sdk__desc_back.png").size(size).into(iv_desc_back);
        }

        // desc is parsed as HTML, so tags in it are rendered as styled text rather than shown
        // literally.
        tv_desc.setText(Html.fromHtml(desc));
        // Visibility is checked before it is set, here and throughout, so a view that is already
        // in the wanted state is left alone.
        if (tv_desc.getVisibility() != View.VISIBLE) {
            tv_desc.setVisibility(View.VISIBLE);
        }

        if (iv_label_icon.getVisibility() == View.VISIBLE) {
            iv_label_icon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Full bind. On the front side it refreshes every view from the chain's current package; on
     * the back side it only shows the description and its back button.
     */
    void bindHolder(GiftPkgChainInfo chainInfo) {
        // The chain is stored before branching so the coupon click listener always reads the most
        // recent bind.
        this.giftPkgChainInfo = chainInfo;
        if (chainInfo.isFront) {
            // A recycled holder may have been showing the description of another chain, so the
            // overlay and back button are hidden and the banner is restored before anything else.
            if (tv_desc != null && tv_desc.getVisibility() == View.VISIBLE) {
                tv_desc.setVisibility(View.INVISIBLE);
            }
            if (iv_desc_back != null && iv_desc_back.getVisibility() == View.VISIBLE) {
                iv_desc_back.setVisibility(View.INVISIBLE);
            }
            if (iv_banner.getVisibility() != View.VISIBLE) {
                iv_banner.setVisibility(View.VISIBLE);
            }

            // The question mark appears only when the chain has a non-empty desc, so only those
            // chains offer a description face.
            if (TextUtils.isEmpty(chainInfo.desc)) {
                if (v_question_mark.getVisibility() == View.VISIBLE) {
                    v_question_mark.setVisibility(View.INVISIBLE);
                }
            } else {
                if (v_question_mark.getVisibility() != View.VISIBLE) {
                    v_question_mark.setVisibility(View.VISIBLE);
                }
            }

            ViewGroup.LayoutParams ivItemAreaLayoutParams = ivItemArea.getLayoutParams();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) timeLayout.getLayoutParams();

            // For a coupon chain whose CouponInfo exists with a count above 0, the strip shows
            // "1/N", for example "1/3". timeLayout is lifted to 105 units and the item area
            // shrinks from 270 to 238 units. Otherwise the strip is GONE and both values return to
            // their defaults.
            int arrowSize = KGGiftStore.realSize(5);
            final CouponInfo couponInfo = KGGiftStore.get().getConfig().getCouponInfo(chainInfo.coupon_id);
            if (chainInfo.isCoupon && couponInfo != null && couponInfo.getCouponNum() > 0) {
                couponLinearLayout.setVisibility(View.VISIBLE);
                layoutParams.bottomMargin = KGGiftStore.realSize(105);
                ivItemAreaLayoutParams.height = KGGiftStore.realSize(238);
                couponNumTextView.setText("1/" + couponInfo.getCouponNum());
            } else {
                couponLinearLayout.setVisibility(View.GONE);
                ivItemAreaLayoutParams.height = KGGiftStore.realSize(270);
                layoutParams.bottomMargin = arrowSize;
            }

            // The params were changed in place, so they are set back on each view to make the
            // change take effect.
            timeLayout.setLayoutParams(layoutParams);
            ivItemArea.setLayoutParams(ivItemAreaLayoutParams);

            // The package shown is the one at curGiftPkgIndex; that index must be within
            // giftPkgInfos, or get throws.
            GiftPkgInfo giftPkgInfo = chainInfo.giftPkgInfos.get(chainInfo.curGiftPkgIndex);

            handleLeftAndRightArrow(chainInfo);

            handleTimeAndCount(giftPkgInfo, chainInfo.endTime);

            // The paint size goes back to its base value before each fit, so the fit always starts
            // from the same size rather than from whatever size an earlier bind left on this
            // recycled view.
            tv_gift_pkg_chain_name.getPaint().setTextSize(KGGiftStore.realSizeF(30.0F));
            TvUtil.autoFitText(tv_gift_pkg_chain_name, chainInfo.name, tv_gift_pkg_chain_name.getLayoutParams().width, tv_gift_pkg_chain_name.getLayoutParams().height);
            tv_price.getPaint().setTextSize(KGGiftStore.realSizeF(24.0F));
            TvUtil.autoFitHtml(tv_price, giftPkgInfo.priceSpanned(), tv_price.getLayoutParams().width, tv_price.getLayoutParams().height);

            // For example, a discount of 30 becomes "30%". It is fitted on the visible view, and
            // the shadow copies the fitted size so the two stay the same size.
            String content = giftPkgInfo.discount + "%";
            tv_discount.getPaint().setTextSize(KGGiftStore.realSizeF(35.0F));
            TvUtil.autoFitText(tv_discount, content, tv_discount.getLayoutParams().width, tv_discount.getLayoutParams().height);
            tv_discount_shadow.getPaint().setTextSize(tv_discount.getTextSize());
            tv_discount_shadow.setText(content);

            // The gold line is the localized gold label plus " +", passed to Util.formatGold with
            // the amount. The shadow again copies the fitted size from the visible text.
            tv_gold.getPaint().setTextSize(KGGiftStore.realSizeF(50.0F));
            CharSequence stringExtra2 = UIUtil.getText(tv_gold.getContext(), R.string.kg_gift_store__gold);
            content = Util.formatGold(giftPkgInfo.gold, stringExtra2 + " +");
            TvUtil.autoFitText(tv_gold, content, tv_gold.getLayoutParams().width, tv_gold.getLayoutParams().height);
            tv_gold_shadow.getPaint().setTextSize(tv_gold.getTextSize());
            tv_gold_shadow.setText(content);

            // The bonus text comes from giftPkgInfo.bonusGold() and is fitted into the bonus
            // line's fixed box.
            tv_bonus.getPaint().setTextSize(KGGiftStore.realSizeF(20.0F));
            TvUtil.autoFitText(tv_bonus, giftPkgInfo.bonusGold(), tv_bonus.getLayoutParams().width, tv_bonus.getLayoutParams().height);

            // The badge and label text are toggled together but only tested through the badge's
            // state, so both follow whether chain.label is empty.
            if (TextUtils.isEmpty(chainInfo.label)) {
                if (iv_label_icon.getVisibility() == View.VISIBLE) {
                    iv_label_icon.setVisibility(View.INVISIBLE);
                    tv_label.setVisibility(View.INVISIBLE);
                }
            } else {
                if (iv_label_icon.getVisibility() != View.VISIBLE) {
                    iv_label_icon.setVisibility(View.VISIBLE);
                    tv_label.setVisibility(View.VISIBLE);
                }

                // The label image loads on every bind, so a recycled holder shows this chain's
                // label image.
                GiftImgLoader.load(ImgToUrl.keyToUrl(chainInfo.bigLabel()))
                        .setCustomKey(chainInfo.bigLabel())
                        .placeholder("android_asset://kg-gift-store/sdk__big_label.png")
                        .error("android_asset://kg-gift-store/sdk__big_label.png")
                        .size(iv_label_icon.getLayoutParams().width, iv_label_icon.getLayoutParams().height)
                        .into(iv_label_icon);

                // The label is fitted to 65 units wide, slightly narrower than its 68-unit box.
                tv_label.getPaint().setTextSize(KGGiftStore.realSizeF(22.0F));
                TvUtil.autoFitText(tv_label, chainInfo.label, KGGiftStore.realSize(65.0F), tv_label.getLayoutParams().height);
            }

            // Each image's key is turned into a URL by ImgToUrl, while the raw key is used as the
            // cache key. The bundled asset is shown while loading and on failure.
            String imgKey = chainInfo.bigBg();
            GiftImgLoader.load(ImgToUrl.keyToUrl(imgKey))
                    .setCustomKey(imgKey)
                    .placeholder("android_asset://kg-gift-store/sdk__big_gift_pkg_bg.png")
                    .error("android_asset://kg-gift-store/sdk__big_gift_pkg_bg.png")
                    .size(iv_bg.getLayoutParams().width, iv_bg.getLayoutParams().height)
                    .into(iv_bg);

            imgKey = chainInfo.bigDiscountTag();
            GiftImgLoader.load(ImgToUrl.keyToUrl(imgKey))
                    .setCustomKey(imgKey)
                    .placeholder("android_asset://kg-gift-store/sdk__discount_bg.png")
                    .error("android_asset://kg-gift-store/sdk__discount_bg.png")
                    .size(iv_discount.getLayoutParams().width, iv_discount.getLayoutParams().height)
                    .into(iv_discount);

            // The banner is loaded as a GIF, so an animated banner plays in the GifImageView.
            imgKey = chainInfo.bigBanner();
            GiftImgLoader.load(ImgToUrl.keyToUrl(imgKey))
                    .setCustomKey(imgKey)
                    .asGif()
                    .error("android_asset://kg-gift-store/sdk__def_big_banner.png")
                    .placeholder("android_asset://kg-gift-store/sdk__def_big_banner.png")
                    .size(iv_banner.getLayoutParams().width, iv_banner.getLayoutParams().height)
                    .into(iv_banner);

            // The prop list is replaced with the current package's items and border number, then
            // every row is redrawn.
            adapter.updateAllData(giftPkgInfo.giftPkgItemInfos, giftPkgInfo.getBorder_number());
            adapter.notifyDataSetChanged();
        } else {
            // The back side is applied at once with no animation; the payload bind is the path
            // that fades the description in.
            showDesc(chainInfo.desc);
            iv_desc_back.setVisibility(View.VISIBLE);
            iv_banner.setVisibility(View.INVISIBLE);
        }

        // The debug panel shows the entry for this chain's groupId only while debug IAP data is
        // enabled; otherwise it is set to GONE.
        if (DebugViewManager.INSTANCE.enableDebugIap()) {
            DebugIapData debugIapData = DebugViewManager.INSTANCE.getDebugIapData(chainInfo.groupId);
            debugDateView.updateTextAndShow(debugIapData);
        } else {
            debugDateView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the line from a countdown part and a purchase-count part, and hides the line when
     * both are empty.
     */
    private void handleTimeAndCount(GiftPkgInfo giftPkgInfo, long endTime) {
        final long currentTimeStamp = KGGiftStore.get().getConfig().currentTimeStamp;
        timeAndCount.setLength(0);
        // The countdown part is added only when endTime is set and still ahead of the config's
        // currentTimeStamp. Integer division gives whole seconds: for example, 90,500 ms left
        // gives 90. Util.conversion then writes the time into the buffer.
        if (endTime > 0 && endTime > currentTimeStamp) {
            int s = (int) ((endTime - currentTimeStamp) / 1000L);
            Util.conversion(timeAndCount, s, 7);
            // A non-empty countdown gets a trailing space to separate it from the count hint, and
            // the hourglass is shown only in that case.
            if (timeAndCount.length() > 0) {
                timeAndCount.append(' ');
                iv_time.setVisibility(View.VISIBLE);
            } else {
                iv_time.setVisibility(View.INVISIBLE);
            }
        }

        // The count hint is added only when times is between 0 and 99; other values add nothing.
        if (giftPkgInfo.times >= 0 && giftPkgInfo.times < 100) {
            timeAndCount.append(giftPkgInfo.timesHint());
        }

        if (timeAndCount.length() > 0) {
            if (tv_time_and_count.getVisibility() != View.VISIBLE) {
                tv_time_and_count.setVisibility(View.VISIBLE);
            }
            // The fit is restarted from the base 23-unit size each time, against the text view's
            // current layout box.
            ViewGroup.LayoutParams layoutParams = tv_time_and_count.getLayoutParams();
            TextPaint textPaint = tv_time_and_count.getPaint();
            textPaint.setTextSize(KGGiftStore.realSizeF(23.0F));
            TvUtil.autoFitText(tv_time_and_count, timeAndCount.toString(), layoutParams.width, layoutParams.height);
        } else {
            // Hiding the text also hides the hourglass, so the icon never shows without the line.
            if (tv_time_and_count.getVisibility() == View.VISIBLE) {
                tv_time_and_count.setVisibility(View.INVISIBLE);
                iv_time.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * When isPageTurn is 0, both arrows are hidden. Otherwise the left arrow shows when
     * curGiftPkgIndex is above 0, and the right arrow shows when it is below the last index. For
     * example, with 3 packages, index 0 shows only the right arrow, index 1 shows both, and index
     * 2 shows only the left arrow.
     */
    private void handleLeftAndRightArrow(GiftPkgChainInfo chainInfo) {
        if (chainInfo.isPageTurn == 0) {
            if (iv_left_arrow.getVisibility() == View.VISIBLE) {
                iv_left_arrow.setVisibility(View.INVISIBLE);
            }
            if (iv_right_arrow.getVisibility() == View.VISIBLE) {
                iv_right_arrow.setVisibility(View.INVISIBLE);
            }
            return;
        }

        if (chainInfo.curGiftPkgIndex == 0) {
            if (iv_left_arrow.getVisibility() == View.VISIBLE) {
                iv_left_arrow.setVisibility(View.INVISIBLE);
            }
        } else if (chainInfo.curGiftPkgIndex > 0) {
            if (iv_left_arrow.getVisibility() != View.VISIBLE) {
                iv_left_arrow.setVisibility(View.VISIBLE);
                // An arrow image is loaded only when the view has no drawable yet, so later binds
                // reuse the image loaded earlier.
                if (iv_left_arrow.getDrawable() == null) {
                    GiftImgLoader.load("android_asset://kg-gift-store/sdk__left_arrow_1.png").into(iv_left_arrow);
                }
            }
        }

        if (chainInfo.curGiftPkgIndex < chainInfo.giftPkgInfos.size() - 1) {
            if (iv_right_arrow.getVisibility() != View.VISIBLE) {
                iv_right_arrow.setVisibility(View.VISIBLE);
                if (iv_right_arrow.getDrawable() == null) {
                    GiftImgLoader.load("android_asset://kg-gift-store/sdk__right_arrow_1.png").into(iv_right_arrow);
                }
            }
        } else {
            if (iv_right_arrow.getVisibility() == View.VISIBLE) {
                iv_right_arrow.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Partial bind used for payload updates. Only "desc" and "update_time" do anything; any other
     * payload just records the chain.
     */
    void bindHolder(GiftPkgChainInfo chainInfo, Object payload) {
        this.giftPkgChainInfo = chainInfo;
        // For "desc", the chain's isFront decides the direction: false fades the description in,
        // and true restores the front face and fades the description out.
        if ("desc".equals(payload)) {
            if (!chainInfo.isFront) {
                showDesc(chainInfo.desc);
                // A 200 ms fade-in is attached with setAnimation, so it runs from the next frame
                // the view draws. The listener can be added afterwards because the animation has
                // not started yet.
                Animation animation = new AlphaAnimation(0, 1);
                animation.setDuration(200);
                animation.setRepeatCount(0);
                animation.setFillAfter(false);
                tv_desc.setAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The back button appears and the banner is hidden only once the fade-in
                        // has finished, so the banner stays visible under the fading text.
                        iv_desc_back.setVisibility(View.VISIBLE);
                        if (iv_banner.getVisibility() == View.VISIBLE) {
                            iv_banner.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            } else {
                // Going back to the front restores the banner and the label badge that showDesc
                // hid, and hides the back button.
                if (iv_banner.getVisibility() != View.VISIBLE) {
                    iv_banner.setVisibility(View.VISIBLE);
                }

                if (iv_desc_back != null && iv_desc_back.getVisibility() == View.VISIBLE) {
                    iv_desc_back.setVisibility(View.INVISIBLE);
                }

                if (!TextUtils.isEmpty(chainInfo.label)) {
                    if (iv_label_icon.getVisibility() != View.VISIBLE) {
                        iv_label_icon.setVisibility(View.VISIBLE);
                        tv_label.setVisibility(View.VISIBLE);
                    }
                }

                // The overlay is marked INVISIBLE before a 200 ms fade-out is attached. A
                // ViewGroup still draws a child that has an animation set, so the text visibly
                // fades before it disappears.
                if (tv_desc != null && tv_desc.getVisibility() == View.VISIBLE) {
                    tv_desc.setVisibility(View.INVISIBLE);

                    Animation animation = new AlphaAnimation(1, 0);
                    animation.setDuration(200);
                    animation.setRepeatCount(0);
                    animation.setFillAfter(false);
                    tv_desc.setAnimation(animation);
                }
            }
        } else if ("update_time".equals(payload)) {
            // Refreshes only the countdown and count hint for the current package, leaving all
            // other views as they are.
            GiftPkgInfo giftPkgInfo = chainInfo.giftPkgInfos.get(chainInfo.curGiftPkgIndex);
            handleTimeAndCount(giftPkgInfo, chainInfo.endTime);
        }
    }
}
