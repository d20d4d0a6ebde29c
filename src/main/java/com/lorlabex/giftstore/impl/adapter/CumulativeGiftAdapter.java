/*
 * Builds the rows of a vertical gift-package list, each row a RelativeLayout assembled in code
 * rather than inflated. Each row has a top bar (package name with progress score, a tilted
 * discount badge, a gold amount), a horizontal strip of prop icons fed by a nested PropsAdapter, a
 * price button and a purchase-limit line. The holder's constructor creates and positions every
 * view once, and bindHolder only fills text, images and enabled state, so recycled rows reuse the
 * same views. All sizes pass through realSizeSelf or realSizeFSelf, which apply the constructor's
 * scale on top of KGGiftStore's sizing. updateGiftName sets the title shared by all rows, and it
 * only shows on the next bind because it triggers no refresh.
 */
package com.lorlabex.giftstore.impl.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.util.AnimationUtil;
import com.lorlabex.giftstore.impl.views.KGTextView;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.SpanUtil;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.giftstore.views.component.CenteredImageSpan;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class CumulativeGiftAdapter extends KGAdapter<CumulativeGiftAdapter.CumulativeGiftHolder> {
    /**
     * Title text prepended to every row's name line; it stays null until updateGiftName is called.
     */
    private String             giftName;
    private ActivityTabInfo    tabInfo;
    /**
     * Check-mark image shared by all rows for the purchased state; it is decoded once here instead
     * of once per bind.
     */
    private Bitmap             bitmap;
    /**
     * Extra multiplier on top of KGGiftStore's sizing, applied by both size helpers, so the whole
     * row can be shrunk or enlarged as one.
     */
    private final float        scale;
    private List<GiftPkgInfo> mData = new ArrayList<>();

    public CumulativeGiftAdapter(ActivityTabInfo tabInfo, float scale) {
        this.tabInfo = tabInfo;
        this.scale = scale;
        // The asset is decoded at 24 scaled units and then resized to 22, the size it is drawn at
        // inside the price button text.
        bitmap = AnimationUtil.changeBitmapSize(
                GiftImgLoader.getDecoder().decodeFromAssets("kg-gift-store/sdk__taskcard_left_completed.png", null, realSizeFSelf(24f), realSizeFSelf(24f)),
                realSizeFSelf(22f),
                realSizeFSelf(22f)
        );
    }

    @Override
    public List<GiftPkgInfo> getData() {
        // The adapter's live backing list, returned as is; onBindViewHolder and the inner click
        // handler read rows from it by position.
        return mData;
    }

    public void updateGiftName(String name) {
        this.giftName = name;
    }

    @NonNull
    @Override
    public CumulativeGiftHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RelativeLayout relativeLayout = new RelativeLayout(parent.getContext());
        // Every row has a fixed size of 836 by 148 design units, after both scalings.
        relativeLayout.setLayoutParams(new RecyclerView.LayoutParams(realSizeSelf(836f), realSizeSelf(148f)));
        // setAdapter returns the holder itself, so the holder can be created and linked to this
        // adapter in one expression.
        return new CumulativeGiftHolder(relativeLayout).setAdapter(this);
    }

    @Override
    public void onBindViewHolder(@NonNull CumulativeGiftHolder holder, int position) {
        holder.bindHolder(mData.get(position), giftName);
    }

    public class CumulativeGiftHolder extends KGHolder<CumulativeGiftHolder> implements View.OnClickListener {

        private RelativeLayout.LayoutParams lp_discount;
        private TextView               giftPkgNameTv;
        private KGTextView             priceTv;
        private TextView               limitTv;
        private KGTextView             goldTv;
        private KGTextView             tv_discount;
        private PropsAdapter           adapter;

        public CumulativeGiftHolder(View itemView) {
            super(itemView);
            RelativeLayout relativeLayout = (RelativeLayout) itemView;
            // The row background is loaded straight into the root view as a drawable, and the
            // other views are laid out on top of it.
            GiftImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_gift_bg.png").asDrawable().into(itemView);
            RelativeLayout top_layout = new RelativeLayout(itemView.getContext());
            // The anonymous LayoutParams subclass adds rules in an instance initializer; -1 is
            // MATCH_PARENT, so the top bar is full width and 50 units tall.
            relativeLayout.addView(top_layout, new RelativeLayout.LayoutParams(-1, realSizeSelf(50f)) {
                {
                    addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }
            });

            ImageView line = new ImageView(itemView.getContext());
            line.setId(VTools.getId());
            line.setBackgroundColor(Color.parseColor("#C2B59A"));
            // A 1-pixel height that is not scaled, so the divider stays one pixel thick at any
            // density; it is 812 units wide and centred on the bar's bottom edge.
            top_layout.addView(line, new RelativeLayout.LayoutParams(realSizeSelf(812f), 1) {
                {
                    addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    addRule(RelativeLayout.CENTER_HORIZONTAL);
                }
            });

            giftPkgNameTv = new TextView(itemView.getContext());
            giftPkgNameTv.setId(VTools.getId());
            giftPkgNameTv.setSingleLine();
            giftPkgNameTv.setTextColor(Color.parseColor("#F0E7C9"));
            giftPkgNameTv.setGravity(Gravity.LEFT);
            giftPkgNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(22f));
            top_layout.addView(giftPkgNameTv, new RelativeLayout.LayoutParams(realSizeSelf(620f), realSizeSelf(26f)) {
                {
                    addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    addRule(RelativeLayout.CENTER_VERTICAL);
                    leftMargin = realSizeSelf(20f);
                }
            });

            ImageView iconView = new ImageView(itemView.getContext());
            iconView.setId(VTools.getId());
            iconView.setScaleType(ImageView.ScaleType.FIT_XY);

            top_layout.addView(iconView, new RelativeLayout.LayoutParams(realSizeSelf(76f), realSizeSelf(52f)) {
                {
                    addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }
            });

            // The discount image comes from the tab and is set only once per holder, so rebinding
            // never changes it; the bundled badge asset is shown while loading and if loading
            // fails.
            GiftImgLoader.load(tabInfo.discount())
                    .placeholder("android_asset://kg-gift-store/sdk__cumulative_discount_bg.png")
                    .error("android_asset://kg-gift-store/sdk__cumulative_discount_bg.png")
                    .into(iconView);

            final int top_margin = realSizeSelf(10f);

            tv_discount = new KGTextView(itemView.getContext());
            tv_discount.setId(VTools.getId());
            tv_discount.setPadding(0, 0, realSizeSelf(25f), top_margin);
            tv_discount.setGravity(Gravity.CENTER);
            tv_discount.setSingleLine();
            // The -20° tilt follows the badge artwork. The right padding of 25 and bottom padding
            // of 10 shift the text's centre up and to the left inside the 76×52 badge.
            tv_discount.setRotation(-20f);
            tv_discount.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(16f));
            tv_discount.setTypeface(TypefaceManager.getCalistBFont());
            tv_discount.setTextColor(Color.rgb(255, 185, 110));
            tv_discount.setKgShadowLayer(0.5f, 0.5f, realSizeFSelf(2f), KGGiftStoreViewImpl.SHADOW_COLOR);

            // Kept as a field because bindHolder reuses its width and height as the fitting box
            // for the discount text. It has the icon's size and is aligned to its left and top
            // edges, so the text sits exactly over the badge.
            lp_discount = new RelativeLayout.LayoutParams(realSizeSelf(76f), realSizeSelf(52f));
            lp_discount.addRule(RelativeLayout.ALIGN_LEFT, iconView.getId());
            lp_discount.addRule(RelativeLayout.ALIGN_TOP, iconView.getId());
            top_layout.addView(tv_discount, lp_discount);

            // Gradient stops at 0 and 0.3: pale yellow fades to orange over the top 30% of the
            // height, and CLAMP keeps the rest orange.
            int[] ints = new int[]{Color.rgb(255, 255, 162), Color.rgb(255, 185, 110)};
            float[] floats = new float[]{0f, 0.3f};

            // The gradient height is 52 − 10 = 42 units, the badge height minus the bottom
            // padding, so it spans the area the text is drawn in.
            tv_discount.setKgShader(new LinearGradient(0, 0, 0, lp_discount.height - top_margin,
                    ints, floats, Shader.TileMode.CLAMP));

            goldTv = new KGTextView(itemView.getContext());
            goldTv.setId(VTools.getId());
            goldTv.setGravity(Gravity.CENTER);
            goldTv.setSingleLine();
            goldTv.setTypeface(TypefaceManager.getCalistBFont());
            goldTv.setTextColor(Color.parseColor("#FBEDBB"));
            goldTv.setKgShadowLayer(0.5f, 0.5f, realSizeFSelf(2f), KGGiftStoreViewImpl.SHADOW_COLOR);
            goldTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(20f));
            // -2 (WRAP_CONTENT) width and -1 (MATCH_PARENT) height. Anchored LEFT_OF the badge
            // with an 18-unit gap, so a longer gold string grows leftward away from the badge.
            RelativeLayout.LayoutParams lp_gold = new RelativeLayout.LayoutParams(-2, -1);
            lp_gold.addRule(RelativeLayout.LEFT_OF, iconView.getId());
            lp_gold.addRule(RelativeLayout.ALIGN_TOP, iconView.getId());
            lp_gold.rightMargin = realSizeSelf(18f);
            top_layout.addView(goldTv, lp_gold);

            // Unlike the discount shader, this one spans the full 50-unit bar height.
            goldTv.setKgShader(new LinearGradient(0, 0, 0, realSizeSelf(50f), Color.parseColor("#FFCF45"), Color.parseColor("#FFFFB1"), Shader.TileMode.CLAMP));

            RecyclerView recyclerView = new RecyclerView(itemView.getContext());
            recyclerView.setId(VTools.getId());
            // The strip has a fixed 498×60 size, so content changes need no re-measure. Clearing
            // the item animator means the notifyDataSetChanged in each bind swaps the icons
            // without animation.
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(null);
            recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
            recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            relativeLayout.addView(recyclerView, new RelativeLayout.LayoutParams(realSizeSelf(498f), realSizeSelf(60f)) {
                {
                    addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                    leftMargin = realSizeSelf(20f);
                    bottomMargin = realSizeSelf(20f);
                }
            });
            // Both arguments are 60 scaled units, the same as the strip's height.
            adapter = new PropsAdapter(realSizeSelf(60f), realSizeSelf(60f));
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(KGHolder baseHolder, View view, int position) {
                    // The row comes from this outer holder's layout position and the item from the
                    // tapped inner position. Adding the view's width to the x coordinate anchors
                    // the details popup at the icon's right edge rather than its left.
                    GiftPkgInfo giftPkgInfo = mData.get(CumulativeGiftHolder.this.getLayoutPosition());
                    int[] loc = new int[2];
                    view.getLocationInWindow(loc);
                    loc[0] += view.getWidth();
                    Util.showPropDetailsView(KGTools.getActivityContentView(KGTools.getActivity()),
                            loc,
                            giftPkgInfo.giftPkgItemInfos.get(position)
                    );
                }
            });

            priceTv = new KGTextView(itemView.getContext());
            priceTv.setTypeface(TypefaceManager.getCalistBFont());
            priceTv.setId(VTools.getId());
            priceTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(22f));
            priceTv.setTextColor(Color.parseColor("#FFFFFF"));
            priceTv.setGravity(Gravity.CENTER);
            priceTv.setSingleLine();
            // Price clicks go to this holder as the listener; bindHolder disables the view for
            // sold-out packages, so those rows do not deliver clicks.
            priceTv.setOnClickListener(this);
            RelativeLayout.LayoutParams lp_price = new RelativeLayout.LayoutParams(realSizeSelf(181f), realSizeSelf(51f));
            lp_price.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp_price.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp_price.rightMargin = realSizeSelf(20f);
            // The limit line is 20 tall with a 6-unit bottom margin and ends 26 units above the
            // bottom. The 33-unit margin here leaves a 7-unit gap between the button and that
            // line.
            lp_price.bottomMargin = realSizeSelf(33f);
            relativeLayout.addView(priceTv, lp_price);

            limitTv = new TextView(itemView.getContext());
            limitTv.setId(VTools.getId());
            limitTv.setTextColor(Color.parseColor("#F3CD8F"));
            limitTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(15f));
            limitTv.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams lp_limit = new RelativeLayout.LayoutParams(realSizeSelf(181f), realSizeSelf(20f));
            lp_limit.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp_limit.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp_limit.rightMargin = realSizeSelf(20f);
            lp_limit.bottomMargin = realSizeSelf(6f);
            relativeLayout.addView(limitTv, lp_limit);
        }

        public void bindHolder(GiftPkgInfo giftPkgInfo, String name) {
            Activity activity = KGTools.getActivity();
            // The inner list is reloaded on every bind because a recycled holder still holds the
            // previous package's items.
            adapter.updateAllData(giftPkgInfo.giftPkgItemInfos);
            adapter.notifyDataSetChanged();
            // Builds the bracketed suffix with full-width parentheses, for example with score 30:
            // name + "（" + progress label + "+30）". The whole suffix is drawn at 80% size, and the
            // "+30" part gets a yellow colour.
            String score = "（" + UIUtil.getString(KGTools.getActivity(), "kg_gift_store__cumulative_progress") + "+" + giftPkgInfo.score + "）";
            SpannableString spannableString = new SpannableString(name + score);
            SpanUtil.appendSpan(spannableString, score, new RelativeSizeSpan(0.8f));
            SpanUtil.appendSpan(spannableString, "+" + giftPkgInfo.score, new ForegroundColorSpan(Color.parseColor("#FBE985")));
            ViewGroup.LayoutParams params = giftPkgNameTv.getLayoutParams();
            // The paint is reset to the 22-unit base size before fitting, so each bind fits from
            // the same starting size rather than from whatever an earlier bind of this recycled
            // view left.
            giftPkgNameTv.getPaint().setTextSize(realSizeSelf(22f));
            TvUtil.autoFitHtml(giftPkgNameTv, spannableString, params.width, params.height);

            goldTv.setText(Util.formatGold(giftPkgInfo.gold, UIUtil.getString(activity, "kg_gift_store__gold") + "+"));

            CharSequence priceStr;
            String limitStr;
            // times is the number of purchases still allowed. Any value above zero shows the
            // price, the formatted remaining limit and the buy background. Zero or less shows a
            // disabled "purchased" label, an empty limit line and the paid background.
            if (giftPkgInfo.times > 0) {
                priceTv.setEnabled(true);
                priceStr = giftPkgInfo.priceSpanned();
                limitStr = StrUtil.formatStr(UIUtil.getString(activity, "kg_gift_store__cumulative_limit_pay"), giftPkgInfo.times);
                GiftImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_buy_bg.png").asDrawable().into(priceTv);
            } else {
                priceTv.setEnabled(false);
                CenteredImageSpan span = new CenteredImageSpan(activity, bitmap);
                // The two leading spaces reserve room for the icon: the image span replaces
                // character 0, and the second space stays as a gap before the label.
                SpannableString html = new SpannableString("  " + UIUtil.getString(activity, "kg_gift_store__optional_purchased"));
                html.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                priceStr = html;
                limitStr = "";
                GiftImgLoader.load("android_asset://kg-gift-store/sdk__btn_payed.png").asDrawable().into(priceTv);
            }
            ViewGroup.LayoutParams lp_pay = priceTv.getLayoutParams();
            // Text sizes are restored to their base values before each autoFit call, for the same
            // reason as the name line above.
            priceTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(22f));
            TvUtil.autoFitHtml(priceTv, priceStr, lp_pay.width, lp_pay.height);

            ViewGroup.LayoutParams lp_limit = limitTv.getLayoutParams();
            limitTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(15f));
            TvUtil.autoFitHtml(limitTv, limitStr, lp_limit.width, lp_limit.height);

            tv_discount.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeSelf(16f));
            // The raw discount number gets a percent sign, so 30 becomes "30%", and is fitted into
            // the badge-sized box.
            TvUtil.autoFitText(tv_discount, giftPkgInfo.discount + "%", lp_discount.width, lp_discount.height);
        }
    }

    /**
     * Scales a design size by KGGiftStore.realSize and then by this adapter's scale, truncating
     * toward zero. For example, if realSize returns 100 and scale is 0.75, the result is 75.
     */
    protected int realSizeSelf(float size) {
        return (int) (KGGiftStore.realSize(size) * scale);
    }

    /**
     * Same as realSizeSelf but starts from realSizeF; the result is still cast to int before being
     * returned.
     */
    protected int realSizeFSelf(float size) {
        return (int) (KGGiftStore.realSizeF(size) * scale);
    }
}
