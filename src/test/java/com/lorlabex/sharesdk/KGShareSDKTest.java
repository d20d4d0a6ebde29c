package com.lorlabex.sharesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.lorlabex.privacy.Views;
import com.lorlabex.sharesdk.twitter.KGTwitterView;
import com.lorlabex.tools.widget.KGWebView;
import com.unity3d.player.UnityCalls;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class KGShareSDKTest {

    private static final String BRIDGE = "com.lorlabex.sharesdk.unity.UnityBridge ";
    private UnityCalls unity;
    private Activity activity;

    @Before
    public void start() throws Exception {
        unity = UnityCalls.start();
        activity = unity.activity();
        unity.run(BRIDGE + "setGameObject \"Share\"");
        // Each test starts from a fresh init with the secret the OAuth host accepts. A wrong
        // secret is tried later in the Twitter test.
        unity.run(BRIDGE + "initWithConfig " + config("secret"));
    }

    /** Facebook, the system's share and Twitter, whose OAuth host is the stand-in server. */
    private static String config(String twitterSecret) {
        // The whole config is passed as one quoted string argument, and UnityCalls fills
        // "${https}". callback_url is the address the Twitter view takes over.
        return JSONObject.quote("{\"facebook\":{},\"system\":{},\"twitter\":{\"oauth_host\":\"${https}\",\"oauth_consumer_key\":\"key\","
                + "\"oauth_consumer_secret\":\"" + twitterSecret + "\",\"callback_url\":\"https://localhost/twitter\"}}");
    }

    /** Shares within a second of the last one are ignored: a second of the device's clock passes. */
    private static void nextShare() {
        // Advances the main looper's clock, not wall time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * A plain HTTP fetch outside the WebView, used to walk the sign-in pages as the player would.
     */
    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Waits up to 10 s for the next share callback and returns its data object.
     */
    private JSONObject shareResult() throws Exception {
        return new JSONObject(unity.await("nativeShareSDKCallback", 10000)).getJSONObject("data");
    }

    @Test
    public void shareThroughThePanelAndToOneChannel() throws Exception {
        // Every share here first waits a second, so none falls within the throttle.
        nextShare();
        // The list holds an unknown name, fax, next to two real channels. The share still goes
        // through the system entry.
        unity.run(BRIDGE + "share " + JSONObject.quote("{\"share_channel\":[\"facebook\",\"system\",\"fax\"],"
                + "\"share_content\":\"Come and play\",\"share_url\":\"https://game.example/invite\"}"));
        Views.click(unity, "system");
        JSONObject result = shareResult();
        assertEquals("share_result", result.getString("sdkEvent"));
        assertEquals(0, result.getInt("result"));
        // The system share starts a chooser whose EXTRA_INTENT carries the content and the URL
        // joined by one space.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Come and play https://game.example/invite", send.getStringExtra(Intent.EXTRA_TEXT));
        // The panel closes by itself once the share is done.
        Views.until(unity, () -> Views.find(activity, KGShareView.class) == null);

        nextShare();
        unity.run(BRIDGE + "share \"facebook\" " + JSONObject.quote("{\"share_content\":\"Come and play\"}"));
        // Until the package manager has Facebook's ShareActivity with a text/plain SEND filter, a
        // Facebook share answers -1.
        assertEquals("Facebook isn't installed", -1, shareResult().getInt("result"));

        ComponentName facebook = new ComponentName("com.facebook.katana", "com.facebook.katana.ShareActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(facebook);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(facebook, filter);
        nextShare();
        unity.run(BRIDGE + "share \"facebook\" " + JSONObject.quote("{\"share_content\":\"Come and play\"}"));
        assertEquals(0, shareResult().getInt("result"));
        // With Facebook present, the share is sent straight to its package.
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.facebook.katana", send.getPackage());

        nextShare();
        unity.run(BRIDGE + "share " + JSONObject.quote("{\"share_channel\":[\"system\"]}"));
        // The panel must be shown before closeShareWindow can close it.
        Views.await(unity, KGShareView.class);
        unity.run(BRIDGE + "sendMessageToSdk " + JSONObject.quote("{\"method\":\"closeShareWindow\"}"));
        Views.until(unity, () -> Views.find(activity, KGShareView.class) == null);
    }

    @Test
    public void twitterAuthAndSocialPages() throws Exception {
        // The sign-in page opens in the Twitter view; the player signs in there, and the page goes on
        // to the app's callback, which the view takes over.
        unity.run(BRIDGE + "auth " + JSONObject.quote("{\"social_type\":\"twitter\"}"));
        Views.await(unity, KGTwitterView.class);
        KGWebView web = Views.find(activity, KGWebView.class);
        String signIn = shadowOf(web).getLastLoadedUrl();
        assertTrue(fetch(signIn).contains("name=\"screen_name\""));
        // Acts as the player signing in on the server's authorize page as "player". The callback
        // URL runs from just after "url=" (4 characters) to the next double quote.
        String signedIn = fetch(unity.server.https() + "/oauth/authorize?oauth_token=" + Uri.parse(signIn).getQueryParameter("oauth_token")
                + "&screen_name=player");
        String callback = signedIn.substring(signedIn.indexOf("url=") + 4, signedIn.indexOf('"', signedIn.indexOf("url=")));
        // true means the view took the callback over, and that is what completes the auth.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
        JSONObject auth = new JSONObject(unity.await("nativeShareSDKCallback", 10000));
        assertEquals(auth.toString(), 0, auth.getInt("code"));
        assertEquals("player", auth.getJSONObject("data").getJSONObject("social_info").getString("screen_name"));

        // A consumer whose signature the OAuth host can't verify gets no request token.
        unity.run(BRIDGE + "initWithConfig " + config("wrong"));
        unity.run(BRIDGE + "auth " + JSONObject.quote("{\"social_type\":\"twitter\"}"));
        assertEquals(KGShareSDK.ERR_TWITTER_AUTH_FAILED, new JSONObject(unity.await("nativeShareSDKCallback", 10000)).getInt("code"));

        unity.run(BRIDGE + "openSocialPage \"Facebook\" " + JSONObject.quote("{\"pageName\":\"adventure\"}"));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertTrue(page.getDataString(), page.getDataString().startsWith("fb://facewebmodal/f?href=https%3A%2F%2Fwww.facebook.com%2Fadventure"));

        unity.run(BRIDGE + "cleanKGShareSDKWindow");
    }
}
