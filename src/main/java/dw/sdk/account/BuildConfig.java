package dw.sdk.account;

public final class BuildConfig {
    public static final String BUILD_TIME = "2025.07.30-11.20.25";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String GCID = "2e21a6a0d7e12158bfc7fef34b345c9fcba681c0";
    public static final String LIBRARY_PACKAGE_NAME = "dw.sdk.account";
    public static final String SDK_NAME = "sdk-account";
    public static final String SDK_VERSION = "25.9.0-beta";
}
