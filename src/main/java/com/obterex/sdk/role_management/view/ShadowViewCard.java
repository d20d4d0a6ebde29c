/*
 * Frame container that paints a drop shadow from a rectangle behind its children before drawing
 * them. The shadow radius, offsets and colour are fixed when the card is constructed.
 */
package com.obterex.sdk.role_management.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;

public class ShadowViewCard extends FrameLayout {
    private final float shadowRadius;
    private final float shadowOffsetX;
    private final float shadowOffsetY;
    private final int shadowColor;

    public ShadowViewCard(Context context, float shadowRadius, float shadowOffsetX, float shadowOffsetY, int shadowColor) {
        super(context);
        this.shadowRadius = shadowRadius;
        this.shadowOffsetX = shadowOffsetX;
        this.shadowOffsetY = shadowOffsetY;
        this.shadowColor = shadowColor;
        initView();
    }

    private void initView() {
        setPadding((int) shadowOffsetX, 0, (int) shadowOffsetY, 0);
        // Software rendering is needed because Paint shadow layers on non-text shapes are not
        // drawn by hardware acceleration on older Android versions.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Paint paint = new Paint();
        // The fill is fully transparent, so only the shadow from setShadowLayer shows around the
        // children.
        paint.setColor(Color.parseColor("#00FFFFFF"));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        float width = getWidth();
        float height = getHeight();
        paint.setShadowLayer(shadowRadius, shadowOffsetX, shadowOffsetY, shadowColor);
        // The rectangle is inset by the X offset at the start and by the Y offset at the bottom
        // before the shadow is cast from it.
        RectF rect = new RectF(shadowOffsetX, 0, width, height - shadowOffsetY);
        canvas.drawRoundRect(rect, 0, 0, paint);
        canvas.save();
        super.dispatchDraw(canvas);
    }
}
