/*
 * Builds a popup bubble that lists a gift package's items over a stretched background image and
 * places it at a given screen point. The constructor creates the bubble and its list but does not
 * attach the bubble. setLocationInWindow measures the bubble, caps its height and only then adds
 * it to this view group, so nothing appears until that call. Taps outside the bubble close the
 * window, and taps on the bubble are consumed by it.
 */
package com.lorlabex.giftstore.impl.views;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.BaseImgSource;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.impl.adapter.AccumulatedPropAdapter;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.widget.KGViewGroup;

import java.util.List;

@SuppressLint("ViewConstructor")
public class AccumulatedPopPropsView extends KGViewGroup {
    /**
     * Bubble container holding the background and the list; it is attached to this view only in
     * setLocationInWindow.
     */
    private RelativeLayout rl_view_bg;
    private RecyclerView rv_props;
    /**
     * Bubble width in pixels, taken from the gift item width; it sizes the bubble and the list
     * items and is used for horizontal centering.
     */
    private int mWidth;

    public AccumulatedPopPropsView(GiftPkgInfo giftPkgInfo, int giftItemWidth) {
        super(KGTools.getActivity());
        setWindowIdentifier(this.getClass().getName());
        mWidth = giftItemWidth;
        List<GiftPkgItemInfo> giftPkgItemInfos = giftPkgInfo.giftPkgItemInfos;
        BaseImgSource baseImgSource = KGGiftStore.get().getConfig().baseImgSrc;
        rl_view_bg = new RelativeLayout(getContext());
        // The width is fixed to the item width. The height wraps the content until
        // setLocationInWindow replaces it with a measured, capped value.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rl_view_bg.setLayoutParams(params);
        // The background comes from the configured tips image, with a bundled asset used as both
        // placeholder and error image. size receives params.height while it still holds the
        // WRAP_CONTENT constant.
        GiftImgLoader.load(baseImgSource.accumulated_spend_n_item_tips()).
                placeholder("android_asset://kg-gift-store/sdk__pop_tips_bg.png").
                error("android_asset://kg-gift-store/sdk__pop_tips_bg.png").
                transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
                    @Override
                    public int[] getDivX(int size) {
                        // The stretch range is a one-pixel band at the middle of the image; for
                        // example, size 40 gives {19, 20}.
                        return new int[]{size / 2 - 1, size / 2};
                    }

                    @Override
                    public int[] getDivY(int size) {
                        return new int[]{size / 2 - 1, size / 2};
                    }
                }).
                size(params.width, params.height).
                asDrawable().
                into(rl_view_bg);
        int padding = KGGiftStore.realSize(7);
        rv_props = new RecyclerView(getContext());
        rv_props.setPadding(padding, padding, padding, padding + KGGiftStore.realSize(14));
        // With nested scrolling off and no item animator, the list handles its own scrolling and
        // updates rows without change animations.
        rv_props.setNestedScrollingEnabled(false);
        rv_props.setItemAnimator(null);
        rv_props.setOverScrollMode(View.OVER_SCROLL_NEVER);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        rv_props.setLayoutManager(linearLayoutManager);
        rv_props.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Rows get no extra spacing and sit edge to edge.
                outRect.set(0, 0, 0, 0);
            }
        });
        // Items get the bubble width minus the left and right padding, so they fit between the two
        // paddings.
        AccumulatedPropAdapter adapter = new AccumulatedPropAdapter(mWidth - padding * 2);
        adapter.updateAllData(giftPkgItemInfos);
        rv_props.setAdapter(adapter);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rl_view_bg.addView(rv_props, params1);
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps that land on this view but outside the bubble close the popup window.
                closeCurrentWindow();
            }
        });
        // The empty listener makes the bubble clickable, so it consumes taps on itself and they
        // never reach the close listener above.
        rl_view_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    // Anchors the popup's bottom at y and centers it horizontally on x
    public void setLocationInWindow(int x, int y) {
        // UNSPECIFIED specs let the bubble report its natural height before it is attached.
        int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        rl_view_bg.measure(widthSpec, heightSpec);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_view_bg.getLayoutParams();
        // The height is capped at 223 scaled units, so taller content is limited to that height.
        if (rl_view_bg.getMeasuredHeight() > KGGiftStore.realSize(223)) {
            layoutParams.height = KGGiftStore.realSize(223);
        } else {
            layoutParams.height = rl_view_bg.getMeasuredHeight();
        }
        // Because the bubble is aligned to the parent bottom, this margin puts its bottom edge at
        // y when this view spans the screen height. For example, a screen height of 2000 and y of
        // 1500 give a margin of 500.
        layoutParams.bottomMargin = UIUtil.scHeight() - y;
        // Subtracting half the width centers the bubble on x; for example, x 300 and width 200
        // give a left margin of 200.
        layoutParams.leftMargin = x - mWidth / 2;
        // A view can have only one parent, so adding the bubble a second time would throw; this
        // method runs once per popup.
        addView(rl_view_bg, layoutParams);
    }
}
