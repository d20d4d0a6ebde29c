/*
 * Opens the privacy and user agreement pages, whose URLs come from ConfigManager's config, in an
 * external app through ACTION_VIEW. A null context or an empty URL is logged and skipped. Only
 * openBrowser catches exceptions; the config lookups are not guarded.
 */
package com.obterex.sdk.account.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.account.impl.ConfigManager;

public class FPHelper {
    public static void openPrivacyAgreement(Context context) {
        String url = ConfigManager.getInstance().getConfig().privacyAgreement;
        if (context == null) {
            FunLog.d("openPrivacyAgreement fail:context == null");
            return;
        }
        if (url == null || url.isEmpty()) {
            FunLog.d("openPrivacyAgreement fail:url == null || url is empty");
            return;
        }
        openBrowser(context, url);
    }

    public static void openUserAgreement(Context context) {
        String url = ConfigManager.getInstance().getConfig().userAgreement;
        if (context == null) {
            FunLog.d("openUserAgreement fail:context == null");
            return;
        }
        if (url == null || url.isEmpty()) {
            FunLog.d("openUserAgreement fail:url == null || url is empty");
            return;
        }
        openBrowser(context, url);
    }

    public static void openBrowser(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Throwable e) {
            // A failed launch, for example when no app handles the URI, only prints a stack trace
            // and is not rethrown.
            e.printStackTrace();
        }
    }
}
