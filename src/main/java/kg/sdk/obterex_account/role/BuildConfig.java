package kg.sdk.obterex_account.role;

public final class BuildConfig {
    public static final String SDK_NAME = "obterex-account-role";
    public static final String SDK_VERSION = "25.2.0";
    public static final String LIBRARY_PACKAGE_NAME = "kg.sdk.obterex_account.role";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String GCID = "46c277b2362123db69091eba3d4a0f394f2591de";
    public static final String BUILD_TIME = "2025.03.13-16.39.42";
}
