/*
 * A RelativeLayout container that draws a rectangle with a shadow layer behind its children.
 * Before the children are drawn, dispatchDraw paints a square-cornered rectangle with the shadow
 * radius, offset and colour given at construction. The container pads its children by
 * shadowOffsetX on the left and shadowOffsetY on the right.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.RelativeLayout;

// shadow的基础父控件，不影响子控件的布局方式
public class ShadowViewCard extends RelativeLayout {
    private final float shadowRadius;
    private final int shadowColor;
    private final float shadowOffsetX;
    private final float shadowOffsetY;
    private final float padding;

    public ShadowViewCard(Context context, float shadowRadius, float shadowOffsetX, float shadowOffsetY, int shadowColor) {
        // Delegates with padding 0.
        this(context, shadowRadius, shadowOffsetX, shadowOffsetY, shadowColor, 0);
    }

    public ShadowViewCard(Context context, float shadowRadius, float shadowOffsetX, float shadowOffsetY, int shadowColor, int padding) {
        super(context);
        this.shadowRadius = shadowRadius;
        this.shadowOffsetX = shadowOffsetX;
        this.shadowOffsetY = shadowOffsetY;
        this.shadowColor = shadowColor;
        this.padding = padding;

        initView();
    }

    private void initView() {
        // Left padding comes from shadowOffsetX and right padding from shadowOffsetY; top and
        // bottom are 0. Both floats are truncated to int.
        setPadding((int) shadowOffsetX, (int) 0, (int) shadowOffsetY, 0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#00FFFFFF"));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);


        // The shape is inset on the left by shadowOffsetX and raised at the bottom by
        // shadowOffsetY. For a 300 × 100 view with offsets 4 and 6, the rectangle runs from (4,0)
        // to (300,94) and its shadow is shifted by (4,6).
        float right = getWidth();
        float bottom = getHeight();

        // 设置阴影属性
        paint.setShadowLayer(shadowRadius, shadowOffsetX, shadowOffsetY, shadowColor);

        // 绘制阴影背景
        canvas.drawRoundRect(new RectF(shadowOffsetX,  0, right, bottom - shadowOffsetY), 0, 0, paint);
        canvas.save();
        // The children are drawn after the shadow shape, so they appear on top of it.
        super.dispatchDraw(canvas);
    }
}
