/*
 * Builds a full-screen gold reward popup: a scaled panel with a gradient title, a gold artwork
 * block, a row with the gold label and an amount, a close button, and one or two action buttons.
 * The constructor lays out everything except the buttons. The chained setters fill the title and
 * amount at once. Button texts, backgrounds and click listeners go onto button views that are
 * created lazily by whichever setter first touches each one. show() must come last: it places the
 * buttons according to the one-button flag, fits their stored texts and displays the view, while
 * detaching clears the image loader's memory cache and then fires the closed listener.
 */
package com.lorlabex.giftstore.impl.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.util.AnimationUtil;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.ScaleHelper;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.OnKGViewClosedListener;

import static com.lorlabex.giftstore.utils.ScaleHelper.realSize;
import static com.lorlabex.giftstore.utils.ScaleHelper.realSizeF;

public class PopGoldHintView extends KGViewGroup {
    private final RelativeLayout mMainLayout;
    private final TextView tv_title;
    private final MagicTextView tv_gold;
    /**
     * Called from onDetached, with a null argument, each time the view leaves the window; it may
     * stay unset.
     */
    private OnKGViewClosedListener mClosedListener;
    /**
     * Button texts are kept here until show(), index 0 for the first button and 1 for the second;
     * the setters only store them because the button views are not yet on the panel or sized.
     */
    private String[] btnText = new String[2];
    /**
     * Created on demand by createBtnView from whichever setter reaches them first, and added to
     * the panel only in show().
     */
    private TextView tv_first_btn, tv_two_btn;
    /**
     * Set by setOnlyOneButton and read in show(): true centres the first button alone, false lays
     * out both, so both buttons must exist then.
     */
    private boolean isOnlyOneButton;

    public PopGoldHintView() {
        super(KGTools.getActivity());
        AnimationUtil.setBelowAnimation(this);
        // Lets children of this view draw outside its bounds; the panel below does the same.
        setClipChildren(false);

        Activity act = KGTools.getActivity();

        // This backdrop fills the whole view, behind the centred panel.
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__pay_bg.png").asDrawable().into(this);

        // All sizes are design pixels passed through ScaleHelper.realSize, so the layout keeps its
        // proportions across screens; the panel is 1265 by 812 before scaling.
        int repWidth = ScaleHelper.realSize(1265);
        int repHeight = ScaleHelper.realSize(812);
        mMainLayout = new RelativeLayout(act);
        mMainLayout.setClipChildren(false);
        RelativeLayout.LayoutParams lp = new LayoutParams(repWidth, repHeight);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mMainLayout, lp);

        ImageView iv_main_bg = new ImageView(act);
        lp = new LayoutParams(repWidth, repHeight);
        // The image is exactly the panel's size, so the two alignment rules only pin it and leave
        // no gap.
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mMainLayout.addView(iv_main_bg, lp);
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__big_pop_pay_hint_bg.png").size(repWidth, repHeight).into(iv_main_bg);

