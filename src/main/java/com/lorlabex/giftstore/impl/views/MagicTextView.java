/*
 * Layers three full-size text views in a RelativeLayout to build styled text: a white shadow layer
 * at the bottom, the main text in the middle and a stroke layer on top. Text size and text are
 * pushed to all three layers so the glyphs line up. The color, gradient, shadow and stroke setters
 * each change just one layer.
 */
package com.lorlabex.giftstore.impl.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.tools.TvUtil;

public class MagicTextView extends RelativeLayout {
    private TextView mText;
    private TextView mShadow;
    private StrokeTextView mStroke;
    private float mSize;

    public MagicTextView(Context context) {
        super(context);
        init();
    }

    public void init() {
        Context context = this.getContext();
        // -1 is MATCH_PARENT in both directions, so every layer covers the same area and centers
        // its text the same way.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
        // Views added later draw on top, so adding them in the order shadow, text, stroke sets
        // their stacking.
        this.mShadow = new TextView(context);
        this.mShadow.setGravity(Gravity.CENTER);
        this.mShadow.setTextColor(Color.WHITE);
        this.addView(this.mShadow, lp);
        this.mText = new TextView(context);
        this.mText.setGravity(Gravity.CENTER);
        this.addView(this.mText, lp);
        this.mStroke = new StrokeTextView(context);
        // A transparent fill keeps the top layer's text body from hiding the colored or gradient
        // text underneath.
        this.mStroke.setTextColor(Color.TRANSPARENT);
        this.mStroke.setGravity(Gravity.CENTER);
        this.addView(this.mStroke, lp);
    }

    public void setTextSize(float size) {
        this.mSize = size;
        this.mShadow.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        this.mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        this.mStroke.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setTextColor(int color) {
        this.mText.setTextColor(color);
    }

    public void setShadow(float radius, int color) {
        // The shadow is always offset 2 px right and 2 px down; only the blur radius and color can
        // be changed.
        this.mShadow.setShadowLayer(radius, 2.0F, 2.0F, color);
    }

    public void setGradient(int startColor, int endColor) {
        // The vertical gradient spans from 0 to the current text size in pixels, for example 0 to
        // 30 px after setTextSize(30), and beyond that it clamps to endColor; so call it after
        // setTextSize.
        Shader mShader = new LinearGradient(0.0F, 0.0F, 0.0F, this.mText.getPaint().getTextSize(), startColor, endColor, Shader.TileMode.CLAMP);
        this.mText.getPaint().setShader(mShader);
        this.mText.getPaint().setStyle(Paint.Style.FILL);
    }

    public void setStroke(int width, int color) {
        this.mStroke.setStroke(width, color);
    }

    public void setText(String text) {
        // Reads this view's layout params, so they must be set before setText runs; each layer
        // gets the same text fitted to the same width.
        TvUtil.autoWidthFitTextSize(mShadow, text, this.getLayoutParams().width);
        TvUtil.autoWidthFitTextSize(mText, text, this.getLayoutParams().width);
        TvUtil.autoWidthFitTextSize(mStroke, text, this.getLayoutParams().width);
    }
}
