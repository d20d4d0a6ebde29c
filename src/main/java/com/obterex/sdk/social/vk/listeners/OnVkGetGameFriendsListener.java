/*
 * Result callback with an optional no-op onProgress, a JSONArray of friends on success, or an
 * ObterexError.
 */
package com.obterex.sdk.social.vk.listeners;

import com.obterex.sdk.ObterexError;

import org.json.JSONArray;

public abstract class OnVkGetGameFriendsListener {

    public void onProgress() {
    }

    public abstract void onSuccess(JSONArray friends);

    public abstract void onError(ObterexError error);
}
