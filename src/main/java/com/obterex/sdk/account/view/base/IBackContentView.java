/*
 * Builds a base panel for the user-centre screens: a weighted LinearLayout that splits the view
 * into a decorative side and a grey content area that subclasses fill. The constructor sets a page
 * id, layout direction and cancelability, then posts initView to the UI thread. initView branches
 * on orientation: landscape puts a background image under a side-by-side slogan/content row, and
 * portrait puts a spacer above the content.
 */
package com.obterex.sdk.account.view.base;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.account.FPAccountAreaEnum;
import com.obterex.sdk.account.FPAccountSDK;
import com.obterex.sdk.account.presenter.FPUserBaseView;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.account.view.widget.SloganView;
import com.obterex.sdk.img_loader.ImgLoader;

/**
 * T is the concrete subclass type, passed through to FPUserBaseView.
 */
public class IBackContentView<T extends FPUserBaseView<T>> extends FPUserBaseView<T> {
    /**
     * Defaults to the runtime class of viewImpl() as given by Class.toString, for example "class "
     * followed by the full class name.
     */
    protected String pageId;
    /**
     * Grey container that subclasses add their content to; it is only assigned once initView has
     * run on the UI thread.
     */
    protected RelativeLayout contentLayout;
    public IBackContentView(Context context, boolean sloganShow) {
        super(context);
        pageId = viewImpl().getClass().toString();
        // The id is registered here once, so a later setPageId changes getPageId but not this
        // registration.
        setGroupAndViewId("fp-user-center", getPageId());
        if (FunLanguageUtils.isLTR()) {
            setLayoutDirection(LAYOUT_DIRECTION_LTR);
        } else {
            setLayoutDirection(LAYOUT_DIRECTION_RTL);
        }
        setCancelable(true);

        // View building goes through ThreadUtil.runOnUI, so the constructor can be called from any
        // thread.
        ThreadUtil.runOnUI(()-> initView(sloganShow), true);
    }

    protected void initView(boolean sloganShow) {
        LinearLayout mainLayout = new LinearLayout(getContext());
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (isLandscape()) {
            mainLayout.setOrientation(LinearLayout.HORIZONTAL);

            // The background image is added straight to this view before mainLayout, so it is
            // drawn beneath the row.
            createLandscapeSloganView();
            View sloganView;
            if (sloganShow) {
                sloganView = new SloganView().create(getContext(), getSizeAdapter());
            } else {
                //slogan 不显示的话，仍然显示一个view，占位，保证view总宽度的左右比例
                sloganView = new View(getContext());
            }
            // The slogan side and the content both use MATCH_PARENT with weight 1, so LinearLayout
            // splits the width into equal halves.
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams1.weight = 1;
            mainLayout.addView(sloganView, layoutParams1);
        } else {
            createPortraitSloganView();
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            View toolbarTempView = new View(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // With both children MATCH_PARENT, LinearLayout hands out the negative leftover by
            // weight. For a height of 1000 px the spacer gets 1000 − 4/5·1000 = 200 and the
            // content gets 800.
            layoutParams.weight = 4;
            mainLayout.addView(toolbarTempView, layoutParams);
            createPortraitCloseView();
        }
        contentLayout = new RelativeLayout(getContext());
        contentLayout.setBackgroundColor(Color.parseColor(Constant.color.COLOR_GREY));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        mainLayout.addView(contentLayout, layoutParams);
        addView(mainLayout);

    }



    private void createLandscapeSloganView() {
        ImageView sloganBg = getImageView();
        addView(sloganBg);

        if (FPAccountSDK.getInstance().getFpInfo().gameArea == FPAccountAreaEnum.CN) {
            ImgLoader.load(Constant.image.ING_BACKGROUND_CN).asDrawable().autoMirrored().into(sloganBg);
        } else {
            ImgLoader.load(Constant.image.ING_BACKGROUND).asDrawable().autoMirrored().into(sloganBg);
            ImageView icon = new ImageView(getContext());
            // Sizes are differences of design values: a 262×66 logo with a 40 start margin and a
            // 25 bottom margin, anchored to the bottom-start corner.
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(getSizeAdapter().realSize(291f - 29), getSizeAdapter().realSize(91f - 25));
            iconParams.setMarginStart(getSizeAdapter().realSize(69f - 29));
            iconParams.bottomMargin = getSizeAdapter().realSize(550f - 525);
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            addView(icon, iconParams);
            ImgLoader.load(Constant.image.IMG_ICON).asDrawable().into(icon);
        }
    }

    /**
     * The image aligns to the start edge for the current text direction (FIT_START in LTR, FIT_END
     * in RTL). In the CN area, FIT_XY overrides that and stretches the image to fill.
     */
    private ImageView getImageView() {
        ImageView sloganBg = new ImageView(getContext());
        sloganBg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (FunLanguageUtils.isLTR()) {
            sloganBg.setScaleType(ImageView.ScaleType.FIT_START);
        } else {
            sloganBg.setScaleType(ImageView.ScaleType.FIT_END);
        }
        if (FPAccountSDK.getInstance().getFpInfo().gameArea == FPAccountAreaEnum.CN) {
            sloganBg.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        return sloganBg;
    }

    public String getPageId() {
        return pageId;
    }

    /**
     * Only updates the returned value, not the id already passed to setGroupAndViewId.
     */
    public void setPageId(String pageId) {
        this.pageId = pageId;
    }
}
