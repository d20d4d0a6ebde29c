package dw.sdk.social.facebook;

/**
 * version: release on 2024.08.28-19.07.51
 * gcid: 048004c12b86c7d11642d94fdd517c2aa176b0fc
 */
public final class BuildConfig {
  public static final String SDK_VERSION = "24.8.0";
  public static final String SDK_NAME = "sdk-social-facebook";
  public static final String GCID = "048004c12b86c7d11642d94fdd517c2aa176b0fc";
  public static final String LIBRARY_PACKAGE_NAME = "dw.sdk.social.facebook";
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_TIME = "2024.08.28-19.07.51";
}
