package com.obterex.sdk.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexSession;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.unity3d.player.UnityCalls;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The account module's own screens from the game's start: the login popups and the LorlaBex pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class AccountScreensTest {
    static final String ACCOUNT = AccountSessionTest.ACCOUNT;

    @After
    public void uninstall() {
        ObterexSession.getInstance().close();
        ObterexSdk.uninstall();
    }

    /** The newest window over the activity (a popup). */
    static View popup(UnityCalls unity) {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(unity.activity().getSystemService(Context.WINDOW_SERVICE))).getViews();
        return views.get(views.size() - 1);
    }

    @Test
    public void theLoginPopupRefusesABadEmailAndLogsAGuestIn() throws Exception {
        UnityCalls unity = SocialLoginTest.opened();
        unity.run(ACCOUNT + "login");
        unity.idle(500);
        Views.tap(popup(unity), "Log in with email");
        View email = popup(unity);
        ((EditText) email.findViewById(dw.sdk.account.R.id.fp__account_email_field)).setText("not-an-email");
        ((EditText) email.findViewById(dw.sdk.account.R.id.fp__account_password_field)).setText("secret1");
        Views.tap(email, "Log in");
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please enter a valid email address.", shadowOf(refused).getMessage().toString());
        refused.dismiss();
        email.findViewById(dw.sdk.account.R.id.com_obterex_sdk_account_back_button).performClick();
        unity.idle(500);
        Views.tap(popup(unity), "Play now");
        assertEquals("Express", new JSONObject(unity.await("OnAccountLoginSuccess", 10000)).getString("account_type"));
    }

    @Test
    public void theForcedBindWindowShowsTheFpidOfEachAccount() throws Exception {
        UnityCalls unity = AccountSessionTest.loggedIn();
        // The account module's config from the server, with force binding on from the first day.
        ObterexAccount.getInstance().setModuleInitialized(false);
        ObterexAccount.getInstance().initialize(new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/modules/account.json"))))
                .put("enable_force_binding_window", true).put("force_binding_after_seconds", 0));
        unity.run(ACCOUNT + "openSession");
        unity.await("OnAccountOpenSession", 10000);
        unity.idle(500);
        String first = ObterexSession.getInstance().getFpid();
        Views.text(popup(unity), "FPID: " + first);
        unity.run(ACCOUNT + "logout");
        unity.await("OnAccountLogout", 10000);
        unity.run(ACCOUNT + "createNewExpressAccount");
        unity.await("OnAccountLoginSuccess", 10000);
        unity.run(ACCOUNT + "openSession");
        unity.await("OnAccountOpenSession", 10000);
        unity.idle(500);
        String next = ObterexSession.getInstance().getFpid();
        assertNotEquals(first, next);
        Views.text(popup(unity), "FPID: " + next);
        unity.run(ACCOUNT + "logout");
        unity.await("OnAccountLogout", 10000);
    }

    /** The LorlaBex page that the web view shows, answered as a user fills it in: its confirm link. */
    static String signInOnPage(UnityCalls unity, String name, String password) throws Exception {
        WebView web = (WebView) Views.find(Views.root(unity.activity()), v -> v instanceof WebView);
        String page = shadowOf(web).getLastLoadedUrl();
        HttpURLConnection post = (HttpURLConnection) new URL(page).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("name=" + name + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        post.getInputStream().transferTo(answer);
        Matcher link = Pattern.compile("href=\"([^\"]*method=confirm[^\"]*)\"").matcher(answer.toString("UTF-8"));
        assertTrue(answer.toString("UTF-8"), link.find());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
        unity.idle(500);
        return link.group(1);
    }

    @Test
    public void theLorlaBexWebPageLogsIn() throws Exception {
        UnityCalls unity = SocialLoginTest.opened();
        unity.run(ACCOUNT + "login 7");
        unity.idle(500);
        signInOnPage(unity, "kira", "secret1");
        JSONObject session = new JSONObject(unity.await("OnAccountLoginSuccess", 10000));
        assertEquals("LorlaBex", session.getString("account_type"));
        assertEquals("kira", session.getString("sns_name"));
    }

    @Test
    public void theLorlaBexWebPageLeftForTheBackgroundEndsTheLogin() throws Exception {
        UnityCalls unity = SocialLoginTest.opened();
        unity.run(ACCOUNT + "login 7");
        unity.idle(500);
        unity.controller.pause().saveInstanceState(new android.os.Bundle()).stop();
        unity.await("OnAccountLoginError", 10000);
    }

    @Test
    public void twitterSignsInOnItsOAuthPage() throws Exception {
        UnityCalls unity = SocialLoginTest.opened();
        unity.run(ACCOUNT + "login 11");
        unity.idle(100);
        WebView web = (WebView) Views.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof WebView);
        String page = shadowOf(web).getLastLoadedUrl();
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        new URL(page + "&screen_name=jack").openStream().transferTo(answer);
        Matcher next = Pattern.compile("url=(twittersdk://[^\"]*)\"").matcher(answer.toString("UTF-8"));
        assertTrue(answer.toString("UTF-8"), next.find());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next.group(1)));
        JSONObject session = new JSONObject(unity.await("OnAccountLoginSuccess", 10000));
        assertEquals("twitter:" + Integer.toUnsignedString("jack".hashCode()), session.getString("sns_id"));
        assertEquals("jack", session.getString("sns_name"));
    }

    @Test
    public void theAccountManagerKeepsTheLorlaBexAccountsSignedInOnItsPage() throws Exception {
        UnityCalls unity = AccountSessionTest.loggedIn();
        unity.run("com.obterex.sdk.unity3d.ObterexSdkWrapper logUserInfoUpdate \"{\\\"is_sdk_account_manager\\\":true}\"");
        unity.run(ACCOUNT + "showAccountManagerView");
        unity.idle(500);
        Views.screen(unity.activity(), "KGAccountMainView");
        Views.tap(Views.root(unity.activity()), "Log in");
        assertEquals(1001, new JSONObject(unity.await("OnAccountManagerCallback", 10000)).getInt("eventCode"));
        unity.idle(500);
        signInOnPage(unity, "mira", "secret1");
        JSONArray kept = new JSONArray(LocalStorageUtils.retrieve(ObterexAccount.KEY_KG_ACCOUNT_INFO, "[]"));
        assertEquals("mira", kept.getJSONObject(0).getString("name"));
        assertTrue(kept.getJSONObject(0).getBoolean("isCurrent"));
        unity.idle(1000);
        boolean roles = false;
        for (gameserver.GameServer.Request r : unity.server.requests) roles |= r.path.equals("/api/rolelist");
        assertTrue(roles);
    }
}
