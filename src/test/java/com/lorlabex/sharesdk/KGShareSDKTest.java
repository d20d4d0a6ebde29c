package com.lorlabex.sharesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.lorlabex.privacy.Views;
import com.unity3d.player.UnityCalls;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        unity.run(BRIDGE + "initWithConfig " + JSONObject.quote("{\"facebook\":{},\"system\":{},\"twitter\":"
                + "{\"oauth_consumer_key\":\"key\",\"oauth_consumer_secret\":\"secret\",\"callback_url\":\"https://localhost/twitter\"}}"));
    }

    private JSONObject shareResult() throws Exception {
        return new JSONObject(unity.await("nativeShareSDKCallback", 10000)).getJSONObject("data");
    }

    @Test
    public void shareThroughThePanelAndToOneChannel() throws Exception {
        // Shares within a second of the last one are ignored; this device's clock starts near 0.
        unity.idle(1000);
        unity.run(BRIDGE + "share " + JSONObject.quote("{\"share_channel\":[\"facebook\",\"system\",\"fax\"],"
                + "\"share_content\":\"Come and play\",\"share_url\":\"https://game.example/invite\"}"));
        unity.idle(300);
        Views.click(activity, "system");
        JSONObject result = shareResult();
        assertEquals("share_result", result.getString("sdkEvent"));
        assertEquals(0, result.getInt("result"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Come and play https://game.example/invite", send.getStringExtra(Intent.EXTRA_TEXT));
        unity.idle(100);
        assertNull(Views.find(activity, KGShareView.class));

        unity.idle(1000);
        unity.run(BRIDGE + "share \"facebook\" " + JSONObject.quote("{\"share_content\":\"Come and play\"}"));
        assertEquals("Facebook isn't installed", -1, shareResult().getInt("result"));

        ComponentName facebook = new ComponentName("com.facebook.katana", "com.facebook.katana.ShareActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(facebook);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(facebook, filter);
        unity.idle(1000);
        unity.run(BRIDGE + "share \"facebook\" " + JSONObject.quote("{\"share_content\":\"Come and play\"}"));
        assertEquals(0, shareResult().getInt("result"));
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.facebook.katana", send.getPackage());

        unity.idle(1000);
        unity.run(BRIDGE + "share " + JSONObject.quote("{\"share_channel\":[\"system\"]}"));
        unity.idle(300);
        assertNotNull(Views.find(activity, KGShareView.class));
        unity.run(BRIDGE + "sendMessageToSdk " + JSONObject.quote("{\"method\":\"closeShareWindow\"}"));
        assertNull(Views.find(activity, KGShareView.class));
    }

    @Test
    public void twitterAuthAndSocialPages() throws Exception {
        // No Twitter server is reachable from here: the request fails and the auth answers 1001.
        unity.run(BRIDGE + "auth " + JSONObject.quote("{\"social_type\":\"twitter\"}"));
        assertEquals(KGShareSDK.ERR_TWITTER_AUTH_FAILED, new JSONObject(unity.await("nativeShareSDKCallback", 20000)).getInt("code"));

        unity.run(BRIDGE + "openSocialPage \"Facebook\" " + JSONObject.quote("{\"pageName\":\"adventure\"}"));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertTrue(page.getDataString(), page.getDataString().startsWith("fb://facewebmodal/f?href=https%3A%2F%2Fwww.facebook.com%2Fadventure"));

        unity.run(BRIDGE + "cleanKGShareSDKWindow");
    }
}
