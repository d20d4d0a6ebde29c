package kg.sdk.privacy;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "kg.sdk.privacy";
  public static final String SDK_NAME = "sdk-privacy-policy";
  public static final String SDK_VERSION = "24.11.0";
  public static final String GCID = "3edce841148b452a0d34343d4ce71afc700dc22b";
  public static final String FLAVOR = "gog";
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_TIME = "2024.08.22-14.25.48";
}
