/*
 * Builds an overlay with two translucent buttons that call Util to force a crash or an ANR in the
 * view's context. Attached instances are tracked in a static set, kept current by the attach and
 * detach callbacks, so removeAll can pull every one from its parent at once.
 */
package com.obterex.sdk.crash.test;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

public class FPCrashView extends RelativeLayout implements View.OnClickListener {
    private final TextView tvCrash;
    private final TextView tvAnr;
    /**
     * Membership follows equals and hashCode, so the set holds at most one entry per Context.
     */
    private static final Set<FPCrashView> SHOW_LIST = new HashSet<>();

    public FPCrashView(Context context, int maxWidth, int maxHeight) {
        super(context);
        // Both buttons sit at half the given height; for example, maxHeight 1200 gives a top
        // margin of 600. maxWidth is never read.
        final int top = maxHeight / 2;

        tvCrash = new TextView(context);
        tvCrash.setId(View.generateViewId());
        tvCrash.setGravity(Gravity.START);
        tvCrash.setBackgroundColor(Color.argb(50, 255, 255, 255));
        tvCrash.setText("Do Crash");
        tvCrash.setPadding(20, 15, 20, 15);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = top;
        layoutParams.leftMargin = 50;
        layoutParams.rightMargin = 50;
        addView(tvCrash, layoutParams);

        tvAnr = new TextView(context);
        tvAnr.setId(View.generateViewId());
        tvAnr.setGravity(Gravity.START);
        tvAnr.setBackgroundColor(Color.argb(50, 255, 255, 255));
        tvAnr.setText("Do ANR");
        tvAnr.setPadding(20, 15, 20, 15);
        LayoutParams layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Places the ANR button at the end side of the crash button, which is why the crash button
        // needs a generated id.
        layoutParams2.addRule(END_OF, tvCrash.getId());
        layoutParams2.topMargin = top;
        layoutParams2.leftMargin = 50;
        layoutParams2.rightMargin = 50;
        addView(tvAnr, layoutParams2);

        tvCrash.setOnClickListener(this);
        tvAnr.setOnClickListener(this);
    }

    public static void removeAll() {
        // Iterates a copy because removeView can trigger onDetachedFromWindow, which removes from
        // SHOW_LIST during the loop.
        for (FPCrashView fpCrashView : new HashSet<>(SHOW_LIST)) {
            if (fpCrashView.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) fpCrashView.getParent();
                parent.removeView(fpCrashView);
            }
        }
        // Also drops entries whose view had no ViewGroup parent and so was not removed above.
        SHOW_LIST.clear();
    }

    @Override
    public void onClick(View v) {
        if (v == tvCrash) {
            Util.doCrash(v.getContext());
        } else if (v == tvAnr) {
            Util.doANR(v.getContext());
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof FPCrashView)) return false;
        FPCrashView that = (FPCrashView) obj;
        // Views sharing a Context count as equal, so a second one is not added again and detaching
        // either removes the shared entry.
        return java.util.Objects.equals(this.getContext(), that.getContext());
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(this.getContext());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SHOW_LIST.add(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SHOW_LIST.remove(this);
    }
}
