package com.obterex.sdk.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.milavia.sdk.base.event_dispatch.FunEventHandler;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.ObterexSession;
import com.obterex.sdk.account.notify.EventHandler;
import com.obterex.sdk.role_management.view.RoleConfirmView;
import com.unity3d.player.UnityCalls;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

import gameserver.AccountApi;
import gameserver.GameServer;

/** The FP user center's screens from the start of a game that uses it (examples/user_center.calls). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class FpUserCenterTest {
    static final String ACCOUNT = AccountSessionTest.ACCOUNT;
    static final String AGREEMENT = "I have read and agree to the User Agreement and the Privacy Policy";

    @After
    public void uninstall() throws Exception {
        ObterexSession.getInstance().close();
        ObterexSdk.uninstall();
        // The view manager's statics keep this test's activity (its views and content view), as
        // no new process comes between tests.
        java.lang.reflect.Field views = FunViewManager.class.getDeclaredField("sManager");
        views.setAccessible(true);
        ((java.util.List<?>) views.get(null)).clear();
        java.lang.reflect.Field content = FunViewManager.class.getDeclaredField("sMainActivityContentView");
        content.setAccessible(true);
        content.set(null, null);
        // The session's social ids are the process's too: the next test starts without this one's.
        ObterexSession.getInstance().updateSocialInfo(new java.util.ArrayList<>(), true);
    }

    static UnityCalls start() throws Exception {
        // The user center's spinners turn for ever: frames run only when a test draws them.
        ShadowChoreographer.setPaused(true);
        UnityCalls unity = UnityCalls.start();
        // A new process: FunSdk's statics would still hold the activity of the test before.
        com.obterex.sdk.fun.FunBaseAgent.getInstance().init(unity.activity());
        unity.runFile("examples/user_center.calls");
        unity.run(ACCOUNT + "setGameObject \"Account\"");
        unity.run(ACCOUNT + "openSession");
        unity.await("OnAccountOpenSession", 10000);
        return unity;
    }

    /** On the phone login page: the number, the agreement, then "Get code"; returns the page. */
    static View askCode(UnityCalls unity, String phone) {
        View page = Views.screen(unity.activity(), "PhoneLoginView");
        ((EditText) Views.find(page, v -> v instanceof EditText)).setText(phone);
        ((ViewGroup) Views.text(page, AGREEMENT).getParent()).getChildAt(0).performClick();
        Views.tap(page, "Get code");
        return page;
    }

    /** On the phone login page: the code asked for, then the code from the inbox. */
    static void signInByPhone(UnityCalls unity, String phone) {
        askCode(unity, phone);
        unity.idle(500);
        String code = AccountApi.inbox.get("101:86 " + phone);
        View codePage = Views.screen(unity.activity(), "InputCodeView");
        ((EditText) Views.find(codePage, v -> v instanceof EditText)).setText(code);
        unity.idle(500);
    }

    /** The last passport request of that method. */
    static java.util.Map<String, String> sent(UnityCalls unity, String method) {
        for (int i = unity.server.requests.size() - 1; i >= 0; i--) {
            GameServer.Request r = unity.server.requests.get(i);
            if (r.path.equals("/client_api.php") && method.equals(r.form().get("method"))) return r.form();
        }
        throw new AssertionError("no " + method);
    }

    @Test
    public void aGuestBindsAPhoneAccountThenLogsInThroughTheRolePicker() throws Exception {
        UnityCalls unity = start();
        unity.run(ACCOUNT + "login 0");
        String fpid = new JSONObject(unity.await("OnAccountLoginSuccess", 10000)).getString("fpid");
        unity.run(ACCOUNT + "bind 7");
        unity.idle(500);
        signInByPhone(unity, "13800000001");
        Views.tap(Views.screen(unity.activity(), "BindRoleView"), "Bind");
        JSONObject bound = new JSONObject(unity.await("OnAccountBindAccountSuccess", 10000));
        assertEquals(fpid, bound.getString("fpid"));
        assertEquals("LorlaBex", bound.getString("account_type"));
        assertFalse(((String) unity.run(ACCOUNT + "getFpUserSessionKey")).isEmpty());
        unity.run(ACCOUNT + "logout");
        unity.await("OnAccountLogout", 10000);
        unity.run(ACCOUNT + "login 7");
        unity.idle(1000);
        View picker = Views.screen(unity.activity(), "RoleListViewImpl");
        Views.tap(picker, "Role " + fpid);
        Views.tap(picker, "Switch role");
        JSONObject session = new JSONObject(unity.await("OnAccountLoginSuccess", 10000));
        assertEquals(fpid, session.getString("fpid"));
        assertEquals(fpid, sent(unity, "social_login").get("fpid"));
    }

    @Test
    public void theCarrierOneTapPageLogsInWithTheSimsNumber() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowTelephonyManager sim = shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
        sim.setLine1Number("13900000002");
        sim.setSimOperator("46001");
        UnityCalls unity = start();
        unity.run(ACCOUNT + "loginWithFPWindow");
        unity.idle(1500);
        Dialog page = ShadowDialog.getLatestDialog();
        View tap = page.getWindow().getDecorView();
        ((CheckBox) Views.find(tap, v -> v instanceof CheckBox)).setChecked(true);
        Views.tap(tap, "一键登录");
        JSONObject session = new JSONObject(unity.await("OnAccountLoginSuccess", 10000));
        assertEquals("LorlaBex", session.getString("account_type"));
        assertEquals("86 13900000002", session.getString("sns_name"));
    }

    /** A guest with a bound phone account (as in the first test). */
    static UnityCalls boundGuest(String phone) throws Exception {
        UnityCalls unity = start();
        unity.run(ACCOUNT + "login 0");
        unity.await("OnAccountLoginSuccess", 10000);
        unity.run(ACCOUNT + "bind 7");
        unity.idle(500);
        signInByPhone(unity, phone);
        Views.tap(Views.screen(unity.activity(), "BindRoleView"), "Bind");
        unity.await("OnAccountBindAccountSuccess", 10000);
        return unity;
    }

    @Test
    public void theUserCenterShowsTheAccountsBindings() throws Exception {
        UnityCalls unity = boundGuest("13800000003");
        unity.run(ACCOUNT + "showUserCenter");
        unity.idle(1500);
        View center = Views.screen(unity.activity(), "FPUserCenterView");
        Views.text(center, "My account");
        assertEquals("86 13800000003", ((android.widget.TextView) ((ViewGroup) Views.text(center, "Phone").getParent()).getChildAt(3)).getText().toString());
        assertEquals("Not bound", ((android.widget.TextView) ((ViewGroup) Views.text(center, "Email").getParent()).getChildAt(3)).getText().toString());
    }

    @Test
    public void theUserCenterSwitchesTheAccount() throws Exception {
        UnityCalls unity = boundGuest("13800000004");
        // The session's social ids are the process's: this guest's come from the server.
        unity.run(ACCOUNT + "getCurrentUserSocialInfo");
        unity.await("OnGetCurrentUserSocialInfo", 10000);
        unity.run(ACCOUNT + "showUserCenter");
        unity.idle(1500);
        Views.tap(Views.screen(unity.activity(), "FPUserCenterView"), "Switch account");
        unity.idle(1500);
        Views.screen(unity.activity(), "FPLoginView");
    }

    @Test
    public void anEuNumberIsAskedForTheAgeBeforeTheCode() throws Exception {
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");

        UnityCalls unity = start();
        unity.run(ACCOUNT + "login 0");
        unity.await("OnAccountLoginSuccess", 10000);
        unity.run(ACCOUNT + "bind 7");
        unity.idle(500);
        askCode(unity, "15100000005");
        unity.idle(500);
        View ageCheck = Views.screen(unity.activity(), "EuMinorsConfirmView");
        Views.text(ageCheck, "Please confirm your age.");
        assertEquals(null, AccountApi.inbox.get("101:86 15100000005"));
        Views.tap(ageCheck, "I am 16 or older");
        unity.idle(500);
        Views.screen(unity.activity(), "InputCodeView");
        assertFalse(AccountApi.inbox.get("101:86 15100000005").isEmpty());
    }

    /** Until it is taken back, the FP server answers that path with this answer, sealed with the app's keys. */
    static void answer(UnityCalls unity, String path, JSONObject answer) throws Exception {
        JSONObject app = new JSONObject(new String(java.nio.file.Files.readAllBytes(new java.io.File(GameServer.DATA, "account/fp.json").toPath()),
                java.nio.charset.StandardCharsets.UTF_8)).getJSONObject("apps").getJSONObject("2001");
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(app.getString("api_key").getBytes(), "AES"),
                new javax.crypto.spec.IvParameterSpec(app.getString("api_iv").getBytes()));
        String sealed = java.util.Base64.getEncoder().encodeToString(cipher.doFinal(answer.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        unity.server.route(path, request -> GameServer.Reply.text(sealed));
    }

    static void takeBack(UnityCalls unity, String path) throws Exception {
        java.lang.reflect.Field routes = GameServer.class.getDeclaredField("routes");
        routes.setAccessible(true);
        ((java.util.Map<?, ?>) routes.get(unity.server)).remove(path);
    }

    @Test
    public void theRolePickerShowsNoRolesWhenTheAnswerListsNone() throws Exception {
        rolePickerShowsNoRoles("13800000006", new JSONObject().put("code", 0).put("msg", "ok").put("data", new JSONObject()));
    }

    @Test
    public void theRolePickerShowsNoRolesWhenTheAnswerHasNoData() throws Exception {
        rolePickerShowsNoRoles("13800000008", new JSONObject().put("code", 0).put("msg", "ok"));
    }

    private static void rolePickerShowsNoRoles(String phone, JSONObject roles) throws Exception {
        UnityCalls unity = boundGuest(phone);
        unity.run(ACCOUNT + "logout");
        unity.await("OnAccountLogout", 10000);
        answer(unity, "/fp/rolesapi/get_dw_bind_list", roles);
        try {
            unity.run(ACCOUNT + "login 7");
            unity.idle(1000);
            Views.text(Views.screen(unity.activity(), "RoleListViewImpl"), "No roles yet");
        } finally {
            takeBack(unity, "/fp/rolesapi/get_dw_bind_list");
        }
    }

    @Test
    public void theRoleConfirmViewTakesAClickListener() throws Exception {
        UnityCalls unity = UnityCalls.start();
        com.obterex.sdk.fun.FunBaseAgent.getInstance().init(unity.activity());
        View[] clicked = new View[1];
        RoleConfirmView view = RoleConfirmView.create().setOnClickListener((confirm, button) -> clicked[0] = button);
        View button = Views.find(view, v -> v instanceof Button);
        button.performClick();
        assertEquals(button, clicked[0]);
    }

    static int eventListeners() throws Exception {
        java.lang.reflect.Field impl = EventHandler.class.getDeclaredField("Impl");
        impl.setAccessible(true);
        java.lang.reflect.Field handler = EventHandler.class.getDeclaredField("mFunEventHandler");
        handler.setAccessible(true);
        java.lang.reflect.Field listeners = FunEventHandler.class.getDeclaredField("mListeners");
        listeners.setAccessible(true);
        return ((java.util.Map<?, ?>) listeners.get(handler.get(impl.get(null)))).size();
    }

    @Test
    @Config(qualifiers = "w540dp-h960dp-port-xhdpi")
    public void aClosedUserCenterNoLongerHearsTheBindEvents() throws Exception {
        UnityCalls unity = start();
        unity.run(ACCOUNT + "login 0");
        unity.await("OnAccountLoginSuccess", 10000);
        unity.run(ACCOUNT + "bind 7");
        unity.idle(500);
        // The portrait phone page takes the code on the same page.
        View page = askCode(unity, "13800000007");
        // Past the page's guard against fast clicks.
        unity.idle(1000);
        ((EditText) Views.find(page, v -> v instanceof EditText && ((EditText) v).getText().length() == 0)).setText(AccountApi.inbox.get("101:86 13800000007"));
        Views.tap(page, "Log in");
        unity.idle(500);
        Views.tap(Views.screen(unity.activity(), "BindRoleView"), "Bind");
        unity.await("OnAccountBindAccountSuccess", 10000);
        int before = eventListeners();
        unity.run(ACCOUNT + "showUserCenter");
        unity.idle(1500);
        Views.screen(unity.activity(), "UserCenterPortraitView");
        FunViewManager.closeView("fp-user-center", "fp-user-center");
        unity.idle(500);
        // Robolectric ends the closing animation without the last frame that takes the view off
        // the window: this does it.
        ((ViewGroup) unity.activity().findViewById(android.R.id.content)).clearDisappearingChildren();
        unity.idle(100);
        assertEquals(before, eventListeners());
    }
}
