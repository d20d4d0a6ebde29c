package dw.sdk.unity.wrapper;

/**
 * version: release on 2024.04.22-17.14.48
 * gcid: 86ae7d2c205005482eecc61b33de8553970573d7
 */
public final class BuildConfig {
  public static final String SDK_VERSION = "3.3.0";
  public static final String SDK_NAME = "sdk-unity-wrapper";
  public static final String GCID = "86ae7d2c205005482eecc61b33de8553970573d7";
  public static final String LIBRARY_PACKAGE_NAME = "dw.sdk.unity.wrapper";
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 30300;
  public static final String VERSION_NAME = "";
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_TIME = "2024.04.22-17.14.48";
}
