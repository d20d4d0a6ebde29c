/*
 * Callback contract for Google user data: either the cached SocialUser or an error.
 */
package com.obterex.sdk.social.googleplus.listeners;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.social.SocialUser;

public interface OnGoogleplusGetUserDataListener {
    void onError(ObterexError error);
    void onSuccess(SocialUser user);
}
