/*
 * Provides an MD5 hex digest of a string, storage of a serialized object in shared preferences as
 * hex text, and URI parsing with a fallback. saveObject serializes the object, hex-encodes it with
 * FunStrUtil and stores it with FunSPref.putStr. readObject undoes those steps in reverse with
 * FunSPref.getStr, the hex decoder and ObjectInputStream, so both calls must use the same key.
 */
package com.milavia.sdk.base.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FunTools {

    /**
     * Hashes the string's bytes in the default charset and writes each digest byte as two
     * lowercase hex digits, high nibble first (0x3C becomes "3c"), giving 32 characters. Null or
     * empty input, or no MD5 provider, returns "".
     */
    public static String getMd5ByString(String str) {
        if (TextUtils.isEmpty(str))
            return "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(str.getBytes());
            byte[] bytes = messageDigest.digest();
            char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
            StringBuilder sb = new StringBuilder(2 * bytes.length);
            for (int i = 0; i < bytes.length; i++) {
                sb.append(hexDigits[(bytes[i] & 0xf0) >>> 4]);
                sb.append(hexDigits[bytes[i] & 0xf]);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            FunLog.e("BaseInfoHelper", "Failed to getMD5!", e);

            return "";
        }
    }

    /**
     * 保存object对象到SP
     */
    @Deprecated
    public static void saveObject(Context context, String key, Object obj) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(obj);
            FunSPref.putStr(context, key, FunStrUtil.encodeUsingBigIntegerToString(byteArrayOutputStream.toByteArray()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从SP中获取object对象
     */
    @Deprecated
    public static Object readObject(Context context, String key) {
        // Returns null when nothing is stored under key or when reading or class lookup fails; the
        // caller must cast the result.
        try {
            String base64 = FunSPref.getStr(context, key);
            if (TextUtils.isEmpty(base64)) return null;
            byte[] base64Bytes = FunStrUtil.decodeUsingBigInteger(base64);
            ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
            ObjectInputStream ois;
            ois = new ObjectInputStream(bais);
            return ois.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns defaultUri only when Uri.parse throws.
     */
    public static Uri parseUrl(String url, Uri defaultUri) {
        try {
            return Uri.parse(url);
        } catch (Exception e) {
            return defaultUri;
        }
    }

}
