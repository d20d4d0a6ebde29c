/*
 * Callback that receives the closed object.
 */
package com.lorlabex.tools.widget;

public interface OnKGViewClosedListener {
    void onClosed(Object self);
}
