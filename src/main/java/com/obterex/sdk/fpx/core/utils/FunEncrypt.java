/*
 * Hashing, HMAC, AES-CBC and Base64 helpers over UTF-8 strings. Digests are rendered by
 * bytes2HexStr as lowercase hex. The HMAC and AES string forms wrap the byte-level methods in
 * unwrapped Base64. The byte-level methods catch every exception, log it and return an empty
 * array, so failures show up as empty results rather than exceptions.
 */
package com.obterex.sdk.fpx.core.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunIOUtil;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class FunEncrypt {

    public static String md5(String input) {
        // Null or empty input returns "" without hashing; otherwise the result is 32 lowercase hex
        // characters.
        if (TextUtils.isEmpty(input)) return "";

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(input.getBytes(FunIOUtil.UTF8_CHARSET));
            return bytes2HexStr(messageDigest.digest());
        } catch (Exception ex) {
            FunLog.w("[FPEncrypt|md5] create md5 failed: " + input, ex);
            return "";
        }
    }

    public static String hash(String type, String input) {
        try {

            // type is a MessageDigest algorithm name such as "SHA-256"; an unknown name or a null
            // input is caught and yields "".
            MessageDigest messageDigest = MessageDigest.getInstance(type);
            messageDigest.update(input.getBytes(FunIOUtil.UTF8_CHARSET));
            return bytes2HexStr(messageDigest.digest());
        } catch (Exception e) {
            FunLog.w("[FPEncrypt|hash] calculate failure; algorithm: " + type + " & input: " + input, e);
            return "";
        }
    }

    private static final String HEX = "0123456789abcdef";

    public static String bytes2HexStr(byte[] buf) {
        // Each byte becomes two characters. For b = -1 (0xFF), b >> 4 sign-extends to -1, and
        // masking with 0x0F gives 15, so both digits are 'f' and the output is "ff". The mask is
        // what keeps negative bytes inside the table.
        StringBuilder result = new StringBuilder(2 * buf.length);
        for (byte b : buf) {
            // 字节高4位
            result.append(HEX.charAt((b >> 4) & 0x0F));
            // 字节低4位
            result.append(HEX.charAt(b & 0x0F));
        }
        return result.toString();
    }

    public static String hmacSHA256Encrypt(String encryptKey, String encryptText) {
        byte[] bytes = hmacSHA256EncryptToBytes(encryptKey, encryptText);
        // A failed HMAC gives an empty array, which encodes to an empty string.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] hmacSHA256EncryptToBytes(String encryptKey, String encryptText) {
        try {
            final String algorithm = "HmacSHA256";
            Mac sha256_HMAC = Mac.getInstance(algorithm);
            // The key is the UTF-8 bytes of encryptKey.
            SecretKeySpec secret_key = new SecretKeySpec(encryptKey.getBytes(FunIOUtil.UTF8_CHARSET), algorithm);
            sha256_HMAC.init(secret_key);

            return sha256_HMAC.doFinal(encryptText.getBytes(FunIOUtil.UTF8_CHARSET));
        } catch (Exception e) {
            FunLog.w("[FPEncrypt|encodeHmacSHA256Bytes] calculate failure: " + encryptText, e);
            return new byte[0];
        }
    }

    public static String aesCBCEncrypt(String key, byte[] iv, String str) {
        byte[] bytes = aesCBCEncryptToBytes(key, iv, str);
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static String aesCBCDecrypt(String key, byte[] iv, byte[] str) {
        // str holds Base64 text and is decoded before decryption. Base64.decode runs outside any
        // try, so malformed Base64 throws IllegalArgumentException to the caller, while a
        // decryption failure returns an empty string.
        byte[] result = aesCBCDecryptToBytes(key, iv, Base64.decode(str, Base64.NO_WRAP));
        return new String(result, FunIOUtil.UTF8_CHARSET);
    }

    public static byte[] aesCBCEncryptToBytes(String key, byte[] ivBytes, String str) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");//"算法/模式/补码方式"
            // AES needs the UTF-8 key to be 16, 24 or 32 bytes, and CBC needs a 16-byte IV. Any
            // other length makes init throw, which the catch turns into an empty array.
            SecretKeySpec keyspec = new SecretKeySpec(key.getBytes(FunIOUtil.UTF8_CHARSET), "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
            cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivSpec);//使用CBC模式，需要一个向量iv，可增加加密算法的强度

            // PKCS5 padding rounds the output up to the next 16-byte block, so 5 bytes of text
            // give 16 bytes and 16 bytes give 32.
            return cipher.doFinal(str.getBytes(FunIOUtil.UTF8_CHARSET));
        } catch (Exception e) {
            // plaintext is not logged
            FunLog.w("[FPEncrypt|encodeAesCBCBytes] failure", e);
            return new byte[0];
        }
    }

    public static byte[] aesCBCDecryptToBytes(String key, byte[] ivBytes, byte[] base64DecodeBytes) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");//"算法/模式/补码方式"

            SecretKeySpec keyspec = new SecretKeySpec(key.getBytes(FunIOUtil.UTF8_CHARSET), "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
            cipher.init(Cipher.DECRYPT_MODE, keyspec, ivSpec);//使用CBC模式，需要一个向量iv，可增加加密算法的强度

            // A ciphertext whose length is not a multiple of 16, or whose padding does not check
            // out, throws here and returns an empty array.
            return cipher.doFinal(base64DecodeBytes);
        } catch (Exception e) {
            FunLog.w("[FPEncrypt|encodeAesCBCBytes] failure: " + new String(base64DecodeBytes, FunIOUtil.UTF8_CHARSET), e);
            return new byte[0];
        }
    }

    public static String base64Encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static String base64Decode(byte[] base64DecodeBytes) {
        // Input is Base64 text as bytes; the decoded bytes are read back as UTF-8.
        byte[] bytes = Base64.decode(base64DecodeBytes, Base64.NO_WRAP);
        return new String(bytes, FunIOUtil.UTF8_CHARSET);
    }

}
