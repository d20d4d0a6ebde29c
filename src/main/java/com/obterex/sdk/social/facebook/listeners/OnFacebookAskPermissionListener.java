package com.obterex.sdk.social.facebook.listeners;

import com.obterex.sdk.ObterexError;

/**
 * Callbacks for a permission request.
 */
public interface OnFacebookAskPermissionListener {
    void onSuccess();

    /**
     * Called in place of onSuccess when the request fails.
     */
    void onError(ObterexError error);
}
