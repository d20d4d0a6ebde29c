/*
 * A RelativeLayout that pads its children inward and then strokes a rounded-rectangle border over
 * its own bounds, drawn after the children. The corner radius and padding come from the
 * constructor, and the border color is fixed inside dispatchDraw.
 */
package com.obterex.sdk.account.login.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.RelativeLayout;

public class ShadowViewCard3 extends RelativeLayout {

    private final float shadowRadius;
    private final float shadowOffsetX;
    private final float shadowOffsetY;
    private final int shadowColor;
    private final int padding;

    public ShadowViewCard3(Context context) {
        // Defaults: corner radius 20, offsets 1 and 1, and 1 px of padding on every side.
        this(context, 20, 1, 1, Color.parseColor("#FFE7E7E7"), 1);
    }

    public ShadowViewCard3(Context context, float shadowRadius, float shadowOffsetX, float shadowOffsetY, int shadowColor, int padding) {
        super(context);
        this.shadowRadius = shadowRadius;
        this.shadowOffsetX = shadowOffsetX;
        this.shadowOffsetY = shadowOffsetY;
        this.shadowColor = shadowColor;
        this.padding = padding;

        initView();
    }

    private void initView() {
        setPadding(padding, padding, padding, padding);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after super.dispatchDraw puts the border on top of the children, not beneath
        // them.
        super.dispatchDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#FFE7E7E7"));

        paint.setStyle(Paint.Style.STROKE);

        // The 1 px inset keeps the stroke inside the view so its edges are not clipped; for
        // example, a 200×100 view gets a rectangle from (1,1) to (199,99).
        RectF rect = new RectF(1, 1, getWidth() - 1, getHeight() - 1);
        canvas.drawRoundRect(rect, shadowRadius, shadowRadius, paint);
    }
}
