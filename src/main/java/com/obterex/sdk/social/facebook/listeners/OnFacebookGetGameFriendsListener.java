package com.obterex.sdk.social.facebook.listeners;

import com.obterex.sdk.ObterexError;

import org.json.JSONArray;

/**
 * Callbacks for a friends query: the Graph API's array of friends.
 */
public interface OnFacebookGetGameFriendsListener {
    /**
     * friends is the Graph API's array as received.
     */
    void onSuccess(JSONArray friends);

    void onError(ObterexError error);
}
