/*
 * Builds a full-screen translucent layer holding a details panel for one gift item: an icon, a
 * name of up to three lines, and an HTML description under them. The constructor only builds the
 * panel; setLocationInWindow measures it, picks a vertical position that fits the screen, and then
 * attaches it. Tapping the translucent area closes the window, and the panel's own click listener
 * keeps taps on it from doing so.
 */
package com.lorlabex.giftstore.impl.views;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.widget.KGViewGroup;

public final class PropDetailsView extends KGViewGroup {

    /**
     * Has width w and wrap-content height; it has no parent until setLocationInWindow adds it.
     */
    private final RelativeLayout rl_view_bg;

    /**
     * Kept as a field so setLocationInWindow can make it scroll when the panel is taller than the
     * screen.
     */
    private final TextView tv_desc;

    public PropDetailsView(GiftPkgItemInfo info, int w) {
        // Takes images, quality colour, name and description from the item and passes them to the
        // main constructor.
        this(info.imgQuality(), info.img(), info.imgChip(), info.defQualityImg(), info.getQualityColor(), info.name, info.desc, w);
    }


    /**
     * 创建详情视图
     * @param w     详情窗口的宽度
     */
    public PropDetailsView(String quality_url, String promos_url, String chip_url, String chip_error, int name_color, String name, String desc, int w) {
        super(KGTools.getActivity());
        Activity context = KGTools.getActivity();

        // The translucent colour fills the whole layer around the panel.
        setBackgroundColor(UIUtil.getColor(context, "kg_tools__translucent"));

        int padding = KGGiftStore.realSize(10);

        rl_view_bg = new RelativeLayout(context);
        rl_view_bg.setPadding(padding, padding, padding, padding);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl_view_bg.setLayoutParams(layoutParams);

        // The background is stretched as a nine-patch whose stretch region is the middle pixel
        // pair; for an original width of 40, the divs are {19, 20}, so corners and edges keep
        // their size.
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__prop_details_bg.png")
                .transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
                    @Override
                    public int[] getDivX(int originalW) {
                        return new int[]{originalW / 2 -1, originalW / 2};
                    }

                    @Override
                    public int[] getDivY(int originalH) {
                        return new int[]{originalH / 2 -1, originalH / 2};
                    }

                })
                .size(layoutParams.width, layoutParams.height).asDrawable().into(rl_view_bg);

        int wh = KGGiftStore.realSize(72);
        PropIconView icon = new PropIconView(context, wh);
        icon.setId(VTools.getId());
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(wh, wh);
        rl_view_bg.addView(icon, layoutParams2);
        icon.setIconImage(quality_url, promos_url, chip_url, chip_error);

        TextView tv_name = new TextView(context);
        int margin = KGGiftStore.realSize(5);
        tv_name.setMaxLines(3);
        tv_name.setGravity(Gravity.START);
        tv_name.setIncludeFontPadding(false);
        tv_name.setTextColor(name_color);
        tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(20));
        tv_name.setPadding(margin, margin, 0, margin);
        // The name fills the row beside the icon: with w=400, padding=10 and wh=72, the width is
        // 400-20-72=308, and the height matches the icon.
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(w - padding * 2 - wh, wh);
        layoutParams1.addRule(RelativeLayout.RIGHT_OF, icon.getId());
        rl_view_bg.addView(tv_name, layoutParams1);

        // autoFitText fits the name into that box, up to the three-line limit.
        TvUtil.autoFitText(tv_name, name, layoutParams1.width, layoutParams1.height);

        tv_desc = new TextView(context);
        tv_desc.setTextColor(Color.rgb(135,130,112));
        tv_desc.setIncludeFontPadding(false);
        tv_desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(18));
        // The description spans the full inner width below the icon, and its height grows with the
        // text.
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(w - padding * 2, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams3.addRule(RelativeLayout.BELOW, icon.getId());
        rl_view_bg.addView(tv_desc, layoutParams3);

        // desc is parsed as HTML, so tags in it become styled text.
        tv_desc.setText(Html.fromHtml(desc));

        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });

        // swallow clicks on the panel so they don't close the window
        rl_view_bg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

    }

    /**
     * 设置详情视图坐标
     */
    public void setLocationInWindow(int leftMargin, int topMargin) {
        // Both specs are UNSPECIFIED, so the panel is measured at its natural height before a
        // position is chosen.
        int wSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int hSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        rl_view_bg.measure(wSpec, hSpec);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_view_bg.getLayoutParams();

        // Taller than the screen: pinned to the top and the description scrolls. Would cross the
        // bottom edge: moved up so its bottom meets the screen's bottom, for example screen 1000,
        // height 300, requested top 800 gives top 700. Otherwise the requested top is kept.
        if(rl_view_bg.getMeasuredHeight() > UIUtil.scHeight()) {
            tv_desc.setMovementMethod(ScrollingMovementMethod.getInstance());
            layoutParams.topMargin = 0;

        } else if(rl_view_bg.getMeasuredHeight() > UIUtil.scHeight() - topMargin) {
            layoutParams.topMargin = UIUtil.scHeight() - rl_view_bg.getMeasuredHeight();

        } else {
            layoutParams.topMargin = topMargin;
        }

        // The left margin is used as given, with no clamping.
        layoutParams.leftMargin = leftMargin;

        // The panel is attached here; calling this a second time would add a view that already has
        // a parent, which Android rejects with IllegalStateException.
        addView(rl_view_bg, layoutParams);
    }

}
