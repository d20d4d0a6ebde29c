/*
 * Static helpers that show a custom toast: a white centred label with an optional background
 * drawable inside a RelativeLayout, placed at the top of the screen. Every overload drops empty or
 * null text and passes its missing arguments as defaults to the full method. That method switches
 * to the main thread when needed.
 */
package com.lorlabex.giftstore.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlabex.giftstore.utils.ScaleHelper;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.UIUtil;

//短暂提示框
public class ToastView {

    public static void show(final Context context, CharSequence info) {
        if (TextUtils.isEmpty(info)) {
            return;
        }
        // Defaults: duration 0, which Toast treats as LENGTH_SHORT, no background drawable, and a
        // width and height of 0, which makeToast turns into MATCH_PARENT and WRAP_CONTENT.
        show(context, info, Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0, 0, 0);
    }

    public static void show(final Context context, CharSequence info, int drawableRid) {
        if (TextUtils.isEmpty(info)) {
            return;
        }
        show(context, info, Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, drawableRid, 0, 0);
    }

    public static void show(final Context context, CharSequence info, int LENGTH, int drawableRid) {
        if (TextUtils.isEmpty(info)) {
            return;
        }
        show(context, info, Gravity.TOP | Gravity.FILL_HORIZONTAL, LENGTH, drawableRid, 0, 0);
    }

    public static void show(final Context context, CharSequence info, int LENGTH, int drawableRid, int w, int h) {
        if (TextUtils.isEmpty(info)) {
            return;
        }
        show(context, info, Gravity.TOP | Gravity.FILL_HORIZONTAL, LENGTH, drawableRid, w, h);
    }

    public static void show(final Context context, final CharSequence msg, final int gravity, final int LENGTH, final int drawableRid, final int w, final int h) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        // The toast is built from the application context, so the caller's context is not captured
        // in the posted Runnable.
        final Context appContext = context.getApplicationContext();
        // Calls made on the main thread show the toast at once; calls from other threads are
        // posted to the UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            makeToast(appContext, msg, gravity, LENGTH, drawableRid, w, h);
        } else {
            ThreadUtil.runOnUI(new Runnable() {
                @Override
                public void run() {
                    makeToast(appContext, msg, gravity, LENGTH, drawableRid, w, h);
                }
            });
        }
    }

    private static void makeToast(final Context context, CharSequence msg, int gravity, int LENGTH, int drawableRid, int w, int h) {
        // Padding is 7 dp vertically and ten times that, 70 dp, on each side.
        final int padding = UIUtil.dp2px(context, 7);

        Toast mToast = new Toast(context);

        RelativeLayout rll = new RelativeLayout(context);

        final TextView info = new TextView(context);

        info.setGravity(Gravity.CENTER);
        info.setTextColor(Color.WHITE);
        info.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleHelper.realSizeF(36));
        info.setPadding(padding * 10, padding, padding * 10, padding);

        // Any drawableRid of 0 or below leaves the label without a background.
        if (drawableRid > 0) {
            info.setBackgroundResource(drawableRid);
        }

        w = w == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : w;
        h = h == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : h;

        RelativeLayout.LayoutParams layoutParamsInfo = new RelativeLayout.LayoutParams(w, h);
        layoutParamsInfo.addRule(RelativeLayout.CENTER_IN_PARENT);
        info.setLayoutParams(layoutParamsInfo);
        rll.addView(info);
        mToast.setView(rll);
        // The vertical offset is a seventh of the screen height, for example 200 px on a 1400 px
        // screen.
        mToast.setGravity(gravity, 0, UIUtil.scHeight() / 7);
        mToast.setDuration(LENGTH);

        info.setText(msg);
        mToast.show();
    }

}
