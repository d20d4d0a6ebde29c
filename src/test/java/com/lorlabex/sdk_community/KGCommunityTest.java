package com.lorlabex.sdk_community;

import static com.lorlabex.cms.UnityJson.arg;
import static com.lorlabex.cms.UnityJson.byType;
import static com.lorlabex.cms.UnityJson.next;
import static com.lorlabex.cms.UnityJson.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.photo_picker.PhotoPickerActivity;
import com.unity3d.player.UnityCalls;

import org.json.JSONObject;
import org.junit.Test;

import java.nio.file.Files;
import java.util.Map;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The community from the game's calls: init with its entrance, the pages, their download, upload and close, clean. */
@RunWith(RobolectricTestRunner.class)
public class KGCommunityTest {
    private static final String BRIDGE = "com.lorlabex.sdk_community.unity.UnityBridge ";

    private static UnityCalls init(String baseKey, String baseUrl) throws Exception {
        UnityCalls unity = UnityCalls.start();
        unity.run(BRIDGE + "setGameObjectName \"Community\"");
        JSONObject user = new JSONObject().put("gameId", "1001").put("serverId", "1").put("gameUid", "2001")
                .put("fpid", "3001").put("lang", "en").put("pkgChannel", "google").put("gameToken", "t");
        unity.run(BRIDGE + "initWithConfig " + arg(new JSONObject().put(baseKey, baseUrl)
                .put("isRequestEntranceData", true).put("userInfo", user)));
        return unity;
    }

    /** A picture in the device's gallery. */
    private static Uri picture() throws Exception {
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "hero.png");
        values.put(MediaStore.MediaColumns.SIZE, 3);
        Uri picture = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Files.write(media.file(picture).toPath(), new byte[]{1, 2, 3});
        return picture;
    }

    /** The page's JavaScript function that the window called last, once it is the given one. */
    private static String js(UnityCalls unity, KGH5View page, String function) {
        for (int i = 0; i < 500; i++) {
            String js = shadowOf(page.webView).getLastEvaluatedJavascript();
            if (js != null && js.startsWith("javascript:" + function)) return js;
            unity.idle(20);
        }
        throw new AssertionError("no call of " + function);
    }

    @Test
    public void portraitPageOfTheV2EntranceClosesFromThePage() throws Exception {
        UnityCalls unity = init("baseUrlV2", "${http}/community/v2");
        Map<String, JSONObject> init = byType(unity, "nativeKGCommunityCallback", "init", "entranceData");
        assertEquals(3, init.get("entranceData").getJSONObject("data").getInt("notice"));
        assertEquals("Adventure Community", init.get("init").getJSONObject("data").getString("name"));

        unity.run(BRIDGE + "sendMessageToSdk " + arg(new JSONObject().put("method", "openCommunity")
                .put("parameters", new JSONObject().put("articleId", "42"))));
        KGH5View page = KGWindowManager.getNativeWindow(KGH5View.class);
        assertTrue(page instanceof KGH5ViewPortraitImpl);
        String url = shadowOf(page.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(unity.server.http() + "/community/v2/page/portrait/?gameid=1001") && url.contains("article_id=42"));

        Uri picture = picture();
        assertTrue(tap(page.webView, "/downFile"));
        assertEquals("javascript:downPicture('1')", js(unity, page, "downPicture"));

        assertTrue(tap(page.webView, "/openFile"));
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            unity.idle(20);
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, started).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        JSONObject uploaded = new JSONObject(js(unity, page, "backImgUrl").replaceAll("^javascript:backImgUrl\\('|'\\)$", ""));
        assertEquals(0, uploaded.getInt("code"));
        assertEquals(unity.server.http() + "/community/page/files/0.png", uploaded.getJSONArray("data").getString(0));

        assertTrue(tap(page.webView, "/close"));
        unity.idle(200);
        assertNull(KGWindowManager.getNativeWindow(KGH5View.class));
        assertEquals("close_community_view", next(unity, "nativeKGCommunityCallback", "type", "action").getJSONObject("data").getString("sdkEvent"));
    }

    @Test
    public void landscapePageOfTheFirstEntranceAndClean() throws Exception {
        UnityCalls unity = init("baseUrl", "${http}/community");
        assertEquals(1, next(unity, "nativeKGCommunityCallback", "type", "init").getJSONObject("data").getInt("show"));
        unity.run(BRIDGE + "sendMessageToSdk " + arg(new JSONObject().put("method", "openCommunity")));
        assertTrue(KGWindowManager.getNativeWindow(KGH5View.class) instanceof KGH5ViewImpl);
        unity.run(BRIDGE + "cleanAllCommunityWindow");
        unity.idle(200);
        assertNull(KGWindowManager.getNativeWindow(KGH5View.class));
    }
}
