/*
 * Computes an HMAC-SHA256 of a UTF-8 value keyed by a UTF-8 key, as raw bytes or as Base64 text
 * with no line breaks.
 */
package com.lorlabex.sdk_community;

import android.util.Base64;

import com.lorlabex.tools.KGLog;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class KGEncrypt {

    public static String hmacSHA256Encrypt(String key, String value) {
        byte[] hash = hmacSHA256EncryptToBytes(key, value);
        return Base64.encodeToString(hash, Base64.NO_WRAP);
    }

    public static byte[] hmacSHA256EncryptToBytes(String key, String value) {
        try {
            final Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(Charset.forName("UTF-8")), "HmacSHA256"));
            byte[] rawBytes = value.getBytes(Charset.forName("UTF-8"));
            byte[] hash = mac.doFinal(rawBytes);
            return hash;
        } catch (Exception e) {
            KGLog.w("KGEncrypt", "[KGEncrypt|encodeHmacSHA256Bytes] calculate failure: " + value, e);
            return new byte[0];
        }
    }
}
