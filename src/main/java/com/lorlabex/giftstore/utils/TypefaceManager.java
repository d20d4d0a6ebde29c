/*
 * Lazily loads two asset fonts on first request and keeps each in a static field, so later calls
 * return the same Typeface without the activity.
 */
package com.lorlabex.giftstore.utils;

import android.app.Activity;
import android.graphics.Typeface;

import com.lorlabex.tools.KGTools;

public class TypefaceManager {

    private static Typeface font_calist_b;
    private static Typeface font_calist;

    public static Typeface getCalistBFont() {
        if (font_calist_b == null) {
            // The activity supplies the AssetManager only on the first call.
            final Activity context = KGTools.getActivity();
            font_calist_b = Typeface.createFromAsset(context.getAssets(), "fonts/CALISTB.TTF");
        }
        return font_calist_b;
    }

    public static Typeface getCalistFont() {
        if (font_calist == null) {
            final Activity context = KGTools.getActivity();
            font_calist = Typeface.createFromAsset(context.getAssets(), "fonts/CALIST.TTF");
        }
        return font_calist;
    }
}
