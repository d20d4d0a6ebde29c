// Stand-in for RuStore's review SDK (served only by RuStore's own repository): see RuStoreReviewManager.
package ru.rustore.sdk.review;

import android.content.Context;

public final class RuStoreReviewManagerFactory {

    public static final RuStoreReviewManagerFactory INSTANCE = new RuStoreReviewManagerFactory();

    public RuStoreReviewManager create(Context context) {
        return new RuStoreReviewManager(context);
    }
}
