/*
 * Builds a modal purchase hint: a dimmed full-screen backdrop holding a centered panel with a
 * close button, title, description, banner image, gold reward plate, a vertical list of item rows
 * and one or two action buttons. The constructor lays out everything except the buttons and
 * banner. Chained setters either apply text at once or store it (button labels, banner key,
 * one-button flag) for `show()`, which places the buttons, loads the banner and displays the view.
 * Each button view is created lazily by the first of its setters, so the buttons `show()` uses
 * must be configured before it runs. When detached, the view clears the image memory cache and
 * notifies the closed listener.
 */
package com.lorlabex.giftstore.impl.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.PayPropAdapter;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.OnKGViewClosedListener;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.List;

/**
 * Also serves as a list item listener whose `onItemClick` repeats the adapter's own click handling
 * below.
 */
public class PopBuyHintView extends KGViewGroup implements OnItemClickListener {

    private final ImageView iv_big_banner;
    private final RecyclerView rv_props;
    private final KGTextView tv_gold;
    private final TextView tv_title;
    private final TextView tv_des;
    private final RelativeLayout mMainLayout;

    private TextView tv_first_btn;
    private TextView tv_two_btn;
    private OnKGViewClosedListener mClosedListener;

    /**
     * Labels held until `show()` can fit them to the final button size; index 0 is the first
     * button, index 1 the second.
     */
    private String[] btnText = new String[2];
    /**
     * Image key given to `ImgToUrl.keyToUrl` and used as the loader cache key, only when `show()`
     * runs.
     */
    private String big_banner;
    /**
     * Chooses between the single and the two-button layout in `show()`; once set, nothing clears
     * it.
     */
    private boolean isOnlyOneButton;

    public PopBuyHintView() {
        super(KGTools.getActivity());
        setWindowGroupAndId(KGGiftStore.class.getName(), PopBuyHintView.class.getName());

        Activity activity = KGTools.getActivity();

        // Semi-transparent colour across the whole view dims what lies behind the panel.
        setBackgroundColor(UIUtil.getColor(activity, "kg_tools__transparent_150"));

        int mainLayoutWidth = KGGiftStore.realSize(810);
        int mLeftIndent = KGGiftStore.realSize(24);
        int mainLayoutHeight = KGGiftStore.realSize(492);

        mMainLayout = new RelativeLayout(activity);
        // The container is 834 units wide: the 810-wide background is aligned right, leaving a
        // 24-unit strip on the left that the left-aligned banner can overhang. The gold plate
        // reuses the same indent so it lines up with the background's left edge.
        RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(mainLayoutWidth + mLeftIndent, mainLayoutHeight);
        mainParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mMainLayout, mainParams);

        ImageView mMBg = new ImageView(activity);
        RelativeLayout.LayoutParams mBgLp = new RelativeLayout.LayoutParams(mainLayoutWidth, mainLayoutHeight);
        mBgLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mBgLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mMainLayout.addView(mMBg, mBgLp);

        GiftImgLoader.load("android_asset://kg-gift-store/sdk__big_pop_hint_bg.png")
                .size(mainLayoutWidth, mainLayoutHeight)
                .into(mMBg);


