package com.obterex.sdk.social.facebook.listeners;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.social.SocialUser;

/**
 * Callbacks for fetching the Facebook user's data.
 */
public interface OnFacebookGetUserDataListener {
    /**
     * user carries the uid and access token that the account module reads.
     */
    void onSuccess(SocialUser user);

    void onError(ObterexError error);
}
