package com.milavia.sdk.base.walle;

import android.content.Context;

import java.io.File;

import org.json.JSONObject;

/**
 * Reads the channel that the packer wrote into the APK Signing Block, under id 0x71777777 as JSON
 * {"channel": ...}.
 */
public final class WalleChannelReader {

    public static final int CHANNEL_BLOCK_ID = 0x71777777;

    private WalleChannelReader() {
    }

    /**
     * The channel, or null when the APK holds none.
     */
    public static String getChannel(Context context) {
        if (context == null) {
            return null;
        }
        // sourceDir is the installed base APK.
        String json = PayloadReader.getString(new File(context.getApplicationInfo().sourceDir), CHANNEL_BLOCK_ID);
        if (json == null) {
            return null;
        }
        try {
            // Both a missing key and text that isn't JSON give null, never an exception.
            return new JSONObject(json).optString("channel", null);
        } catch (Exception e) {
            return null;
        }
    }
}
