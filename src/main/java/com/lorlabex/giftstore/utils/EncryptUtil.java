package com.lorlabex.giftstore.utils;

import com.lorlabex.tools.KGTools;
import com.milavia.sdk.base.utils.FunEncrypt;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * The gift store server's encoding: the request parameters go as JSON, AES-CBC encrypted and Base64
 * encoded, with a sign header, the hex HMAC-SHA256 of the sorted keys and values; the reply comes
 * back encoded the same way.
 */
public final class EncryptUtil {

    private static final String KEY = "kg-gift-store-k1";
    private static final byte[] IV = "kg-gift-store-iv".getBytes(StandardCharsets.UTF_8);

    /** Null values are left out, as they are from the request's JSON. */
    public static String createSign(TreeMap<String, String> params) {
        // The TreeMap's key order fixes the signed text. For example, {b=2, a=1} signs "a1b2".
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                text.append(entry.getKey()).append(entry.getValue());
            }
        }
        // Hex of the HMAC-SHA256 bytes, keyed with KEY.
        return KGTools.bytes2HexStr(FunEncrypt.hmacSHA256EncryptToBytes(KEY, text.toString()));
    }

    public static String aesCBCEncrypt(String text) {
        return FunEncrypt.aesCBCEncrypt(KEY, IV, text);
    }

    /** Gives "" for what can't be decrypted, which callers read as a reply without errCode. */
    public static String aesCBCDecrypt(String text) {
        try {
            // Whitespace around the reply is trimmed before decryption.
            return FunEncrypt.aesCBCDecrypt(KEY, IV, text.trim().getBytes(StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            // Not Base64.
            return "";
        }
    }
}
