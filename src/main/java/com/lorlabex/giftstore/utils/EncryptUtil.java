package com.lorlabex.giftstore.utils;

import android.util.Base64;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The gift store server's encoding: the request parameters go as JSON, AES-CBC encrypted and Base64
 * encoded, with a sign header, the hex HMAC-SHA256 of the sorted keys and values; the reply comes
 * back encoded the same way.
 */
public final class EncryptUtil {

    private static final byte[] KEY = "kg-gift-store-k1".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "kg-gift-store-iv".getBytes(StandardCharsets.UTF_8);

    /** Null values are left out, as they are from the request's JSON. */
    public static String createSign(TreeMap<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                text.append(entry.getKey()).append(entry.getValue());
            }
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
            return KGTools.bytes2HexStr(mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            KGLog.w("[sdk-log-gift-store]", "[EncryptUtil|createSign]==> sign failed", e);
            return "";
        }
    }

    public static String aesCBCEncrypt(String text) {
        try {
            byte[] bytes = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            KGLog.w("[sdk-log-gift-store]", "[EncryptUtil|aesCBCEncrypt]==> encrypt failed", e);
            return "";
        }
    }

    /** Gives "" for what can't be decrypted, which callers read as a reply without errCode. */
    public static String aesCBCDecrypt(String text) {
        try {
            byte[] bytes = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text.trim(), Base64.NO_WRAP));
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            KGLog.w("[sdk-log-gift-store]", "[EncryptUtil|aesCBCDecrypt]==> decrypt failed", e);
            return "";
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
