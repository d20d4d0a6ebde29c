/*
 * Returns new unique view ids by delegating to the platform's View.generateViewId.
 */
package com.lorlabex.tools;

import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class VTools {

    private static AtomicInteger sNextGeneratedId;

    public static int getId() {
        return View.generateViewId();
    }
}
