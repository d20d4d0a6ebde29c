// Part of the game-server stand-in: the passport and account servers' endpoints. The passport
// (client_api.php) keeps its accounts in memory: each has an fpid, its logins (device, email and
// password, "<platform>:<uid>" social ids) and the auth tokens handed out; requests are checked
// against the game key's HMAC signature as RequestHelper makes it. The LorlaBex account server
// serves its sign-in pages (a form; the answer leads on to its own host with the account in the
// query, as ObteRexWebView reads it) and the role list of an account: the passport accounts
// bound to "kg:<uid>". The FP user center (base_server, here under /fp) keeps its users, their
// bindings (101 phone, 102 email, 114 password, 11 WeChat) and session keys; its bodies are AES
// and HMAC-signed with the app's keys in stubs/server/account/fp.json, and the codes it "sends"
// wait in the inbox.
package gameserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class AccountApi {

    /** A passport account. */
    static final class Account {
        final String fpid;
        final String gameId;
        final long createdTs = System.currentTimeMillis() / 1000;
        String email;
        String password;
        String device;
        /** "<platform>:<uid>" -> the platform's name of the user. */
        final Map<String, String> social = new LinkedHashMap<>();

        Account(String fpid, String gameId) {
            this.fpid = fpid;
            this.gameId = gameId;
        }
    }

    static final Map<String, Account> accounts = new LinkedHashMap<>();
    /** auth token -> fpid */
    static final Map<String, String> tokens = new LinkedHashMap<>();
    private static final AtomicLong nextFpid = new AtomicLong(100000);

    /** A LorlaBex account: its uid, name, password, and the token of its last sign-in. */
    static final class KgAccount {
        final String uid;
        final String name;
        final String password;
        String token;

        KgAccount(String uid, String name, String password) {
            this.uid = uid;
            this.name = name;
            this.password = password;
        }
    }

    static final Map<String, KgAccount> kgAccounts = new LinkedHashMap<>();

    static void register(GameServer server) {
        server.route("/client_api.php", AccountApi::passport);
        server.route("/login_client", AccountApi::kgPage);
        server.route("/client/rolebind", AccountApi::kgPage);
        server.route("/client/verify", AccountApi::kgPage);
        server.route("/api/rolelist", AccountApi::kgRoleList);
        server.route("/fp/", AccountApi::fp);
    }

    /** An FP user center user. */
    static final class FpUser {
        final long fpUid;
        final long ctime = System.currentTimeMillis() / 1000;
        /** bind type -> account: "<csc> <mobile>", email, user name or WeChat id. */
        final Map<Integer, String> binds = new LinkedHashMap<>();
        String password;

        FpUser(long fpUid) {
            this.fpUid = fpUid;
        }
    }

    static final Map<Long, FpUser> fpUsers = new LinkedHashMap<>();
    /** FP session key -> fp_uid */
    static final Map<String, Long> fpSessions = new LinkedHashMap<>();
    /** The codes the user center sent, by "<bind type>:<account>": what the user reads. */
    public static final Map<String, String> inbox = new LinkedHashMap<>();
    /** Devices that solved the captcha: their next code is sent. */
    private static final java.util.Set<String> fpVerified = new java.util.HashSet<>();

    private static GameServer.Reply fp(GameServer.Request request) throws Exception {
        JSONObject data = new JSONObject(ConfigApi.read(new File(GameServer.DATA, "account/fp.json")));
        String path = request.path.substring("/fp".length());
        if (path.equals("/csc_list")) {
            return GameServer.Reply.json(data.getJSONArray("csc"));
        }
        // The app is the one whose keys open the body and match its AUTH signature. (Java's HTTP
        // client leaves the Sec-Tag header out, so the app id is not read from it.)
        JSONObject app = null;
        String text = null;
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKeySpec key = null;
        javax.crypto.spec.IvParameterSpec iv = null;
        JSONObject apps = data.getJSONObject("apps");
        for (java.util.Iterator<String> ids = apps.keys(); ids.hasNext() && app == null; ) {
            JSONObject candidate = apps.getJSONObject(ids.next());
            key = new SecretKeySpec(candidate.getString("api_key").getBytes(StandardCharsets.UTF_8), "AES");
            iv = new javax.crypto.spec.IvParameterSpec(candidate.getString("api_iv").getBytes(StandardCharsets.UTF_8));
            try {
                cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key, iv);
                text = new String(cipher.doFinal(Base64.getDecoder().decode(request.text().trim())), StandardCharsets.UTF_8);
            } catch (Exception wrongKey) {
                continue;
            }
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(candidate.getString("app_secret").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            if (Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8))).equals(request.header("AUTH"))) {
                app = candidate;
            }
        }
        if (app == null) {
            return GameServer.Reply.status(403, "{\"code\":110001,\"msg\":\"unknown app or bad signature\"}");
        }
        JSONObject answer;
        synchronized (accounts) {
            answer = fpMethod(path, new JSONObject(text), data, "https://" + request.header("Host") + "/fp");
        }
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key, iv);
        return GameServer.Reply.text(Base64.getEncoder().encodeToString(cipher.doFinal(answer.toString().getBytes(StandardCharsets.UTF_8))));
    }

    private static JSONObject fpMethod(String path, JSONObject body, JSONObject data, String base) throws Exception {
        int bindType = body.optInt("bind_type");
        String account = bindType == 101 ? body.optString("csc") + " " + body.optString("mobile") : body.optString("email");
        FpUser session = fpUsers.get(fpSessions.get(body.optString("session_key")));
        String device = body.optString("device_id");
        switch (path) {
            case "/api/get_config": {
                JSONObject config = new JSONObject(data.getJSONObject("config").toString());
                String country = body.optString("country_code").toLowerCase();
                return fpOk(config.put("mobile_csc_country_list_url", base + "/csc_list")
                        .put("privacy_agreement", base + "/privacy").put("user_agreement", base + "/agreement")
                        .put("location", new JSONObject().put("country", country)
                                .put("continent", isEu(data, country) ? "EU" : "")));
            }
            case "/api/send_code":
            case "/api/send_code_session":
            case "/api/send_code_fpuid": {
                if (path.equals("/api/send_code_session") || path.equals("/api/send_code_fpuid")) {
                    FpUser owner = session != null ? session : fpUsers.get(body.optLong("fp_uid"));
                    if (owner == null || !owner.binds.containsKey(bindType)) return fpError(110002, "session expired");
                    account = owner.binds.get(bindType);
                } else if (account.trim().isEmpty()) {
                    return fpError(110003, "empty account");
                }
                // A code asked again while the last one waits unused asks for the captcha.
                if (inbox.containsKey(bindType + ":" + account) && !fpVerified.remove(device)) return fpError(110011, "please verify");
                boolean eu = isEu(data, body.optString("country_code"));
                if (eu && body.optInt("minor_verification") == 1 && !body.has("is_adult") && !body.has("child_finish_valid")) {
                    return fpError(120001, "Please confirm your age.");
                }
                inbox.put(bindType + ":" + account, String.format("%06d", new java.util.Random().nextInt(1000000)));
                return fpOk(new JSONObject());
            }
            case "/api/send_code_to_parent":
                if (!body.optString("parent_email").contains("@")) return fpError(110003, "bad email");
                inbox.put("parent:" + body.optString("parent_email"), account);
                return fpOk(new JSONObject());
            case "/api/behavior_verify":
                if (body.optJSONObject("verify_data") == null || body.getJSONObject("verify_data").optString("rid").isEmpty()) {
                    return fpError(110011, "please verify");
                }
                fpVerified.add(device);
                return fpOk(new JSONObject());
            case "/api/login": {
                if (!body.optString("code").equals(inbox.remove(bindType + ":" + account))) return fpFail();
                FpUser user = null;
                for (FpUser u : fpUsers.values()) if (account.equals(u.binds.get(bindType))) user = u;
                boolean isNew = user == null;
                if (isNew) {
                    user = new FpUser(nextFpid.incrementAndGet());
                    user.binds.put(bindType, account);
                    fpUsers.put(user.fpUid, user);
                }
                return fpUser(user, isNew);
            }
            case "/api/password_login": {
                for (FpUser u : fpUsers.values()) {
                    if (body.optString("username").equals(u.binds.get(114)) && body.optString("password").equals(u.password)) return fpUser(u, false);
                }
                return fpFail();
            }
            case "/api/fpuid_login":
            case "/api/code_check": {
                FpUser user = fpUsers.get(body.optLong("fp_uid"));
                if (user == null) return fpError(110017, "no such user");
                boolean ok = bindType == 114 ? body.optString("password").equals(user.password)
                        : body.optString("code").equals(inbox.remove(bindType + ":" + user.binds.get(bindType)));
                return ok ? fpUser(user, false) : fpFail();
            }
            case "/api/session_login":
                return session == null ? fpError(110002, "session expired") : fpUser(session, false);
            case "/api/mobile_quick_login": {
                String token = new String(Base64.getDecoder().decode(body.optString("mobile_quick_login_token")), StandardCharsets.UTF_8);
                String number = token.substring(token.indexOf(':') + 1);
                for (FpUser u : fpUsers.values()) if (u.binds.getOrDefault(101, "").endsWith(" " + number)) return fpUser(u, false);
                FpUser user = new FpUser(nextFpid.incrementAndGet());
                user.binds.put(101, "86 " + number);
                fpUsers.put(user.fpUid, user);
                return fpUser(user, true);
            }
            case "/api/get_login_info": {
                FpUser user = fpUsers.get(body.optLong("fp_uid"));
                if (user == null) return fpError(110017, "no such user");
                return fpOk(new JSONObject().put("default_bind_type", user.binds.keySet().iterator().next()).put("bind_infos", bindInfos(user)));
            }
            case "/api/bind":
            case "/api/switch_bind":
                if (session == null) return fpError(110002, "session expired");
                if (!body.optString("code").equals(inbox.remove(bindType + ":" + account))) return fpError(110003, "wrong code");
                for (FpUser u : fpUsers.values()) if (u != session && account.equals(u.binds.get(bindType))) return fpError(110004, "bound to another account");
                session.binds.put(bindType, account);
                return fpUser(session, false);
            case "/api/switch_check":
                if (session == null) return fpError(110002, "session expired");
                return body.optString("code").equals(inbox.remove(bindType + ":" + session.binds.get(bindType)))
                        ? fpOk(new JSONObject()) : fpError(110003, "wrong code");
            case "/api/social_login":
            case "/api/social_bind": {
                String socialId = body.optString("social_id");
                if (socialId.isEmpty() || body.optString("access_token").isEmpty()) return fpError(110017, "WeChat sign-in failed");
                FpUser user = null;
                for (FpUser u : fpUsers.values()) if (socialId.equals(u.binds.get(bindType))) user = u;
                if (path.equals("/api/social_bind")) {
                    if (session == null) return fpError(110002, "session expired");
                    if (user != null && user != session) return fpError(110004, "bound to another account");
                    session.binds.put(bindType, socialId);
                    return fpUser(session, false);
                }
                boolean isNew = user == null;
                if (isNew) {
                    user = new FpUser(nextFpid.incrementAndGet());
                    user.binds.put(bindType, socialId);
                    fpUsers.put(user.fpUid, user);
                }
                return fpUser(user, isNew);
            }
            case "/api/social_unbind":
                if (session == null) return fpError(110002, "session expired");
                session.binds.remove(bindType);
                return fpUser(session, false);
            case "/rolesapi/get_fp_game_list":
            case "/rolesapi/get_fp_game_role_list":
            case "/rolesapi/get_dw_bind_list": {
                if (session == null) return fpError(110002, "session expired");
                JSONArray roles = new JSONArray();
                for (Account a : accounts.values()) {
                    if (a.social.containsKey("kg:" + session.fpUid)) {
                        roles.put(new JSONObject().put("fpid", Long.parseLong(a.fpid)).put("app_id", body.optString("app_id"))
                                .put("role_name", "Role " + a.fpid).put("server_name", "1").put("level", "1")
                                .put("last_login", a.createdTs).put("avatar", ""));
                    }
                }
                if (path.endsWith("game_list")) {
                    JSONObject app = data.getJSONObject("apps").getJSONObject(body.optString("app_id"));
                    return fpOk(new JSONObject().put("games", new JSONArray().put(new JSONObject().put("app_id", body.optString("app_id"))
                            .put("name", app.optString("name")).put("icon", "").put("role_count", roles.length()))));
                }
                return fpOk(new JSONObject().put("roles", roles));
            }
            default:
                return fpError(110001, "unknown api " + path);
        }
    }

    private static boolean isEu(JSONObject data, String country) throws Exception {
        JSONArray eu = data.getJSONArray("eu_countries");
        for (int i = 0; i < eu.length(); i++) if (eu.getString(i).equalsIgnoreCase(country)) return true;
        return false;
    }

    /** A user's answer with a new session key. */
    private static JSONObject fpUser(FpUser user, boolean isNew) throws Exception {
        String key = UUID.randomUUID().toString();
        fpSessions.put(key, user.fpUid);
        return fpOk(new JSONObject().put("fp_uid", user.fpUid).put("session_key", key).put("session_key_timeout", 86400)
                .put("is_new", isNew).put("ctime", user.ctime).put("verify_token", key)
                .put("bind_display_name", user.binds.values().iterator().next())
                .put("user_display_name", user.binds.values().iterator().next()).put("bind_infos", bindInfos(user)));
    }

    private static JSONArray bindInfos(FpUser user) throws Exception {
        JSONArray infos = new JSONArray();
        for (Map.Entry<Integer, String> e : user.binds.entrySet()) {
            infos.put(new JSONObject().put("bind_type", e.getKey()).put("bind_display_name", e.getValue())
                    .put("bind_info", new JSONObject().put("id", e.getValue()).put("name", e.getValue())
                            .put("email", e.getKey() == 102 ? e.getValue() : "")));
        }
        return infos;
    }

    private static JSONObject fpFail() throws Exception {
        return fpError(110017, "Wrong code or password.");
    }

    private static JSONObject fpOk(JSONObject data) throws Exception {
        return new JSONObject().put("code", 0).put("msg", "ok").put("data", data);
    }

    private static JSONObject fpError(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    /**
     * A sign-in page: GET shows the form, POST signs in (a new name registers), then redirects to
     * this host with type, method=confirm and the account; verify checks the account "uid".
     */
    private static GameServer.Reply kgPage(GameServer.Request request) throws Exception {
        Map<String, String> form = request.form();
        String type = request.path.endsWith("/verify") ? "verify" : form.getOrDefault("type", "login");
        String back = "https://" + request.header("Host") + "/?type=" + type + "&method=";
        String error = "";
        if ("POST".equals(request.method)) {
            String name = form.getOrDefault("name", "").trim();
            String password = form.getOrDefault("password", "");
            KgAccount account;
            synchronized (accounts) {
                account = null;
                for (KgAccount a : kgAccounts.values()) if (a.name.equals(name)) account = a;
                if (account == null && !"verify".equals(type) && !name.isEmpty() && password.length() >= 6) {
                    account = new KgAccount(String.valueOf(nextFpid.incrementAndGet()), name, password);
                    kgAccounts.put(account.uid, account);
                }
                if (account != null && account.password.equals(password)
                        && (!"verify".equals(type) || account.uid.equals(form.get("uid")))) {
                    account.token = UUID.randomUUID().toString();
                    String fpid = "";
                    for (Account a : accounts.values()) if (fpid.isEmpty() && a.social.containsKey("kg:" + account.uid)) fpid = a.fpid;
                    String done = back + "confirm&uid=" + account.uid + "&token=" + account.token
                            + "&nickname=" + enc(account.name) + "&level=1&fpid=" + fpid;
                    return new GameServer.Reply(200, "text/html; charset=utf-8", ("<html><head><meta http-equiv=\"refresh\" content=\"0;url="
                            + done + "\"></head><body><a href=\"" + done + "\">OK</a></body></html>").getBytes(StandardCharsets.UTF_8));
                }
            }
            error = "<p>Wrong name or password.</p>";
        }
        StringBuilder hidden = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (!e.getKey().equals("name") && !e.getKey().equals("password")) {
                hidden.append("<input type=\"hidden\" name=\"").append(e.getKey()).append("\" value=\"").append(e.getValue()).append("\">");
            }
        }
        return new GameServer.Reply(200, "text/html; charset=utf-8", ("<html><body><h1>LorlaBex</h1>" + error
                + "<form method=\"post\">" + hidden + "<input name=\"name\"><input name=\"password\" type=\"password\">"
                + "<button type=\"submit\">OK</button></form><a href=\"" + back + "cancel\">Cancel</a></body></html>")
                .getBytes(StandardCharsets.UTF_8));
    }

    /** The roles of a LorlaBex account in this game: errCode -101 for a wrong token. */
    private static GameServer.Reply kgRoleList(GameServer.Request request) throws Exception {
        Map<String, String> form = request.form();
        synchronized (accounts) {
            KgAccount account = kgAccounts.get(form.get("account_id"));
            if (account == null || account.token == null || !("Bearer " + account.token).equals(request.header("Authorization"))) {
                return GameServer.Reply.json(new JSONObject().put("errCode", -101));
            }
            JSONArray roles = new JSONArray();
            for (Account a : accounts.values()) {
                if (a.social.containsKey("kg:" + account.uid)) {
                    roles.put(new JSONObject().put("fpid", a.fpid).put("kingdom", "1").put("city_level", "1")
                            .put("player_name", "Role " + a.fpid).put("game_icon", "")
                            .put("is_now", a.fpid.equals(form.get("fpid")) ? 1 : 0).put("is_select", 0));
                }
            }
            return GameServer.Reply.json(new JSONObject().put("errCode", 0).put("data", new JSONObject()
                    .put("account_id", account.uid).put("roleNum", String.valueOf(roles.length())).put("rolelist", roles)));
        }
    }

    private static String enc(String s) {
        return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static GameServer.Reply passport(GameServer.Request request) throws Exception {
        Map<String, String> form = request.form();
        String gameId = form.get("game_id");
        String gameKey = ConfigApi.games().optString(gameId, null);
        if (gameKey == null) {
            return error(1103);
        }
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (signed.length() > 0) signed.append('&');
            signed.append(e.getKey()).append('=').append(e.getValue());
        }
        if (!("FP " + gameId + ":" + hmac(signed.toString(), gameKey)).equals(request.header("Authorization"))) {
            return error(1101);
        }
        synchronized (accounts) {
            return method(form, gameId, gameKey);
        }
    }

    private static GameServer.Reply method(Map<String, String> form, String gameId, String gameKey) throws Exception {
        String method = String.valueOf(form.get("method"));
        Account account = accounts.get(tokens.get(form.get("auth_token")));
        switch (method) {
            case "token_login":
            case "reset_login_status":
                return account == null ? error(1152) : login(account, false);
            case "device_login":
            case "express_signin":
            case "signin":
                if (form.containsKey("email")) {
                    Account byEmail = find(a -> form.get("email").equalsIgnoreCase(a.email));
                    if (byEmail == null) return error(1110);
                    return form.get("password") != null && form.get("password").equals(byEmail.password)
                            ? login(byEmail, false) : error(1105);
                }
                String device = form.getOrDefault("guid", form.get("origin_guid"));
                Account byDevice = find(a -> a.device != null && a.device.equals(device));
                return byDevice != null ? login(byDevice, false) : login(create(gameId, device), true);
            case "new_account":
                return login(create(gameId, form.getOrDefault("guid", form.get("origin_guid"))), true);
            case "new_account_in_fp": {
                if (account == null) return error(1152);
                Account role = create(gameId, account.device);
                account.social.forEach((id, name) -> { if (id.startsWith("kg:")) role.social.put(id, name); });
                return login(role, true);
            }
            case "signup": {
                String email = form.get("email");
                if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return error(1104);
                if (find(a -> email.equalsIgnoreCase(a.email)) != null) return error(1107);
                if (form.get("password") == null || form.get("password").length() < 6) return error(1112);
                Account target = form.containsKey("fpid") ? accounts.get(form.get("fpid")) : create(gameId, null);
                if (target == null) return error(1118);
                target.email = email;
                target.password = form.get("password");
                return login(target, !form.containsKey("fpid"));
            }
            case "social_login":
            case "login_with_sns": {
                String platformId = form.get("platform_id");
                if (platformId == null || !platformId.contains(":") || platformId.endsWith(":")) return error(1123);
                if (isEmpty(form.get("access_token"))) return error(1131);
                List<Account> bound = new ArrayList<>();
                for (Account a : accounts.values()) if (a.social.containsKey(platformId)) bound.add(a);
                String fpid = form.get("fpid");
                if (!isEmpty(fpid)) {
                    Account chosen = accounts.get(fpid);
                    return chosen != null && bound.contains(chosen) ? login(chosen, false) : error(1134);
                }
                if (bound.size() > 1) return error(1155);
                if (bound.size() == 1) return login(bound.get(0), false);
                Account created = create(gameId, null);
                created.social.put(platformId, form.getOrDefault("platform_name", ""));
                return login(created, true);
            }
            case "bind": {
                if (account == null) return error(1152);
                String platformId = form.get("platform_id");
                if (platformId == null || !platformId.contains(":")) return error(1123);
                if (isEmpty(form.get("access_token"))) return error(1131);
                if (find(a -> a != account && a.social.containsKey(platformId)) != null) return error(1153);
                account.social.put(platformId, form.getOrDefault("platform_name", ""));
                return login(account, false);
            }
            case "unbind":
                if (account == null) return error(1152);
                if (form.containsKey("platform_id")) {
                    if (account.social.remove(form.get("platform_id")) == null) return error(1135);
                } else if (account.email != null && account.email.equalsIgnoreCase(form.get("email"))) {
                    account.email = null;
                    account.password = null;
                } else {
                    return error(1110);
                }
                return login(account, false);
            case "get_social_info": {
                if (account == null) return error(1152);
                JSONArray infos = new JSONArray();
                for (Map.Entry<String, String> e : account.social.entrySet()) {
                    String id = e.getKey();
                    infos.put(new JSONObject().put("social_type", id.substring(0, id.indexOf(':')))
                            .put("social_id", id.substring(id.indexOf(':') + 1)).put("social_name", e.getValue()));
                }
                return ok(new JSONObject().put("fpid", account.fpid).put("social_infos", infos));
            }
            case "change_password": {
                Account owner = accounts.get(form.get("fpid"));
                if (owner == null || owner.password == null) return error(1118);
                if (!owner.password.equals(form.get("old_password"))) return error(1105);
                if (form.get("new_password") == null || form.get("new_password").length() < 6) return error(1112);
                if (owner.password.equals(form.get("new_password"))) return error(1116);
                owner.password = form.get("new_password");
                return ok(new JSONObject().put("fpid", owner.fpid));
            }
            case "reset_password": {
                Account owner = find(a -> a.email != null && a.email.equalsIgnoreCase(form.get("email")));
                return owner == null ? error(1110) : ok(new JSONObject().put("fpid", owner.fpid));
            }
            case "retrieve_signin_methods": {
                JSONArray methods = new JSONArray().put("express").put("email");
                File social = new File(GameServer.DATA, "modules/social.json");
                if (social.exists()) {
                    JSONArray helpers = new JSONObject(ConfigApi.read(social)).optJSONArray("adapters");
                    for (int i = 0; helpers != null && i < helpers.length(); i++) methods.put(helpers.getString(i));
                }
                return ok(new JSONObject().put("signin_methods", methods));
            }
            default:
                return error(1204);
        }
    }

    private interface Match {
        boolean test(Account account);
    }

    private static Account find(Match match) {
        for (Account a : accounts.values()) {
            if (match.test(a)) return a;
        }
        return null;
    }

    private static Account create(String gameId, String device) {
        Account account = new Account(String.valueOf(nextFpid.incrementAndGet()), gameId);
        account.device = device;
        accounts.put(account.fpid, account);
        return account;
    }

    /** A login's answer: a new auth token for the account. */
    private static GameServer.Reply login(Account account, boolean isNew) throws Exception {
        String token = UUID.randomUUID().toString();
        tokens.put(token, account.fpid);
        return ok(new JSONObject().put("fpid", account.fpid).put("auth_token", token).put("session_key", token)
                .put("session_expire_in", 86400).put("is_new", isNew).put("game_id", account.gameId)
                .put("created_ts", isNew ? String.valueOf(account.createdTs) : "0")
                .put("server_time", String.valueOf(System.currentTimeMillis() / 1000)));
    }

    private static GameServer.Reply ok(JSONObject data) throws Exception {
        return GameServer.Reply.json(new JSONObject().put("status", 1).put("data", data));
    }

    private static GameServer.Reply error(int code) throws Exception {
        return GameServer.Reply.json(new JSONObject().put("status", 0).put("error", code));
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** The passport's signature: Base64 of the hex HMAC-SHA256 of the form with the game key. */
    static String hmac(String text, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return Base64.getEncoder().encodeToString(hex.toString().getBytes(StandardCharsets.UTF_8));
    }
}
