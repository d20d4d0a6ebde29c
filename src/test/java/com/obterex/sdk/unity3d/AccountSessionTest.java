package com.obterex.sdk.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.ObterexSession;
import com.unity3d.player.UnityCalls;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServer;

/** Sessions and the passport's own logins, from the game's start. */
@RunWith(RobolectricTestRunner.class)
public class AccountSessionTest {
    /**
     * The trailing space lets a wrapper method and its arguments be appended straight on to make
     * one call line.
     */
    static final String ACCOUNT = "com.obterex.sdk.unity3d.ObterexAccountWrapper ";

    /** The SDK's start, then the game's account object. */
    static UnityCalls start() throws Exception {
        // The SDK is started from the game's own call file first; the account wrapper gets its
        // game object only after that.
        UnityCalls unity = UnityCalls.start();
        unity.runFile("examples/start.calls");
        unity.run(ACCOUNT + "setGameObject \"Account\"");
        return unity;
    }

    /** A started SDK with an open session and a guest logged in. */
    static UnityCalls loggedIn() throws Exception {
        UnityCalls unity = start();
        unity.run(ACCOUNT + "openSession");
        // Each await blocks for the named callback, up to 10000, and returns its payload. The
        // session has to be open before a login is sent.
        unity.await("OnAccountOpenSession", 10000);
        unity.run(ACCOUNT + "login 0");
        unity.await("OnAccountLoginSuccess", 10000);
        return unity;
    }

    @After
    public void uninstall() {
        // Tests share one process, so the session singleton and the installed SDK would otherwise
        // carry a login into the next test.
        ObterexSession.getInstance().close();
        ObterexSdk.uninstall();
    }

    @Test
    public void aGuestLogsInRefreshesAndLogsOut() throws Exception {
        UnityCalls unity = start();
        unity.run(ACCOUNT + "openSession");
        // A fresh start has no stored login, so opening a session reports a logged-out user.
        assertEquals("{\"is_logged_in\":false}", unity.await("OnAccountOpenSession", 10000));
        unity.run(ACCOUNT + "login 0");
        JSONObject session = new JSONObject(unity.await("OnAccountLoginSuccess", 10000));
        assertEquals("Express", session.getString("account_type"));
        assertEquals(Boolean.TRUE, unity.run(ACCOUNT + "isUserLoggedIn"));
        unity.run(ACCOUNT + "refreshSessionKey");
        // A successful refresh still answers with a JSON error code, and that code is 0.
        assertEquals("{\"errorCode\":0}", unity.await("OnRefreshSessionKeySuccessCallback", 10000));
        unity.run(ACCOUNT + "logout");
        assertEquals("", unity.await("OnAccountLogout", 10000));
        assertEquals(Boolean.FALSE, unity.run(ACCOUNT + "isUserLoggedIn"));
    }

    @Test
    public void theNextStartResumesTheSessionUntilItIsCleaned() throws Exception {
        UnityCalls unity = loggedIn();
        String fpid = ObterexSession.getInstance().getFpid();
        // Marking the session Closed lets it be opened again in the same process, as on the game's
        // next start, while the stored login is kept.
        ObterexSession.getInstance().setState(ObterexSession.State.Closed);
        unity.run(ACCOUNT + "openGlobalSession");
        assertEquals("true", new JSONObject(unity.await("OnAccountOpenSession", 10000)).getString("is_logged_in"));
        assertEquals(fpid, new JSONObject(unity.await("OnAccountLoginSuccess", 10000)).getString("fpid"));
        // Resuming sends a token_login request instead of asking for a new login.
        assertEquals("token_login", last(unity).form().get("method"));

        // After cleaning, neither openSession nor openCNSession finds a login to resume.
        unity.run(ACCOUNT + "cleanSession");
        ObterexSession.getInstance().setState(ObterexSession.State.Closed);
        unity.run(ACCOUNT + "openSession");
        assertEquals("{\"is_logged_in\":false}", unity.await("OnAccountOpenSession", 10000));
        unity.run(ACCOUNT + "openCNSession");
        assertEquals("{\"is_logged_in\":false}", unity.await("OnAccountOpenSession", 10000));
    }

