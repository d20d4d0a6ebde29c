// Stand-in for Twitter Kit (twitter-core), which no registry serves. authorize starts the
// sign-in page for a result (action com.twitter.android.AUTHORIZE);
// the page answers the token, its secret, the user id and screen name as the extras tk, ts,
// user_id and screen_name, which onActivityResult hands to the callback.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    public static final String ACTION_AUTHORIZE = "com.twitter.android.AUTHORIZE";
    private static final int REQUEST_CODE = 140;
    private Callback<TwitterSession> pending;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (pending != null) {
            callback.failure(new TwitterException("Authorize already in progress."));
            return;
        }
        pending = callback;
        // If nothing handles this action, this throws, whereas Twitter Kit falls back to its web
        // sign-in page.
        activity.startActivityForResult(new Intent(ACTION_AUTHORIZE), REQUEST_CODE);
    }

    public void cancelAuthorize() {
        pending = null;
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback<TwitterSession> callback = pending;
        pending = null;
        if (callback == null || requestCode != REQUEST_CODE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("tk") == null) {
            callback.failure(new TwitterException("Authorize failed."));
            return;
        }
        TwitterAuthToken token = new TwitterAuthToken(data.getStringExtra("tk"), data.getStringExtra("ts"));
        callback.success(new Result<>(new TwitterSession(token,
                data.getLongExtra("user_id", 0), data.getStringExtra("screen_name"))));
    }
}
