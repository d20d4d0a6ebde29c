/*
 * Decrypts packaged payloads and builds hex digests and report signatures. decryptAndVerify
 * Base64-decodes the input and XORs it with a secret or the built-in key. The resulting text
 * splits into a 24-character leading block, a payload and a 24-character trailing block. The first
 * 16 bytes of the two blocks become the AES key and IV for decrypt, and the plaintext is
 * Base64-decoded once more. reportSign concatenates values in sorted key order plus a secret
 * before hashing. Failures are logged and come back as null or "" instead of an exception.
 */
package com.lorlabex.guard.risk.util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class AesUtils {
    /**
     * Key used by decryptAndVerify when secret is null or empty.
     */
    private static final byte[] XOR_KEY = "bckycn".getBytes(StandardCharsets.UTF_8);

    /**
     * AES-CBC with PKCS5 padding. The key must be a valid AES key length and the IV 16 bytes. Bad
     * Base64, a wrong key or bad padding is logged and returns null.
     */
    public static String decrypt(String encryptedBase64, byte[] key, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);

            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            byte[] encryptedBytes = android.util.Base64.decode(encryptedBase64, android.util.Base64.DEFAULT);
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            KGLog.e("[sdk-log-guard]", "[AesUtils.decrypt|Exception]==> ", e);
            return null;
        }
    }

    /**
     * The key repeats cyclically: with a 3-byte key, data byte 4 uses key[1]. An empty key throws
     * on the modulo by zero, which decryptAndVerify avoids by falling back to XOR_KEY.
     */
    private static byte[] xor(byte[] data, byte[] key) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return result;
    }

    private static byte[] md5(byte[] data) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        return md.digest(data);
    }

    public static String decryptAndVerify(String encryptedData, String secret) {
        try {
            byte[] encryptedBytes = Base64.decode(encryptedData, Base64.DEFAULT);
            byte[] xoredData = xor(encryptedBytes, TextUtils.isEmpty(secret) ? XOR_KEY : secret.getBytes(StandardCharsets.UTF_8));
            String xoredStr = new String(xoredData, StandardCharsets.UTF_8);
            // Twenty-four characters is the padded Base64 length of a 16-byte value. Text shorter
            // than 48 characters makes substring throw, and the catch turns that into null.
            String hashBase64 = xoredStr.substring(0, 24);
            String payload = xoredStr.substring(24, xoredStr.length() - 24);
            String hashResultBase64 = xoredStr.substring(xoredStr.length() - 24);

            byte[] hashDecoded = android.util.Base64.decode(hashBase64, android.util.Base64.DEFAULT);
            byte[] hashResultDecoded = android.util.Base64.decode(hashResultBase64, android.util.Base64.DEFAULT);
            byte[] messageBytes = new byte[16];
            byte[] keyBytes = new byte[16];

            // messageBytes, from the leading block, is passed to decrypt as the key, and keyBytes,
            // from the trailing block, as the IV. Each block must decode to at least 16 bytes or
            // arraycopy throws.
            System.arraycopy(hashDecoded, 0, messageBytes, 0, 16);
            System.arraycopy(hashResultDecoded, 0, keyBytes, 0, 16);

            String decryptedMessage = decrypt(payload, messageBytes, keyBytes);
            // A null result from decrypt makes this decode throw, which the catch turns into null.
            String finalMessage = new String(android.util.Base64.decode(decryptedMessage, android.util.Base64.DEFAULT), StandardCharsets.UTF_8);
            KGLog.i("[sdk-log-guard]", "[AesUtils.decrypted]==> ", finalMessage);
            return finalMessage;
        } catch (Exception e) {
            Log.e("DecryptionError", "解密失败", e);
            return null;
        }
    }

    /**
     * The algorithm name goes straight to MessageDigest. An unknown name is logged and yields "".
     * Output is lowercase hex, for example 64 characters for SHA-256.
     */
    public static String digestSign(byte[] data, String algorithm) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.update(data);
            byte[] hash = md.digest();
            return bytesToHex(hash);
        } catch (Exception e) {
            KGLog.w("[sdk-log-guard]", "[KGTools|hash] calculate fai; algorithm: " + algorithm, e);
            return "";
        }
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        for (byte b : bytes) {
            // %02x formats a negative byte as its unsigned value, so -1 becomes "ff" and 10
            // becomes "0a".
            result.append(String.format("%02x", b));
        }
        return result.toString();
    }

    /**
     * The TreeSet sorts keys by String order, so the signature does not depend on JSON insertion
     * order. Values are joined with no separators. For example, {"b":"2","a":"1"} with secret "s"
     * hashes "12s" through KGTools.hash with "MD5".
     */
    public static String reportSign(JSONObject obj, String secret) {
        Set<String> keys = new TreeSet<>();
        for (Iterator<String> iterator = obj.keys(); iterator.hasNext(); ) {
            keys.add(iterator.next());
        }
        StringBuilder values = new StringBuilder();
        for (Iterator<String> iterator = keys.iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            values.append(obj.optString(key));
        }
        values.append(secret);
        return KGTools.hash("MD5", values.toString());
    }
}