        int closeW = ScaleHelper.realSize(70), closeH = closeW;
        ImageView iv_close = new ImageView(act);
        iv_close.setId(VTools.getId());
        iv_close.setScaleType(ImageView.ScaleType.FIT_XY);
        lp = new LayoutParams(closeW, closeH);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.topMargin = ScaleHelper.realSize(40);
        lp.rightMargin = ScaleHelper.realSize(30);
        mMainLayout.addView(iv_close, lp);
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__pay_close.png").size(closeW, closeH).into(iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeCurrentWindow();
            }
        });


        int titleH = ScaleHelper.realSize(70);
        // The shader overrides the plain text colour when the text is drawn. Over the title's
        // height the colour blends from the light yellow at the top to the darker gold at 65% of
        // the height, and CLAMP holds the darker colour below that. At scale 1, with a 70 px
        // title, the blend ends at 45.5 px.
        int[] gradientColors = {Color.rgb(255, 240, 136), Color.rgb(194, 166, 81)};
        float[] gradientPosition = {0.0f, 0.65f};
        LinearGradient linearGradient = new LinearGradient(0, 0, 0, titleH, gradientColors, gradientPosition, Shader.TileMode.CLAMP);
        tv_title = new TextView(act);
        tv_title.setId(VTools.getId());
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setSingleLine();
        tv_title.setTextColor(Color.rgb(255, 240, 136));
        tv_title.getPaint().setShader(linearGradient);
        // The title is the panel width less its own height, and its right edge lines up with the
        // close button's right edge, so at scale 1 it spans 1195 px and ends 30 px in from the
        // panel's right side.
        lp = new LayoutParams(repWidth - titleH, titleH);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_RIGHT, iv_close.getId());
        lp.topMargin = ScaleHelper.realSize(38);
        mMainLayout.addView(tv_title, lp);

        RelativeLayout layout_gold = new RelativeLayout(act);
        // The gold block, 1076 by 378, is centred horizontally 162 px below the panel top; its 278
        // px tall background strip is centred vertically, so the 378 px tall gold artwork extends
        // 50 px above and below it.
        lp = new LayoutParams(realSize(1076), realSize(378));
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.topMargin = realSize(162);
        mMainLayout.addView(layout_gold, lp);

        ImageView iv_bg = new ImageView(act);
        iv_bg.setId(VTools.getId());
        lp = new LayoutParams(realSize(1076), realSize(278));
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        layout_gold.addView(iv_bg, lp);
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__get_gold_bg.png").asDrawable().into(iv_bg);

        ImageView iv_gold = new ImageView(act);
        lp = new LayoutParams(realSize(434), realSize(378));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout_gold.addView(iv_gold, lp);
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__get_gold.png").asDrawable().into(iv_gold);

        LinearLayout layout = new LinearLayout(act);
        layout.setId(VTools.getId());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        lp = new LayoutParams(realSize(446), realSize(90));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The negative bottom margin pushes the label row 14 px below the gold block's bottom
        // edge.
        lp.bottomMargin = -realSize(14);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout_gold.addView(layout, lp);

        ImageView iv = new ImageView(act);
        iv.setId(VTools.getId());
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        lp = new LayoutParams(realSize(72f), realSize(56f));
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        layout.addView(iv, lp);

        GiftImgLoader.load("android_asset://kg-gift-store/sdk__icon_small_gold.png").size(realSize(72), realSize(56)).into(iv);

        MagicTextView tv = new MagicTextView(act);
        tv.setTextSize(ScaleHelper.realSizeF(36f));
        tv.setTextColor(Color.parseColor("#A78349"));
        tv.setShadow(ScaleHelper.realSizeF(1f), KGGiftStoreViewImpl.SHADOW_COLOR);
        tv.setGradient(Color.parseColor("#A78349"), Color.parseColor("#FFF29E"));
        // Icon 72, gap 20, label 100 and amount 120 add up to 312 px, which the row centres inside
        // its 446 px width at scale 1.
        lp = new LayoutParams(realSize(100), LayoutParams.MATCH_PARENT);
        lp.setMarginStart(realSize(20));
        layout.addView(tv, lp);
        tv.setText(UIUtil.getString(act, "kg_gift_store__gold"));

        // Kept as a field so setGoldCount can write into it later; its text stays empty until
        // then.
        tv_gold = new MagicTextView(act);
        tv_gold.setId(VTools.getId());
        lp = new LayoutParams(realSize(120f), LayoutParams.MATCH_PARENT);
        tv_gold.setTextColor(Color.parseColor("#A78349"));
        tv_gold.setTextSize(ScaleHelper.realSizeF(36f));
        tv_gold.setShadow(ScaleHelper.realSizeF(1f), KGGiftStoreViewImpl.SHADOW_COLOR);
        tv_gold.setGradient(Color.parseColor("#A78349"), Color.parseColor("#FFF29E"));
        layout.addView(tv_gold, lp);
    }

    public PopGoldHintView setTitleText(String str) {
        ViewGroup.LayoutParams lp = tv_title.getLayoutParams();
        // The size is reset to 44 scaled px on every call before fitting, so each title starts
        // from the same base size; the fit box is the title's fixed width and height from the
        // constructor.
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleHelper.realSizeF(44f));
        TvUtil.autoFitText(tv_title, str, lp.width, lp.height);
        return this;
    }


    public PopGoldHintView setGoldCount(String gold) {
        // Null, empty, "0" and the literal "null" all become "0"; TextUtils.isEmpty covers null.
        gold = TextUtils.isEmpty(gold) || "0".equals(gold) || "null".equals(gold) ? "0" : gold;
        // The space and plus sign are added to any value, so "150" shows as " +150" and an empty
        // input as " +0".
        gold = " +" + gold;
        tv_gold.setText(gold);
        return this;
    }


    public PopGoldHintView setFirstBtnText(String str) {
        // Every button setter creates the view on first use, so the setters may be called in any
        // order.
        if (tv_first_btn == null) {
            tv_first_btn = createBtnView();
        }

        // The text is only stored here; show() applies it and fits it to the button.
        btnText[0] = str;
        return this;
    }

    public PopGoldHintView setFirstBtnBackground(final String img) {
        if (tv_first_btn == null) {
            tv_first_btn = createBtnView();
        }
        // stretch only the middle column of the image horizontally
        GiftImgLoader.load(img).asDrawable().transformDrawable(new TransformTo9Patch(ScaleHelper.getScale()) {
            @Override
            public int[] getDivX(int w) {
                // For a 100 px wide image this gives {49, 50}, marking the single column at x 49
                // as the stretchable part.
                return new int[]{w / 2 - 1, w / 2};
            }

            @Override
            public int[] getDivY(int h) {
                // The vertical division runs over the whole height, from 0 to h.
                return new int[]{0, h};
            }
        }).into(tv_first_btn);
        return this;
    }

    public PopGoldHintView setOnFirstBtnClickListener(final OnKGClickListener<PopGoldHintView> listener) {
        if (tv_first_btn == null) {
            tv_first_btn = createBtnView();
        }
        tv_first_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives this popup and the clicked view; the click does nothing
                // else, so closing the popup is left to the listener.
                listener.onClick(PopGoldHintView.this, v);
            }
        });
        return this;
    }


    public PopGoldHintView setSecondBtnText(String str) {
        if (tv_two_btn == null) {
            tv_two_btn = createBtnView();
        }

        // Stored in slot 1, which show() reads only in the two-button layout.
        btnText[1] = str;
        return this;
    }

    public PopGoldHintView setSecondBtnBackground(final String img) {
        if (tv_two_btn == null) {
            tv_two_btn = createBtnView();
        }
        // stretch only the middle column of the image horizontally
        GiftImgLoader.load(img).asDrawable().transformDrawable(new TransformTo9Patch(ScaleHelper.getScale()) {
            @Override
            public int[] getDivX(int w) {
                // The division is the same as for the first button, so both backgrounds stretch in
                // the same way.
                return new int[]{w / 2 - 1, w / 2};
            }

            @Override
            public int[] getDivY(int h) {
                return new int[]{0, h};
            }
        }).into(tv_two_btn);
        return this;
    }

    public PopGoldHintView setOnSecondBtnClickListener(final OnKGClickListener<PopGoldHintView> listener) {
        if (tv_two_btn == null) {
            tv_two_btn = createBtnView();
        }
        tv_two_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(PopGoldHintView.this, v);
            }
        });
        return this;
    }

    public PopGoldHintView setOnlyOneButton() {
        // Must be called before show(), because show() reads the flag once when it places the
        // buttons.
        isOnlyOneButton = true;
        return this;
    }


    public PopGoldHintView setOnClosedListener(OnKGViewClosedListener mClosedListener) {
        this.mClosedListener = mClosedListener;
        return this;
    }


    @Override
    protected void onDetached() {
        // The loader's whole memory cache is cleared every time this view detaches, before the
        // closed listener runs.
        GiftImgLoader.getCache().clearAllMemoryCache();
        if (mClosedListener != null) {
            // The listener always receives null here.
            mClosedListener.onClosed(null);
        }
    }

    private TextView createBtnView() {
        TextView view = new TextView(KGTools.getActivity());
        view.setId(VTools.getId());
        view.setSingleLine();
        view.setTextColor(Color.parseColor("#FFFDCC"));
        // This 22 px base size is replaced by 38 scaled px in show() before the text is fitted.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(22f));
        // A one-pixel dark shadow with no offset outlines the light text.
        view.setShadowLayer(1, 0, 0, Color.parseColor("#2B1D17"));
        view.setGravity(Gravity.CENTER);
        // Horizontal padding of 10 scaled px on each side narrows the room left for the text
        // inside the button.
        int padding = KGGiftStore.realSize(10);
        view.setPadding(padding, 0, padding, 0);
        return view;
    }

    public void show() {
        int btnW = realSize(355);
        int btnH = realSize(65);
        int btnMBottom = realSize(56);
        // The first button must exist in both branches, and the second as well when the flag is
        // false, so a setter for each must have run before show().
        if (isOnlyOneButton) {
            LayoutParams btnParams = new LayoutParams(btnW, btnH);
            btnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            btnParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            btnParams.bottomMargin = btnMBottom;
            mMainLayout.addView(tv_first_btn, btnParams);

            tv_first_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(38));
            TvUtil.autoFitText(tv_first_btn, btnText[0], btnParams.width, btnParams.height);
        } else {
            LayoutParams btnParams = new LayoutParams(btnW, btnH);
            btnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            btnParams.bottomMargin = btnMBottom;
            // At scale 1 on the 1265 px panel, the second button spans from 722 to 1077 px. The
            // first button, placed to its left with a 180 px gap, spans from 187 to 542 px, so the
            // pair sits almost symmetrically.
            btnParams.rightMargin = realSize(188);
            mMainLayout.addView(tv_two_btn, btnParams);

            btnParams = new LayoutParams(btnW, btnH);
            btnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // LEFT_OF relies on the id that createBtnView gave the second button.
            btnParams.addRule(RelativeLayout.LEFT_OF, tv_two_btn.getId());
            btnParams.bottomMargin = btnMBottom;
            btnParams.rightMargin = realSize(180);
            mMainLayout.addView(tv_first_btn, btnParams);

            tv_first_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(38));
            TvUtil.autoFitText(tv_first_btn, btnText[0], btnParams.width, btnParams.height);
            tv_two_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(38));
            // Both buttons share one width and height, so fitting the second text to the first
            // button's params uses the same box.
            TvUtil.autoFitText(tv_two_btn, btnText[1], btnParams.width, btnParams.height);
        }

        // The view is displayed only after the buttons are placed and their texts fitted.
        KGTools.showKGView(this);
    }
}
