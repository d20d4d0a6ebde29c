/*
 * A TextView that rewrites its own text with explicit line breaks so that each line fits the
 * view's inner width. During measurement, when the size is fixed and already known, autoSplitText
 * measures the text with the view's paint and breaks each too-wide paragraph character by
 * character. The result replaces the text before the normal measurement runs. setAutoSplitEnabled
 * turns the rewrite off.
 */
package com.lorlabex.privacy.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class AutoSplitTextView extends TextView {
    private boolean mEnabled = true;

    public AutoSplitTextView(Context context) {
        super(context);
    }

    public AutoSplitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSplitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAutoSplitEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // getWidth and getHeight are 0 before the first layout, so the rewrite waits for a later
        // pass in which the view already has a size; autoSplitText relies on getWidth.
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY && getWidth() > 0 && getHeight() > 0) {
            if (mEnabled) {
                String newText = autoSplitText(this);
                if (!TextUtils.isEmpty(newText)) {
                    setText(newText);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private String autoSplitText(TextView tv) {
        final String origText = tv.getText().toString();
        final Paint tvPaint = tv.getPaint();
        // This is the width available to text, with the left and right padding excluded.
        final float tvWidth = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight();

        // Drop CR characters and split into paragraphs
        final String[] paragraphs = origText.replaceAll("\r", "").split("\n");
        final StringBuilder newText = new StringBuilder();
        for (String paragraph : paragraphs) {
            float width = tvPaint.measureText(paragraph);
            if (width <= tvWidth) {
                // narrow paragraph
                newText.append(paragraph);
            } else {
                // wide paragraph
                width = 0;
                // compute the width of every character in this paragraph
                for (int index = 0; index != paragraph.length(); ++index) {
                    char ch = paragraph.charAt(index);
                    float charWidth = tvPaint.measureText(String.valueOf(ch));
                    width += charWidth;
                    // For example, with 100 px available and 40 px characters, the running widths
                    // 40 and 80 are appended. The third character reaches 120, so a newline is
                    // added and that same character is measured again on a fresh line at 40.
                    if (width <= tvWidth || width == charWidth) {
                        newText.append(ch);
                    } else {
                        newText.append("\n");
                        // Stepping back makes the character that overflowed start the new line. A
                        // single character wider than the whole view is kept alone on its line.
                        --index;
                        width = 0;
                    }
                }
            }
            newText.append("\n");
        }

        // Remove the last new-line paragraph.
        if (!origText.endsWith("\n")) {
            newText.deleteCharAt(newText.length() - 1);
        }

        return newText.toString();
    }

}
