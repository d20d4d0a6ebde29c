/*
 * Result callback: optional no-op onProgress, then a post id string or an ObterexError.
 */
package com.obterex.sdk.social.vk.listeners;

import com.obterex.sdk.ObterexError;

public abstract class OnVkShareListener {

    public void onProgress() {
    }

    public abstract void onSuccess(String postId);

    public abstract void onError(ObterexError error);
}
