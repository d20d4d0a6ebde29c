// Stand-in for RuStore's review SDK (served only by RuStore's own repository). The review flow is
// run by the RuStore app; it is checked for as the SDK does, and on a device without it the request
// fails, as there.
package ru.rustore.sdk.review;

import android.content.Context;
import android.content.pm.PackageManager;

import kotlin.Unit;
import ru.rustore.sdk.core.tasks.Task;

public class RuStoreReviewManager {

    static final String RUSTORE_PACKAGE = "ru.vk.store";

    private final Context context;

    RuStoreReviewManager(Context context) {
        this.context = context;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        try {
            context.getPackageManager().getPackageInfo(RUSTORE_PACKAGE, 0);
            return Task.success(new ReviewInfo());
        } catch (PackageManager.NameNotFoundException e) {
            return Task.failure(new IllegalStateException("RuStore is not installed"));
        }
    }

    /**
     * Shows nothing and always succeeds here; RuStore's launches the review screen.
     */
    public Task<Unit> launchReviewFlow(ReviewInfo reviewInfo) {
        return Task.success(Unit.INSTANCE);
    }

    /** The handle of one review flow. */
    public static final class ReviewInfo {
    }
}
