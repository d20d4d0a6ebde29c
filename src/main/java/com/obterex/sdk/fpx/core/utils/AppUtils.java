/*
 * Reads a text file bundled in the app's assets as UTF-8 and returns its content as one string.
 */
package com.obterex.sdk.fpx.core.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AppUtils {

    /**
     * Line breaks are dropped, so lines "a" and "b" come back as "ab". Any exception is swallowed,
     * and whatever was appended before it is returned, which is an empty string if the file could
     * not be opened.
     */
    public static String readFileToString(Context context, String filename) {
        InputStream in = null;
        BufferedReader reader = null;
        StringBuffer sb = new StringBuffer();
        try {
            in = context.getAssets().open(filename);
            reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

            String tmp = null;
            sb.append(reader.readLine());
            // ready() ends the loop once the reader has no more buffered or available input.
            while (reader.ready()) {
                tmp = reader.readLine();
                tmp = tmp != null ? tmp : "";
                sb.append(tmp);
            }
            reader.close();
            in.close();
        } catch (Exception e) {
        }
        return sb.toString();
    }
}
