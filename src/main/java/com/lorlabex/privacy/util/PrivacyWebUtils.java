package com.lorlabex.privacy.util;

import android.app.Activity;

import com.lorlabex.privacy.impl.view.KGPrivacyWebView;
import com.lorlabex.tools.KGTools;

/**
 * Opens a privacy or terms page in the privacy web window.
 */
public final class PrivacyWebUtils {

    private PrivacyWebUtils() {
    }

    /**
     * Each call builds a new KGPrivacyWebView for the url and hands it to KGTools to show.
     */
    public static void showPrivacyWeb(Activity activity, String url) {
        KGTools.showKGView(new KGPrivacyWebView(activity, url));
    }
}
