/*
 * Outlined text view that draws a hidden stroke-style TextView underneath its own text. Each
 * setter it overrides copies layout params, typeface, gravity, padding, font padding and
 * single-line mode to that copy. Measuring and drawing keep the copy's text and size in step
 * unless setStrokeText has supplied separate span text. The copy is never added to the hierarchy
 * and is drawn directly onto this view's canvas.
 */
package com.lorlabex.giftstore.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlabex.giftstore.impl.views.KGTextView;

@Deprecated
public class StrokeTextView extends KGTextView {
    /**
     * Shadow copy that paints only the outline; it keeps the same measurements as this view
     * because every layout-affecting setter here is forwarded to it.
     */
    private TextView outlineTextView = null;
    // 是否是KGSpan文本
    private boolean isSpan;

    public StrokeTextView(Context context) {
        super(context);
        this.outlineTextView = new TextView(context);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.outlineTextView = new TextView(context, attrs);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.outlineTextView = new TextView(context, attrs, defStyle);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super.setLayoutParams(layoutParams);
        this.outlineTextView.setLayoutParams(layoutParams);
    }

    /**
     * widthOutline is the stroke width in pixels, and colorBG becomes the outline colour because
     * the copy's fill colour is what the stroke paints with.
     */
    public void setStroke(int colorBG, int widthOutline) {
        TextPaint paint = outlineTextView.getPaint();
        paint.setStrokeWidth(widthOutline);
        // 设置空心
        paint.setStyle(Paint.Style.STROKE);
        outlineTextView.setTextColor(colorBG);
    }

    public void setStrokeText(Spannable text) {
        // From here on the copy keeps this text, and nothing in the class resets the flag, so
        // later setText calls on this view no longer reach the outline.
        isSpan = true;
        outlineTextView.setText(text);
    }

    public void setKGTypeface(Typeface mKGTypeface) {
        super.setTypeface(mKGTypeface);
        outlineTextView.setTypeface(mKGTypeface);
    }

    @Override
    public void setGravity(int gravity) {
        super.setGravity(gravity);
        outlineTextView.setGravity(gravity);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        outlineTextView.setPadding(left, top, right, bottom);
    }

    @Override
    public void setPaddingRelative(int start, int top, int end, int bottom) {
        super.setPaddingRelative(start, top, end, bottom);
        outlineTextView.setPaddingRelative(start, top, end, bottom);
    }

    @Override
    public void setIncludeFontPadding(boolean includepad) {
        super.setIncludeFontPadding(includepad);
        outlineTextView.setIncludeFontPadding(includepad);
    }

    @Override
    public void setSingleLine() {
        super.setSingleLine();
        outlineTextView.setSingleLine();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Text is compared with equals, so an unchanged string does not trigger another redraw,
        // and the size is copied in pixels on every pass.
        if (!isSpan && (outlineTextView.getText() == null || !outlineTextView.getText().equals(getText()))) {
            outlineTextView.setText(getText());
            postInvalidate();
        }
        outlineTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getTextSize());
        // Measured with the same specs as this view, so both wrap lines at the same width.
        outlineTextView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The copy gets the same size as this view; its position is not used because it is drawn
        // directly onto this view's canvas.
        outlineTextView.layout(left, top, right, bottom);
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isSpan && (outlineTextView.getText() == null || !outlineTextView.getText().equals(getText()))) {
            outlineTextView.setText(getText());
            outlineTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getTextSize());
        }
        // The outline goes down first and the normal text is drawn over it, leaving only the
        // stroke beyond the glyph edges visible.
        outlineTextView.draw(canvas);
        super.onDraw(canvas);
    }
}
