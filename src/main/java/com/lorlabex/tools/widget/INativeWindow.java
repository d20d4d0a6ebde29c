/*
 * Contract for a native window: its group and identifier, whether it can be cancelled, passes back
 * presses through or can be cleared, and how it closes. It also exposes a close callback and the
 * real View behind it.
 */
package com.lorlabex.tools.widget;

import android.view.View;

public interface INativeWindow {

    String getWindowGroup();

    void setWindowGroup(String windowGroup);

    String getWindowIdentifier();

    void setWindowIdentifier(String windowIdentifier);

    void setWindowGroupAndId(String windowGroup, String windowIdentifier);

    boolean isCancelable();

    void setCancelable(boolean canCancel);

    boolean isBackPressedThrough();

    void setBackPressedThrough(boolean can);

    boolean isCanClear();

    void setCanClear(boolean can);

    void closeCurrentWindow();

    void setIsAddToWindowManager(boolean is);

    boolean isDetached();

    void onBackPressed();

    void setOnCloseCurrentWindow(Runnable runnable);

    View getRealView();
}
