/*
 * Shows a floating panel listing a package's items: a title, a gold total row and a vertical item
 * list. The constructor builds the panel but attaches it to nothing. setLocationInWindow measures
 * and places the panel, adds it and adds a side arrow. show computes the position from a tapped
 * view and attaches this full-screen group to the activity content. Tapping an item opens its
 * detail view to the panel's left, and tapping outside the panel closes the window. Only one
 * window is shown at a time, found by its class-name identifier.
 */
package com.lorlabex.giftstore.impl.views;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.CumulativePropAdapter;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.List;

public class CumulativePropsView extends KGViewGroup {
    /**
     * The panel itself. It stays detached until setLocationInWindow adds it to this group.
     */
    private RelativeLayout rl_view_bg;
    /**
     * The panel width, 370 scaled. It also sizes the adapter cells and sets show's left offset.
     */
    private int mWidth;

    public CumulativePropsView(GiftPkgInfo giftPkgInfo, String title) {
        super(KGTools.getActivity());

        setWindowIdentifier(getClass().getName());
        mWidth = KGGiftStore.realSize(370);
        final List<GiftPkgItemInfo> itemInfos = giftPkgInfo.giftPkgItemInfos;

        rl_view_bg = new RelativeLayout(getContext());
        rl_view_bg.setId(VTools.getId());
        RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        bgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        bgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rl_view_bg.setLayoutParams(bgParams);

        // Each stretch line is the single pixel just before the bitmap's midpoint, so a 100 px
        // wide bitmap gives divs 49 and 50. The corners keep their size as the panel grows with
        // its content.
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_pack_detail_bg.png")
                .transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {

                    @Override
                    public int[] getDivX(int bitmapWidth) {
                        final int with = bitmapWidth / 2;
                        return new int[]{with - 1, with};
                    }

                    @Override
                    public int[] getDivY(int bitmapHeight) {
                        final int hegiht = bitmapHeight / 2;
                        return new int[]{hegiht - 1, hegiht};
                    }
                })
                .asDrawable()
                .into(rl_view_bg);

        KGTextView titleView = new KGTextView(getContext());
        titleView.setId(VTools.getId());
        titleView.setTextColor(Color.parseColor("#F0E7C9"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(20));
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, KGGiftStore.realSize(30));
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleParams.topMargin = KGGiftStore.realSize(6);
        titleParams.leftMargin = KGGiftStore.realSize(14);
        rl_view_bg.addView(titleView, titleParams);
        titleView.setText(title);


