package com.lorlabex.sdk.payment.funpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lorlabex.tools.webview.SdkWebView;
import com.unity3d.player.UnityCalls;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class FunPayTest {

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && (!(view instanceof ImageView) || view.hasOnClickListeners())) {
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
    public void productsThenThePayPageWhoseCloseAnswersTheGame() throws Exception {
        UnityCalls unity = UnityCalls.start();
        unity.runFile("examples/start.calls");
        String bridge = "com.lorlabex.sdk.payment.funpay.unity.UnityBridge ";
        unity.run(bridge + "setGameObject \"Pay\"");
        JSONObject init = new JSONObject().put("lang", "en").put("obterexIapServer", "${https}")
                .put("obterexIapProductsServer", "${https}").put("projectId", "adventure");
        unity.run(bridge + "paymentInit \"[]\" " + JSONObject.quote(init.toString()));
        JSONObject products = new JSONObject(unity.await("nativeInitFinishCallback", 10000));
        assertEquals(0, products.getInt("errorCode"));
        JSONArray list = products.getJSONArray("products");
        assertTrue(list.toString(), list.toString().contains("{\"productId\":\"gem_100\",\"price_currency_code\":\"USD\",\"price\":\"$0.99\""));
        assertTrue(list.toString(), list.toString().contains("\"price\":\"$0.99\",\"price_amount_micros\":\"990000\""));

        JSONObject pay = new JSONObject().put("lang", "en").put("apiSecret", "local-funpay-key").put("apiIV", "local-funpay-iv0")
                .put("uid", "20001").put("orderId", "o-1");
        // The player taps later than the 0.8 s throttle of pay and openUrl.
        unity.idle(2000);
        unity.run(bridge + "pay \"gem_500\" \"\" " + JSONObject.quote(pay.toString()));
        SdkWebView view = find(unity.activity().getWindow().getDecorView(), SdkWebView.class);
        String url = shadowOf(find(view, WebView.class)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(unity.server.https() + "/sdk/pay?openid=") && url.contains("&oid=o-1&l=en&g=adventure&s=app"));
        // openid is the uid sealed with the pay call's key and iv.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("local-funpay-key".getBytes(), "AES"), new IvParameterSpec("local-funpay-iv0".getBytes()));
        String openId = url.substring(url.indexOf("openid=") + 7, url.indexOf("&oid="));
        assertEquals("20001", new String(cipher.doFinal(Base64.decode(Uri.decode(openId), Base64.NO_WRAP))));

        find(view, ImageView.class).performClick();
        assertEquals(59008, new JSONObject(unity.await("nativePayResultCallback", 5000)).getInt("errorCode"));
    }
}
