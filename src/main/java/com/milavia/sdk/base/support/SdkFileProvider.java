/*
 * Turns files into URIs that other apps can open, and records the application context when the
 * provider starts. onCreate stores the context in FunSdk, which the no-argument getAuthority then
 * reads. fileToUri returns a content URI from API 24 up and a plain file URI below that.
 */
package com.milavia.sdk.base.support;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.milavia.sdk.base.FunSdk;

import java.io.File;

public class SdkFileProvider extends androidx.core.content.FileProvider {

    @Override
    public boolean onCreate() {
        FunSdk.setAppContext(getContext());
        return super.onCreate();
    }

    public static Uri fileToUri(Context context, File f) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            context = context.getApplicationContext();
            uri = getUriForFile(context, getAuthority(context), f);
        } else {
            uri = Uri.fromFile(f);
        }
        return uri;
    }

    public static String getAuthority(Context context) {
        // For package com.example.app this yields com.example.app.sdk.base.provider.
        return context.getPackageName() + ".sdk.base.provider";
    }

    public static String getAuthority() {
        return getAuthority(FunSdk.getAppContext());
    }
}
