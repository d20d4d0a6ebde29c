// Stand-in for androidx.viewbinding (Google's repository only, not served here): the lookup that
// generated bindings use for their views.
package androidx.viewbinding;

import android.view.View;

public final class ViewBindings {
    private ViewBindings() {
    }

    /** The view with that id at or under rootView, or null. */
    public static <T extends View> T findChildViewById(View rootView, int id) {
        // Unlike the library, which searches only the children of rootView, this also matches
        // rootView itself.
        return rootView.findViewById(id);
    }
}
