/*
 * Builds a "more options" button: a layout holding one full-size text view whose background is a
 * bundled button image. Its text is a localized string, auto-sized to fit, and the given width
 * sets the side padding.
 */
package com.lorlabex.giftstore.impl.views.component;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;

public class MoreOptionBtn extends RelativeLayout {

    private TextView textView;
    private ImageView dotIV;

    public MoreOptionBtn(Context context, int width, int height) {
        super(context);
        // Side padding is one thirteenth of the width, truncated; a width of 130 gives 10 pixels
        // on each side.
        int padding = (int) (width * (1.0 / 13));

        textView = new AppCompatTextView(getContext());
        textView.setId(VTools.getId());
        textView.setSingleLine();
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor("#FFFFFF"));
        textView.setTypeface(TypefaceManager.getCalistBFont());
        textView.setPadding(padding, 0, padding, 0);
        textView.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);

        LayoutParams textViewP = new LayoutParams(-1, -1);

        addView(textView, textViewP);

        // Loaded as a drawable into the text view, so the image becomes the background behind the
        // label.
        GiftImgLoader.load("android_asset://kg-gift-store/optional/option_more_btn.png").asDrawable().into(textView);

        // Lets the label size between 8 and 20 scaled units in 2-pixel steps, so it fits inside
        // the padded area.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, KGGiftStore.realSize(8), KGGiftStore.realSize(20), 2, TypedValue.COMPLEX_UNIT_PX);
        textView.setText(UIUtil.getString(context, "kg_gift_store__more_option"));
    }

    public void setDotVisibility(boolean value) {
    }
}
