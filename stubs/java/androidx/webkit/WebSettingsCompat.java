// Stand-in for androidx.webkit (not served): like the library on a WebView without the feature,
// it refuses, and WebViewFeature tells callers so first.
package androidx.webkit;

import android.webkit.WebSettings;

public final class WebSettingsCompat {
    private WebSettingsCompat() {
    }

    public static void setPaymentRequestEnabled(WebSettings settings, boolean enabled) {
        // Throws whatever the arguments, while the library throws only where the WebView lacks the
        // feature.
        throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
    }
}
