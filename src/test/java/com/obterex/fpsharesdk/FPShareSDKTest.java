package com.obterex.fpsharesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.unity3d.player.UnityCalls;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class FPShareSDKTest {

    private static final String BRIDGE = "com.obterex.bridge.FPShareBridge ";

    @Test
    public void shareAnImageAsALink() throws Exception {
        UnityCalls unity = UnityCalls.start();
        Activity activity = unity.activity();
        unity.run(BRIDGE + "setGameObject \"FPShare\"");
        unity.run(BRIDGE + "init " + JSONObject.quote("{\"baseUrl\":\"" + unity.server.https() + "\",\"uploadUrl\":\""
                + unity.server.https() + "\",\"authToken\":\"token-1\",\"appId\":\"adventure\",\"pkgChannel\":\"google\",\"lang\":\"en\"}"));
        File image = new File(activity.getCacheDir(), "capture.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Writes a real PNG to disk, so the share has a file to upload.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        unity.run(BRIDGE + "shareToSocial " + JSONObject.quote("{\"imageFilePath\":\"" + image + "\",\"title\":\"My base\",\"description\":\"Look\"}"));
        JSONObject result = new JSONObject(unity.await("FPSDKShareCallback", 20000));
        assertEquals(result.toString(), 0, result.getInt("code"));
        // The started activity wraps the send intent in EXTRA_INTENT, as a chooser does.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Look " + unity.server.https() + "/share/"));
        // substring(5) drops "Look " and leaves the share URL; the page behind it must mention a
        // /cdn/ path.
        try (InputStream in = new URL(text.substring(5)).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("/cdn/"));
        }

        // A capture that isn't there is refused before any upload.
        unity.idle(700);
        unity.run(BRIDGE + "shareToSocial " + JSONObject.quote("{\"imageFilePath\":\"" + new File(activity.getCacheDir(), "gone.png") + "\"}"));
        // The second call needs no title or description to be refused.
        assertEquals(1002, new JSONObject(unity.await("FPSDKShareCallback", 10000)).getInt("code"));
    }
}
