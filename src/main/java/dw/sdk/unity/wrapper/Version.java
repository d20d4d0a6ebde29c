/*
 * Logs this module's BuildConfig name, version and gcid under tag sdk-log-version, discarding any
 * Throwable.
 */
package dw.sdk.unity.wrapper;

import android.util.Log;

public final class Version {

  public static void print(){
    try {
      Log.d("sdk-log-version", "module: "+ BuildConfig.SDK_NAME + "; " + "sdkVersion: "+ BuildConfig.SDK_VERSION + "; " + "gcid: "+ BuildConfig.GCID);
    } catch (Throwable t) {
      /* silently ignore */
    }
  }
}
