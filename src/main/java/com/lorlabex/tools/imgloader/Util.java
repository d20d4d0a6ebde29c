package com.lorlabex.tools.imgloader;

import android.view.ViewGroup;

/**
 * Helpers of the image requests.
 */
final class Util {

    private Util() {
    }

    /**
     * True when the layout params give the view a size: fixed or wrap_content on both sides.
     */
    static boolean isParamsValid(ViewGroup.LayoutParams params) {
        // MATCH_PARENT (-1) and 0 both count as no size.
        return params != null
                && (params.width > 0 || params.width == ViewGroup.LayoutParams.WRAP_CONTENT)
                && (params.height > 0 || params.height == ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
