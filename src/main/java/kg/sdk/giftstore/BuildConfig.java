package kg.sdk.giftstore;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "kg.sdk.giftstore";
  public static final String SDK_NAME = "sdk-gift-store-gog";
  public static final String SDK_VERSION = "24.14.0";
  public static final String GCID = "91e77b1380ed50a5e27f543b2a79b2364b55180d";
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_TIME = "2024.10.10-17.16.10";
}
