package com.lorlabex.cms;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.unity3d.player.UnityCalls;

import org.json.JSONObject;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The content tests' Unity messages and web pages. */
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

    /** The first web view in the window. */
    public static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView web = webView(((ViewGroup) view).getChildAt(i));
                if (web != null) {
                    return web;
                }
            }
        }
        return null;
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
