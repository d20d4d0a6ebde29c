/*
 * Wraps JDK digest, HMAC and AES primitives plus Android Base64 into string helpers. Text and keys
 * are encoded as UTF-8 through FunIOUtil.UTF8_CHARSET. Digests are rendered as lowercase hex by
 * bytes2HexStr, and HMAC and cipher output is Base64 with NO_WRAP, meaning no line breaks.
 * Failures inside the try blocks are logged through FunLog.w and returned as "" or an empty array
 * instead of being thrown, so callers must treat an empty result as failure.
 */
package com.milavia.sdk.base.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.milavia.sdk.base.log.FunLog;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class FunEncrypt {


    public static String md5(String data) {
        // Null or empty input returns "" without hashing, so md5("") is not the digest of zero
        // bytes.
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        try {
            // MD5 yields 16 bytes, so a successful result is 32 hex characters.
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(data.getBytes(FunIOUtil.UTF8_CHARSET));
            return bytes2HexStr(digest);
        } catch (Exception e) {
            FunLog.w("[FunEncrypt|md5] create md5 failed: " + data, e);
            return "";
        }
    }


    /**
     * algorithm is a MessageDigest name such as "SHA-256". An unsupported name raises
     * NoSuchAlgorithmException, which the catch turns into "". There is no empty check here, so ""
     * is hashed like any other input.
     */
    public static String hash(String algorithm, String data) {
        String result = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            messageDigest.update(data.getBytes(FunIOUtil.UTF8_CHARSET));
            byte[] hash = messageDigest.digest();
            result = bytes2HexStr(hash);
        } catch (Exception e) {
            FunLog.w("[FunEncrypt|hash] calculate failure; algorithm: "+algorithm+" & input: "+data,e);
        }
        return result;
    }

    public static String bytes2HexStr(byte[] hash) {
        final StringBuilder hashResult = new StringBuilder(hash .length * 2);
        final char[] hexStr = "0123456789abcdef".toCharArray();
        for (byte b : hash) {
            // Right shift sign-extends a negative byte, so the & 0xf mask keeps the index within
            // 0..15. For b = (byte) 0xAB, (b >> 4) & 0xf is 10 and b & 0xf is 11, giving "ab".
            hashResult.append(hexStr[(b >> 4) & 0xf]);
            hashResult.append(hexStr[b & 0xf]);
        }
        return hashResult.toString();
    }

    public static String hmacSHA256Encrypt(String encryptKey, String encryptText) {
        byte[] byteEncrypt = hmacSHA256EncryptToBytes(encryptKey, encryptText);
        // A failed HMAC returns an empty array, which encodes to "".
        return Base64.encodeToString(byteEncrypt, Base64.NO_WRAP);
    }

    public static byte[] hmacSHA256EncryptToBytes(String encryptKey, String encryptText) {
        try {
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            byte[] keyBytes = encryptKey.getBytes(FunIOUtil.UTF8_CHARSET);
            SecretKeySpec secret_key = new SecretKeySpec(keyBytes, "HmacSHA256");
            sha256_HMAC.init(secret_key);
            return sha256_HMAC.doFinal(encryptText.getBytes(
                    FunIOUtil.UTF8_CHARSET));
        } catch (Exception e) {
            FunLog.w("[FunEncrypt|encodeHmacSHA256Bytes] calculate failure: "+encryptText,e);
            return new byte[0];
        }
    }


    public static String aesCBCEncrypt(String aesKey, byte[] aesIv, String srcString) {
        byte[] base64Byte = aesCBCEncryptToBytes(aesKey, aesIv, srcString);
        return Base64.encodeToString(base64Byte, Base64.NO_WRAP);
    }

    public static String aesCBCDecrypt(String aesKey, byte[] aesIv, byte[] base64Byte) {
        // Base64.decode runs outside the helper's try, so malformed Base64 throws
        // IllegalArgumentException to the caller. A decryption failure instead yields an empty
        // array and therefore "".
        byte[] srcByte = aesCBCDecryptToBytes(aesKey, aesIv, Base64.decode(base64Byte, Base64.NO_WRAP));
        return new String(srcByte, FunIOUtil.UTF8_CHARSET);
    }

    public static byte[] aesCBCEncryptToBytes(String aesKey, byte[] aesIv, String srcString) {
        try {
            Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] keyBytes = aesKey.getBytes(FunIOUtil.UTF8_CHARSET);
            // The UTF-8 byte length of aesKey selects the AES variant: 16, 24 or 32 bytes give
            // AES-128, -192 or -256. Any other length makes init throw, which is caught below.
            // aesIv must be 16 bytes for CBC.
            SecretKeySpec secret_key = new SecretKeySpec(keyBytes, "AES");
            aesCipher.init(Cipher.ENCRYPT_MODE, secret_key, new IvParameterSpec(aesIv));
            // PKCS5 padding rounds the output up to the next multiple of 16 bytes and adds a full
            // block when the input is already aligned. For example, 5 bytes become 16 and 16 bytes
            // become 32.
            return aesCipher.doFinal(srcString.getBytes(FunIOUtil.UTF8_CHARSET));
        } catch (Exception e) {
            FunLog.w("[FunEncrypt|encodeAesCBCBytes] failure: "+srcString, e);
            return new byte[0];
        }
    }


    public static byte[] aesCBCDecryptToBytes(String aesKey, byte[] aesIv, byte[] srcByte) {
        try {
            Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] keyBytes = aesKey.getBytes(FunIOUtil.UTF8_CHARSET);
            SecretKeySpec secret_key = new SecretKeySpec(keyBytes, "AES");
            aesCipher.init(Cipher.DECRYPT_MODE, secret_key, new IvParameterSpec(aesIv));
            // Input whose length is not a multiple of 16, or whose final padding does not check
            // out, throws here and becomes an empty array.
            return aesCipher.doFinal(srcByte);
        } catch (Exception e) {
            FunLog.w("[FunEncrypt|encodeAesCBCBytes] failure: "+new String(srcByte, FunIOUtil.UTF8_CHARSET), e);
            return new byte[0];
        }
    }


    public static String base64Encode(byte[] srcByte) {
        return Base64.encodeToString(srcByte, Base64.NO_WRAP);
    }

    /**
     * There is no catch here, so malformed Base64 throws IllegalArgumentException to the caller.
     */
    public static String base64Decode(byte[] base64Byte) {
        return new String(Base64.decode(base64Byte, Base64.NO_WRAP), FunIOUtil.UTF8_CHARSET);
    }


}
