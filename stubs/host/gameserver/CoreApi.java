// Part of the game-server stand-in: the core services' endpoints: the BI log server (events,
// logs, eagle and push reports), the RUM log server and the log agent's server, all signed
// md5(tag:timestamp:key) with the key of the tag's app (stubs/server/core/log_apps.json), and the
// upload of imported images.
package gameserver;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

final class CoreApi {

    static void register(GameServer server) {
        server.route("/bi/log", CoreApi::log);
        server.route("/rum/log", CoreApi::log);
        server.route("/logagent", CoreApi::log);
        server.route("/upload/icon", CoreApi::uploadIcon);
    }

    /** A batch of log lines for a tag: the app's own tag, or the app's tag and a suffix (adventure.core). */
    private static GameServer.Reply log(GameServer.Request request) throws Exception {
        String tag = request.query.get("tag");
        String timestamp = request.query.get("timestamp");
        JSONObject apps = new JSONObject(ConfigApi.read(new File(GameServer.DATA, "core/log_apps.json")));
        String key = null;
        for (Iterator<String> names = apps.keys(); names.hasNext() && tag != null; ) {
            String app = names.next();
            if (tag.equals(app) || tag.startsWith(app + ".")) {
                key = apps.getString(app);
            }
        }
        if (key == null) {
            return GameServer.Reply.json(new JSONObject().put("status", 0).put("error", "unknown tag: " + tag));
        }
        if (!ConfigApi.md5Hex(tag + ":" + timestamp + ":" + key).equals(request.query.get("signature"))) {
            return GameServer.Reply.json(new JSONObject().put("status", 0).put("error", "bad signature"));
        }
        byte[] body = request.body;
        if ("gzip".equals(request.header("Content-Compress"))) {
            body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
        }
        int lines = new String(body, StandardCharsets.UTF_8).split("\n").length;
        return GameServer.Reply.json(new JSONObject().put("status", 1).put("tag", tag).put("received", lines));
    }

    /** The game's icon upload: a multipart form with token, class=Callback, method=uploadIcon and the file icon. */
    private static GameServer.Reply uploadIcon(GameServer.Request request) throws Exception {
        Map<String, String> parts = multipart(request);
        String icon = parts.get("icon");
        if (!"Callback".equals(parts.get("class")) || !"uploadIcon".equals(parts.get("method"))
                || parts.get("token") == null || parts.get("token").isEmpty() || icon == null || icon.isEmpty()) {
            return GameServer.Reply.json(new JSONObject().put("status", 0).put("error", "bad upload: " + parts.keySet()));
        }
        return GameServer.Reply.json(new JSONObject().put("status", 1).put("token", parts.get("token"))
                .put("size", icon.length()));
    }

    /** The parts of a multipart body by name; a part's bytes as ISO-8859-1 text. */
    static Map<String, String> multipart(GameServer.Request request) {
        String type = String.valueOf(request.header("Content-Type"));
        String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
        Map<String, String> parts = new HashMap<>();
        for (String part : new String(request.body, StandardCharsets.ISO_8859_1).split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) {
                continue;
            }
            String data = part.substring(head + 4);
            parts.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                    data.endsWith("\r\n") ? data.substring(0, data.length() - 2) : data);
        }
        return parts;
    }
}
