/*
 * Shows a custom toast: a white, centred TextView with an optional background drawable, placed
 * near the gravity edge of the screen. Each show overload returns at once on null or empty text.
 * Each fills in defaults before reaching a five- or six-argument form, which builds the toast on
 * the main thread, posting to the UI thread when called from elsewhere.
 */
package com.lorlabex.tools.widget;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.UIUtil;

@Deprecated
public class IToast {

    public static void show(Context context, CharSequence msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // The defaults are the top edge stretched across the width, duration 0
        // (Toast.LENGTH_SHORT) and background 0, which makeToast treats as no background.
        show(context, msg, Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
    }

    public static void show(Context context, CharSequence msg, int bgRes) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        show(context, msg, Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, bgRes);
    }

    public static void show(Context context, CharSequence msg, int duration, int bgRes) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        show(context, msg, Gravity.TOP | Gravity.FILL_HORIZONTAL, duration, bgRes);
    }

    public static void show(Context context, final CharSequence msg, final int gravity, final int duration, final int bgRes) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // The application context is used, so the toast and its TextView hold no reference to the
        // caller's context.
        final Context appContext = context.getApplicationContext();

        // Toast views need a Looper thread. A call on the main thread builds the toast
        // immediately, and calls from other threads post the same work through ThreadUtil.runOnUI.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            makeToast(appContext, msg, gravity, duration, bgRes);
        } else {
            ThreadUtil.runOnUI(new Runnable() {
                @Override
                public void run() {
                    makeToast(appContext, msg, gravity, duration, bgRes);
                }
            });
        }
    }

    public static void show(Context context, final CharSequence msg, final int gravity, final int duration, final int bgRes, final int textSize) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        final Context appContext = context.getApplicationContext();

        if (Looper.myLooper() == Looper.getMainLooper()) {
            makeToast(appContext, msg, gravity, duration, bgRes, textSize);
        } else {
            ThreadUtil.runOnUI(new Runnable() {
                @Override
                public void run() {
                    makeToast(appContext, msg, gravity, duration, bgRes, textSize);
                }
            });
        }
    }

    private static void makeToast(Context context, CharSequence msg, int gravity, int duration, int bgRes) {
        // The text size defaults to 14, which TextView.setTextSize(float) reads in scaled pixels.
        makeToast(context, msg, gravity, duration, bgRes, 14);
    }

    private static void makeToast(Context context, CharSequence msg, int gravity, int duration, int bgRes, int textSize) {
        Toast toast;
        TextView textView;

        toast = new Toast(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(0xFFFFFFFF);
        textView.setTextSize(textSize);
        int padding = UIUtil.dp2px(context, 7);
        textView.setPadding(padding, padding, padding, padding);
        // A bgRes of 0 or below skips setting a background, leaving the TextView with none.
        if (bgRes > 0) {
            textView.setBackgroundResource(bgRes);
        }
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        toast.setView(textView);

        // The toast sits a seventh of UIUtil.scHeight() away from the gravity edge. For example,
        // 1920 gives a y offset of 274 by integer division.
        toast.setGravity(gravity, 0, UIUtil.scHeight() / 7);
        toast.setDuration(duration);
        textView.setText(msg);
        toast.show();
    }
}
