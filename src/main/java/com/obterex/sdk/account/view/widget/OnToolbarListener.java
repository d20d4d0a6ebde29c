/*
 * An interface with one no-argument method, onToolbarClosed.
 */
package com.obterex.sdk.account.view.widget;

public interface OnToolbarListener {
    void onToolbarClosed();
}
