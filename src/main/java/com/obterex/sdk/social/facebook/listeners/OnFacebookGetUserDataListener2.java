/*
 * Callback contract for fetching a signed-in user's data, reporting either a SocialUser or an
 * error with its raw message.
 */
package com.obterex.sdk.social.facebook.listeners;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.social.SocialUser;

public interface OnFacebookGetUserDataListener2 {
    void onError(ObterexError error, String raw_message);
    void onSuccess(SocialUser user);
}
