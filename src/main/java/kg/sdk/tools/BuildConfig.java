package kg.sdk.tools;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "kg.sdk.tools";
  public static final String SDK_NAME = "sdk-tools";
  public static final String SDK_VERSION = "26.7.0";
  public static final String GCID = "49b06590e50e83e27c4e55bba2ec669ec531b5fc";
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_TIME = "2026.07.23-10.30.56";
}
