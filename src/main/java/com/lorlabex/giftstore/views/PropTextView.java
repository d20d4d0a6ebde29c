/*
 * Full-window translucent layer that shows a scrollable styled text inside a fixed-size panel with
 * a stretchable background image. The constructor builds the panel but does not attach it;
 * setLocationInWindow measures it, places it near a given point so it stays on screen, and adds
 * it. A tap on the layer closes the window, and the panel takes its own taps so that tapping
 * inside it does not.
 */
package com.lorlabex.giftstore.views;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.widget.KGViewGroup;

public class PropTextView extends KGViewGroup {
    private final RelativeLayout rl_view_bg;

    public PropTextView(SpannableString spannableString, int widthPixels, int height) {
        super(KGTools.getActivity());
        Activity activity = KGTools.getActivity();

        setBackgroundColor(UIUtil.getColor(activity, "kg_tools__translucent"));
        // All sizes here go through KGGiftStore scaling: 10 for the panel padding, 5 for the text
        // padding, and 18 for the text size in pixels.
        final int padding = KGGiftStore.realSize(10.0F);

        rl_view_bg = new RelativeLayout(activity);
        rl_view_bg.setPadding(padding, padding, padding, padding);

        RelativeLayout.LayoutParams paramsAd = new RelativeLayout.LayoutParams(widthPixels, height);
        rl_view_bg.setLayoutParams(paramsAd);
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__prop_details_bg.png")
                .transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
                    @Override
                    public int[] getDivX(int i) {
                        // The stretch band is the single pixel column just left of centre, for
                        // example [19, 20] for a 40-pixel-wide image, and getDivY does the same
                        // for rows, so the corners and edges keep their size.
                        return new int[]{i / 2 - 1, i / 2};
                    }

                    @Override
                    public int[] getDivY(int i) {
                        return new int[]{i / 2 - 1, i / 2};
                    }
                })
                .size(paramsAd.width, paramsAd.height)
                .asDrawable()
                .into(rl_view_bg);

        final TextView textView = new TextView(activity);
        int oneOfSixteenPadding = KGGiftStore.realSize(5.0F);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setText(spannableString);
        textView.setVerticalScrollBarEnabled(true);
        textView.setTextColor(Color.parseColor("#FFDFD6BA"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(18.0F));
        textView.setPadding(oneOfSixteenPadding, oneOfSixteenPadding, oneOfSixteenPadding, oneOfSixteenPadding);
        rl_view_bg.addView(textView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Together with the vertical scroll bar, this lets text longer than the panel scroll
        // inside it.
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });

        // swallow clicks so that only taps outside the panel close the window
        rl_view_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public void setLocationInWindow(int x, int y) {
        // The panel is measured with no limits, so its measured height comes from its own
        // measuring rather than from the limits of a parent.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        rl_view_bg.measure(widthMeasureSpec, heightMeasureSpec);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_view_bg.getLayoutParams();
        // Example with a screen height of 1000 and a measured height of 300: y = 800 leaves only
        // 200, so topMargin becomes 700 and the bottom edge is pinned. y = 500 keeps topMargin at
        // 500. A panel taller than 1000 starts at 0.
        if (rl_view_bg.getMeasuredHeight() > UIUtil.scHeight()) {
            layoutParams.topMargin = 0;
        } else if (rl_view_bg.getMeasuredHeight() > UIUtil.scHeight() - y) {
            layoutParams.topMargin = UIUtil.scHeight() - rl_view_bg.getMeasuredHeight();
        } else {
            layoutParams.topMargin = y;
        }

        // x is used as given, with no clamp to the screen width.
        layoutParams.leftMargin = x;
        // Call this once, because a second call would add a view that already has a parent.
        addView(rl_view_bg, layoutParams);
    }
}
