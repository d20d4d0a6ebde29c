package kg.sdk.payment.funpay;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "kg.sdk.payment.funpay";
  public static final String SDK_NAME = "sdk-payment-funpay";
  public static final String SDK_VERSION = "24.6.1";
  public static final String GCID = "68271a5c2af3d808e5246138cdef1cf0726e7d42";
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_TIME = "2024.04.28-14.30.09";
}
