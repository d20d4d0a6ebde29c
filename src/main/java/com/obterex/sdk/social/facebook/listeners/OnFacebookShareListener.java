package com.obterex.sdk.social.facebook.listeners;

import com.obterex.sdk.ObterexError;

/**
 * Callbacks for a share: the id of the post.
 */
public interface OnFacebookShareListener {
    /**
     * postId identifies the shared post.
     */
    void onSuccess(String postId);

    void onError(ObterexError error);
}
