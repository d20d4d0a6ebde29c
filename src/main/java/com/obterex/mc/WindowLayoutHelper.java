/*
 * Sets the display cutout mode on window parameters, and does nothing below Android 9, where the
 * field does not exist.
 */
package com.obterex.mc;

import android.view.WindowManager;

final class WindowLayoutHelper {

    static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams attrs, final int layoutInDisplayCutoutMode) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            attrs.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
        }
    }

}
