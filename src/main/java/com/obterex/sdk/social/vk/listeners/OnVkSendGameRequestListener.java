/*
 * Result callback: optional no-op onProgress, then a request id string or an ObterexError.
 */
package com.obterex.sdk.social.vk.listeners;

import com.obterex.sdk.ObterexError;

public abstract class OnVkSendGameRequestListener {

    public void onProgress() {
    }

    public abstract void onSuccess(String requestId);

    public abstract void onError(ObterexError error);
}
