package com.obterex.sdk.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obterex.sdk.payment.googleiab.ObterexGoogleiabHelper;
import com.unity3d.player.UnityCalls;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import appstore.AppStore;
import appstore.PlayStore;

@RunWith(RobolectricTestRunner.class)
public class PaymentWrappersTest {

    private static UnityCalls startAndLogIn() throws Exception {
        UnityCalls unity = UnityCalls.start();
        unity.runFile("examples/start.calls");
        unity.run("com.obterex.sdk.unity3d.ObterexSdkWrapper logUserLogin \"20001\"");
        return unity;
    }

    @Test
    public void googlePlaySellsOnlyWhatThePaymentServerVerified() throws Exception {
        UnityCalls unity = startAndLogIn();
        String google = "com.obterex.sdk.unity3d.ObterexGoogleiabWrapper ";
        unity.run(google + "setGameObject \"Shop\"");
        // This device has no Play Store: the billing library cannot connect.
        unity.run(google + "startHelper");
        assertTrue(unity.await("OnPaymentInitializeError", 10000).contains("3100"));
        assertEquals(false, unity.run(google + "canMakePurchases"));

        // The Play Store's stand-in takes the library's place.
        ObterexGoogleiabHelper helper = ObterexGoogleiabHelper.getInstance();
        PlayStore play = new PlayStore(unity.activity().getPackageName(), helper);
        Field client = ObterexGoogleiabHelper.class.getDeclaredField("mBillingClient");
        client.setAccessible(true);
        client.set(helper, play);

        unity.run(google + "startHelper");
        String products = unity.await("OnPaymentInitializeSuccess", 10000);
        assertTrue(products, products.contains("\"gem_500\"") && products.contains("\"vip_subscription_month\""));
        assertEquals(true, unity.run(google + "canMakePurchases"));

        unity.run(google + "buy \"gem_100\" \"cargo-1\"");
        assertTrue(unity.await("OnPaymentPurchaseError", 10000).contains("3104"));

        play.store.pay("gem_100");
        unity.run(google + "buy \"gem_100\" \"s1\" \"cargo-2\"");
        assertEquals("{\"product_id\": \"gem_100\", \"through_cargo\": \"cargo-2\"}", unity.await("OnPaymentPurchaseSuccess", 10000));
        assertEquals(0, play.store.owned().length());

        play.store.pay("vip_subscription_month");
        unity.run(google + "buy \"vip_subscription_month\" \"cargo-3\"");
        assertTrue(unity.await("OnPaymentPurchaseSuccess", 10000).contains("vip_subscription_month"));
        assertEquals(true, unity.run(google + "getSubsRenewing \"vip_subscription_month\""));
        assertEquals(true, unity.run(google + "canCheckSubs"));
    }

    @Test
    public void eachStoreSellsOnlyWhatThePaymentServerVerified() throws Exception {
        UnityCalls unity = startAndLogIn();
        String[][] stores = {{"ObterexHuaweiiapWrapper", "huaweiiab", "3902"}, {"ObterexMgiapWrapper", "mgiab", "3902"},
                {"ObterexFlexionWrapper", "flexioniab", "3202"}, {"ObterexIapWrapper", "fpiap", "3902"},
                {"ObterexFpCoinIapWrapper", "fpcoiniap", "3902"}};
        for (String[] store : stores) {
            String wrapper = "com.obterex.sdk.unity3d." + store[0] + " ";
            String buy = store[0].contains("Iap") ? " \"Gems\" \"0.99\" " : " ";
            unity.run(wrapper + "setGameObject \"Shop\"");
            unity.run(wrapper + "startHelper");
            assertTrue(store[0], unity.await("OnPaymentInitializeSuccess", 10000).contains("\"gem_500\""));
            assertEquals(store[0], true, unity.run(wrapper + "canMakePurchases"));

            unity.run(wrapper + "buy \"gem_100\"" + buy + "\"cargo-1\"");
            assertTrue(store[0], unity.await("OnPaymentPurchaseError", 10000).contains(store[2]));

            AppStore.get(store[1]).pay("gem_100");
            unity.run(wrapper + "buy \"gem_100\"" + buy + "\"cargo-2\"");
            assertTrue(store[0], unity.await("OnPaymentPurchaseSuccess", 10000).contains("cargo-2"));

            AppStore.get(store[1]).pay("vip_subscription_month");
            unity.run(wrapper + "buy \"vip_subscription_month\"" + buy + "\"cargo-3\"");
            unity.await("OnPaymentPurchaseSuccess", 10000);
            assertEquals(store[0], true, unity.run(wrapper + "getSubsRenewing \"vip_subscription_month\""));
            assertEquals(store[0], true, unity.run(wrapper + "canCheckSubs"));
        }
        unity.run("com.obterex.sdk.unity3d.ObterexThirdPartyPaymentWrapper setGameObject \"Shop\"");
        unity.run("com.obterex.sdk.unity3d.ObterexThirdPartyPaymentWrapper show \"{}\"");
    }

    @Test
    public void aCargoWithQuotesReachesTheGameAsJson() throws Exception {
        UnityCalls unity = startAndLogIn();
        String cargo = "{\\\"order\\\":\\\"o-7\\\"}";
        String[][] stores = {{"ObterexHuaweiiapWrapper", "huaweiiab"}, {"ObterexMgiapWrapper", "mgiab"},
                {"ObterexFlexionWrapper", "flexioniab"}, {"ObterexIapWrapper", "fpiap"}};
        for (String[] store : stores) {
            String wrapper = "com.obterex.sdk.unity3d." + store[0] + " ";
            String buy = store[0].contains("Iap") ? " \"Gems\" \"0.99\" " : " ";
            unity.run(wrapper + "setGameObject \"Shop\"");
            unity.run(wrapper + "startHelper");
            unity.await("OnPaymentInitializeSuccess", 10000);
            AppStore.get(store[1]).pay("gem_100");
            unity.run(wrapper + "buy \"gem_100\"" + buy + "\"" + cargo + "\"");
            JSONObject success = new JSONObject(unity.await("OnPaymentPurchaseSuccess", 10000));
            assertEquals(store[0], "{\"order\":\"o-7\"}", success.getString("through_cargo"));
        }
    }
}
