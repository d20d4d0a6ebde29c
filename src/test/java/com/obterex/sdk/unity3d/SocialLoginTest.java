package com.obterex.sdk.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.ObterexSession;
import com.obterex.sdk.plugin.social.share.activity.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.unity3d.player.UnityCalls;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Logins through the social platforms' sign-in, from the game's start. */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {
    static final String ACCOUNT = AccountSessionTest.ACCOUNT;

    @After
    public void uninstall() {
        ObterexSession.getInstance().close();
        ObterexSdk.uninstall();
    }

    static UnityCalls opened() throws Exception {
        UnityCalls unity = AccountSessionTest.start();
        unity.run(ACCOUNT + "openSession");
        unity.await("OnAccountOpenSession", 10000);
        return unity;
    }

    /** The platform's sign-in page that the login started answers with these extras. */
    static void signIn(UnityCalls unity, String action, Intent answer) {
        ShadowActivity activity = shadowOf(unity.activity());
        ShadowActivity.IntentForResult started = activity.getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        activity.receiveResult(started.intent, answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
        unity.idle(100);
    }

    @Test
    public void vkSignsInAndTheSameUserLogsInAgain() throws Exception {
        UnityCalls unity = opened();
        unity.run(ACCOUNT + "login 3");
        signIn(unity, "com.vk.auth.LOGIN", new Intent().putExtra("access_token", "vk-token").putExtra("user_id", 4242)
                .putExtra("email", "ivan@example.org").putExtra("first_name", "Ivan").putExtra("last_name", "Petrov"));
        JSONObject session = new JSONObject(unity.await("OnAccountLoginSuccess", 10000));
        assertEquals("vk:4242", session.getString("sns_id"));
        assertEquals("Ivan Petrov", session.getString("sns_name"));
        unity.run(ACCOUNT + "logout");
        unity.await("OnAccountLogout", 10000);

        unity.run(ACCOUNT + "login 3");
        signIn(unity, "com.vk.auth.LOGIN", null);
        unity.await("OnAccountLoginError", 10000);
        unity.run(ACCOUNT + "login 3");
        signIn(unity, "com.vk.auth.LOGIN", new Intent().putExtra("access_token", "vk-token-2").putExtra("user_id", 4242));
        assertEquals(session.getString("fpid"), new JSONObject(unity.await("OnAccountLoginSuccess", 10000)).getString("fpid"));
    }

    @Test
    public void twitterKitSignsIn() throws Exception {
        UnityCalls unity = opened();
        // A game that keeps Twitter Kit's route.
        com.obterex.sdk.account.ObterexAccount.getInstance().getModuleConfig().put("useTwitterVersion", 1);
        unity.run(ACCOUNT + "login 11");
        signIn(unity, "com.twitter.android.AUTHORIZE", new Intent().putExtra("tk", "tw-token").putExtra("ts", "tw-secret")
                .putExtra("user_id", 777L).putExtra("screen_name", "jack"));
        JSONObject session = new JSONObject(unity.await("OnAccountLoginSuccess", 10000));
        assertEquals("twitter:777", session.getString("sns_id"));
        assertEquals("Twitter", session.getString("account_type"));
    }

    @Test
    public void mgSignsInWithItsUserId() throws Exception {
        UnityCalls unity = opened();
        unity.run(ACCOUNT + "loginWithMG");
        AlertDialog page = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) Views.find(page.getWindow().getDecorView(), v -> v instanceof EditText)).setText("mg-user-1");
        page.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JSONObject session = new JSONObject(unity.await("OnAccountLoginSuccess", 10000));
        assertEquals("mg:mg-user-1", session.getString("sns_id"));
        assertEquals("1", AccountSessionTest.last(unity).form().get("register"));
    }

    @Test
    public void u8LogsInWithItsToken() throws Exception {
        UnityCalls unity = opened();
        unity.run(ACCOUNT + "loginWithU8 \"u8-app\" \"u8-user\" \"u8-token\"");
        JSONObject session = new JSONObject(unity.await("OnAccountLoginSuccess", 10000));
        assertEquals("1", session.getString("is_new_user"));
        assertEquals("login_with_sns", AccountSessionTest.last(unity).form().get("method"));
        unity.run(ACCOUNT + "loginWithU8 \"u8-app\" \"u8-user\" \"\"");
        assertEquals(1131, new JSONObject(unity.await("OnAccountLoginError", 10000)).getInt("errorCode"));
    }


    static Intent vkUser(int id, String first) {
        return new Intent().putExtra("access_token", "vk-token-" + id).putExtra("user_id", id).putExtra("first_name", first);
    }

    @Test
    public void aGuestBindsVkSeesItAndUnbindsIt() throws Exception {
        UnityCalls unity = AccountSessionTest.loggedIn();
        unity.run(ACCOUNT + "bind 3");
        signIn(unity, "com.vk.auth.LOGIN", vkUser(5151, "Olga"));
        JSONObject bound = new JSONObject(unity.await("OnAccountBindAccountSuccess", 10000));
        assertEquals("vk:5151", bound.getString("sns_id"));
        unity.run(ACCOUNT + "getCurrentUserSocialInfo");
        JSONObject info = new JSONArray(unity.await("OnGetCurrentUserSocialInfo", 10000)).getJSONObject(0);
        assertEquals("vk", info.getString("social_type"));
        assertEquals("5151", info.getString("social_id"));
        unity.run(ACCOUNT + "unbind 3 \"5151\"");
        assertEquals(bound.getString("fpid"), new JSONObject(unity.await("OnAccountUnbindAccountSuccess", 10000)).getString("fpid"));
        unity.run(ACCOUNT + "getCurrentUserSocialInfo");
        assertEquals("[]", unity.await("OnGetCurrentUserSocialInfo", 10000));
    }

    @Test
    public void unbindingAnotherPlatformKeepsTheOneLoggedIn() throws Exception {
        UnityCalls unity = AccountSessionTest.loggedIn();
        unity.run(ACCOUNT + "bind 3");
        signIn(unity, "com.vk.auth.LOGIN", vkUser(8484, "Lena"));
        unity.await("OnAccountBindAccountSuccess", 10000);
        com.obterex.sdk.account.ObterexAccount.getInstance().getModuleConfig().put("useTwitterVersion", 1);
        unity.run(ACCOUNT + "bind 11");
        signIn(unity, "com.twitter.android.AUTHORIZE", new Intent().putExtra("tk", "tw-token").putExtra("ts", "tw-secret")
                .putExtra("user_id", 888L).putExtra("screen_name", "lena"));
        JSONObject bound = new JSONObject(unity.await("OnAccountBindAccountSuccess", 10000));
        assertEquals("twitter:888", bound.getString("sns_id"));
        unity.run(ACCOUNT + "unbind 3 \"8484\"");
        JSONObject session = new JSONObject(unity.await("OnAccountUnbindAccountSuccess", 10000));
        assertEquals("Twitter", session.getString("account_type"));
        assertEquals("twitter:888", session.getString("sns_id"));
    }

    @Test
    public void aFailedSwitchKeepsTheAccountThatWasLoggedIn() throws Exception {
        UnityCalls unity = AccountSessionTest.loggedIn();
        String fpid = ObterexSession.getInstance().getFpid();
        unity.run(ACCOUNT + "switchAccount 3");
        unity.await("OnAccountLogout", 10000);
        signIn(unity, "com.vk.auth.LOGIN", null);
        unity.await("OnAccountSwitchAccountError", 10000);
        assertEquals(Boolean.TRUE, unity.run(ACCOUNT + "isUserLoggedIn"));
        assertEquals(fpid, ObterexSession.getInstance().getFpid());
        unity.run(ACCOUNT + "refreshSessionKey");
        unity.await("OnRefreshSessionKeySuccessCallback", 10000);

        unity.run(ACCOUNT + "switchAccount 3");
        signIn(unity, "com.vk.auth.LOGIN", vkUser(6262, "Pavel"));
        assertEquals("vk:6262", new JSONObject(unity.await("OnAccountLoginSuccess", 10000)).getString("sns_id"));
        // The switch ended with that login: a later failed login is a plain login error.
        unity.run(ACCOUNT + "logout");
        unity.run(ACCOUNT + "login 3");
        signIn(unity, "com.vk.auth.LOGIN", null);
        unity.await("OnAccountLoginError", 10000);
    }

    @Test
    public void socialAuthGivesThePlatformsUserAndSocialLoginUsesIt() throws Exception {
        UnityCalls unity = opened();
        unity.run(ACCOUNT + "socialAuth 3");
        signIn(unity, "com.vk.auth.LOGIN", vkUser(7373, "Nina"));
        JSONObject auth = new JSONObject(unity.await("OnSocialAuthSuccessCallback", 10000));
        assertEquals("vk:7373", auth.getString("platformId"));
        assertEquals(3, auth.getInt("socialType"));
        unity.run(ACCOUNT + "socialLogin \"\" " + JSONObject.quote(auth.toString()));
        JSONObject session = new JSONObject(unity.await("OnAccountLoginSuccess", 10000));
        assertEquals("vk:7373", session.getString("sns_id"));
    }


    @Test
    public void platformsThisDeviceLacksAnswerLoginErrors() throws Exception {
        // No WeChat app, no Play services (Google's client never connects), no Huawei helper.
        UnityCalls unity = opened();
        unity.run(ACCOUNT + "login 4");
        assertEquals(ObterexError.WechatLoginFailed.getIntValue(), new JSONObject(unity.await("OnAccountLoginError", 10000)).getInt("errorCode"));
        unity.run(ACCOUNT + "login 5");
        assertEquals(ObterexError.ReflectionError.getIntValue(), new JSONObject(unity.await("OnAccountLoginError", 10000)).getInt("errorCode"));
        unity.run(ACCOUNT + "login 13");
        assertEquals(ObterexError.ReflectionError.getIntValue(), new JSONObject(unity.await("OnAccountLoginError", 10000)).getInt("errorCode"));
    }

    @Test
    public void theWeChatPageAlreadyOpenHandlesTheNewAnswer() throws Exception {
        UnityCalls unity = opened();
        unity.run(ACCOUNT + "login 4");
        unity.await("OnAccountLoginError", 10000);
        // The page is open on an intent that is no answer; WeChat's answer comes as a new intent.
        ActivityController<WXEntryActivity> page = Robolectric.buildActivity(WXEntryActivity.class).setup();
        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Bundle answer = new Bundle();
        cancelled.toBundle(answer);
        // The token and checksum that WeChat puts on its answers (the SDK's own checksum helper).
        page.newIntent(new Intent().putExtras(answer).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, 0, "com.tencent.mm")));
        assertEquals(ObterexError.WechatLoginFailed.getIntValue(), new JSONObject(unity.await("OnAccountLoginError", 10000)).getInt("errorCode"));
        assertTrue(page.get().isFinishing());
    }
}
