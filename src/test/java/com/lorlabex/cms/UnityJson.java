package com.lorlabex.cms;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;

import com.android.providers.media.MediaProvider;
import com.lorlabex.privacy.Views;
import com.lorlabex.tools.photo_picker.PhotoPickerActivity;
import com.unity3d.player.UnityCalls;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The content tests' Unity messages, web pages and the device's pictures. */
public final class UnityJson {

    /** The JSON as a quoted string argument of a bridge call. */
    public static String arg(JSONObject json) {
        return JSONObject.quote(json.toString());
    }

    /** The next message to the method whose field has the value. */
    public static JSONObject next(UnityCalls unity, String method, String field, String value) throws Exception {
        while (true) {
            JSONObject json = new JSONObject(unity.await(method, 15000));
            if (value.equals(json.optString(field))) {
                return json;
            }
        }
    }

    /** The next messages to the method, by their type, whatever their order. */
    public static Map<String, JSONObject> byType(UnityCalls unity, String method, String... types) throws Exception {
        Map<String, JSONObject> byType = new HashMap<>();
        while (!byType.keySet().containsAll(Arrays.asList(types))) {
            JSONObject message = new JSONObject(unity.await(method, 15000));
            byType.put(message.optString("type"), message);
        }
        return byType;
    }

    /** A picture in the device's gallery. */
    public static Uri picture() throws Exception {
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "hero.png");
        values.put(MediaStore.MediaColumns.SIZE, 3);
        Uri picture = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Files.write(media.file(picture).toPath(), new byte[]{1, 2, 3});
        return picture;
    }

    /** The user picks the picture in the photo picker that the window opened. */
    public static void pick(UnityCalls unity, Uri picture) {
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            unity.idle(20);
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, started).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
    }

    /** The page's JavaScript function that the window called last, once it is the given one. */
    public static String js(UnityCalls unity, WebView web, String function) {
        for (int i = 0; i < 500; i++) {
            String js = shadowOf(web).getLastEvaluatedJavascript();
            if (js != null && js.startsWith("javascript:" + function)) return js;
            unity.idle(20);
        }
        throw new AssertionError("no call of " + function);
    }

    /** What the window told the page of an upload. */
    public static JSONObject uploaded(UnityCalls unity, WebView web) throws Exception {
        return new JSONObject((String) new JSONTokener(js(unity, web, "backImgUrl").replaceAll("^javascript:backImgUrl\\(|\\)$", "")).nextValue());
    }

    /** The web view in the window. */
    public static WebView webView(View view) {
        return (WebView) Views.find(view, v -> v instanceof WebView);
    }

    /** The user taps the page's link that starts with the path: whether the window took it. */
    public static boolean tap(WebView web, String path) throws Exception {
        URL page = new URL(shadowOf(web).getLastLoadedUrl());
        String html;
        try (java.io.InputStream in = page.openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher link = Pattern.compile("href=\"(" + Pattern.quote(path) + "[^\"]*)\"").matcher(html);
        assertTrue(path + " on " + page, link.find());
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new URL(page, link.group(1)).toString());
    }
}
