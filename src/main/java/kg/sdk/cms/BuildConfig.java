package kg.sdk.cms;

public final class BuildConfig {
    public static final String SDK_NAME = "sdk-cms";
    public static final String SDK_VERSION = "25.13.0";
    public static final String LIBRARY_PACKAGE_NAME = "kg.sdk.cms";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String GCID = "01e60709c85862f05e5a6ed8c36c0cf80638071c";
    public static final String BUILD_TIME = "2025.10.15-14.54.22";
}
