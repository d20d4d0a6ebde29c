/*
 * A text view that can draw its text twice: first with a stored shadow layer, then with a stored
 * shader drawn over it. When only one effect is set, only that pass runs. When neither is set,
 * drawing is unchanged. The setters only store values, and the values are applied to the paint
 * during the next onDraw.
 */
package com.lorlabex.giftstore.impl.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class KGTextView extends androidx.appcompat.widget.AppCompatTextView {

    private KGShadowLayer mKgShadowLayer;
    private Shader mKgShader;

    public KGTextView(Context context) {
        super(context);
    }

    public KGTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setKgShadowLayer(float radius, float dx, float dy, int shadowColor) {
        mKgShadowLayer = new KGShadowLayer(radius, dx, dy, shadowColor);
    }

    public void setKgShader(Shader shader) {
        mKgShader = shader;
    }

      @Override
      protected void onDraw(Canvas canvas) {

        // With no extras set, the default drawing path runs once.
        if (mKgShadowLayer == null && mKgShader == null) {
            super.onDraw(canvas);
        } else {
            //阴影
            if (mKgShadowLayer != null) {
                getPaint().setShadowLayer(mKgShadowLayer.radius, mKgShadowLayer.dx, mKgShadowLayer.dy, mKgShadowLayer.shadowColor);
                // Clears any shader left from an earlier gradient pass, so the shadow pass draws
                // with the plain text color.
                getPaint().setShader(null);

                super.onDraw(canvas);
            }


            if (mKgShader != null) {
                //渐变
                getPaint().clearShadowLayer();
                getPaint().setShader(mKgShader);

                super.onDraw(canvas);
            }
        }

    }

    /**
     * Holds the four setShadowLayer arguments until onDraw applies them.
     */
    static private class KGShadowLayer {
        private float radius, dx, dy;
        private int shadowColor;

        public KGShadowLayer(float radius, float dx, float dy, int shadowColor) {
            this.radius = radius;
            this.dx = dx;
            this.dy = dy;
            this.shadowColor = shadowColor;
        }
    }

}
