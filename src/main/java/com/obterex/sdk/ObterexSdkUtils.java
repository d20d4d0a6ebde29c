/*
 * Static helpers that read app data: the signing-certificate hash for a given context, and,
 * through the current activity from ContextUtils, a string resource looked up by name and the text
 * of an asset file or raw resource. The two text readers join lines without line breaks and report
 * any failure as an empty string rather than an exception.
 */
package com.obterex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ObterexSdkUtils {
    /**
     * Hashes only the first signing certificate with SHA and Base64-encodes the digest;
     * Base64.DEFAULT ends the text with a newline. Returns null when the package is not found or
     * has no signatures.
     */
    public static String getHashKey(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    DeviceUtils.getPackageName(context),
                    PackageManager.GET_SIGNATURES);
            if (info.signatures.length > 0) {
                Signature signature = info.signatures[0];
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                return Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }

        return null;
    }

    public static String getLocalizedMessage(String msgText) {
        // The current activity is used outside the try block, so this method needs one to exist.
        Activity activity = ContextUtils.getCurrentActivity();
        // getIdentifier returns 0 for an unknown name; getString then throws, the exception is
        // printed, and the key itself is returned, e.g. a missing "login_title" comes back as
        // "login_title".
        int trId = activity.getResources().getIdentifier(msgText, "string", activity.getPackageName());

        try {
            msgText = activity.getString(trId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return msgText;
    }

    public static String getAssetsConfig(String configName) {
        StringBuilder builder = new StringBuilder(1024);
        String line;

        try {
            // Any failure, including no current activity or a missing asset, clears the partial
            // text, so the caller gets an empty string and never a prefix of the file.
            Context context = ContextUtils.getCurrentActivity().getApplicationContext();
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(configName)));

            while ((line = reader.readLine()) != null) {
                // readLine drops line terminators, so a multi-line file is joined into one line;
                // JSON still parses this way.
                builder.append(line);
            }
        } catch (Exception e) {
            builder.setLength(0);
        }

        return builder.toString();
    }

    public static String getRawConfig(String configName) {
        try {
            int id = ContextUtils.getCurrentActivity().getResources().getIdentifier(configName, "raw", ContextUtils.getCurrentActivity().getPackageName());
            // A 0 id means no raw resource of that name, so the method falls through to the empty
            // string.
            if (id > 0) {
                StringBuilder builder = new StringBuilder(1024);
                InputStream is = ContextUtils.getCurrentActivity().getResources().openRawResource(id);
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line;

                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }

                KGTools.closeIO(reader, is);
                return builder.toString();
            }
        } catch (Exception e) {
            KGLog.w("sdk-log-core", "[ObterexSdkUtils|getRawConfig]==> read " + configName + " failed", e);
        }

        return "";
    }
}
