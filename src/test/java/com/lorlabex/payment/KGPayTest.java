package com.lorlabex.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lorlabex.payment.webpay.KGPayWebView;
import com.unity3d.player.UnityCalls;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KGPayTest {

    /**
     * Depth first. Returns the view itself when it matches, else the first match among its
     * children in order, or null.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void webPayOpensThePayPageAndHandsTheChosenGiftToTheGame() throws Exception {
        UnityCalls unity = UnityCalls.start();
        unity.runFile("examples/start.calls");
        String bridge = "com.lorlabex.payment.unity.UnityBridge ";
        JSONObject config = new JSONObject()
                .put("userInfo", new JSONObject().put("gameId", "1001").put("paymentId", "s1").put("gameUid", "20001").put("fpid", "20001").put("lang", "en"))
                .put("payChannelInfo", new org.json.JSONArray().put(new JSONObject().put("payChannel", "webpay").put("baseUrl", "${https}/webpay")));
        unity.run(bridge + "setGameObject \"Pay\"");
        unity.run(bridge + "initWithConfig " + JSONObject.quote(config.toString()));
        unity.run(bridge + "pay \"webpay\" \"{}\" \"cargo-1\"");

        View root = unity.activity().getWindow().getDecorView();
        WebView page = find(find(root, KGPayWebView.class), WebView.class);
        String url = shadowOf(page).getLastLoadedUrl();
        // The query keeps this order. Only the prefix is compared, because time_stamp changes on
        // every run.
        assertTrue(url, url.startsWith(unity.server.https() + "/webpay?gameid=1001&appservid=s1&uid=20001&lang=en&fpid=20001&time_stamp="));

        // The page's gift link and its last link, as the page follows them.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, unity.server.https() + "/payForGift?product_id=gem_500"));
        JSONObject gift = new JSONObject(unity.await("nativeSoutheastAsiaCallback", 5000));
        assertEquals(0, gift.getInt("code"));
        assertEquals("gem_500", gift.getJSONObject("data").getString("productId"));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, unity.server.https() + "/success"));
        // Lets the close run before checking that the pay view is gone.
        unity.idle(100);
        assertNull(find(root, KGPayWebView.class));
    }
}
