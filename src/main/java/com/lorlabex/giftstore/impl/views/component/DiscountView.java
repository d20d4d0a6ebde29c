/*
 * Draws a tilted discount badge: a background image filling the view, with two identically styled
 * text views stacked on top. The shadow copy is added first and the visible text second, so the
 * colored text is drawn over a layer that carries the drop shadow. Callers set the image with
 * setBackground and the label with setDiscount. Both text views share the padding, gravity, -20
 * degree rotation and typeface copied from the shadow view, so their glyphs line up.
 */
package com.lorlabex.giftstore.impl.views.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;

/**
 * A class to provide discount icons
 */
public class DiscountView extends RelativeLayout {

    private final ImageView iv_discount_bg;
    private final TextView tv_discount;
    private final TextView tv_discount_shadow;

    /**
     * @param context the view context
     */
    public DiscountView(Context context) {
        super(context);
        // Horizontal padding of 4 scaled units, shared by both text views.
        int padding = KGGiftStore.realSize(4);

        // Initialize the discount icon background
        iv_discount_bg = new ImageView(context);
        RelativeLayout.LayoutParams iv_bg_params = new RelativeLayout.LayoutParams(-1, -1);
        addView(iv_discount_bg, iv_bg_params);

        // Shadow effect for the bargain
        tv_discount_shadow = new TextView(context);
        tv_discount_shadow.setId(VTools.getId());
        tv_discount_shadow.setPadding(padding, 0, padding, 0);
        tv_discount_shadow.setGravity(Gravity.CENTER);
        tv_discount_shadow.setSingleLine();
        tv_discount_shadow.setRotation(-20);
        tv_discount_shadow.setTypeface(TypefaceManager.getCalistBFont());
        tv_discount_shadow.setShadowLayer(.5f, .5f, KGGiftStore.realSizeF(2), KGGiftStoreViewImpl.SHADOW_COLOR);
        // Reuses the match-parent values from the background params, so the text layers cover the
        // same area as the image.
        LayoutParams params = new LayoutParams(iv_bg_params.width, iv_bg_params.height);
        addView(tv_discount_shadow, params);

        // Initialize the discount
        tv_discount = new TextView(context);
        // Copies each style value from the shadow view so the two layers stay aligned; changing
        // the shadow view's styling changes this one too.
        tv_discount.setPadding(tv_discount_shadow.getPaddingLeft(), tv_discount_shadow.getPaddingTop(),
                tv_discount_shadow.getPaddingRight(), tv_discount_shadow.getPaddingBottom());
        tv_discount.setGravity(tv_discount_shadow.getGravity());
        tv_discount.setSingleLine();
        tv_discount.setRotation(tv_discount_shadow.getRotation());
        tv_discount.setTypeface(tv_discount_shadow.getTypeface());
        tv_discount.setTextColor(Color.parseColor("#fff7de"));
        params = new LayoutParams(params.width, params.height);
        addView(tv_discount, params);

        // Both stops use the same color as setTextColor, so the shader applied to tv_discount's
        // paint keeps the text a single color.
        int[] colors = {
                Color.parseColor("#fff7de"),
                Color.parseColor("#fff7de")
        };
        float[] positions = {0.0f, 0.3f};
        LinearGradient gradient = new LinearGradient(0, 0, 0, params.height, colors, positions, Shader.TileMode.CLAMP);
        tv_discount.getPaint().setShader(gradient);
    }

    /**
     * Set the background
     *
     * @param img Background Image key
     */
    public void setBackground(String img) {
        // A null or empty key falls back to the bundled default background. Otherwise the key is
        // turned into a URL, and the same default image is shown while loading and on error.
        if (TextUtils.isEmpty(img)) {
            GiftImgLoader
                    .load("android_asset://kg-gift-store/sdk__discount_bg.png")
                    .size(iv_discount_bg.getLayoutParams().width, iv_discount_bg.getLayoutParams().height)
                    .into(iv_discount_bg);
        } else {
            GiftImgLoader
                    .load(ImgToUrl.keyToUrl(img))
                    .setCustomKey(img)
                    .placeholder("android_asset://kg-gift-store/sdk__discount_bg.png")
                    .error("android_asset://kg-gift-store/sdk__discount_bg.png")
                    .size(iv_discount_bg.getLayoutParams().width, iv_discount_bg.getLayoutParams().height)
                    .into(iv_discount_bg);
        }
    }

    /**
     * Set the discount content
     *
     * @param discount discount info like 30%OFF
     * @param textSize text size in pixels applied to the text paint
     */
    public void setDiscount(String discount, int textSize) {
        // Sets the caller's pixel size on the paint before the text is fitted to the view's layout
        // size.
        tv_discount.getPaint().setTextSize(textSize);
        TvUtil.autoFitText(tv_discount, discount, tv_discount.getLayoutParams().width, tv_discount.getLayoutParams().height);
        // Copies the size only after fitting, so the shadow text matches the size the visible text
        // ended up with; moving this above autoFitText could leave the two layers mismatched.
        tv_discount_shadow.getPaint().setTextSize(tv_discount.getTextSize());
        tv_discount_shadow.setText(discount);
    }
}
