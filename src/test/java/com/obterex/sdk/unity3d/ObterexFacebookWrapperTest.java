package com.obterex.sdk.unity3d;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.NativeProtocol;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.ObterexSession;
import com.unity3d.player.UnityCalls;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The Facebook bridge from the game's start. Facebook's Graph API can't be reached here: calls to
 * any host but this machine go to a closed port, so the Graph's answers are errors.
 */
@RunWith(RobolectricTestRunner.class)
public class ObterexFacebookWrapperTest {
    /**
     * Trailing space, as with the account prefix.
     */
    static final String FACEBOOK = "com.obterex.sdk.unity3d.ObterexFacebookWrapper ";
    private ProxySelector proxies;

    @Before
    public void noOutsideHosts() {
        proxies = ProxySelector.getDefault();
        // Port 1 on this machine has no listener, so every outside connection is refused instead
        // of reaching the network.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // String.valueOf turns a missing host into "null", so such URIs go to the closed
                // port too.
                String host = String.valueOf(uri.getHost());
                return host.equals("localhost") || host.equals("127.0.0.1") ? Collections.singletonList(Proxy.NO_PROXY)
                        : Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    @After
    public void uninstall() {
        // The default selector is restored for later tests. The current token is static in the
        // Facebook SDK, so it is cleared as well.
        ProxySelector.setDefault(proxies);
        AccessToken.setCurrentAccessToken(null);
        ObterexSession.getInstance().close();
        ObterexSdk.uninstall();
    }

    static UnityCalls start(String... permissions) throws Exception {
        UnityCalls unity = AccountSessionTest.start();
        unity.run(FACEBOOK + "setGameObject \"Facebook\"");
        // The token's permissions count as granted. It expires 3600000 after now, an hour, so it
        // stays valid through the test.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "100100100100100", "1234", Arrays.asList(permissions),
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() + 3600000), null, null));
        return unity;
    }

    /** The Facebook page that a call opened is closed by the user: it answers its call as cancelled. */
    static void cancel(UnityCalls unity) {
        ShadowActivity activity = shadowOf(unity.activity());
        // The page the call opened gets a cancel result carrying
        // FacebookOperationCanceledException; the idle lets the bridge's callback run.
        ShadowActivity.IntentForResult started = activity.getNextStartedActivityForResult();
        activity.receiveResult(started.intent, Activity.RESULT_CANCELED,
                NativeProtocol.createProtocolResultIntent(started.intent, null, new FacebookOperationCanceledException()));
        unity.idle(200);
    }

    @Test
    public void permissionsAreAskedOnlyWhenMissing() throws Exception {
        UnityCalls unity = start("public_profile", "user_friends");
        // Friends is already granted, so asking answers true at once. Publish is missing, so a
        // page opens, and cancelling it gives false.
        assertEquals(Boolean.TRUE, unity.run(FACEBOOK + "hasFriendsPermission"));
        unity.run(FACEBOOK + "askFriendsPermission");
        assertEquals("true", unity.await("OnFacebookAskFriendsPermission", 5000));
        assertEquals(Boolean.FALSE, unity.run(FACEBOOK + "hasPublishPermission"));
        unity.run(FACEBOOK + "askPublishPermission");
        cancel(unity);
        assertEquals("false", unity.await("OnFacebookAskPublishPermission", 5000));
    }

    @Test
    public void graphCallsAnswerWithTheirErrors() throws Exception {
        UnityCalls unity = start("public_profile");
        unity.run(FACEBOOK + "getUserData");
        // The longer wait covers Graph requests that fail on the refused connection.
        assertEquals(ObterexError.FacebookException.getIntValue(), new JSONObject(unity.await("OnFacebookGetUserDataError", 20000)).getInt("errorCode"));
        unity.run(FACEBOOK + "getGameFriends");
        assertEquals(ObterexError.FacebookGetFriendsDataFailed.getIntValue(), new JSONObject(unity.await("OnFacebookGetGameFriendsError", 20000)).getInt("errorCode"));
        unity.run(FACEBOOK + "logEvent \"level_up\"");
        unity.run(AccountSessionTest.ACCOUNT + "openSession");
        unity.run(AccountSessionTest.ACCOUNT + "login 2");
        // A login of type 2 fails with the same Graph error.
        assertEquals(ObterexError.FacebookException.getIntValue(), new JSONObject(unity.await("OnAccountLoginError", 20000)).getInt("errorCode"));
        // Without a token, no Graph call is made and the answer is FacebookNotLoggedIn.
        AccessToken.setCurrentAccessToken(null);
        unity.run(FACEBOOK + "getGameInvitableFriends");
        assertEquals(ObterexError.FacebookNotLoggedIn.getIntValue(), new JSONObject(unity.await("OnFacebookGetGameInvitableFriendsError", 5000)).getInt("errorCode"));
    }

    @Test
    public void dialogsClosedByTheUserAnswerCancelled() throws Exception {
        UnityCalls unity = start("public_profile");
        unity.run(FACEBOOK + "sendGameRequestWithPlatformId \"Join me\" \"5678\"");
        cancel(unity);
        assertEquals(ObterexError.FacebookUserCanceledAction.getIntValue(), new JSONObject(unity.await("OnFacebookSendGameRequestError", 5000)).getInt("errorCode"));
        unity.run(FACEBOOK + "shareLink \"https://example.org/adventure\" \"https://example.org/a.png\" \"Adventure\" \"Come play\"");
        cancel(unity);
        assertEquals(ObterexError.FacebookUserCanceledAction.getIntValue(), new JSONObject(unity.await("OnFacebookShareError", 5000)).getInt("errorCode"));

        // shareImage needs a readable image file, so a real 8x8 PNG is written to the cache
        // directory.
        File image = new File(unity.activity().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // JSONObject.quote escapes the path for the call line.
        unity.run(FACEBOOK + "shareImage " + JSONObject.quote(image.getPath()) + " \"\" \"Adventure\" \"My base\"");
        cancel(unity);
        assertEquals(ObterexError.FacebookUserCanceledAction.getIntValue(), new JSONObject(unity.await("OnFacebookShareError", 5000)).getInt("errorCode"));
    }
}