    @Test
    public void anEmailAccountRegistersLogsInAndResetsItsPassword() throws Exception {
        UnityCalls unity = start();
        unity.run(ACCOUNT + "openSession");
        unity.await("OnAccountOpenSession", 10000);
        unity.run(ACCOUNT + "registerWithEmail \"ann@example.org\" \"secret1\"");
        String fpid = new JSONObject(unity.await("OnAccountLoginSuccess", 10000)).getString("fpid");
        unity.run(ACCOUNT + "logout");
        unity.await("OnAccountLogout", 10000);

        unity.run(ACCOUNT + "loginWithEmail \"ann@example.org\" \"wrong-pw\"");
        assertEquals(ObterexError.WrongPassword.getIntValue(), new JSONObject(unity.await("OnAccountLoginError", 10000)).getInt("errorCode"));
        // An empty email is answered as EmailNotFound, not as a separate input error.
        unity.run(ACCOUNT + "loginWithEmail \"\" \"secret1\"");
        assertEquals(ObterexError.EmailNotFound.getIntValue(), new JSONObject(unity.await("OnAccountLoginError", 10000)).getInt("errorCode"));
        unity.run(ACCOUNT + "loginWithEmail \"ann@example.org\" \"secret1\"");
        assertEquals(fpid, new JSONObject(unity.await("OnAccountLoginSuccess", 10000)).getString("fpid"));

        unity.run(ACCOUNT + "resetPassword \"ann@example.org\"");
        // On success the callback payload is the account's fpid as plain text, not JSON.
        assertEquals(fpid, unity.await("OnAccountResetPasswordSuccess", 10000));
        unity.run(ACCOUNT + "resetPassword \"nobody@example.org\"");
        assertEquals(ObterexError.EmailNotFound.getIntValue(), new JSONObject(unity.await("OnAccountResetPasswordError", 10000)).getInt("errorCode"));
    }

    @Test
    public void aNewGuestAccountReplacesTheDevicesOne() throws Exception {
        UnityCalls unity = start();
        unity.run(ACCOUNT + "openSession");
        unity.await("OnAccountOpenSession", 10000);
        unity.run(ACCOUNT + "createNewExpressAccount");
        JSONObject first = new JSONObject(unity.await("OnAccountLoginSuccess", 10000));
        // The account is new every time ("1"); a logout followed by a second call gives a
        // different fpid, not the device's earlier guest.
        assertEquals("1", first.getString("is_new_user"));
        unity.run(ACCOUNT + "logout");
        unity.await("OnAccountLogout", 10000);
        unity.run(ACCOUNT + "createNewExpressAccount");
        assertNotEquals(first.getString("fpid"), new JSONObject(unity.await("OnAccountLoginSuccess", 10000)).getString("fpid"));
    }

    @Test
    public void aBoundEmailIsUnboundByTheEmailTheGameGives() throws Exception {
        UnityCalls unity = loggedIn();
        // The bind payload is a JSON string, escaped once for Java and once for the call line's
        // quotes.
        unity.run(ACCOUNT + "bind 1 \"{\\\"email\\\":\\\"unbound@example.org\\\",\\\"password\\\":\\\"secret1\\\"}\"");
        unity.await("OnAccountBindAccountSuccess", 10000);
        unity.run(ACCOUNT + "unbind 1 \"unbound@example.org\"");
        // Once the email is unbound, the account reads as Express again.
        assertEquals("Express", new JSONObject(unity.await("OnAccountUnbindAccountSuccess", 10000)).getString("account_type"));
        assertEquals("unbound@example.org", last(unity).form().get("email"));
    }

    /**
     * Walks back from the newest request to the latest passport call. There is no lower bound, so
     * with no passport request at all, get(-1) throws.
     */
    static GameServer.Request last(UnityCalls unity) {
        for (int i = unity.server.requests.size() - 1; ; i--) {
            if (unity.server.requests.get(i).path.equals("/client_api.php")) return unity.server.requests.get(i);
        }
    }
}
