package kg.sdk.obterex_account.phone_quick_login;

public final class BuildConfig {
    public static final String SDK_NAME = "obterex-account-phone-quick-login";
    public static final String SDK_VERSION = "24.13.0";
    public static final String LIBRARY_PACKAGE_NAME = "kg.sdk.obterex_account.phone_quick_login";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String GCID = "5d648d8b6003ee124e796155d4d2aad369fb48ba";
    public static final String BUILD_TIME = "2024.10.21-12.18.39";
}
