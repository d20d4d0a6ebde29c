/*
 * Builds a full-screen translucent popup that shows one gift package's details: a card with a
 * stretched background holding the package icon, its name in the quality colour, an HTML
 * description and a vertical list of the package's item props. The constructor builds the card but
 * does not attach it. setLocationInWindow measures the card, picks a top margin that keeps it on
 * screen, and then adds it, so it must be called once after construction before anything shows.
 * Tapping the translucent area closes the window, while taps on the card itself are swallowed.
 */
package com.lorlabex.giftstore.impl.views;

import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.data.ItemPropInfo;
import com.lorlabex.giftstore.impl.adapter.PropsItemsAdapter;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.widget.KGViewGroup;

import java.util.ArrayList;
import java.util.List;

public class PropPkgDetailsView extends KGViewGroup {

    private int type;
    private int mWidth;
    private RecyclerView rv_props;
    private RelativeLayout rl_view_bg;

    public PropPkgDetailsView(GiftPkgItemInfo giftPkgItemInfo, int width) {
        super(KGTools.getActivity());
        mWidth = width;

        setBackgroundColor(UIUtil.getColor(getContext(), "kg_tools__translucent"));

        // 1 for "alliance_gift" packages and 0 otherwise; the same test picks the row list in
        // getChance1_6, and the value is handed to PropsItemsAdapter.
        type = "alliance_gift".equals(giftPkgItemInfo.type) ? 1 : 0;

        int padding = KGGiftStore.realSize(10);
        rl_view_bg = new RelativeLayout(getContext());
        rl_view_bg.setPadding(padding, padding, padding, padding);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl_view_bg.setLayoutParams(layoutParams);
        // The asset is stretched like a nine-patch, so the card's corners keep their shape at any
        // width; the image loads asynchronously into the card's background.
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__prop_details_bg.png")
                .transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
                    @Override
                    public int[] getDivX(int drawableWidth) {
                        // The stretchable band is the single pixel just left of the centre, e.g. a
                        // 40 px wide image stretches only between x 19 and 20; getDivY does the
                        // same vertically.
                        return new int[]{(drawableWidth / 2) - 1, drawableWidth / 2};
                    }

                    @Override
                    public int[] getDivY(int drawableHeight) {
                        return new int[]{(drawableHeight / 2) - 1, drawableHeight / 2};
                    }
                }).size(layoutParams.width, layoutParams.height)
                .asDrawable().into(rl_view_bg);

        // Square icon, realSize(100) on each side; the name box and the description are both
        // positioned from its id.
        int iconSize = KGGiftStore.realSize(100);
        PropIconView propIconView = new PropIconView(getContext(), iconSize);
        propIconView.setId(VTools.getId());
        rl_view_bg.addView(propIconView, new RelativeLayout.LayoutParams(iconSize, iconSize));
        propIconView.setIconImage(giftPkgItemInfo.imgQuality(), giftPkgItemInfo.img(), giftPkgItemInfo.imgChip(), giftPkgItemInfo.defQualityImg());

        TextView tv_name = new TextView(getContext());
        tv_name.setTextColor(giftPkgItemInfo.getQualityColor());
        int textPadding = KGGiftStore.realSize(5);
        tv_name.setId(VTools.getId());
        tv_name.setIncludeFontPadding(false);
        tv_name.setGravity(Gravity.START);
        tv_name.setMaxLines(3);
        tv_name.setTextColor(giftPkgItemInfo.getQualityColor());
        tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(20));
        tv_name.setPadding(textPadding, textPadding, 0, textPadding);
        // The name fills the row beside the icon: card width minus both paddings minus the icon,
        // and as tall as the icon, e.g. 600 - 2*10 - 100 = 480 by 100 if realSize returns those
        // values.
        RelativeLayout.LayoutParams nameLayoutParams = new RelativeLayout.LayoutParams(mWidth - (padding * 2) - iconSize, iconSize);
        nameLayoutParams.addRule(RelativeLayout.RIGHT_OF, propIconView.getId());
        rl_view_bg.addView(tv_name, nameLayoutParams);
        // The text size is fitted to the box computed above, so long names shrink rather than
        // overflow; at most 3 lines are allowed.
        TvUtil.autoFitText(tv_name, giftPkgItemInfo.name, nameLayoutParams.width, nameLayoutParams.height);

        TextView tv_desc = new TextView(getContext());
        tv_desc.setId(VTools.getId());
        tv_desc.setTextColor(Color.rgb(135, 130, 112));
        tv_desc.setIncludeFontPadding(false);
        tv_desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(18));
        // The description spans the full inner width below the icon, and its height wraps to the
        // text; desc is parsed as HTML, so it may carry markup.
        RelativeLayout.LayoutParams descLayoutParams = new RelativeLayout.LayoutParams(mWidth - (padding * 2), RelativeLayout.LayoutParams.WRAP_CONTENT);
        descLayoutParams.addRule(RelativeLayout.BELOW, propIconView.getId());
        rl_view_bg.addView(tv_desc, descLayoutParams);
        tv_desc.setText(Html.fromHtml(giftPkgItemInfo.desc));

        rv_props = new RecyclerView(getContext());
        // With nested scrolling off and a wrap-content height, the list grows to show every row
        // inside the card instead of scrolling on its own.
        rv_props.setNestedScrollingEnabled(false);
        rv_props.setItemAnimator(null);
        rv_props.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        rv_props.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        int padding5 = KGGiftStore.realSize(3);
        rv_props.setPadding(padding5, padding5, padding5, 0);
        // Each row gets the card's inner width, a height of realSize(70), and the alliance/normal
        // type.
        PropsItemsAdapter propsItemsAdapter = new PropsItemsAdapter(mWidth - (padding * 2), KGGiftStore.realSize(70), type);
        propsItemsAdapter.updateAllData(getChance1_6(giftPkgItemInfo));
        rv_props.setAdapter(propsItemsAdapter);
        RelativeLayout.LayoutParams recyclerViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        recyclerViewParams.addRule(RelativeLayout.BELOW, tv_desc.getId());
        rl_view_bg.addView(rv_props, recyclerViewParams);

        // A tap anywhere on the translucent backdrop closes this popup.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });
        // This empty listener consumes taps on the card, so they never reach the backdrop listener
        // above and the popup stays open.
        rl_view_bg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    /**
     * 设置坐标
     *
     * @param locationX 坐标X
     * @param locationY 坐标Y
     */
    public void setLocationInWindow(int locationX, int locationY) {
        // UNSPECIFIED specs measure the card at its natural height before it is attached, since
        // that height decides where it may go.
        int wSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int hSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        rl_view_bg.measure(wSpec, hSpec);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_view_bg.getLayoutParams();
        // Three cases: if the card is taller than the screen it starts at the top; if it would run
        // past the bottom from locationY it is pinned to the bottom edge (screen 1080, card 400, y
        // 800: 400 > 280, so top 680); otherwise it sits at locationY.
        if (rl_view_bg.getMeasuredHeight() > UIUtil.scHeight()) {
            layoutParams.topMargin = 0;
        } else if (rl_view_bg.getMeasuredHeight() > (UIUtil.scHeight() - locationY)) {
            layoutParams.topMargin = UIUtil.scHeight() - rl_view_bg.getMeasuredHeight();
        } else {
            layoutParams.topMargin = locationY;
        }
        // The x position is used as given, with no clamping to the screen width.
        layoutParams.leftMargin = locationX;
        addView(rl_view_bg, layoutParams);
    }

    /**
     * Picks the alliance list for "alliance_gift" packages, otherwise the item prop list, and
     * returns an empty list instead of null so the adapter always receives a list.
     */
    private List<ItemPropInfo> getChance1_6(GiftPkgItemInfo giftPkgItemInfo) {
        List<ItemPropInfo> itemProInfoList = "alliance_gift".equals(giftPkgItemInfo.type) ? giftPkgItemInfo.getAlliance_gift() : giftPkgItemInfo.getItemPropInfos();
        return null != itemProInfoList ? itemProInfoList : new ArrayList<ItemPropInfo>();
    }
}
