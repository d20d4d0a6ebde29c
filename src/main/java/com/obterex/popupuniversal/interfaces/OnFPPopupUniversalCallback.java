package com.obterex.popupuniversal.interfaces;

import org.json.JSONObject;

/**
 * Receives every message of the popup SDK for the game: {code, type, message, data}.
 */
public interface OnFPPopupUniversalCallback {
    /**
     * The popup SDK sends every message for the game through this one method.
     */
    void sendMessage(JSONObject jsonObject);
}
