package kg.sdk.common.view;

public final class BuildConfig {
    public static final String SDK_NAME = "sdk-common-view";
    public static final String SDK_VERSION = "24.13.0";
    public static final String LIBRARY_PACKAGE_NAME = "kg.sdk.common.view";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "gog";
    public static final boolean DEBUG = false;
    public static final String GCID = "901460838336d869653e61a28f4cc75d4efe01a8";
    public static final String BUILD_TIME = "2024.09.24-14.31.23";
}
