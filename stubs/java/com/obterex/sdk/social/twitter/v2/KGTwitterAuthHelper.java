// Stand-in for the Twitter OAuth 2.0 sign-in (twitter.com's authorize page and token and users/me
// endpoints), an outside sign-in service that this build can't reach: every sign-in fails, and
// ObterexTwitterHelper takes its error path. The module config leaves client_id empty, so logins
// go through Twitter Kit's route instead.
package com.obterex.sdk.social.twitter.v2;

import com.lorlabex.tools.callback.Callback;

public class KGTwitterAuthHelper {

    public KGTwitterAuthHelper(String clientId, String callbackUrl) {
    }

    public void auth(Callback<TwitterAuthInfo> callback) {
        callback.onFail(-1, "Twitter OAuth 2.0 is not reachable");
    }

    public void getUserInfo(String accessToken, Callback<TwitterUserInfo> callback) {
        callback.onFail(-1, "Twitter OAuth 2.0 is not reachable");
    }
}
