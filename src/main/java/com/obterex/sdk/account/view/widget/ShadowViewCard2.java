/*
 * A RelativeLayout container that paints a blurred halo of shadowColor around an inset rounded
 * rectangle, then draws its children over it. The inset is the padding argument. The halo width is
 * shadowRadius, and the two offset values serve as the corner radii. The children are padded by
 * shadowOffsetX on the left and shadowOffsetY on the right.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.RelativeLayout;

// shadow的基础父控件，不影响子控件的布局方式
public class ShadowViewCard2 extends RelativeLayout {
    private final float shadowRadius;
    private final int shadowColor;
    private final float shadowOffsetX;
    private final float shadowOffsetY;
    private final float padding;

    public ShadowViewCard2(Context context, float shadowRadius, float shadowOffsetX, float shadowOffsetY, int shadowColor, int padding) {
        super(context);
        this.shadowRadius = shadowRadius;
        this.shadowOffsetX = shadowOffsetX;
        this.shadowOffsetY = shadowOffsetY;
        this.shadowColor = shadowColor;
        this.padding = padding;

        initView();
    }

    private void initView(){
        setPadding((int) shadowOffsetX, (int) 0, (int)shadowOffsetY, 0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Paint paint = new Paint();
        // The paint itself carries the shadow colour, because the blur filter softens the shape's
        // own edges.
        paint.setColor(shadowColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);


        // Each edge is inset by padding. For a 300 × 100 view with padding 10, the rectangle runs
        // from (10,10) to (290,90).
        float left = padding;
        float right = getWidth() - padding;
        float top = padding;
        float bottom = getHeight() - padding;

        // 设置阴影属性
        paint.setMaskFilter(new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.OUTER));

        // 绘制阴影背景
        canvas.drawRoundRect(new RectF(left, top, right, bottom), shadowOffsetX, shadowOffsetY, paint);
        canvas.save();
        // The children are drawn after the halo, so they are not blurred.
        super.dispatchDraw(canvas);
    }
}
