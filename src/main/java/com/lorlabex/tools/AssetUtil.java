/*
 * Reads a text asset line by line, joins the lines with "\n" and trims the whole result. Any
 * IOException, including a missing asset, is logged and yields "".
 */
package com.lorlabex.tools;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AssetUtil {
    public static String getAssetsJsonConfig(Context context, String configName) {
        StringBuilder sb = new StringBuilder();
        AssetManager assets = context.getAssets();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(assets.open(configName)));
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            KGLog.w("[sdk-log]", "[getAssetsJsonConfig]==> read config failed", e);
            sb.setLength(0);
        } finally {
            KGTools.closeIO(br);
        }
        return sb.toString().trim();
    }
}
