/*
 * Result callback: optional no-op onProgress, then a SocialUser on success or an ObterexError on
 * failure.
 */
package com.obterex.sdk.social.vk.listeners;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.social.SocialUser;

public abstract class OnVkGetUserDataListener {
    public void onProgress() {}

    public abstract void onSuccess(SocialUser result);

    public abstract void onError(ObterexError error);
}
