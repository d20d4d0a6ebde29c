/*
 * Text view that can draw its text twice, once with a shadow and once with a shader, before
 * falling back to the plain TextView drawing.
 */
package com.lorlabex.giftstore.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class KGTextView extends AppCompatTextView {
    private KGShadowLayer mKgShadowLayer;

    private Shader mKgShader;

    public KGTextView(Context context) {
        super(context);
    }

    public KGTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public KGTextView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    public void setKgShadowLayer(float radius, float dx, float dy, int shadowColor) {
        mKgShadowLayer = new KGShadowLayer(radius, dx, dy, shadowColor);
    }

    public void setKgShader(Shader kgShader) {
        this.mKgShader = kgShader;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With neither effect set, the paint is left untouched and drawn once as normal.
        if (mKgShadowLayer == null && mKgShader == null) {
            super.onDraw(canvas);
            return;
        }

        // With both effects set, the shadow pass is drawn first and the shader pass is drawn on
        // top of it with the shadow cleared, so the shader fill covers the shadowed glyphs. The
        // paint keeps whatever state the last pass set.
        if (mKgShadowLayer != null) {
            getPaint().setShadowLayer(mKgShadowLayer.radius, mKgShadowLayer.dx, mKgShadowLayer.dy, mKgShadowLayer.shadowColor);
            getPaint().setShader(null);
            super.onDraw(canvas);
        }

        if (mKgShader != null) {
            getPaint().clearShadowLayer();
            getPaint().setShader(mKgShader);
            super.onDraw(canvas);
        }
    }

    /**
     * Holds the four arguments for Paint.setShadowLayer until the next draw.
     */
    private static class KGShadowLayer {
        private float radius;
        private float dx;
        private float dy;
        private int shadowColor;

        public KGShadowLayer(float radius, float dx, float dy, int shadowColor) {
            this.radius = radius;
            this.dx = dx;
            this.dy = dy;
            this.shadowColor = shadowColor;
        }
    }
}
