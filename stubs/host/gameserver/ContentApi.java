// Part of the game-server stand-in: the CMS, help center, community, rating, popup and notice
// endpoints, with their data in stubs/server/content, and the plainest web pages for their windows.
// Base URLs: ${http}/cms, /help, /community, /rating, /popup and /notice.
package gameserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.imageio.ImageIO;
import javax.crypto.spec.SecretKeySpec;

final class ContentApi {
    /** What users did, by "<fpid or uid>/<id>": popups read, gifts for shares, ratings committed. */
    static final Set<String> done = ConcurrentHashMap.newKeySet();

    static void register(GameServer server) {
        server.route("/cms/api/cms/initCms", ContentApi::initCms);
        server.route("/cms/api/activity/initEvent", r -> cmsList(r, "activities", "errCode"));
        server.route("/cms/api/prg/init", r -> cmsList(r, "personal_gifts", "errCode"));
        server.route("/cms/api/activity/entry", r -> cmsList(r, "entries", "code"));
        server.route("/cms/api/cms/setPopupIsRead", r -> {
            done.add(r.query.get("fpid") + "/" + r.query.get("popup_id"));
            return GameServer.Reply.json(new JSONObject().put("errCode", 0));
        });
        server.route("/cms/api/cms/shareSendGift", ContentApi::shareSendGift);
        server.route("/help/api/v2/notice", ContentApi::helpNotice);
        server.route("/community/api/init", r -> communityInit(r, "path"));
        server.route("/community/v2/api/init", r -> communityInit(r, "path_v2"));
        server.route("/community/v2/api/v2/init", r -> communityInit(r, "path_v2"));
        server.route("/community/api/community/vertical/dynamic/batchUpload", ContentApi::communityUpload);
        server.route("/community/v2/api/community/vertical/dynamic/batchUpload", ContentApi::communityUpload);
        server.route("/rating/api/score/initScore", ContentApi::ratingInit);
        server.route("/rating/api/score/commit", ContentApi::ratingCommit);
        server.route("/popup/sdk/event/list", r -> popup(r, false));
        server.route("/popup/sdk/event/detail", r -> popup(r, true));
        server.route("/notice/api/notice", ContentApi::notice);
        for (String page : new String[]{"/cms/", "/help/", "/community/", "/popup/", "/notice/"}) {
            server.route(page, ContentApi::page);
        }
    }

    static JSONObject data(String name) throws Exception {
        return new JSONObject(ConfigApi.read(new File(GameServer.DATA, "content/" + name + ".json")));
    }

    static boolean knownGame(String gameId) throws Exception {
        return gameId != null && ConfigApi.games().has(gameId);
    }

    static String self(GameServer.Request request) {
        String host = request.header("Host");
        return (host != null && host.startsWith("localhost") ? "https://" : "http://") + host;
    }

    static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    static String hmac(String key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Red dots, gift window and the popups the user hasn't read. */
    private static GameServer.Reply initCms(GameServer.Request request) throws Exception {
        Map<String, String> form = request.form();
        if (!knownGame(form.get("gameid"))) {
            return GameServer.Reply.json(new JSONObject().put("errCode", 1).put("errMsg", "unknown game"));
        }
        JSONObject cms = data("cms");
        JSONArray popups = new JSONArray();
        JSONArray all = cms.getJSONArray("popups");
        for (int i = 0; i < all.length(); i++) {
            if (!done.contains(form.get("fpid") + "/" + all.getString(i))) {
                popups.put(all.getString(i));
            }
        }
        JSONObject data = new JSONObject()
                .put("list", cms.getJSONArray("news_tabs"))
                .put("share_dot", cms.getBoolean("share_dot"))
                .put("window", cms.getBoolean("gift_window"))
                .put("window_pop", new JSONObject().put("id_list", popups));
        return GameServer.Reply.json(new JSONObject().put("errCode", 0).put("data", data));
    }

    /** A list of cms.json for the user's city level (the JSON body's or the query's). */
    private static GameServer.Reply cmsList(GameServer.Request request, String list, String codeKey) throws Exception {
        Map<String, String> form = request.form();
        JSONObject body = request.text().startsWith("{") ? new JSONObject(request.text()) : new JSONObject();
        String gameId = body.has("gameid") ? body.get("gameid").toString() : form.get("gameid");
        if (!knownGame(gameId)) {
            return GameServer.Reply.json(new JSONObject().put(codeKey, 1).put("msg", "unknown game"));
        }
        int cityLevel = body.has("city_level") ? body.optInt("city_level") : toInt(form.get("city_level"));
        JSONArray all = data("cms").getJSONArray(list);
        JSONArray items = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = all.getJSONObject(i);
            items.put(new JSONObject().put("type", item.getString("type")).put("path", item.getString("path"))
                    .put("dot", item.getBoolean("dot")).put("status", cityLevel >= item.getInt("min_city_level"))
                    .put("server_domain", self(request) + "/cms"));
        }
        return GameServer.Reply.json(new JSONObject().put(codeKey, 0).put("data", items));
    }

