/*
 * Shows a custom toast: a white, centred TextView with an optional background drawable. The
 * shorter show overloads fill in defaults (top of the screen, full width, short duration, no
 * background) and forward to the five-argument show. That method hops to the main thread if
 * needed, and makeToast then builds and shows the toast. Null or empty text is dropped at every
 * entry, so no toast is made for it.
 */
package com.lorlabex.giftstore.impl.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;

import com.lorlabex.giftstore.utils.ScaleHelper;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.UIUtil;

public class ToastView {

    public static void show(Context context, CharSequence charSequence) {
        if (TextUtils.isEmpty(charSequence)) return;
        show(context, charSequence, Gravity.TOP | Gravity.FILL_HORIZONTAL, Toast.LENGTH_SHORT, 0);
    }

    public static void show(Context context, CharSequence charSequence, @DrawableRes int bgResId) {
        if (TextUtils.isEmpty(charSequence)) return;
        show(context, charSequence, Gravity.TOP | Gravity.FILL_HORIZONTAL, Toast.LENGTH_SHORT, bgResId);
    }

    public static void show(Context context, CharSequence charSequence, int duration, @DrawableRes int bgResId) {
        if (TextUtils.isEmpty(charSequence)) return;
        show(context, charSequence, Gravity.TOP | Gravity.FILL_HORIZONTAL, duration, bgResId);
    }

    public static void show(Context context, CharSequence charSequence, int gravity, int duration, @DrawableRes int bgResId) {
        if (TextUtils.isEmpty(charSequence)) return;
        // The application context is captured, so the toast does not hold the caller's context
        // while a thread hop is pending.
        final Context appContext = context.getApplicationContext();
        // Toasts are built directly on the main looper; calls from any other thread are posted to
        // the UI thread with the same arguments.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            makeToast(appContext, charSequence, gravity, duration, bgResId);
        } else {
            ThreadUtil.runOnUI(new Runnable() {
                @Override
                public void run() {
                    makeToast(appContext, charSequence, gravity, duration, bgResId);
                }
            });
        }
    }


    private static void makeToast(Context context, CharSequence charSequence, int gravity, int duration, @DrawableRes int bgResId) {

        Toast toast = new Toast(context);
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleHelper.realSizeF(36));
        int padding = UIUtil.dp2px(context, 7);
        // The horizontal padding is ten times the vertical, e.g. 7 dp top and bottom and 70 dp on
        // each side.
        int paddingLeftRight = padding * 10;
        textView.setPadding(paddingLeftRight, padding, paddingLeftRight, padding);
        // 0 means no background; only positive resource ids are applied.
        if (bgResId > 0) {
            textView.setBackgroundResource(bgResId);
        }
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        toast.setView(textView);
        // Offsets the toast from its gravity edge by one seventh of the screen height, e.g. 200 px
        // on a 1400 px screen.
        toast.setGravity(gravity, 0, UIUtil.scHeight() / 7);
        toast.setDuration(duration);

        textView.setText(charSequence);

        toast.show();
    }


}
