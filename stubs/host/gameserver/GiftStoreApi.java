// Part of the game-server stand-in: the gift store's game-server endpoints and CDN. The store's
// windows, packages, triggers and resource package are in stubs/server/giftstore/store.json, its
// images in stubs/server/giftstore/images; each player's claims and visits are kept in memory. Requests and
// replies are encoded as the gift store's EncryptUtil encodes them when the client encrypts.
package gameserver;

import com.lorlabex.giftstore.utils.EncryptUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class GiftStoreApi {
    static final String BASE = "/giftstore";
    private static final File DIR = new File(GameServer.DATA, "giftstore");
    private static final File IMAGES = new File(DIR, "images");
    private static final String FREE = "com.obterex.free";
    private static final Map<String, Player> PLAYERS = new ConcurrentHashMap<>();

    /** What one player has claimed and seen. */
    private static final class Player {
        final Set<String> claimed = new HashSet<>();
        final Set<String> visited = new HashSet<>();
        int changes;
        int seen;
    }

    /** A request's parameters, decoded, and how to answer it. */
    private interface Handler {
        Object answer(JSONObject params, Player player, GameServer.Request request) throws Exception;
    }

    static void register(GameServer server) {
        api(server, "resourcePackage", GiftStoreApi::resourcePackage);
        api(server, "init", GiftStoreApi::init);
        api(server, "initTriggerPopData", (p, player, r) -> reply(0, store(r).getJSONArray("triggers")));
        api(server, "productCheck", GiftStoreApi::productCheck);
        api(server, "setIapPackageGroupVisitLog", (p, player, r) -> {
            JSONArray ids = new JSONArray(p.getString("group_ids"));
            for (int i = 0; i < ids.length(); i++) player.visited.add(ids.getString(i));
            return reply(0, new JSONObject());
        });
        api(server, "initIsRefresh", (p, player, r) -> reply(0, new JSONObject().put("is_refresh", player.changes != player.seen)));
        api(server, "activityEvent", GiftStoreApi::activityEvent);
        for (String claim : new String[]{"recvFreePackage", "recvActivityPackage", "receiveSupply", "receiveGrowthFund"}) {
            api(server, claim, GiftStoreApi::claim);
        }
        server.route(BASE + "/cdn/img/", r -> image(r.path.substring((BASE + "/cdn/img/").length())));
        server.route(BASE + "/cdn/zip/", r -> {
            String name = r.path.substring((BASE + "/cdn/zip/").length());
            JSONObject resources = store(r).getJSONObject("resources");
            return name.equals(zipName(resources)) ? new GameServer.Reply(200, "application/zip", zip(resources))
                    : GameServer.Reply.status(404, "no such package: " + name);
        });
    }

    private static void api(GameServer server, String name, Handler handler) {
        server.route(BASE + "/api/" + name, request -> {
            Map<String, String> form = request.form();
            String data = form.get("request_data");
            JSONObject params = new JSONObject();
            if (data != null) {
                params = new JSONObject(EncryptUtil.aesCBCDecrypt(data));
                TreeMap<String, String> sorted = new TreeMap<>();
                for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    sorted.put(key, params.getString(key));
                }
                if (!EncryptUtil.createSign(sorted).equals(request.header("sign"))) {
                    return GameServer.Reply.json(reply(401, "bad sign"));
                }
            } else {
                for (Map.Entry<String, String> entry : form.entrySet()) params.put(entry.getKey(), entry.getValue());
            }
            String uid = new JSONObject(params.optString("userInfo", "{}")).optString("gameUid");
            Player player = PLAYERS.computeIfAbsent(uid, k -> new Player());
            String answer;
            synchronized (player) {
                answer = handler.answer(params, player, request).toString();
            }
            return data != null ? GameServer.Reply.text(EncryptUtil.aesCBCEncrypt(answer)) : GameServer.Reply.json(answer);
        });
    }

    private static JSONObject reply(int errCode, Object data) throws Exception {
        return new JSONObject().put("errCode", errCode).put("data", data);
    }

    /** The store's data, with its times ("end_in" seconds from now) made absolute. */
    private static JSONObject store(GameServer.Request request) throws Exception {
        JSONObject store = new JSONObject(new String(Files.readAllBytes(new File(DIR, "store.json").toPath()), StandardCharsets.UTF_8));
        absoluteTimes(store, System.currentTimeMillis() / 1000);
        return store;
    }

    private static void absoluteTimes(Object json, long now) throws Exception {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            if (object.has("end_in")) {
                object.put("end_time", now + object.getLong("end_in")).remove("end_in");
            }
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) absoluteTimes(object.get(keys.next()), now);
        } else if (json instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) json).length(); i++) absoluteTimes(((JSONArray) json).get(i), now);
        }
    }

    /** The CDN prefixes: this server, as the client reached it. */
    private static String cdn(GameServer.Request request, String kind) {
        return "http://" + request.header("Host") + BASE + "/cdn/" + kind + "/";
    }

    /** The resource packages newer than the client's version. */
    private static Object resourcePackage(JSONObject p, Player player, GameServer.Request r) throws Exception {
        JSONObject resources = store(r).getJSONObject("resources");
        String version = resources.getString("version");
        JSONObject versions = new JSONObject();
        if (Long.parseLong(p.optString("resource_version", "0")) < Long.parseLong(version)) {
            versions.put(version, new JSONArray().put(new JSONObject().put("id", resources.getString("id"))
                    .put("package_number", zipName(resources)).put("md5", md5(zip(resources)))));
        }
        return reply(0, new JSONObject().put("cdn_path_zip", cdn(r, "zip")).put("cdn_path_image", cdn(r, "img"))
                .put("resource_version", versions));
    }

    private static String zipName(JSONObject resources) throws Exception {
        return resources.getString("version") + "_" + resources.getString("id") + ".zip";
    }

    /** The resource package: its images in one zip, entries named by their keys. */
    private static byte[] zip(JSONObject resources) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            JSONArray files = resources.getJSONArray("files");
            for (int i = 0; i < files.length(); i++) {
                File file = new File(IMAGES, files.getString(i));
                ZipEntry entry = new ZipEntry(file.getName());
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static GameServer.Reply image(String key) throws Exception {
        File file = new File(IMAGES, key);
        return file.isFile() && file.getParentFile().equals(IMAGES)
                ? new GameServer.Reply(200, "image/png", Files.readAllBytes(file.toPath()))
                : GameServer.Reply.status(404, "no such image: " + key);
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /** The store as this player sees it: claims marked, visited tabs without their dot. */
    private static Object init(JSONObject p, Player player, GameServer.Request r) throws Exception {
        JSONObject store = store(r);
        JSONObject data = store.getJSONObject("init");
        Set<String> windows = new HashSet<>();
        for (String id : p.optString("window_id").split(",")) if (!id.isEmpty()) windows.add(id);
        JSONArray pages = new JSONArray();
        boolean dot = false;
        for (JSONObject page : pages(store)) {
            if (!windows.isEmpty() && !windows.contains(page.getString("window_id"))) continue;
            boolean unseen = false;
            for (JSONObject group : groups(page)) {
                unseen |= !player.visited.contains(group.getString("group_id"));
                for (JSONObject pkg : packages(group)) {
                    if (player.claimed.contains(pkg.getString("package_id"))) {
                        pkg.put("buy_status", true).put("times", 0);
                        group.put("rec_status", 2);
                    }
                }
            }
            page.put("dot", unseen);
            dot |= unseen;
            pages.put(page);
        }
        player.seen = player.changes;
        data.put("timestamp", System.currentTimeMillis() / 1000).put("cdn_path_image", cdn(r, "img")).put("page_data", pages)
                .put("init", new JSONObject().put("dot", dot).put("status", true));
        return reply(0, data);
    }

    private static Iterable<JSONObject> pages(JSONObject store) throws Exception {
        return objects(store.getJSONArray("page_data"));
    }

    /** A page's package groups: its chains, its activity's tasks and its free group. */
    private static Iterable<JSONObject> groups(JSONObject page) throws Exception {
        JSONArray groups = new JSONArray();
        for (String key : new String[]{"group_data", "activity_task"}) {
            JSONArray list = page.optJSONArray(key);
            for (int i = 0; list != null && i < list.length(); i++) groups.put(list.get(i));
        }
        if (page.has("free_group_data")) groups.put(page.get("free_group_data"));
        return objects(groups);
    }

    private static Iterable<JSONObject> packages(JSONObject group) throws Exception {
        return objects(group.getJSONArray("gift_package"));
    }

    private static Iterable<JSONObject> objects(JSONArray array) throws Exception {
        java.util.List<JSONObject> list = new java.util.ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
        return list;
    }

    /** The package of that id, its group and page: [page, group, package], or null. */
    private static JSONObject[] find(JSONObject store, String packageId) throws Exception {
        for (JSONObject page : pages(store)) {
            for (JSONObject group : groups(page)) {
                for (JSONObject pkg : packages(group)) {
                    if (pkg.getString("package_id").equals(packageId)) return new JSONObject[]{page, group, pkg};
                }
            }
        }
        return null;
    }

    private static boolean ended(JSONObject[] found) {
        long now = System.currentTimeMillis() / 1000;
        JSONObject activity = found[0].optJSONObject("activity_info");
        long end = activity != null ? activity.optLong("end_time") : found[1].optLong("end_time");
        return end > 0 && end <= now;
    }

    /** 0: pay; 3: the package's items changed (md5_code differs); 4: no such package; 6: ended. */
    private static Object productCheck(JSONObject p, Player player, GameServer.Request r) throws Exception {
        JSONObject[] found = find(store(r), p.optString("package_id"));
        if (found == null || player.claimed.contains(p.getString("package_id"))) return reply(4, new JSONObject());
        if (ended(found)) return reply(6, new JSONObject());
        if (!found[2].getString("md5_code").equals(p.optString("md5_code"))) {
            return reply(3, new JSONObject().put("item_list", found[2].getJSONArray("gift_package_item")));
        }
        return reply(0, new JSONObject());
    }

    /** The tasks of an activity's window, as this player stands with them; dot when one can be claimed. */
    private static Object activityEvent(JSONObject p, Player player, GameServer.Request r) throws Exception {
        JSONArray tasks = new JSONArray();
        boolean dot = false;
        for (JSONObject page : pages(store(r))) {
            JSONObject activity = page.optJSONObject("activity_info");
            if (!page.getString("window_id").equals(p.optString("window_id")) || activity == null
                    || !activity.getString("activity_id").equals(p.optString("activity_id"))) continue;
            for (JSONObject task : objects(page.optJSONArray("activity_task") == null ? new JSONArray() : page.getJSONArray("activity_task"))) {
                int status = player.claimed.contains(packages(task).iterator().next().getString("package_id")) ? 2 : task.getInt("rec_status");
                dot |= status == 1;
                tasks.put(new JSONObject().put("activity_id", activity.getString("activity_id"))
                        .put("activity_task_id", task.getString("activity_task_id")).put("param_x", String.valueOf(task.getInt("task_need")))
                        .put("desc", task.getString("name")).put("status", status).put("process", task.getInt("task_process")));
            }
        }
        return reply(0, new JSONObject().put("dot", dot).put("task_list", tasks));
    }

    /** 0: claimed; 6: ended; 20: claimed before; 4: not a free package, or its task not reached. */
    private static Object claim(JSONObject p, Player player, GameServer.Request r) throws Exception {
        String id = p.optString("package_id");
        JSONObject[] found = find(store(r), id);
        if (found == null || !FREE.equals(found[2].optString("pay_id"))
                || found[1].has("rec_status") && found[1].getInt("rec_status") == 0) {
            return reply(4, new JSONObject());
        }
        if (ended(found)) return reply(6, new JSONObject());
        if (!player.claimed.add(id)) return reply(20, new JSONObject());
        player.changes++;
        return reply(0, new JSONObject());
    }
}
