// Part of the game-server stand-in: the privacy, guard, share and upload endpoints, Shumei's
// device-profile server, and a sign-in stand-in for Twitter's OAuth 1.0a and 2.0 hosts. The consent texts,
// the guard's keys and blacklist and the Twitter apps are in stubs/server/privacy; consents,
// uploads, share pages and Twitter's tokens are kept while the server runs.
package gameserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class PrivacyApi {

    private static final File DIR = new File(GameServer.DATA, "privacy");
    /** The global consent version that each "game|fpid" agreed to. */
    private static final Map<String, Long> AGREED = new ConcurrentHashMap<>();
    /** Uploaded files by their CDN path, and their content types. */
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    private static final Map<String, String> TYPES = new ConcurrentHashMap<>();
    /** Share pages by id. */
    private static final Map<String, JSONObject> PAGES = new ConcurrentHashMap<>();
    /** Twitter request tokens: their consumer and secret, then the signed-in user and verifier. */
    private static final Map<String, JSONObject> GRANTS = new ConcurrentHashMap<>();
    /** Twitter OAuth 2.0: the codes of signed-in users with their client and challenge, and the tokens' users. */
    private static final Map<String, JSONObject> CODES = new ConcurrentHashMap<>();
    private static final Map<String, String> BEARERS = new ConcurrentHashMap<>();

    static void register(GameServer server) {
        String base = server.https();
        server.route("/api/privacy/agree", PrivacyApi::agree);
        server.route("/api/privacy/cn/config", request -> ok(links(data().getJSONObject("cn"), base)));
        server.route("/api/privacy/config", request -> globalConfig(request, base));
        server.route("/privacy/pages/", request -> html(request.path.substring("/privacy/pages/".length()), "A page of the privacy documents."));
        server.route("/privacy-account/home", PrivacyApi::deletePage);
        server.route("/privacy-account/api/account/cancel_unregister", PrivacyApi::cancelUnregister);

        server.route("/deviceprofile/v4", PrivacyApi::deviceProfile);
        server.route("/decdevicetoken", PrivacyApi::decDeviceToken);
        server.route("/custom-verify/android", PrivacyApi::captchaVerify);
        server.route("/guard/config", request -> GameServer.Reply.text(encodeBlacklist()));
        server.route("/guard/report", PrivacyApi::report);

        server.route("/api/storage/put", request -> upload(request, base));
        server.route("/share_img", request -> upload(request, base));
        server.route("/cdn/", PrivacyApi::cdn);
        server.route("/api/share/info", request -> shareInfo(request, base));
        server.route("/share/", request -> sharePage(request.path.substring("/share/".length())));

        server.route("/oauth/request_token", request -> requestToken(request, base));
        server.route("/oauth/authorize", PrivacyApi::authorize);
        server.route("/oauth/access_token", request -> accessToken(request, base));
        server.route("/i/oauth2/authorize", PrivacyApi::authorize2);
        server.route("/2/oauth2/token", PrivacyApi::token2);
        server.route("/2/users/me", PrivacyApi::usersMe);
    }

    private static JSONObject data() throws Exception {
        return new JSONObject(ConfigApi.read(new File(DIR, "privacy.json")));
    }

    private static JSONObject guard() throws Exception {
        return new JSONObject(ConfigApi.read(new File(DIR, "guard.json")));
    }

    private static GameServer.Reply ok(Object ret) throws Exception {
        return GameServer.Reply.json(new JSONObject().put("code", 0).put("msg", "ok").put("ret", ret));
    }

    private static GameServer.Reply answer(int code, String msg) throws Exception {
        return GameServer.Reply.json(new JSONObject().put("code", code).put("msg", msg));
    }

    private static GameServer.Reply html(String title, String text) {
        return new GameServer.Reply(200, "text/html; charset=utf-8",
                ("<html><head><title>" + title + "</title></head><body><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** Makes the documents' links absolute on this server. */
    private static JSONObject links(JSONObject config, String base) throws Exception {
        for (String key : new String[]{"privacy", "payment_privacy"}) {
            JSONArray list = config.optJSONArray(key);
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                item.put("link", base + item.getString("link"));
            }
        }
        return config;
    }

    private static GameServer.Reply agree(GameServer.Request request) throws Exception {
        Map<String, String> form = request.form();
        String fpid = form.get("fpid");
        if (fpid == null || fpid.isEmpty()) {
            return answer(1001, "fpid missing");
        }
        long version = data().getJSONObject("global").getLong("version");
        AGREED.put(form.get("game_id") + "|" + fpid, version);
        return ok(new JSONObject().put("version", version));
    }

    /** The popup of the user's region (by language), its version, and whether the user allowed it. */
    private static GameServer.Reply globalConfig(GameServer.Request request, String base) throws Exception {
        Map<String, String> form = request.form();
        String lang = form.getOrDefault("lang", "en").toLowerCase();
        JSONObject global = data().getJSONObject("global");
        JSONObject regions = global.getJSONObject("regions");
        String region = lang.length() >= 2 && regions.has(lang.substring(0, 2)) ? lang.substring(0, 2) : "en";
        long version = global.getLong("version");
        Long agreed = AGREED.get(form.get("game_id") + "|" + form.get("fpid"));
        JSONObject ret = links(regions.getJSONObject(region), base)
                .put("version", version)
                .put("allowed", agreed != null && agreed >= version);
        return ok(ret);
    }

    /** The account-deletion page; its confirm link is the callback that the SDK's web view catches. */
    private static GameServer.Reply deletePage(GameServer.Request request) throws Exception {
        String params = new String(Base64.getDecoder().decode(request.query.getOrDefault("params", "")), StandardCharsets.UTF_8);
        JSONObject user = new JSONObject(params.isEmpty() ? "{}" : params);
        return html("Delete account", "Delete the account of " + user.optString("fpid") + " in " + user.optString("game_name")
                + "? <a href=\"/deleteAccountCallback?code=0\">Delete</a>");
    }

    private static GameServer.Reply cancelUnregister(GameServer.Request request) throws Exception {
        Map<String, String> form = request.form();
        if (form.getOrDefault("token", "").isEmpty() || form.getOrDefault("fpid", "").isEmpty()) {
            return answer(1001, "fpid and token are required");
        }
        return answer(0, "account " + form.get("fpid") + " restored");
    }

    /** Shumei's profile server: the device id is a digest of the profile's device fields. */
    private static GameServer.Reply deviceProfile(GameServer.Request request) throws Exception {
        JSONObject profile = new JSONObject(request.text());
        String id = "B" + hex("SHA-256", profile.optString("organization") + "|" + profile.optString("appId") + "|"
                + profile.optString("pkg") + "|" + profile.optString("model") + "|" + profile.optString("androidId")).substring(0, 40);
        return GameServer.Reply.json(new JSONObject().put("code", 1100).put("deviceId", id));
    }

    /** The FP server turns a device token into the stable device id of that app. */
    private static GameServer.Reply decDeviceToken(GameServer.Request request) throws Exception {
        JSONObject body = new JSONObject(request.text());
        String token = body.optString("fp_device_token");
        if (token.isEmpty()) {
            return answer(1001, "fp_device_token missing");
        }
        String id = "fp" + hex("SHA-1", body.optString("app_id") + "|" + token).substring(0, 30);
        return GameServer.Reply.json(new JSONObject().put("code", 0).put("data", new JSONObject().put("fp_device_id", id)));
    }

    /** Checks the signature that the guard's captcha view puts on its verify request. */
    private static GameServer.Reply captchaVerify(GameServer.Request request) throws Exception {
        JSONObject body = new JSONObject(request.text());
        String signature = body.optString("signature");
        body.remove("signature");
        TreeSet<String> keys = new TreeSet<>();
        for (Iterator<String> it = body.keys(); it.hasNext(); ) keys.add(it.next());
        StringBuilder signed = new StringBuilder();
        for (String key : keys) {
            signed.append(signed.length() > 0 ? "&" : "").append(key).append('=').append(body.optString(key));
        }
        int n = signature.length();
        if (n < 20) {
            return answer(1005, "signature missing");
        }
        String output = signature.substring(n - 12) + signature.substring(8, n - 12) + signature.substring(0, 8);
        String plain = new String(Base64.getDecoder().decode(output), StandardCharsets.UTF_8);
        String hash = plain.substring(0, 64);
        String salt = plain.substring(64);
        boolean pass = salt.startsWith(body.optString("timestampAsString")) && hash.equals(hex("SHA-256", signed + salt));
        return pass ? answer(0, "verified") : answer(1005, "bad signature");
    }

    /** The blacklist as the guard reads it: XOR with the config key over key + AES-CBC payload + IV. */
    static String encodeBlacklist() throws Exception {
        JSONObject guard = guard();
        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        SecureRandom random = new SecureRandom();
        random.nextBytes(key);
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        Base64.Encoder b64 = Base64.getEncoder();
        String plain = b64.encodeToString(guard.getJSONObject("blacklist").toString().getBytes(StandardCharsets.UTF_8));
        String payload = b64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        byte[] text = (b64.encodeToString(key) + payload + b64.encodeToString(iv)).getBytes(StandardCharsets.UTF_8);
        byte[] xor = guard.getString("configKey").getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < text.length; i++) {
            text[i] ^= xor[i % xor.length];
        }
        return b64.encodeToString(text);
    }

    /** Takes a guard report whose sign (MD5 of the sorted values and the report key) holds. */
    private static GameServer.Reply report(GameServer.Request request) throws Exception {
        JSONObject body = new JSONObject(request.text());
        String sign = body.optString("sign");
        body.remove("sign");
        StringBuilder values = new StringBuilder();
        TreeSet<String> keys = new TreeSet<>();
        for (Iterator<String> it = body.keys(); it.hasNext(); ) keys.add(it.next());
        for (String key : keys) values.append(body.optString(key));
        boolean valid = sign.equals(ConfigApi.md5Hex(values + guard().getString("reportKey")));
        return valid ? answer(0, "reported") : answer(1005, "bad sign");
    }

    /** Keeps each file of a multipart upload and answers its CDN url. */
    private static GameServer.Reply upload(GameServer.Request request, String base) throws Exception {
        String type = String.valueOf(request.header("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return answer(1001, "no multipart body");
        }
        JSONArray data = new JSONArray();
        for (byte[][] part : parts(request.body, ("--" + type.substring(at + 9)).getBytes(StandardCharsets.UTF_8))) {
            String head = new String(part[0], StandardCharsets.UTF_8);
            String name = between(head, "filename=\"", "\"");
            String contentType = between(head, "Content-Type: ", ";");
            String path = "/cdn/" + UUID.randomUUID() + "/" + name;
            FILES.put(path, part[1]);
            TYPES.put(path, contentType);
            data.put(new JSONObject().put("file_name", name).put("file_type", contentType.split("/")[0]).put("url", base + path));
        }
        if (data.length() == 0) {
            return answer(1002, "no file");
        }
        return GameServer.Reply.json(new JSONObject().put("code", 0).put("msg", "ok").put("data", data));
    }

    /** The parts of a multipart body: each its header bytes and its content bytes. */
    private static List<byte[][]> parts(byte[] body, byte[] boundary) {
        List<byte[][]> parts = new ArrayList<>();
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, headStart);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), headStart);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            byte[] head = java.util.Arrays.copyOfRange(body, headStart, headEnd);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            parts.add(new byte[][]{head, content});
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static String between(String text, String from, String to) {
        int start = text.indexOf(from);
        if (start < 0) return "";
        start += from.length();
        int end = text.indexOf(to, start);
        return end < 0 ? text.substring(start).trim() : text.substring(start, end);
    }

    private static GameServer.Reply cdn(GameServer.Request request) {
        byte[] file = FILES.get(request.path);
        return file == null ? GameServer.Reply.status(404, "no such file") : new GameServer.Reply(200, TYPES.get(request.path), file);
    }

    /** Makes a share page for an uploaded image. */
    private static GameServer.Reply shareInfo(GameServer.Request request, String base) throws Exception {
        JSONObject body = new JSONObject(request.text());
        String image = body.optString("image_url");
        if (!image.startsWith(base + "/cdn/") || !FILES.containsKey(image.substring(base.length()))) {
            return answer(1003, "unknown image: " + image);
        }
        String id = UUID.randomUUID().toString();
        PAGES.put(id, body);
        return GameServer.Reply.json(new JSONObject().put("code", 0).put("msg", "ok")
                .put("data", new JSONObject().put("share_url", base + "/share/" + id)));
    }

    private static GameServer.Reply sharePage(String id) {
        JSONObject page = PAGES.get(id);
        if (page == null) {
            return GameServer.Reply.status(404, "no such page");
        }
        return new GameServer.Reply(200, "text/html; charset=utf-8", ("<html><head><meta property=\"og:title\" content=\""
                + page.optString("title") + "\"><meta property=\"og:image\" content=\"" + page.optString("image_url")
                + "\"></head><body><p>" + page.optString("description") + "</p><img src=\"" + page.optString("image_url")
                + "\"></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** Twitter's sign-in, OAuth 1.0a: a request token for a consumer whose signature holds. */
    private static GameServer.Reply requestToken(GameServer.Request request, String base) throws Exception {
        if (!signed(request, base, "")) {
            return GameServer.Reply.status(401, "Could not authenticate you.");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        String secret = UUID.randomUUID().toString().replace("-", "");
        GRANTS.put(token, new JSONObject().put("consumer", request.query.get("oauth_consumer_key")).put("secret", secret));
        return GameServer.Reply.text("oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
    }

    /**
     * The sign-in page of a request token; its form sends the player's name, and the answer goes on
     * to the app's callback with a verifier.
     */
    private static GameServer.Reply authorize(GameServer.Request request) throws Exception {
        String token = request.query.getOrDefault("oauth_token", "");
        JSONObject grant = GRANTS.get(token);
        if (grant == null) {
            return GameServer.Reply.status(401, "Invalid request token.");
        }
        String callback = data().getJSONObject("twitter_apps").getJSONObject(grant.getString("consumer")).getString("callback");
        String name = request.query.getOrDefault("screen_name", "");
        if (name.isEmpty()) {
            return html("Sign in", "<form action=\"/oauth/authorize\"><input type=\"hidden\" name=\"oauth_token\" value=\"" + token
                    + "\"><input name=\"screen_name\"><input type=\"submit\" value=\"Authorize app\"></form><a href=\""
                    + callback + "?denied=" + token + "\">Cancel</a>");
        }
        String verifier = UUID.randomUUID().toString().replace("-", "");
        grant.put("screen_name", name).put("verifier", verifier);
        String next = callback + "?oauth_token=" + token + "&oauth_verifier=" + verifier;
        return new GameServer.Reply(200, "text/html; charset=utf-8", ("<html><head><meta http-equiv=\"refresh\" content=\"0;url="
                + next + "\"></head><body><a href=\"" + next + "\">Back to the app</a></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** Swaps a signed-in request token and its verifier, once, for the user's access token. */
    private static GameServer.Reply accessToken(GameServer.Request request, String base) throws Exception {
        String token = request.query.getOrDefault("oauth_token", "");
        JSONObject grant = GRANTS.get(token);
        if (grant == null || !grant.optString("verifier").equals(request.query.get("oauth_verifier"))
                || !grant.getString("consumer").equals(request.query.get("oauth_consumer_key"))
                || !signed(request, base, grant.getString("secret"))) {
            return GameServer.Reply.status(401, "Invalid or expired token.");
        }
        GRANTS.remove(token);
        String name = grant.getString("screen_name");
        String userId = Integer.toUnsignedString(name.hashCode());
        return GameServer.Reply.text("oauth_token=" + userId + "-" + UUID.randomUUID().toString().replace("-", "")
                + "&oauth_token_secret=" + UUID.randomUUID().toString().replace("-", "") + "&user_id=" + userId + "&screen_name=" + name);
    }

    /**
     * Twitter's OAuth 2.0 sign-in page for a client and its registered redirect; its form sends
     * the player's name, and the answer goes on to the redirect with a code and the state.
     */
    private static GameServer.Reply authorize2(GameServer.Request request) throws Exception {
        Map<String, String> query = request.query;
        String redirect = data().getJSONObject("twitter_clients").optString(query.getOrDefault("client_id", ""), null);
        if (redirect == null || !redirect.equals(query.get("redirect_uri")) || !"code".equals(query.get("response_type"))
                || !"S256".equals(query.get("code_challenge_method"))) {
            return GameServer.Reply.status(400, "Invalid authorize request.");
        }
        String name = query.getOrDefault("screen_name", "");
        if (name.isEmpty()) {
            StringBuilder form = new StringBuilder("<form action=\"/i/oauth2/authorize\">");
            for (Map.Entry<String, String> param : query.entrySet()) {
                form.append("<input type=\"hidden\" name=\"").append(param.getKey()).append("\" value=\"").append(param.getValue()).append("\">");
            }
            return html("Sign in", form + "<input name=\"screen_name\"><input type=\"submit\" value=\"Authorize app\"></form>");
        }
        String code = UUID.randomUUID().toString().replace("-", "");
        CODES.put(code, new JSONObject().put("client", query.get("client_id")).put("redirect", redirect)
                .put("challenge", query.get("code_challenge")).put("name", name));
        String next = redirect + "?state=" + query.get("state") + "&code=" + code;
        return new GameServer.Reply(200, "text/html; charset=utf-8", ("<html><head><meta http-equiv=\"refresh\" content=\"0;url="
                + next + "\"></head><body><a href=\"" + next + "\">Back to the app</a></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** Swaps a code, once, for a bearer token when its client, redirect and PKCE verifier match. */
    private static GameServer.Reply token2(GameServer.Request request) throws Exception {
        Map<String, String> form = request.form();
        JSONObject grant = CODES.remove(form.getOrDefault("code", ""));
        String challenge = Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256")
                .digest(form.getOrDefault("code_verifier", "").getBytes(StandardCharsets.US_ASCII)));
        if (grant == null || !"authorization_code".equals(form.get("grant_type")) || !grant.getString("client").equals(form.get("client_id"))
                || !grant.getString("redirect").equals(form.get("redirect_uri")) || !grant.getString("challenge").equals(challenge)) {
            return new GameServer.Reply(400, "application/json", "{\"error\":\"invalid_request\"}".getBytes(StandardCharsets.UTF_8));
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        BEARERS.put(token, grant.getString("name"));
        return GameServer.Reply.json(new JSONObject().put("token_type", "bearer").put("expires_in", 7200)
                .put("access_token", token).put("scope", "tweet.read users.read"));
    }

    /** The user of a bearer token. */
    private static GameServer.Reply usersMe(GameServer.Request request) throws Exception {
        String auth = String.valueOf(request.header("Authorization"));
        String name = auth.startsWith("Bearer ") ? BEARERS.get(auth.substring(7)) : null;
        if (name == null) {
            return GameServer.Reply.status(401, "Unauthorized");
        }
        return GameServer.Reply.json(new JSONObject().put("data", new JSONObject()
                .put("id", Integer.toUnsignedString(name.hashCode())).put("name", name).put("username", name)));
    }

    /** Whether the query's HMAC-SHA1 signature holds with the consumer's secret and the token's. */
    private static boolean signed(GameServer.Request request, String base, String tokenSecret) throws Exception {
        JSONObject app = data().getJSONObject("twitter_apps").optJSONObject(request.query.getOrDefault("oauth_consumer_key", ""));
        if (app == null) {
            return false;
        }
        TreeMap<String, String> params = new TreeMap<>();
        for (Map.Entry<String, String> param : request.query.entrySet()) {
            if (!param.getKey().equals("oauth_signature")) {
                params.put(oauthEncode(param.getKey()), oauthEncode(param.getValue()));
            }
        }
        StringBuilder pairs = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            pairs.append(pairs.length() > 0 ? "&" : "").append(param.getKey()).append('=').append(param.getValue());
        }
        String text = request.method + "&" + oauthEncode(base + request.path) + "&" + oauthEncode(pairs.toString());
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec((app.getString("secret") + "&" + tokenSecret).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String signature = Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        return signature.equals(request.query.get("oauth_signature"));
    }

    /** OAuth's percent-encoding (RFC 3986). */
    private static String oauthEncode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static String hex(String algorithm, String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
