/*
 * Shows debug purchase data as white scrolling text over a translucent background.
 * updateTextAndShow puts the data's JSON form into the text and makes the view visible.
 */
package com.lorlabex.giftstore.impl.views;

import android.graphics.Color;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.DebugIapData;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;

public class DebugDataView extends ScrollView {

    private TextView textView;

    public DebugDataView() {
        super(KGTools.getActivity());
        // The background colour is looked up by resource name, not by a compiled id.
        this.setBackgroundColor(UIUtil.getColor(getContext(), "kg_tools__transparent_180"));
        initView();
        this.setClipChildren(true);
    }

    private void initView() {
        textView = new TextView(this.getContext());
        textView.setId(VTools.getId());
        textView.setVerticalScrollBarEnabled(true);
        textView.setTypeface(TypefaceManager.getCalistBFont());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(12.f));
        textView.setPadding(KGGiftStore.realSize(5.f), KGGiftStore.realSize(5.f), KGGiftStore.realSize(5.f), KGGiftStore.realSize(5.f));
        textView.setTextColor(Color.WHITE);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        // The single TextView is the scroll view's only child, which is what lets long dumps
        // scroll.
        this.addView(textView, params);
    }

    public void updateTextAndShow(DebugIapData data) {
        // Null data clears the text, so an old dump never stays on screen under a new show.
        if (data != null) {
            textView.setText(data.showJson());
        } else {
            textView.setText("");
        }
        // The view is made visible even when data is null, in which case it shows empty.
        this.setVisibility(VISIBLE);
    }
}
