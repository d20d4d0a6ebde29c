package com.lorlabex.giftstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlabex.common.view.impl.KGPayChannelView;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.data.TaskInfo;
import com.lorlabex.giftstore.impl.KGPopViewUtils;
import com.lorlabex.giftstore.impl.views.KGHintView;
import com.lorlabex.giftstore.impl.views.KGNewHintView;
import com.lorlabex.giftstore.impl.views.PopBuyHintView;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.views.KGGiftStoreView;
import com.lorlabex.giftstore.views.KGPopView;
import com.lorlabex.giftstore.views.KGTriggerView;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.SPUtil;
import com.unity3d.player.UnityCalls;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import gameserver.GameServer;

/**
 * The gift store's jobs from the program's start, on the stand-in server's store
 * (stubs/server/giftstore). A large landscape screen: Robolectric's text lines are 35 px high
 * whatever the font size, so smaller screens leave the store's fitted texts no size that fits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1136dp-h640dp-land-xxhdpi")
public class GiftStoreTest {

    private static final String BRIDGE = "com.lorlabex.giftstore.unity.UnityBridge ";
    private UnityCalls unity;
    /** The server's requests before this test's. */
    private int since;

    @After
    public void closeWindows() {
        // The window list outlives the test's activity.
        KGWindowManager.cleanAllNativeWindow();
        if (unity != null) {
            unity.idle(100);
        }
    }

    /** Starts the program and the store for a player of its own, prices set and the game ready. */
    private UnityCalls open(String uid, int diamond) throws Exception {
        return open(new JSONObject().put("gameUid", uid).put("diamond", diamond), new JSONObject());
    }

    /** config: the init JSON's other fields. */
    private UnityCalls open(JSONObject userInfo, JSONObject config) throws Exception {
        start(userInfo, config);
        send(unity, "ready", new JSONObject());
        callback(unity, "init");
        return unity;
    }

    /** Starts the program and the store, prices set, before the game is ready. */
    private UnityCalls start(JSONObject userInfo, JSONObject config) throws Exception {
        unity = UnityCalls.start();
        since = unity.server.requests.size();
        unity.run(BRIDGE + "setGameObject \"Store\"");
        userInfo.put("lang", "en").put("gameId", "1001");
        unity.run(BRIDGE + "initWithConfig " + JSONObject.quote(config
                .put("baseUrl", "${http}/giftstore").put("userInfo", userInfo.toString()).toString()));
        JSONArray prices = new JSONArray();
        for (String[] price : new String[][]{{"com.adventure.pack199", "1.99", "199"}, {"com.adventure.pack499", "4.99", "499"},
                {"com.adventure.pack999", "9.99", "999"}, {"com.obterex.free", "0", "0"}}) {
            prices.put(new JSONObject().put("product_id", price[0]).put("price", price[1]).put("currency", "USD")
                    .put("formattedPrice", price[2].equals("0") ? "Free" : "$" + price[1]).put("diamond", price[2]));
        }
        send(unity, "setAppStoreIapList", new JSONObject().put("iapConfig", prices));
        return unity;
    }

    private static void send(UnityCalls unity, String method, JSONObject parameters) throws Exception {
        unity.run(BRIDGE + "sendMessageToSdk " + JSONObject.quote(new JSONObject().put("method", method).put("parameters", parameters).toString()));
    }

    /** The data of the next nativeGiftStoreCallback of that type. */
    private static JSONObject callback(UnityCalls unity, String type) throws Exception {
        while (true) {
            JSONObject data = new JSONObject(unity.await("nativeGiftStoreCallback", 10000)).getJSONObject("data");
            if (type.equals(data.optString("type"))) {
                return data;
            }
        }
    }

    private static KGGiftStoreView mall(UnityCalls unity, int mallType) throws Exception {
        send(unity, "mall", new JSONObject().put("userInfo", new JSONObject()).put("bi_track_key", "store")
                .put("mall_type", mallType).put("mall_type_switch_open", true));
        unity.idle(500);
        return KGWindowManager.getNativeWindow(KGGiftStoreView.class);
    }

    /** The shown text view of that text under root, or null. */
    private static View text(View root, String text) {
        return text(root, text, false);
    }

    private static View text(View root, String text, boolean clickable) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim()) && root.isShown()
                && (!clickable || root.hasOnClickListeners())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = text(((ViewGroup) root).getChildAt(i), text, clickable);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps a text as a player does: the view that takes the tap is it or an ancestor. */
    private static void tap(UnityCalls unity, View root, String label) {
        View view = text(root, label, true);
        view = view != null ? view : text(root, label);
        assertNotNull(label + " shown", view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // The store takes one tap in 400 ms of its clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        unity.idle(300);
    }

    /** This test's requests to that path. */
    private int requests(String path) {
        int n = 0;
        synchronized (unity.server.requests) {
            for (GameServer.Request request : unity.server.requests.subList(since, unity.server.requests.size())) {
                n += request.path.equals("/giftstore" + path) ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void initFetchesAndUnzipsTheResourcesThenSendsPopupInitAndTips() throws Exception {
        UnityCalls unity = open("init", 0);
        assertEquals("popup", callback(unity, "popup").getString("type"));
        assertEquals("The starter chain ends soon", callback(unity, "tips").getString("tips"));
        assertEquals(1, requests("/cdn/zip/2_base.zip"));
        assertEquals("2", KGGiftStore.get().getConfig().currentResourceVersion);
        File unzipped = new File(GiftImgLoader.getCache().getDiskCacheDir(), KGTools.md5("banner_big.png"));
        assertTrue(unzipped.isFile());
        // The store shows the unzipped images, and fetches from the CDN those that no zip holds.
        mall(unity, 0);
        unity.idle(500);
        assertEquals(0, requests("/cdn/img/banner_big.png"));
        assertEquals(1, requests("/cdn/img/item_gold.png"));
    }

    @Test
    public void tipsWaitForTheGameToBeReady() throws Exception {
        UnityCalls unity = start(new JSONObject().put("gameUid", "late"), new JSONObject());
        callback(unity, "init");
        for (int i = 0; i < 50 && !KGGiftStore.get().getConfig().isResourceReady; i++) unity.idle(100);
        // The tips come 3 s after the store is ready.
        unity.idle(4000);
        assertFalse(unity.messages.toString().contains("\"type\":\"tips\""));
        send(unity, "ready", new JSONObject());
        assertEquals("The starter chain ends soon", callback(unity, "tips").getString("tips"));
    }

    private static JSONObject prices(String productId, String formattedPrice) throws Exception {
        return new JSONObject().put("iapConfig", new JSONArray().put(new JSONObject().put("product_id", productId)
                .put("price", "4.49").put("currency", "EUR").put("formattedPrice", formattedPrice)));
    }

    @Test
    public void pricesAndBalanceShowInTheStore() throws Exception {
        UnityCalls unity = open("prices", 0);
        // The app store's prices, set at the start, win over default ones sent later.
        send(unity, "setDefaultIapList", prices("com.adventure.pack499", "4,49 EUR"));
        KGGiftStoreView store = mall(unity, 0);
        assertNotNull(text(store, "$4.99"));
        send(unity, "setGoldCount", new JSONObject().put("goldCount", "4321"));
        unity.idle(300);
        assertNotNull(text(store, "4321"));
    }

    @Test
    public void theStoreShowsEachTabSwitchesPriceTypeAndCloses() throws Exception {
        UnityCalls unity = open("tabs", 0);
        KGGiftStoreView store = mall(unity, 0);
        String[][] tabs = {{"Buy more, get more", "Gem stack"}, {"Spending rewards", "Spending rewards"},
                {"Spend and claim", "Spend and claim"}, {"Today only", "$9.99"}, {"Buy one, get more", "$1.99"},
                {"Pick a pack", "Your choice"}, {"Hot deals", "Starter chain"}};
        for (String[] tab : tabs) {
            tap(unity, store, tab[0]);
            assertNotNull(tab[0] + " shows " + tab[1], text(store, tab[1]));
        }
        tap(unity, store, "Diamonds");
        assertEquals(1, callback(unity, "changeMallType").getInt("mall_type"));
        store.closeCurrentWindow();
        unity.idle(300);
        assertNull(KGWindowManager.getNativeWindow(KGGiftStoreView.class));
    }

    @Test
    public void openingTheStoreReportsEveryChainOfEachTab() throws Exception {
        UnityCalls unity = open("reported", 0);
        mall(unity, 0);
        JSONObject bi = callback(unity, "bi");
        while (!bi.optString("event").equals("open_store") || !bi.optString("action_type").equals("click")) bi = callback(unity, "bi");
        String message = new JSONObject(bi.getString("message")).toString();
        for (TabInfo tab : KGGiftStore.get().getConfig().tabInfos()) {
            for (GiftPkgChainInfo chain : tab.giftPkgChainInfos) {
                assertTrue(chain.groupId, chain.giftPkgInfos.isEmpty() || message.contains("||" + chain.groupId + "||"));
            }
        }
    }

    /** Opens the store at that window, as the game does with showGiftStoreWindowExt. */
    private static KGGiftStoreView openAt(UnityCalls unity, int windowId) throws Exception {
        KGWindowManager.cleanAllNativeWindow();
        send(unity, "showGiftStoreWindowExt", new JSONObject().put("type", "mall").put("window_id", windowId));
        unity.idle(500);
        return KGWindowManager.getNativeWindow(KGGiftStoreView.class);
    }

    @Test
    public void eachActivityTypeAndTheGoldTabShowTheirPackagesAndBuyOrClaimThem() throws Exception {
        UnityCalls unity = open("kinds", 0);
        // Window, a text it shows, what is tapped, then the package paid for, or the claim's request and dialog.
        String[][] tabs = {{"108", "Reach level 5", "$9.99", "p1081"}, {"108", "Reach level 5", "Free", "/api/receiveGrowthFund", "Data error, please try again"},
                {"109", "Starter hero", "$1.99", "p1091"}, {"110", "Win 3 battles", "Free", "/api/recvActivityPackage", "Claimed successfully"},
                {"110", "Build 5 houses", "$4.99", "p1101"}, {"111", "Box of choice", "$4.99", "p1111a"}, {"112", "Deal of the day", "$1.99", "p1121"},
                {"113", "Weekly card", "Free", "/api/receiveSupply", "Claimed successfully"}, {"114", "Gold deals", "$9.99", "p1141"}};
        for (String[] tab : tabs) {
            KGGiftStoreView store = openAt(unity, Integer.parseInt(tab[0]));
            assertNotNull(tab[0] + " shows " + tab[1], text(store, tab[1]));
            tap(unity, store, tab[2]);
            if (tab.length == 4) {
                assertEquals(tab[0], tab[3], callback(unity, "pay").getString("iapId"));
            } else {
                for (int i = 0; i < 50 && KGWindowManager.getNativeWindow(KGHintView.class) == null; i++) unity.idle(100);
                assertNotNull(tab[3], text(KGWindowManager.getNativeWindow(KGHintView.class), tab[4]));
                assertEquals(tab[3], 1, requests(tab[3]));
            }
        }
        // The fund was checked as a fund before its payment.
        assertEquals(1, requests("/api/checkGrowthFund"));
    }

    @Test
    public void aTriggerOpensAtItsEventAndIsBoughtAsATrigger() throws Exception {
        UnityCalls unity = open("triggered", 0);
        send(unity, "showGiftStoreWindowExt", new JSONObject().put("type", "trigger").put("event_id", "level_up"));
        unity.idle(500);
        KGTriggerView trigger = KGWindowManager.getNativeWindow(KGTriggerView.class);
        assertNotNull(text(trigger, "Level-up pack"));
        tap(unity, trigger, "$1.99");
        JSONObject pay = callback(unity, "pay");
        assertEquals("201", pay.getString("trigger_id"));
        assertEquals("trigger", pay.getString("mall_action"));
    }

    /**
     * The popups of the first purchase and optional activities, as showPopupWindow opens the
     * recommended tab's (the stand-in recommends another tab), once a store has set the scale.
     */
    @Test
    public void firstChargeAndOptionalPopupsBuyAndClaim() throws Exception {
        UnityCalls unity = open("activitypopups", 0);
        mall(unity, 0);
        for (TabInfo tab : KGGiftStore.get().getConfig().tabInfos()) {
            String type = tab instanceof ActivityTabInfo ? ((ActivityTabInfo) tab).activityType : "";
            if (!type.equals("first_charge") && !type.equals("optional_package")) continue;
            KGWindowManager.cleanAllNativeWindow();
            KGTools.showKGView(KGPopViewUtils.create(tab));
            unity.idle(500);
            KGPopView popup = KGWindowManager.getNativeWindow(KGPopView.class);
            if (type.equals("first_charge")) {
                tap(unity, popup, "$1.99");
                assertEquals("p1091", callback(unity, "pay").getString("iapId"));
            } else {
                // The free box takes the tap on its box image.
                ViewGroup box = (ViewGroup) text(popup, "Claimable").getParent();
                for (int i = 0; i < box.getChildCount(); i++) {
                    if (box.getChildAt(i).hasOnClickListeners()) box.getChildAt(i).performClick();
                }
                for (int i = 0; i < 50 && KGWindowManager.getNativeWindow(KGHintView.class) == null; i++) unity.idle(100);
                assertNotNull(text(KGWindowManager.getNativeWindow(KGHintView.class), "Claimed successfully"));
                assertEquals(1, requests("/api/recvFreePackage"));
            }
        }
    }

    @Test
    public void aPopupShowsTheRecommendedTabAndTellsTheGameWhenClosed() throws Exception {
        UnityCalls unity = open("popup", 0);
        send(unity, "showPopupWindow", new JSONObject().put("bi_track_key", "popup").put("mall_type", 0));
        unity.idle(500);
        KGPopView popup = KGWindowManager.getNativeWindow(KGPopView.class);
        assertNotNull(text(popup, "$4.99"));
        popup.closeCurrentWindow();
        assertEquals("GiftPopupWindowClose", callback(unity, "GiftPopupWindowClose").getString("type"));
    }

    @Test
    public void theStoreOpensAtTheGivenWindowIdOrKey() throws Exception {
        UnityCalls unity = open("ext", 0);
        send(unity, "showGiftStoreWindowExt", new JSONObject().put("type", "mall").put("window_id", 104));
        unity.idle(500);
        assertNotNull(text(KGWindowManager.getNativeWindow(KGGiftStoreView.class), "Complete 1 more to claim"));
        KGWindowManager.closeWindow(KGGiftStoreView.class);
        send(unity, "showGiftStoreWindowExt", new JSONObject().put("type", "mall").put("window_key", "single"));
        unity.idle(500);
        assertNotNull(text(KGWindowManager.getNativeWindow(KGGiftStoreView.class), "$9.99"));
    }

    @Test
    public void buyingChecksTheProductPaysKeepsTheOrderAndTheGamesPushShowsTheResult() throws Exception {
        UnityCalls unity = open("buyer", 0);
        KGGiftStoreView store = mall(unity, 0);
        tap(unity, store, "$4.99");
        JSONObject pay = callback(unity, "pay");
        assertEquals("p1001a", pay.getString("iapId"));
        assertEquals("com.adventure.pack499", pay.getString("productId"));
        assertEquals(1, requests("/api/productCheck"));
        assertTrue(SPUtil.getStr(unity.activity(), "buy_gift_pkg_log").contains("p1001a"));

        int inits = requests("/api/init");
        send(unity, "pushMessage", new JSONObject().put("cmd", "cms_iap_center_success")
                .put("payload", new JSONObject().put("iap_type", "2").put("iap_id", "p1001a")));
        unity.idle(1000);
        assertEquals(inits + 1, requests("/api/init"));
        assertNotNull(text(KGWindowManager.getNativeWindow(PopBuyHintView.class), "Buy again"));
        assertNull(SPUtil.getStr(unity.activity(), "buy_gift_pkg_log"));
    }

    @Test
    public void theChosenPayChannelGoesToTheGame() throws Exception {
        UnityCalls unity = open(new JSONObject().put("gameUid", "channels"),
                new JSONObject().put("supportPayChannel", new JSONArray().put("wechat").put("alipay")));
        tap(unity, mall(unity, 0), "$4.99");
        tap(unity, KGWindowManager.getNativeWindow(KGPayChannelView.class), "Alipay");
        assertEquals("alipay", callback(unity, "pay").getString("payChannel"));
    }

    @Test
    public void aPushOfTaskProgressAsksForTheTasksAndShowsTheEntranceDot() throws Exception {
        UnityCalls unity = open("pushed", 0);
        send(unity, "pushMessage", new JSONObject().put("cmd", "cms_backend_push").put("payload", new JSONObject()
                .put("type", 3).put("window_id", "104").put("activity_id", "104").put("userInfo", new JSONObject().put("gameUid", "pushed"))));
        assertTrue(callback(unity, "init").getJSONObject("icon_info").getBoolean("dot"));
        assertEquals(1, requests("/api/activityEvent"));
    }

    @Test
    public void aTaskReplyWithoutTasksStillAnswers() throws Exception {
        UnityCalls unity = open(new JSONObject().put("gameUid", "taskless").put("isDecrypt", 1), new JSONObject());
        unity.server.route("/taskless/api/", r -> GameServer.Reply.json(new JSONObject().put("errCode", 0)));
        KGGiftStore.get().getConfig().baseUrl = unity.server.http() + "/taskless";
        List<String> errors = new ArrayList<>();
        KGApi.getTaskList("104", "104", false, new KGApi.ActivityEventCallback<List<TaskInfo>>() {
            @Override public void onError(String msg) { errors.add("tasks"); }
            @Override public void onSucceed(boolean dot, List<TaskInfo> data) { }
        });
        new KGApi().taskDone("104", "104", "1", new KGApi.LoadCallback<Long>() {
            @Override public void onError(String msg) { errors.add("done"); }
            @Override public void onSucceed(Long data) { }
        });
        for (int i = 0; i < 50 && errors.size() < 2; i++) unity.idle(100);
        assertTrue(errors.toString(), errors.containsAll(List.of("tasks", "done")));
    }

    @Test
    public void tooFewDiamondsOfferARechargeInsteadOfBuying() throws Exception {
        UnityCalls unity = open("poor", 100);
        KGGiftStoreView store = mall(unity, 1);
        tap(unity, store, "499");
        tap(unity, KGWindowManager.getNativeWindow(KGNewHintView.class), "Buy diamonds");
        assertEquals("openObterexPay", callback(unity, "openObterexPay").getString("type"));
        assertEquals(0, requests("/api/productCheck"));
    }

    @Test
    public void freeClaimsEndInTheirDialog() throws Exception {
        UnityCalls unity = open("claimer", 0);
        KGGiftStoreView store = mall(unity, 0);
        tap(unity, store, "Free");
        unity.idle(500);
        assertEquals(1, requests("/api/recvFreePackage"));
        KGHintView dialog = KGWindowManager.getNativeWindow(KGHintView.class);
        assertNotNull(text(dialog, "Claimed successfully"));
        dialog.closeCurrentWindow();
        unity.idle(500);

        tap(unity, store, "Spend and claim");
        tap(unity, store, "Claimable");
        unity.idle(500);
        assertEquals(1, requests("/api/recvActivityPackage"));
        assertNotNull(text(KGWindowManager.getNativeWindow(KGHintView.class), "Claimed successfully"));
    }

    @Test
    public void cleanAllGiftStoreWindowClosesTheStore() throws Exception {
        UnityCalls unity = open("clean", 0);
        mall(unity, 0);
        unity.run(BRIDGE + "cleanAllGiftStoreWindow");
        assertNull(KGWindowManager.getNativeWindow(KGGiftStoreView.class));
    }

    @Test
    public void updateUserInfoReloadsWithTheGivenFieldsAndKeepsTheOthers() throws Exception {
        UnityCalls unity = open(new JSONObject().put("gameUid", "updater").put("diamond", 1).put("isDecrypt", 1), new JSONObject());
        send(unity, "updateUserInfo", new JSONObject().put("userInfo", new JSONObject().put("diamond", 5)));
        unity.idle(500);
        GameServer.Request last = null;
        for (GameServer.Request request : unity.server.requests.subList(since, unity.server.requests.size())) {
            last = request.path.equals("/giftstore/api/init") ? request : last;
        }
        // Sent in plain form, as isDecrypt asks.
        JSONObject userInfo = new JSONObject(last.form().get("userInfo"));
        assertEquals("sync_data", last.form().get("action"));
        assertEquals("updater", userInfo.getString("gameUid"));
        assertEquals(5, userInfo.getInt("diamond"));
    }
}
