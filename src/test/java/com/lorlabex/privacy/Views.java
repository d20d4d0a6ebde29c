package com.lorlabex.privacy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unity3d.player.UnityCalls;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Finds what the user sees in the activity's window, as the tests of this part tap it. */
public final class Views {

    private Views() {
    }

    public static <T extends View> T find(Activity activity, Class<T> type) {
        // The predicate search returns a plain View, hence the cast.
        return type.cast(find(activity.getWindow().getDecorView(), type::isInstance));
    }

    /** Lets the program run until the state holds; fails after ten seconds. */
    public static void until(UnityCalls unity, BooleanSupplier state) {
        // Gives up after ten seconds and lets the program idle 20 ms between checks.
        long end = System.currentTimeMillis() + 10000;
        while (!state.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the program never came to the awaited state");
            }
            unity.idle(20);
        }
    }

    /** Waits for a view of the type to show in the activity, and returns it. */
    public static <T extends View> T await(UnityCalls unity, Class<T> type) {
        until(unity, () -> find(unity.activity(), type) != null);
        return find(unity.activity(), type);
    }

    /** Waits for a text view with exactly the given text to show, and taps it. */
    public static void click(UnityCalls unity, String text) {
        // What the program has posted runs first, so that a closing window has gone.
        shadowOf(Looper.getMainLooper()).idle();
        // The text may show only after a network answer, so it is awaited first.
        until(unity, () -> find(unity.activity().getWindow().getDecorView(), shows(text)) != null);
        click(unity.activity().getWindow().getDecorView(), text);
    }

    public static void click(View root, String text) {
        View view = find(root, shows(text));
        if (view == null) {
            throw new AssertionError("nothing shows \"" + text + "\"");
        }
        view.performClick();
    }

    private static Predicate<View> shows(String text) {
        // Only shown text views count, so a hidden view left from an earlier page is never tapped.
        // contentEquals also matches styled text.
        return v -> v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText());
    }

    public static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are walked last to first, so the view on top wins when two show the same
            // text.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
