/*
 * Takes the activity directly and adds nothing to Loading's behavior.
 */
package com.lorlabex.common.view.impl;

import android.app.Activity;

import com.lorlabex.common.view.Loading;

public final class LoadingImpl extends Loading {

    public LoadingImpl(Activity activity) {
        super(activity);
    }
}
