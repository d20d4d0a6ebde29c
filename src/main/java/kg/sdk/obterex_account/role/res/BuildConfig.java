package kg.sdk.obterex_account.role.res;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "kg.sdk.obterex_account.role.res";
  public static final String SDK_NAME = "obterex-account-role-res";
  public static final String SDK_VERSION = "25.9.2";
  public static final String GCID = "b3ceeeef4e2f487acc81f9cf7726df9df0534531";
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_TIME = "2025.08.01-11.58.13";
}