        ImageView mCloseBtn = new ImageView(activity);
        // The id lets the title align its right edge to this button.
        mCloseBtn.setId(VTools.getId());
        mCloseBtn.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams closeBtnLp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(50), KGGiftStore.realSize(50));
        closeBtnLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeBtnLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mMainLayout.addView(mCloseBtn, closeBtnLp);

        GiftImgLoader.load("android_asset://kg-gift-store/sdk__buy_pop_close_bg.png")
                .size(closeBtnLp.width, closeBtnLp.height)
                .into(mCloseBtn);

        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });


        // Title
        tv_title = new TextView(activity);
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setSingleLine();
        tv_title.setTypeface(TypefaceManager.getCalistBFont());
        tv_title.setTextColor(Color.parseColor("#f6e9cd"));

        // The title row is 825 minus 50 units wide and 50 tall. It is top-aligned with its right
        // edge on the close button's right edge, which is the container's right side.
        RelativeLayout.LayoutParams titleLayoutLp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(825) - KGGiftStore.realSize(50), KGGiftStore.realSize(50));
        titleLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleLayoutLp.addRule(RelativeLayout.ALIGN_RIGHT, mCloseBtn.getId());

        mMainLayout.addView(tv_title, titleLayoutLp);

        // Description information
        tv_des = new TextView(activity);
        // Needed because the underline aligns to this view's bottom and the item list is placed
        // below it.
        tv_des.setId(VTools.getId());
        tv_des.setSingleLine();
        tv_des.setGravity(Gravity.CENTER);
        tv_des.setTypeface(TypefaceManager.getCalistBFont());
        tv_des.setTextColor(Color.parseColor("#fee4bc"));

        RelativeLayout.LayoutParams desLp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(495), KGGiftStore.realSize(46));
        // The 50-unit top margin puts the description directly under the 50-unit title row.
        desLp.topMargin = KGGiftStore.realSize(50);
        desLp.rightMargin = KGGiftStore.realSize(5);
        desLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        desLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mMainLayout.addView(tv_des, desLp);

        ImageView des_line = new ImageView(getContext());
        des_line.setScaleType(ImageView.ScaleType.FIT_XY);

        RelativeLayout.LayoutParams des_line_Lp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(428), KGGiftStore.realSize(18));
        des_line_Lp.addRule(RelativeLayout.ALIGN_BOTTOM, tv_des.getId());
        des_line_Lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        des_line_Lp.rightMargin = KGGiftStore.realSize(30);
        // A negative bottom margin drops the underline image 2 units below the description's
        // bottom edge.
        des_line_Lp.bottomMargin = -KGGiftStore.realSize(2);
        mMainLayout.addView(des_line, des_line_Lp);

        GiftImgLoader.load("android_asset://kg-gift-store/sdk__reward_txt_bg.png").into(des_line);


        // Big Banner
        iv_big_banner = new ImageView(activity);
        iv_big_banner.setId(VTools.getId());
        iv_big_banner.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams iv_banner_Lp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(374), KGGiftStore.realSize(390));
        iv_banner_Lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iv_banner_Lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Starts the banner under the title row, matching the description's top offset.
        iv_banner_Lp.topMargin = KGGiftStore.realSize(50);
        mMainLayout.addView(iv_big_banner, iv_banner_Lp);

        // Gold bg
        ImageView mGoldBg = new ImageView(activity);
        mGoldBg.setScaleType(ImageView.ScaleType.FIT_XY);
        // The gold text aligns its bottom and left edges to this plate through this id.
        mGoldBg.setId(VTools.getId());
        RelativeLayout.LayoutParams goldBgLp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(300), KGGiftStore.realSize(63));
        goldBgLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        goldBgLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        goldBgLp.leftMargin = mLeftIndent;
        goldBgLp.bottomMargin = KGGiftStore.realSize(18);
        mMainLayout.addView(mGoldBg, goldBgLp);

        GiftImgLoader.load("android_asset://kg-gift-store/sdk__reward_gold_bg.png")
                .size(goldBgLp.width, goldBgLp.height)
                .into(mGoldBg);


        // Gold
        tv_gold = new KGTextView(activity);
        tv_gold.setSingleLine();
        tv_gold.setGravity(Gravity.CENTER);
        tv_gold.setTypeface(TypefaceManager.getCalistBFont());
        // Same width as the plate but 55 tall and bottom-aligned, so the text sits in the lower 55
        // of the plate's 63 units.
        RelativeLayout.LayoutParams goldLp = new RelativeLayout.LayoutParams(goldBgLp.width, KGGiftStore.realSize(55));
        goldLp.addRule(RelativeLayout.ALIGN_BOTTOM, mGoldBg.getId());
        goldLp.addRule(RelativeLayout.ALIGN_LEFT, mGoldBg.getId());
        tv_gold.setTextColor(Color.parseColor("#d5b356"));
        // Vertical gradient from the top colour to the bottom colour, spanning the text view's
        // full height (0 to `goldLp.height`).
        tv_gold.setKgShader(new LinearGradient(0, 0, 0, goldLp.height,
                Color.parseColor("#f5ea8f"), Color.parseColor("#d5b356"), Shader.TileMode.CLAMP));
        tv_gold.setKgShadowLayer(0.5f, KGGiftStore.realSizeF(2), KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);

        mMainLayout.addView(tv_gold, goldLp);


        // rv_props
        rv_props = new RecyclerView(activity);
        rv_props.setId(VTools.getId());
        rv_props.setClipToPadding(false);
        // The list's size is fixed by its layout params, so content changes need not resize it.
        // Item animations and overscroll effects are turned off.
        rv_props.setHasFixedSize(true);
        rv_props.setItemAnimator(null);
        rv_props.setBackgroundColor(Color.parseColor("#20000000"));
        rv_props.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rv_props.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        RelativeLayout.LayoutParams propsLp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(494), KGGiftStore.realSize(304));
        // Sits under the description and 13 units in from the right, so the list spans roughly 327
        // to 821 across the 834-unit container.
        propsLp.addRule(RelativeLayout.BELOW, tv_des.getId());
        propsLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        propsLp.rightMargin = KGGiftStore.realSize(13);

        mMainLayout.addView(rv_props, propsLp);

        // The adapter is constructed with two sizes, 475 and 80 units.
        PayPropAdapter payPropAdapter = new PayPropAdapter(KGGiftStore.realSize(475), KGGiftStore.realSize(80));
        rv_props.setAdapter(payPropAdapter);
        payPropAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(KGHolder holder, View view, int position) {
                // Looks up the clicked item by position, then takes the row's window position and
                // shifts x by its width. The anchor passed to `Util.showPropDetailsView` is
                // therefore the row's top-right corner.
                GiftPkgItemInfo info = (GiftPkgItemInfo) payPropAdapter.getData().get(position);
                int[] xy = new int[2];
                view.getLocationInWindow(xy);
                xy[0] += view.getWidth();
                Util.showPropDetailsView(PopBuyHintView.this, xy, info, true, false);
            }
        });
    }

    /**
     * Resets the text size to 30 units before fitting so a repeat call starts from the same base
     * size. The fit box comes from the layout params, which are fixed, so this works before the
     * view is measured.
     */
    public PopBuyHintView setTitleText(String title) {
        ViewGroup.LayoutParams layoutParams = tv_title.getLayoutParams();
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(30));
        TvUtil.autoFitText(tv_title, title, layoutParams.width, layoutParams.height);
        return this;
    }

    public PopBuyHintView setMessage(String des) {
        // Same approach as the title, with a 20-unit base size inside the 495 by 46 box.
        tv_des.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(20));
        TvUtil.autoFitText(tv_des, des, tv_des.getLayoutParams().width, tv_des.getLayoutParams().height);
        return this;
    }

    public PopBuyHintView setGoldCount(String gold) {
        // Null, empty and "0" leave the gold text untouched while the plate still shows. Otherwise
        // the text is the localized label plus " +" and the value, so "120" becomes label + "
        // +120".
        if (!TextUtils.isEmpty(gold) && !"0".equals(gold)) {
            String s = UIUtil.getString(getContext(),"kg_gift_store__gold") + " +" + gold;
            tv_gold.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(30));
            TvUtil.autoFitText(tv_gold, s, tv_gold.getLayoutParams().width, tv_gold.getLayoutParams().height);
        }
        return this;
    }

    /**
     * Only stores the label; `show()` applies it after the button has its final size.
     */
    public PopBuyHintView setFirstBtnText(String txt) {
        if (tv_first_btn == null) tv_first_btn = createBtnView();
        btnText[0] = txt;
        return this;
    }

    public PopBuyHintView setFirstBtnBackground(String url) {
        if (tv_first_btn == null) tv_first_btn = createBtnView();
        // Unlike the label, the background image starts loading immediately into the lazily
        // created button.
        GiftImgLoader.load(url).asDrawable().into(tv_first_btn);
        return this;
    }

    public PopBuyHintView setOnFirstBtnClickListener(OnKGClickListener<PopBuyHintView> l) {
        if (tv_first_btn == null) tv_first_btn = createBtnView();
        // The wrapper passes this popup and the clicked view to the caller's listener, so the
        // callback can close or update the popup.
        tv_first_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onClick(PopBuyHintView.this, v);
            }
        });
        return this;
    }

    /**
     * Second-button label, used only when the two-button layout is chosen.
     */
    public PopBuyHintView setSecondBtnText(String txt) {
        if (tv_two_btn == null) tv_two_btn = createBtnView();
        btnText[1] = txt;
        return this;
    }

    public PopBuyHintView setSecondBtnBackground(String url) {
        if (tv_two_btn == null) tv_two_btn = createBtnView();
        GiftImgLoader.load(url).asDrawable().into(tv_two_btn);
        return this;
    }

    public PopBuyHintView setOnSecondBtnClickListener(OnKGClickListener<PopBuyHintView> l) {
        if (tv_two_btn == null) tv_two_btn = createBtnView();
        tv_two_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onClick(PopBuyHintView.this, v);
            }
        });
        return this;
    }

    /**
     * Only records the key; nothing loads until `show()`.
     */
    public PopBuyHintView setBigBanner(String key) {
        big_banner = key;
        return this;
    }

    public PopBuyHintView setOnlyOneButton() {
        isOnlyOneButton = true;
        return this;
    }

    public PopBuyHintView setPropsData(List<GiftPkgItemInfo> list) {
        // Null or empty input logs a warning and keeps whatever rows the adapter already has.
        // Otherwise every row is replaced.
        if (list == null || list.isEmpty()) {
            KGLog.w("[sdk-log-gift-store]", "[PopBuyHintView|setPropsData]==> props is empty");
            return this;
        }

        ((KGAdapter) rv_props.getAdapter()).updateAllData(list);
        return this;
    }

    public PopBuyHintView setOnClosedListener(OnKGViewClosedListener l) {
        mClosedListener = l;
        return this;
    }

    public PopBuyHintView setAmountMultiple(double amountMultiple) {
        // Forwarded only when the list's adapter is a `PayPropAdapter`, as set up in the
        // constructor.
        if (rv_props != null) {
            RecyclerView.Adapter<?> adapter = rv_props.getAdapter();
            if (adapter instanceof PayPropAdapter) {
                ((PayPropAdapter) adapter).setAmountMultiple(amountMultiple);
            }
        }
        return this;
    }

    @Override
    protected void onDetached() {
        // Clears the loader's whole memory cache, not just this popup's images, and then reports
        // closure with a null argument.
        GiftImgLoader.getCache().clearAllMemoryCache();

        if (mClosedListener != null) mClosedListener.onClosed(null);
    }

    @Override
    public void onItemClick(KGHolder holder, View view, int position) {
        // Same lookup and top-right anchor calculation as the adapter listener set in the
        // constructor.
        GiftPkgItemInfo info = (GiftPkgItemInfo) ((KGAdapter) rv_props.getAdapter()).getData().get(position);
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        xy[0] += view.getWidth();
        Util.showPropDetailsView(PopBuyHintView.this, xy, info, true, false);
    }

    private TextView createBtnView() {
        Activity activity = KGTools.getActivity();
        TextView tv = new TextView(activity);
        // A fresh id is required because the first button is placed `LEFT_OF` the second by id.
        tv.setId(VTools.getId());
        tv.setSingleLine();
        tv.setTextColor(Color.rgb(244, 236, 213));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(22));
        tv.setGravity(Gravity.CENTER);
        // Loads the font from assets on every call, so each button gets its own typeface instance.
        tv.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/CALIST.TTF"));
        int padding = KGGiftStore.realSize(10);
        tv.setPadding(padding, padding, padding, padding);
        return tv;
    }

    /**
     * Call once, after configuring the buttons: it adds the button views to the layout. A second
     * call would add views that already have a parent, and a button never set up is still null
     * here.
     */
    public void show() {

        if (isOnlyOneButton) {
            // A 218-wide button with a 150-unit right margin spans 466 to 684 across the 834-unit
            // container. Its centre, about 575, sits under the item list's centre, about 574.
            RelativeLayout.LayoutParams firBtnLp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(218), KGGiftStore.realSize(60));
            firBtnLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            firBtnLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            firBtnLp.bottomMargin = KGGiftStore.realSize(18);
            firBtnLp.rightMargin = KGGiftStore.realSize(150);
            mMainLayout.addView(tv_first_btn, firBtnLp);
            tv_first_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(20));
            TvUtil.autoFitText(tv_first_btn, btnText[0], firBtnLp.width, firBtnLp.height);

        } else {
            // second button
            RelativeLayout.LayoutParams twoBtnLp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(218), KGGiftStore.realSize(60));
            twoBtnLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            twoBtnLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            twoBtnLp.bottomMargin = KGGiftStore.realSize(18);
            // The second button spans 592 to 810, ending 24 units from the right like the
            // background's own inset.
            twoBtnLp.rightMargin = KGGiftStore.realSize(24);
            mMainLayout.addView(tv_two_btn, twoBtnLp);


            // first button
            RelativeLayout.LayoutParams firBtnLp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(218), KGGiftStore.realSize(60));
            firBtnLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The first button ends 40 units left of the second, so it spans 334 to 552, still
            // inside the list's horizontal span.
            firBtnLp.addRule(RelativeLayout.LEFT_OF, tv_two_btn.getId());
            firBtnLp.bottomMargin = KGGiftStore.realSize(18);
            firBtnLp.rightMargin = KGGiftStore.realSize(40);

            mMainLayout.addView(tv_first_btn, firBtnLp);

            // Both labels are fitted only now, against the 218 by 60 boxes just created, starting
            // from a 20-unit size.
            tv_first_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(20));
            TvUtil.autoFitText(tv_first_btn, btnText[0], firBtnLp.width, firBtnLp.height);

            tv_two_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(20));
            TvUtil.autoFitText(tv_two_btn, btnText[1], twoBtnLp.width, twoBtnLp.height);
        }

        // The key becomes both the URL source and the cache key. The bundled default banner shows
        // while loading and replaces a failed load.
        GiftImgLoader.load(ImgToUrl.keyToUrl(big_banner))
                .setCustomKey(big_banner)
                .placeholder("android_asset://kg-gift-store/sdk__def_big_banner.png")
                .error("android_asset://kg-gift-store/sdk__def_big_banner.png")
                .into(iv_big_banner);

        // Runs last so the buttons and banner request are in place before the view is displayed.
        KGTools.showKGView(this);
    }

}