        KGTextView propsSumView = new KGTextView(getContext());
        propsSumView.setId(VTools.getId());
        propsSumView.setTypeface(TypefaceManager.getCalistBFont());
        propsSumView.setTextColor(Color.parseColor("#FBEDBB"));
        propsSumView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        propsSumView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(20));
        RelativeLayout.LayoutParams propsViewParams = new RelativeLayout.LayoutParams(-1, KGGiftStore.realSize(30));
        propsViewParams.addRule(RelativeLayout.BELOW, titleView.getId());
        propsViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        propsViewParams.leftMargin = KGGiftStore.realSize(14);
        rl_view_bg.addView(propsSumView, propsViewParams);
        // The vertical gradient spans the row's 30 scaled px from top to bottom.
        propsSumView.setKgShader(new LinearGradient(0, 0, 0, KGGiftStore.realSize(30), Color.parseColor("#FFCF45"), Color.parseColor("#FFFFB1"), Shader.TileMode.CLAMP));
        propsSumView.setKgShadowLayer(0.5f, 0.5f, KGGiftStore.realSize(2.f), KGGiftStoreViewImpl.SHADOW_COLOR);

        // Gold appears only when it is non-empty and not "0". Otherwise the row stays blank but
        // still takes its 30 px.
        if (!TextUtils.isEmpty(giftPkgInfo.gold) && !"0".equals(giftPkgInfo.gold)) {
            // The label comes from a string resource looked up by name, with "+" appended, and is
            // passed to formatGold with the raw gold value.
            final String keyGoldAdd = UIUtil.getString(getContext(), "kg_gift_store__gold") + "+";
            propsSumView.setText(Util.formatGold(giftPkgInfo.gold, keyGoldAdd));
        }

        int padding = KGGiftStore.realSize(14);
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setBackgroundColor(0x08ffffff);
        recyclerView.setPadding(padding, KGGiftStore.realSize(5.f), padding, KGGiftStore.realSize(5.f));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(null);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Zero offsets keep the item cells flush, with no gaps between them.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.set(0, 0, 0, 0);
            }
        });
        // Cells get the panel width minus both paddings. At scale 1 that is 370 - 2*14 = 342.
        CumulativePropAdapter adapter = new CumulativePropAdapter(mWidth - 2 * padding);
        adapter.updateAllData(itemInfos);
        recyclerView.setAdapter(adapter);
        // The list is 354 scaled wide and centred, and -2 is WRAP_CONTENT.
        RelativeLayout.LayoutParams recyclerViewParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(354), -2);
        recyclerViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        recyclerViewParams.addRule(RelativeLayout.BELOW, propsSumView.getId());
        rl_view_bg.addView(recyclerView, recyclerViewParams);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(KGHolder holder, View itemView, int position) {
                // position indexes the same list given to the adapter, so the two must stay in
                // step.
                GiftPkgItemInfo giftPkgItemInfo = itemInfos.get(position);
                int[] location = new int[2];
                itemView.getLocationInWindow(location);
                int[] rbLocation = new int[2];
                rl_view_bg.getLocationInWindow(rbLocation);
                // Only x is replaced, with the panel's left minus 280 scaled. The item's own y is
                // kept, so the detail opens beside the tapped row, left of the panel.
                location[0] = rbLocation[0] - KGGiftStore.realSize(280);
                Util.showPropDetailsView(KGTools.getActivityContentView(KGTools.getActivity()), location, giftPkgItemInfo);
            }
        });

        // This group fills the screen, so any tap outside the panel lands here and closes the
        // window.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CumulativePropsView.this.closeCurrentWindow();
            }
        });

        // Swallow clicks on the panel so they don't close the window
        rl_view_bg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    public void setLocationInWindow(int x, int top) {
        // Unspecified specs let the panel report its natural content height before it is capped.
        int widthMS = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMS = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // A second call would add rl_view_bg again, which Android rejects while the panel already
        // has a parent.
        rl_view_bg.measure(widthMS, heightMS);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_view_bg.getLayoutParams();
        // Caps the height at 256 scaled. A natural height of 400 becomes 256 at scale 1.
        layoutParams.height = Math.min(rl_view_bg.getMeasuredHeight(), KGGiftStore.realSize(256));

        // If the panel would run past the bottom of the screen, it is pinned to the bottom
        // instead. With scHeight 720, top 600 and height 256: 256 > 120, so topMargin becomes 464.
        if (layoutParams.height > (UIUtil.scHeight() - top)) {
            layoutParams.topMargin = UIUtil.scHeight() - layoutParams.height;
        } else {
            layoutParams.topMargin = top;
        }
        // Panel left is x minus 10 scaled. With show's x that puts the right edge 20 scaled left
        // of the item.
        layoutParams.leftMargin = x - KGGiftStore.realSize(10);
        addView(rl_view_bg, layoutParams);

        TextView arrowView = new TextView(getContext());
        arrowView.setId(VTools.getId());
        RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(12), KGGiftStore.realSize(21));
        arrowParams.addRule(RelativeLayout.RIGHT_OF, rl_view_bg.getId());
        arrowParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The arrow follows top and not the pinned margin, so it stays level with the tapped item
        // even when the panel is moved up.
        arrowParams.topMargin = top + KGGiftStore.realSize(21);
        arrowParams.leftMargin = -KGGiftStore.realSize(2);
        addView(arrowView, arrowParams);

        GiftImgLoader.load("android_asset://kg-gift-store/sdk__cumulative_pack_detail_arrow.png")
                .asDrawable()
                .into(arrowView);
    }

    public void show(View itemView) {
        // Another panel is already open, so this one is never attached.
        if (KGWindowManager.getNativeWindow(CumulativePropsView.class.getName()) != null) {
            return;
        }

        final ViewGroup activityView = KGTools.getActivityContentView(KGTools.getActivity());
        final int[] location = new int[2];
        itemView.getLocationInWindow(location);
        final int[] activityViewLocation = new int[2];
        activityView.getLocationInWindow(activityViewLocation);

        // x is the item's left minus the panel width minus 10 scaled, and top is the item's top.
        // With an item at 800 and scale 1: 800 - 370 - 10 = 420, and the panel lands at 410.
        this.setLocationInWindow(location[0] - mWidth - KGGiftStore.realSize(10), location[1]);
        // Full-screen params let taps outside the panel reach the close listener.
        activityView.addView(this, new ViewGroup.LayoutParams(-1, -1));
    }
}
