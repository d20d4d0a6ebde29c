/*
 * Draws text with an outline: onDraw paints a stroked copy of the text in the stroke colour and
 * width, then lets the normal text drawing paint the fill on top. A second, private TextView is
 * kept in step with this view's text, layout params, measured size and bounds. The stroke is set
 * in the constructor or through setStroke and is read again on every draw.
 */
package com.lorlabex.giftstore.impl.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class StrokeTextView extends AppCompatTextView {
    // 用于描述文字边框的对象
    private final TextView outlineTextView;
    /**
     * Created lazily on the first draw and reused on every later draw.
     */
    private TextPaint strokePaint;
    /**
     * With the defaults, colour 0 is fully transparent, so no outline is visible until a stroke
     * colour is given.
     */
    private int mStrokeWidth = 0;
    private int mStrokeColor = 0;

    public StrokeTextView(Context context) {
        super(context);
        outlineTextView = new TextView(context);
    }

    /**
     * 多参构造方法
     *
     * @param context     上下文
     * @param strokeWidth 描边宽度
     * @param strokeColor 描边颜色
     */
    public StrokeTextView(Context context, int strokeWidth, int strokeColor) {
        super(context);

        mStrokeWidth = strokeWidth;
        mStrokeColor = strokeColor;
        outlineTextView = new TextView(context);
    }

    /**
     * Only stores the values and does not invalidate; the new stroke appears on the next redraw.
     */
    public void setStroke(int strokeWidth, int strokeColor) {
        mStrokeWidth = strokeWidth;
        mStrokeColor = strokeColor;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        outlineTextView.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        CharSequence outlineText = outlineTextView.getText();
        // Copies the text into the mirror view only when it differs, and requests a redraw when it
        // does.
        if (null == outlineText || !outlineText.equals(getText())) {
            outlineTextView.setText(getText());
            postInvalidate();
        }
        outlineTextView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        outlineTextView.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (null == strokePaint) {
            strokePaint = new TextPaint();
        }

        // Size, flags and alpha are copied from the fill paint so the outline traces the same
        // glyph outlines and fades with the text.
        TextPaint paint = this.getPaint();
        strokePaint.setTextSize(paint.getTextSize());
        strokePaint.setFlags(paint.getFlags());
        strokePaint.setAlpha(paint.getAlpha());

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(mStrokeColor);//这里设置描边的颜色
        strokePaint.setStrokeWidth(mStrokeWidth);//这里设置描边的宽度

        String text = getText().toString();
        float textWidth = strokePaint.measureText(text);
        // The outline is always centred horizontally, whatever the gravity, e.g. width 200 and
        // text 120 wide gives x 40; y uses the fill's baseline so both line up vertically.
        float textX = (getWidth() - textWidth) / 2.0f;
        float textY = getBaseline();
        canvas.drawText(text, textX, textY, strokePaint);//画出描边的文字
        // The fill is drawn after the stroke so it covers the inner half of the outline, leaving a
        // rim around each glyph.
        super.onDraw(canvas);

    }
}
