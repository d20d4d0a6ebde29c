package com.obterex.sdk.social.facebook.listeners;

import com.obterex.sdk.ObterexError;

import java.util.List;

/**
 * Callbacks for a game request: its id and the recipients.
 */
public interface OnFacebookSendGameRequestListener {
    /**
     * platformIds are the recipients' ids on the platform.
     */
    void onSuccess(String requestId, List<String> platformIds);

    void onError(ObterexError error);
}
