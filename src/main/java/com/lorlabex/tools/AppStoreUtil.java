/*
 * Starts an in-app review through either the Google Play review API or the RuStore review SDK, and
 * opens deep links or Play Store listings through intents. Both review paths work in two
 * asynchronous steps: they request a ReviewInfo and only then launch the flow with it. Every
 * failure, synchronous or in a task listener, is caught and logged, and nothing is reported to the
 * caller.
 */
package com.lorlabex.tools;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import ru.rustore.sdk.review.RuStoreReviewManager;
import ru.rustore.sdk.review.RuStoreReviewManagerFactory;

public final class AppStoreUtil {

    /**
     * 0 selects Google Play and 1 selects RuStore; any other value does nothing.
     */
    public static void openInAppReview(int storeType) {
        if (storeType == 0) {
            openInAppReview();
        } else if (storeType == 1) {
            openRuInAppReview();
        }
    }

    /**
     * Returns true for every store type, without checking for either SDK.
     */
    public static boolean isSupportedInAppReview() {
        return true;
    }

    public static void openRuInAppReview() {
        try {
            // RuStore needs only the application context, whereas the Play flow below needs an
            // Activity.
            RuStoreReviewManager reviewManager = RuStoreReviewManagerFactory.INSTANCE.create(KGTools.getAppContext());
            reviewManager.requestReviewFlow().addOnSuccessListener(reviewInfo -> {
                // The launch success listener is left empty, and only failures of either step are
                // logged.
                reviewManager.launchReviewFlow(reviewInfo).addOnSuccessListener(unit -> {
                }).addOnFailureListener(throwable -> KGLog.d(
                        "[sdk-log]",
                        "[AppStoreUtil|openRuInAppReview] addOnFailureListener" + throwable.getMessage()));
            }).addOnFailureListener(throwable -> KGLog.d(
                    "[sdk-log]",
                    "[AppStoreUtil|openRuInAppReview] addOnFailureListener" + throwable.getMessage()));
        } catch (Throwable throwable) {
            // Catching Throwable also covers errors such as NoClassDefFoundError, not only
            // exceptions.
            Log.e("[sdk-log]", "[AppStoreUtil|openRuInAppReview] throwable: " + throwable.getMessage(), throwable);
        }
    }

    public static void openInAppReview() {
        try {
            ReviewManager reviewManager = ReviewManagerFactory.create(KGTools.getActivity());
            Task<ReviewInfo> request = reviewManager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    // KGTools.getActivity() is read again when the request completes, so the flow
                    // launches on whichever activity is current at that moment.
                    Task<Void> flow = reviewManager.launchReviewFlow(KGTools.getActivity(), reviewInfo);
                    // The completion listener runs on success and on failure alike and logs the
                    // same message either way.
                    flow.addOnCompleteListener(task2 -> KGLog.w(
                            "[sdk-log]",
                            "[AppStoreUtil|openInAppReview] in-app review complete")
                    );
                } else {
                    KGLog.w("[sdk-log]", "[AppStoreUtil|openInAppReview] request failed", task.getException());
                }
            });
        } catch (Throwable throwable) {
            Log.e("[sdk-log]", "[AppStoreUtil|openInAppReview] throwable: " + throwable.getMessage(), throwable);
        }
    }

    /**
     * Tries the deep link as an action-less intent in a new task; if startActivity throws, for
     * example because no app handles the URI, it falls back to the Play Store app page for package
     * gp, but only when enableSystemBrowsers is true.
     */
    public static void openAppForDeepLink(String deepLink, String gp, boolean enableSystemBrowsers) {
        try {
            Intent intent = new Intent();
            intent.setData(Uri.parse(deepLink));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            KGTools.getActivity().startActivity(intent);
        } catch (Throwable throwable) {
            Log.w("[sdk-log]", "[AppStoreUtil|openAppForDeeplink] open deeplink failed", throwable);

            if (enableSystemBrowsers) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // setPackage restricts the intent to the Play Store app, so it throws and is
                    // logged if that app is absent instead of opening another handler.
                    intent.setPackage("com.android.vending");
                    intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + gp));
                    KGTools.getActivity().startActivity(intent);
                } catch (Throwable throwable2) {
                    Log.w("[sdk-log]", "[AppStoreUtil|openAppForDeeplink] open Google Play failed", throwable2);
                }
            }
        }
    }

    /**
     * Opens the Play Store listing for this app's own package name.
     */
    public static void openAppStore() {
        try {
            String packageName = KGTools.getActivity().getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("com.android.vending");
            intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
            KGTools.getActivity().startActivity(intent);
        } catch (Exception e) {
            Log.w("[sdk-log]", "[AppStoreUtil|openStore] open Google Play failed", e);
        }
    }
}
