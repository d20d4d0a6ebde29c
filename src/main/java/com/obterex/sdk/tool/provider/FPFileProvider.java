package com.obterex.sdk.tool.provider;

import androidx.core.content.FileProvider;

import com.milavia.sdk.base.FunSdk;

/**
 * Shares the pictures of PictureActivity (camera output, crop) with the camera and crop apps.
 */
public class FPFileProvider extends FileProvider {

    @Override
    public boolean onCreate() {
        // Providers start before the application, so the SDK has its context from here on.
        FunSdk.setAppContext(getContext());
        // The context is set before super, so getAuthority works once the provider exists.
        return super.onCreate();
    }

    /**
     * This must match the authority declared for this provider in the manifest.
     */
    public static String getAuthority() {
        // For package a.b this gives a.b.fp.tools.provider.
        return FunSdk.getAppContext().getPackageName() + ".fp.tools.provider";
    }
}
