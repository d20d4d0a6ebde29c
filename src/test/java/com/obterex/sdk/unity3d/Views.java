package com.obterex.sdk.unity3d;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

/** Finding the shown views of a screen as a user sees them: by type or by the text on them. */
final class Views {
    interface Match {
        boolean test(View view);
    }

    static View find(View view, Match match) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (match.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The shown view of that class (simple name), once it shows; a slow answer gets ten seconds. */
    static View screen(Activity activity, String simpleName) {
        View found = null;
        for (int i = 0; i < 500 && found == null; i++) {
            if (i > 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    break;
                }
            }
            found = find(root(activity), v -> v.getClass().getSimpleName().equals(simpleName));
        }
        assertNotNull(simpleName + " is not shown", found);
        return found;
    }

    /** The text view that shows exactly this text. */
    static TextView text(View root, String text) {
        TextView found = (TextView) find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
        assertNotNull("no \"" + text + "\" shown", found);
        return found;
    }

    /** A tap on the text, or on the clickable view that holds it. */
    static void tap(View root, String text) {
        View view = find(root, v -> v instanceof TextView && v.hasOnClickListeners() && text.contentEquals(((TextView) v).getText()));
        if (view == null) view = text(root, text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
