// Stand-in for androidx.webkit (not served): the WebView of this host reports no optional
// feature, so callers take their fallback.
package androidx.webkit;

public final class WebViewFeature {
    public static final String PAYMENT_REQUEST = "PAYMENT_REQUEST";

    private WebViewFeature() {
    }

    public static boolean isFeatureSupported(String feature) {
        // Always false here, while the library asks the installed WebView.
        return false;
    }
}
