/*
 * TextSwitcher whose setText fills the hidden child and then flips to it, with an overload that
 * also sets that child's text size.
 */
package com.lorlabex.giftstore.views;

import android.content.Context;
import android.widget.TextSwitcher;
import android.widget.TextView;

public class KGTextSwitcher extends TextSwitcher {

    private int textSize = 0;

    public KGTextSwitcher(Context context) {
        super(context);
    }

    @Override
    public void setText(CharSequence text) {
        // The switcher needs two TextView children to be present, or this cast or the setText on
        // the next line fails.
        TextView next = (TextView) getNextView();
        next.getLayoutParams();

        next.setText(text);
        showNext();
    }

    public void setText(CharSequence text, int textSize) {
        // The size is applied to the hidden child before it is shown.
        this.textSize = textSize;
        ((TextView) getNextView()).setTextSize(textSize);
        setText(text);
    }
}
