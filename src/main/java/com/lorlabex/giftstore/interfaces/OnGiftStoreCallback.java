package com.lorlabex.giftstore.interfaces;

import org.json.JSONObject;

/**
 * A callback to the specific business logic of giftstore business logic
 */
public interface OnGiftStoreCallback {
    /**
     * The callback method to giftstore business logic
     *
     * @param data Callback main data
     */
    void onGiftStoreCallback(JSONObject data);
}
