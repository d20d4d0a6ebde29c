package kg.sdk.obterex_account;

public final class BuildConfig {
    public static final String SDK_NAME = "obterex-account";
    public static final String SDK_VERSION = "26.7.2";
    public static final String LIBRARY_PACKAGE_NAME = "kg.sdk.obterex_account";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String GCID = "ca87cb6f6e6876ae8ba9b77843809aaed1ddbfe8";
    public static final String BUILD_TIME = "2026.07.23-11.00.07";
}
