/*
 * Forwards requests to the next interceptor through a wrapped callback. A 301 or 302 response, or
 * a non-empty follow-up URL in the retry policy, builds a new request and re-enters proceed. A
 * failure re-sends the same request. Only the final response or failure reaches the caller's
 * callback.
 */
package rich;

import android.text.TextUtils;

public class RetryRedirectInterceptor implements Interceptor {
    public final RetryPolicy retryPolicy = new RetryPolicy();
    /**
     * While this is null, proceed does nothing and no callback fires, so it must be set before
     * intercept.
     */
    public Interceptor nextInterceptor;
    public Callback2 callback;

    @Override
    public void intercept(Request request, Callback2 callback, AuthRequest authRequest) {
        this.proceed(request, callback, authRequest);
    }

    public void proceed(final Request request, final Callback2 callback, final AuthRequest authRequest) {
        if (this.nextInterceptor != null) {
            this.callback = new Callback2() {
                @Override
                public void onResponse(Response response) {
                    if (response.code != 302 && response.code != 301) {
                        // This branch keeps re-entering proceed for as long as the shared policy's
                        // followUpUrl stays non-empty.
                        if (!TextUtils.isEmpty(RetryRedirectInterceptor.this.retryPolicy.followUpUrl)) {
                            Request followUp = RetryRedirectInterceptor.this.retryPolicy.buildFollowUpRequest(request, response, authRequest);
                            RetryRedirectInterceptor.this.proceed(followUp, callback, authRequest);
                            return;
                        }

                        callback.onResponse(response);
                    } else {
                        Request redirect = RetryRedirectInterceptor.this.retryPolicy.buildRedirectRequest(request, response, authRequest);
                        RetryRedirectInterceptor.this.proceed(redirect, callback, authRequest);
                    }
                }

                @Override
                public void onFailure(Failure failure) {
                    // at most two retries per request
                    if (request.retryCount++ < 2) {
                        Logger.log("RetryAndRedirectInterceptor", TextBuilder.start("retry: ").append(request.url).toString());
                        RetryRedirectInterceptor.this.proceed(request, callback, authRequest);
                    } else {
                        callback.onFailure(failure);
                    }

                }
            };
            // An invalid request never reaches the next interceptor and fails with code 200025.
            if (request.isValid()) {
                this.nextInterceptor.intercept(request, this.callback, authRequest);
            } else {
                callback.onFailure(Failure.fromCode(200025));
            }

        }
    }
}
