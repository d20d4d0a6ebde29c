/*
 * Provider that hands its context to KGTools on creation, before the file provider's own setup
 * runs.
 */
package com.lorlabex.tools.support;

import androidx.core.content.FileProvider;

import com.lorlabex.tools.KGTools;

public class KGFileProvider extends FileProvider {

    @Override
    public boolean onCreate() {
        KGTools.setContext(getContext());
        return super.onCreate();
    }
}
