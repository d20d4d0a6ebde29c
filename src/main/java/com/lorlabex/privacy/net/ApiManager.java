package com.lorlabex.privacy.net;

import com.lorlabex.privacy.KGConfig;
import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGFormBody;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;

/**
 * The privacy server's requests. The CN calls read the host and the user from the config that
 * KGPrivacy.updatePrivacy set; the others take them as arguments.
 */
public final class ApiManager {

    private ApiManager() {
    }

    /** Records the user's consent: POST {baseUrl}/api/privacy/agree. */
    public static void agreePrivacy(Callback callback) {
        // KGPrivacy.updatePrivacy must have set the config first. The host, game and user all come
        // from it.
        KGConfig config = KGPrivacy.getInstance().getConfig();
        // A form-encoded POST with the game, user, language and package channel.
        new KGRequest()
                .url(config.getBaseUrl() + "/api/privacy/agree")
                .post(new KGFormBody()
                        .add("game_id", config.getGameId())
                        .add("fpid", config.getFpid())
                        .add("lang", config.getLang())
                        .add("pkg_channel", config.getPkgChannel()))
                .callback(callback)
                .start();
    }

    /** The CN consent texts and their version: GET {baseUrl}/api/privacy/cn/config. */
    public static void updateCnPrivacy(Callback callback) {
        KGConfig config = KGPrivacy.getInstance().getConfig();
        // Unlike the agree call, this one sends no language.
        new KGRequest()
                .url(config.getBaseUrl() + "/api/privacy/cn/config")
                .get()
                .body(new KGRequestBody()
                        .add("game_id", config.getGameId())
                        .add("fpid", config.getFpid())
                        .add("pkg_channel", config.getPkgChannel()))
                .callback(callback)
                .start();
    }

    /** The region's consent popup and whether this user already allowed its version: GET {baseUrl}/api/privacy/config. */
    public static void getGlobalPrivacy(String baseUrl, String gameId, String fpid, String lang, String pkgChannel,
                                        String lastVersion, Callback callback) {
        // lastVersion lets the server tell whether this user already allowed the current popup
        // version.
        new KGRequest()
                .url(baseUrl + "/api/privacy/config")
                .get()
                .body(new KGRequestBody()
                        .add("game_id", gameId)
                        .add("fpid", fpid)
                        .add("lang", lang)
                        .add("pkg_channel", pkgChannel)
                        .add("version", lastVersion))
                .callback(callback)
                .start();
    }

    /** Withdraws a pending account deletion: POST {sdkHost}/api/account/cancel_unregister. */
    public static void cancelUnregister(String sdkHost, String gameId, String fpid, String lang, String token, Callback callback) {
        // This goes to the SDK host, not the privacy base URL, and carries the user's token.
        new KGRequest()
                .url(sdkHost + "/api/account/cancel_unregister")
                .post(new KGFormBody()
                        .add("game_id", gameId)
                        .add("fpid", fpid)
                        .add("lang", lang)
                        .add("token", token))
                .callback(callback)
                .start();
    }
}
