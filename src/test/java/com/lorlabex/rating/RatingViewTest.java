package com.lorlabex.rating;

import static com.lorlabex.cms.UnityJson.arg;
import static com.lorlabex.cms.UnityJson.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.lorlabex.privacy.Views;
import com.lorlabex.tools.KGWindowManager;
import com.unity3d.player.UnityCalls;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The rating from the game's call: the star page, the high- and low-score pages, commit, the store. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RatingViewTest {
    private static final String BRIDGE = "com.lorlabex.comment.unity.UnityBridge ";

    private static RatingView start(UnityCalls unity, String fpid) throws Exception {
        unity.run(BRIDGE + "setGameObject \"Rating\"");
        JSONObject user = new JSONObject().put("fpid", fpid).put("gameId", "1001").put("gameUid", "2001").put("lang", "en")
                .put("pkgChannel", "google").put("serverId", "1").put("gameToken", "t");
        // "${http}" stands for the test server's address. eventId names the rating point the game
        // reached.
        unity.run(BRIDGE + "startComment " + arg(new JSONObject().put("baseUrl", "${http}/rating").put("eventId", "rate-after-battle")
                .put("gameVersion", "1.0").put("appStoreUrl", "market://details?id=com.lanvono.adventure").put("userInfo", user)));
        // One second lets the rating config load and the window open.
        unity.idle(1000);
        // This is null when no rating window opened.
        return KGWindowManager.getNativeWindow(RatingView.class);
    }

    @Test
    public void highScoreGoesToTheStoreAndCommitsOnce() throws Exception {
        UnityCalls unity = UnityCalls.start();
        // Each test uses its own fpid, since a rated fpid gets no window again.
        RatingView view = start(unity, "3001");
        assertNotNull(view);
        view.onScoreSelected(5);
        view.onGotoStoreClick();
        Intent store = shadowOf(unity.activity()).getNextStartedActivity();
        assertEquals("market://details?id=com.lanvono.adventure", store.getDataString());
        // Waits for the commit's callback with code 1000.
        next(unity, "nativeKGCommentCallback", "code", "1000");
        // Once this fpid has rated, a second start opens no window.
        assertNull("rated already", start(unity, "3001"));
    }

    @Test
    public void lowScoreCommitsTheFeedback() throws Exception {
        UnityCalls unity = UnityCalls.start();
        RatingView view = start(unity, "3002");
        view.onScoreSelected(2);
        ((EditText) Views.find(view, v -> v instanceof EditText)).setText("more maps");
        view.onSubmitClick();
        next(unity, "nativeKGCommentCallback", "code", "1000");
        // Submitting the feedback closes the rating window.
        assertNull(KGWindowManager.getNativeWindow(RatingView.class));
    }
}
