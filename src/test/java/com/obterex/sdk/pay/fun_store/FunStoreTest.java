package com.obterex.sdk.pay.fun_store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lorlabex.privacy.Views;
import com.obterex.sdk.pay.fun_store.views.FunStoreCardView;
import com.obterex.sdk.pay.fun_store.views.IapWebView;
import com.unity3d.player.UnityCalls;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class FunStoreTest {
    private static final String BRIDGE = "com.obterex.sdk.pay.fun_store.bridge.UBridge ";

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

    /** The next FunStoreCallback of the type. */
    private static JSONObject answer(UnityCalls unity, String type) throws Exception {
        while (true) {
            JSONObject answer = new JSONObject(unity.await("FunStoreCallback", 10000));
            if (answer.getString("type").equals(type)) {
                return answer;
            }
        }
    }

    private static void init(UnityCalls unity, String project) throws Exception {
        JSONObject config = new JSONObject().put("base_url", "${https}").put("game_project", project)
                .put("openid", "op-20001").put("uid", 20001).put("account_id", "ac-20001").put("lang", "en");
        unity.run(BRIDGE + "init " + JSONObject.quote(config.toString()));
        JSONObject init = answer(unity, "init");
        assertEquals(1, init.getInt("code"));
        assertEquals("open", init.getJSONObject("data").getString("status"));
    }

    private static JSONObject open(UnityCalls unity, String orderId) throws Exception {
        JSONObject pay = new JSONObject().put("method", "openFunStore").put("product_id", "gem_100").put("display_price", "$0.99")
                .put("order_id", orderId).put("url", unity.server.https() + "/sdk/pay?oid=" + orderId);
        unity.run(BRIDGE + "callSdk " + JSONObject.quote(pay.toString()));
        return pay;
    }

    @Test
    public void chooserWebViewAndCustomTabEachAnswerTheGame() throws Exception {
        UnityCalls unity = UnityCalls.start();
        unity.runFile("examples/start.calls");
        // The game's user center on: the fun-base plugin that FunStore's views and requests run on.
        JSONObject sdk = new JSONObject().put("fpUserCenter", new JSONObject().put("useUserCenter", true)).put("cdnSource", "local");
        unity.run("com.obterex.sdk.unity3d.ObterexSdkWrapper obterexSDKInit " + JSONObject.quote(sdk.toString()) + " \"0\"");
        unity.run(BRIDGE + "setGameObjectName \"Pay\"");
        View root = unity.activity().getWindow().getDecorView();

        // Pop mode: the chooser, with the store's price; the player picks the web store.
        init(unity, "adventure");
        open(unity, "o-1");
        // The chooser shows once the store's product info has come back.
        Views.await(unity, FunStoreCardView.class).performClick();
        JSONObject chosen = answer(unity, "openFunStore").getJSONObject("data");
        assertEquals(2, chosen.getInt("payType"));
        assertEquals("gem_100", chosen.getString("productId"));

        // Web mode in the web view: the page reports the payment through its JS bridge.
        init(unity, "adventure-web");
        open(unity, "o-2");
        WebView page = find(find(root, IapWebView.class), WebView.class);
        assertEquals(unity.server.https() + "/sdk/pay?oid=o-2", shadowOf(page).getLastLoadedUrl());
        Object js = shadowOf(page).getJavascriptInterface("JsHandler");
        Method callSdk = js.getClass().getDeclaredMethod("callSdk", String.class, String.class);
        callSdk.setAccessible(true);
        callSdk.invoke(js, "pay_success", "{}");
        assertEquals(3, answer(unity, "openFunStore").getJSONObject("data").getInt("payType"));

        // Web mode in a Custom Tab of the device's browser, then back through funstore://.
        ShadowPackageManager packages = shadowOf(unity.activity().getPackageManager());
        ComponentName browser = new ComponentName("com.android.chrome", "com.android.chrome.Main");
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        view.addDataScheme("http");
        view.addDataScheme("https");
        packages.addActivityIfNotPresent(browser);
        packages.addIntentFilterForActivity(browser, view);
        ComponentName tabs = new ComponentName("com.android.chrome", "com.android.chrome.CustomTabsService");
        packages.addServiceIfNotPresent(tabs);
        packages.addIntentFilterForService(tabs, new IntentFilter("android.support.customtabs.action.CustomTabsService"));
        shadowOf(unity.activity().getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        init(unity, "adventure-cct");
        open(unity, "o-3");
        assertEquals(5, answer(unity, "openFunStore").getJSONObject("data").getInt("payType"));
        Intent tab = shadowOf(unity.activity()).getNextStartedActivity();
        assertEquals(unity.server.https() + "/sdk/pay?oid=o-3&android_package_id=funstore://com.lanvono.adventure", tab.getDataString());

        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("funstore://com.lanvono.adventure?pay_success=%7B%7D"));
        ResolveInfo returnActivity = unity.activity().getPackageManager().resolveActivity(back, 0);
        Robolectric.buildActivity(Class.forName(returnActivity.activityInfo.name).asSubclass(android.app.Activity.class), back).setup();
        unity.idle(100);
        assertEquals(3, answer(unity, "openFunStore").getJSONObject("data").getInt("payType"));
    }
}
