package com.lorlabex.giftstore.utils;

import android.view.View;

import com.lorlabex.giftstore.KGGiftStore;

/**
 * The gift store's layout direction, kept in the config as isLtr.
 */
public final class LayoutDirectionUtil {

    /** direction: View.LAYOUT_DIRECTION_LTR (0) or View.LAYOUT_DIRECTION_RTL (1) */
    public static void setLayoutDirection(int direction) {
        // Any value other than LTR, RTL included, sets isLtr to false.
        KGGiftStore.get().getConfig().isLtr = direction == View.LAYOUT_DIRECTION_LTR;
    }
}
