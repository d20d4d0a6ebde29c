// Stand-in for androidx.viewbinding (Google's repository only, not served here): the type of the
// generated view-binding classes.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
