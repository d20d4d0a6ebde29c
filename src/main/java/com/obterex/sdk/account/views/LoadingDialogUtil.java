/*
 * Keeps at most one tracked loading dialog in a static field, and creates and dismisses it on the
 * UI thread.
 */
package com.obterex.sdk.account.views;

import android.app.Activity;
import android.content.Context;

import com.obterex.sdk.utils.ContextUtils;

public class LoadingDialogUtil {

  public static LoadingDialog loadingDialog;

  public static void show(final Context context) {
    // A context that is not an Activity is ignored, since the code needs an Activity to call
    // runOnUiThread.
    if (context != null && context instanceof Activity) {
      Activity activity = (Activity) context;
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // This runs on the UI thread, so runOnUiThread inside dismiss() executes at once, and
          // the old dialog is gone before the new one is stored.
          dismiss();

          loadingDialog = new LoadingDialog.Builder(context)
              .setMessage("Loading...")
              .setCancelable(true).create(context);
          loadingDialog.show();
        }
      });
    }
  }

  public static void dismiss() {
    ContextUtils.getCurrentActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (loadingDialog != null) {
          loadingDialog.dismiss();
          loadingDialog = null;
        }
      }
    });
  }
}