    /** A shared activity's gift, once per user. */
    private static GameServer.Reply shareSendGift(GameServer.Request request) throws Exception {
        Map<String, String> form = request.form();
        String gift = data("cms").getJSONObject("share_gifts").optString(form.get("share_id"), null);
        if (gift == null) {
            return GameServer.Reply.json(new JSONObject().put("errCode", 2).put("errMsg", "no gift for this share"));
        }
        boolean first = done.add(form.get("fpid") + "/" + gift);
        return GameServer.Reply.json(first ? new JSONObject().put("errCode", 0).put("data", new JSONObject().put("gift_id", gift))
                : new JSONObject().put("errCode", 27).put("errMsg", "gift already sent"));
    }

    /** The user's unread notices, for a request signed with the app's secret. */
    private static GameServer.Reply helpNotice(GameServer.Request request) throws Exception {
        JSONObject body = new JSONObject(request.text());
        JSONObject help = data("help_center");
        String secret = help.getJSONObject("apps").optString(body.optString("appId"), null);
        StringBuilder signed = new StringBuilder();
        for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!"auth".equals(key)) {
                signed.append(signed.length() == 0 ? "" : "&").append(key).append('=').append(body.get(key));
            }
        }
        if (secret == null || !hmac(secret, signed.toString()).equals(body.optString("auth"))) {
            return GameServer.Reply.json(new JSONObject().put("code", 401).put("msg", "bad signature"));
        }
        JSONArray notices = help.getJSONObject("notices").optJSONArray(body.opt("uid") + "");
        JSONObject data = new JSONObject().put("unread", notices == null ? 0 : notices.length())
                .put("list", notices == null ? new JSONArray() : notices);
        return GameServer.Reply.json(new JSONObject().put("code", 0).put("msg", "ok").put("data", data));
    }

    private static GameServer.Reply communityInit(GameServer.Request request, String path) throws Exception {
        Map<String, String> form = request.form();
        JSONObject game = data("community").getJSONObject("games").optJSONObject(form.get("gameid") + "");
        if (game == null) {
            return GameServer.Reply.json(new JSONObject().put("code", 404).put("msg", "no community for this game"));
        }
        JSONObject data = new JSONObject().put("show", game.has(path) ? 1 : 0).put("notice", game.getInt("notice"))
                .put("name", game.getString("name")).put("img", self(request) + "/community/page/icon")
                .put("path", game.optString(path)).put("is_merge", game.getInt("is_merge"));
        return GameServer.Reply.json(new JSONObject().put("code", 200).put("data", data));
    }

    /** One url for each uploaded part, when the parts are signed with the api key's secret. */
    private static GameServer.Reply communityUpload(GameServer.Request request) throws Exception {
        String secret = data("community").getJSONObject("upload_keys").optString(request.header("api_key") + "", null);
        TreeMap<String, String> signed = new TreeMap<>();
        for (String key : new String[]{"channel", "fpid", "game_token", "gameid", "lang", "os", "sdk_version", "sid", "ts", "uid"}) {
            signed.put(key, request.header(key));
        }
        StringBuilder text = new StringBuilder();
        signed.forEach((key, value) -> text.append(key).append(value));
        if (secret == null || !hmac(secret, text.toString()).equals(request.header("sign"))) {
            return GameServer.Reply.json(new JSONObject().put("code", 401).put("msg", "bad signature"));
        }
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        JSONArray urls = new JSONArray();
        for (int at = body.indexOf("name=\"files[]\""); at >= 0; at = body.indexOf("name=\"files[]\"", at + 1)) {
            urls.put(self(request) + "/community/page/files/" + urls.length() + ".png");
        }
        return GameServer.Reply.json(new JSONObject().put("code", 200).put("data", urls.toString()));
    }

    /** The rating popup of the event, until the user has committed it. */
    private static GameServer.Reply ratingInit(GameServer.Request request) throws Exception {
        Map<String, String> form = request.form();
        JSONObject event = data("rating").getJSONObject("events").optJSONObject(form.get("event_id") + "");
        if (event == null || !knownGame(form.get("gameid"))) {
            return GameServer.Reply.json(new JSONObject().put("errCode", 1).put("errMsg", "no such event"));
        }
        event.put("is_pop", !done.contains(form.get("fpid") + "/" + form.get("event_id")));
        return GameServer.Reply.json(new JSONObject().put("errCode", 0).put("data", event));
    }

    private static GameServer.Reply ratingCommit(GameServer.Request request) throws Exception {
        Map<String, String> form = request.form();
        JSONObject event = data("rating").getJSONObject("events").optJSONObject(form.get("event_id") + "");
        if (event == null || !event.getString("gift_id").equals(form.get("gift_id"))) {
            return GameServer.Reply.json(new JSONObject().put("errCode", 1).put("errMsg", "no such event"));
        }
        boolean first = done.add(form.get("fpid") + "/" + form.get("event_id"));
        return GameServer.Reply.json(first ? new JSONObject().put("errCode", 0).put("errMsg", "ok")
                : new JSONObject().put("errCode", 2).put("errMsg", "already rated"));
    }

    /** The event ids, or an event's popups, for a body signed in the AUTH header. */
    private static GameServer.Reply popup(GameServer.Request request, boolean detail) throws Exception {
        JSONObject popups = data("popups");
        JSONObject body = new JSONObject(request.text());
        String appId = body.optString("game_project");
        // The JVM's HTTP client drops "Sec-" headers, so Sec-Tag is checked only when it arrives.
        String secTag = request.header("Sec-Tag");
        if (!hmac(popups.getString("hmac_key"), request.text()).equals(request.header("AUTH"))
                || (secTag != null && !secTag.equals(appId + "-v1")) || !popups.getJSONArray("apps").toString().contains("\"" + appId + "\"")) {
            return GameServer.Reply.json(new JSONObject().put("code", 401).put("msg", "bad signature"));
        }
        JSONObject events = popups.getJSONObject("events");
        if (!detail) {
            return GameServer.Reply.json(new JSONObject().put("code", 0).put("msg", "ok")
                    .put("data", new JSONObject().put("event_ids", events.names())));
        }
        JSONArray list = events.optJSONArray(body.optString("event_id"));
        if (list == null) {
            return GameServer.Reply.json(new JSONObject().put("code", 404).put("msg", "no such event"));
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            item.put("popups_url", self(request) + "/popup/page/" + item.getString("popups_id"))
                    .put("content", item.getString("content") + " (" + body.optString("lang") + ")");
        }
        return GameServer.Reply.json(new JSONObject().put("code", 0).put("msg", "ok").put("data", new JSONObject().put("popups_list", list)));
    }

    /** The notices for the game data's level, each with its page. */
    private static GameServer.Reply notice(GameServer.Request request) throws Exception {
        JSONObject gameData = new JSONObject(request.text());
        JSONArray all = data("notice").getJSONArray("notices");
        JSONArray notices = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject notice = all.getJSONObject(i);
            if (gameData.optInt("level") >= notice.getInt("min_level")) {
                notices.put(new JSONObject().put("id", notice.getString("id")).put("title", notice.getString("title"))
                        .put("url", self(request) + "/notice/page/" + notice.getString("id")));
            }
        }
        return GameServer.Reply.json(new JSONObject().put("code", 0).put("msg", "ok").put("data", new JSONObject().put("notices", notices)));
    }

    /** The plainest page: its path and the links whose paths the windows act on; a .png is a picture. */
    private static GameServer.Reply page(GameServer.Request request) throws Exception {
        if (request.path.endsWith(".png")) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
            return new GameServer.Reply(200, "image/png", png.toByteArray());
        }
        String picture = self(request) + "/cms/page/picture.png";
        String page = self(request) + "/cms/page/news";
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(request.path).append("</title></head><body><h1>").append(request.path).append("</h1>");
        String[] actions = {"/close", "/shareActivity?title=Share&image=" + picture + "&page=" + page + "&event=summer",
                "/submit_share?title=Share&image=" + picture + "&page=" + page + "&event=summer",
                "/savePicture?url=" + picture + "&type=poster", "/redirect?url=" + page, "/openActivity?type=activity&query=%7B%7D",
                "/payForGift?window_id=w1&cms_product_id=c1&iap_id=iap.gift.1&product_id=p1&groupname=gift&position=1&bi=%7B%7D",
                "/videoStatus?soundStatus=0", "/paramsForFront?query=%7B%22target_type%22%3A%22shop%22%7D",
                "/downFile?url=" + picture, "/openFile?count=1&actionId=1&apiKey=community-key&apiSecret=community-secret", "/fp_closeH5View",
                "/fp_commonProtocol?fp_func=openShop&item=1"};
        for (String action : actions) {
            html.append("<p><a href=\"").append(action).append("\">").append(action).append("</a></p>");
        }
        html.append("</body></html>");
        return new GameServer.Reply(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }
}
