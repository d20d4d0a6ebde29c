package com.lorlabex.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View.MeasureSpec;

import com.lorlabex.privacy.impl.view.JP_PrivacyPopViewImpl;
import com.lorlabex.privacy.impl.view.KR_PrivacyPopView;
import com.lorlabex.privacy.view.AutoSplitTextView;
import com.lorlabex.privacy.view.KGDeleteAccountWebView;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.widget.KGWebView;
import com.unity3d.player.UnityCalls;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class KGPrivacyTest {

    private UnityCalls unity;
    private Activity activity;
    private final List<String> results = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws Exception {
        unity = UnityCalls.start();
        activity = unity.activity();
        KGPrivacy.getInstance().initCallback(new PrivacyCallback() {
            @Override
            public void onPrivacyCallback(String json) {
                results.add(json);
            }

            @Override
            public void onPermissionCallback(int type) {
            }
        });
    }

    private JSONObject result() throws Exception {
        Views.until(unity, () -> !results.isEmpty());
        return new JSONObject(results.remove(0));
    }

    private String user(String fpid, String lang) {
        return "{\"baseUrl\":\"" + unity.server.https() + "\",\"gameId\":\"1001\",\"fpid\":\"" + fpid + "\",\"lang\":\"" + lang
                + "\",\"token\":\"token-" + fpid + "\"}";
    }

    @Test
    public void cnFirstRunThenUpdateConsent() throws Exception {
        KGPrivacy privacy = KGPrivacy.getInstance();
        privacy.updatePrivacy(user("fp-cn", "zh"));
        Views.until(unity, () -> !SPUtil.getStr(activity, Constant.PRIVACY_CONFIG_SP, "").isEmpty());
        privacy.openCNLocalPrivacy();
        Views.click(unity, "同意");
        assertEquals(0, result().getInt("code"));
        assertEquals(1, SPUtil.getLong(activity, Constant.LAST_PRIVACY_VERSION_SP, -1));

        // The server's version 2 came out after this user agreed to version 1.
        SPUtil.putSync(activity, Constant.LAST_AGREE_TIMESTAMP_SP, 1700000000L);
        privacy.openCNLocalPrivacy();
        Views.click(unity, "不同意");
        Views.click(unity, "仍不同意");
        assertEquals(-1, result().getInt("code"));
        privacy.openCNLocalPrivacy();
        Views.click(unity, "同意");
        assertEquals(0, result().getInt("code"));
        assertEquals(2, SPUtil.getLong(activity, Constant.LAST_PRIVACY_VERSION_SP, -1));

        privacy.agreePrivacy();
        JSONObject agreed = result();
        assertEquals(agreed.toString(), 0, agreed.getInt("code"));

        // The older CN dialog, whose links sit at fixed places of its message.
        privacy.openLocalPrivacy();
        Views.click(unity, "同意");
        assertEquals(0, result().getInt("code"));
        privacy.openLocalPrivacy();
        assertEquals(1, result().getInt("code"));
    }

    @Test
    public void regionPopupsFromTheServer() throws Exception {
        KGPrivacy privacy = KGPrivacy.getInstance();
        privacy.openGlobalPrivacy(user("fp-en", "en"));
        Views.click(unity, "Disagree");
        Views.click(unity, "Quit");
        assertEquals(-1, result().getInt("code"));

        privacy.openGlobalPrivacy(user("fp-jp", "ja"));
        Views.await(unity, JP_PrivacyPopViewImpl.class);
        Views.click(unity, "同意する");
        assertEquals(0, result().getInt("code"));
        assertEquals(3, SPUtil.getLong(activity, Constant.GLOBAL_PRIVACY_VERSION_SP, 0));

        SPUtil.remove(activity, Constant.GLOBAL_PRIVACY_VERSION_SP);
        privacy.openGlobalPrivacy(user("fp-kr", "ko"));
        Views.click(unity, "전체 동의");
        assertEquals(0, result().getInt("code"));
        Views.until(unity, () -> Views.find(activity, KR_PrivacyPopView.class) == null);

        // Once the server holds this user's consent, no popup shows.
        privacy.agreePrivacy();
        assertEquals(0, result().getInt("code"));
        SPUtil.remove(activity, Constant.GLOBAL_PRIVACY_VERSION_SP);
        privacy.openGlobalPrivacy(user("fp-kr", "ko"));
        assertEquals(1, result().getInt("code"));
    }

    @Test
    public void accountDeletionAndRestore() throws Exception {
        String host = unity.server.https() + "/privacy-account";
        List<String> answers = new CopyOnWriteArrayList<>();
        KGPrivacy.getInstance().openAccountDelete(host, user("fp-del", "en"), answers::add);
        KGDeleteAccountWebView page = Views.await(unity, KGDeleteAccountWebView.class);
        KGWebView web = Views.find(activity, KGWebView.class);
        assertEquals(host + "/home", shadowOf(web).getLastLoadedUrl().split("\\?")[0]);
        // The page's delete link ends the flow.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, unity.server.https() + "/deleteAccountCallback?code=0");
        page.closeCurrentWindow();
        Views.until(unity, () -> !answers.isEmpty());
        assertEquals(0, new JSONObject(answers.remove(0)).getInt("code"));

        KGPrivacy.getInstance().restoreAccount(host, user("fp-del", "en"), answers::add);
        Views.until(unity, () -> !answers.isEmpty());
        assertEquals("{\"code\":0,\"msg\":\"account fp-del restored\"}", answers.get(0));
    }

    @Test
    public void aPrivacyLinkBeforeAnyConfigOpensNothing() {
        // As at a fresh start, before updatePrivacy.
        KGPrivacy.getInstance().mConfig = null;
        KGPrivacy.getInstance().openPrivacyWeb("PRIVACY_POLICY");
        assertNull(Views.find(activity, KGWebView.class));
    }

    @Test
    public void aCharacterWiderThanTheViewGetsALineOfItsOwn() {
        AutoSplitTextView view = new AutoSplitTextView(activity);
        view.setPadding(1, 0, 1, 0);
        view.setText("ab");
        view.layout(0, 0, 2, 10);
        view.measure(MeasureSpec.makeMeasureSpec(2, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(10, MeasureSpec.EXACTLY));
        assertEquals("a\nb", view.getText().toString());
    }
}
