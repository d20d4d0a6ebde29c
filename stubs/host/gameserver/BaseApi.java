// Part of the game-server stand-in: the shared libraries' endpoints:
// the device-level config (/sdkapi/config, signed md5(game + app_id + package_id + os + version +
// key) with the game's key in stubs/server/base/device_level.json), the images of the image
// loaders (/base/img/<file> from stubs/server/base/img), and an echo of what an HTTP client sent
// (/base/echo).
package gameserver;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;

final class BaseApi {

    static void register(GameServer server) {
        server.route("/sdkapi/config", BaseApi::deviceLevelConfig);
        server.route("/base/img/", BaseApi::image);
        server.route("/base/echo", BaseApi::echo);
    }

    private static GameServer.Reply deviceLevelConfig(GameServer.Request request) throws Exception {
        JSONObject data = new JSONObject(ConfigApi.read(new File(GameServer.DATA, "base/device_level.json")));
        String game = request.query.get("game");
        String key = data.getJSONObject("keys").optString(game == null ? "" : game, null);
        if (key == null) {
            return GameServer.Reply.json(new JSONObject().put("code", 1001).put("msg", "unknown game: " + game));
        }
        String signed = game + request.query.get("app_id") + request.query.get("package_id")
                + request.query.get("os") + request.query.get("version") + key;
        if (!ConfigApi.md5Hex(signed).equals(request.query.get("signature"))) {
            return GameServer.Reply.json(new JSONObject().put("code", 1002).put("msg", "bad signature"));
        }
        return GameServer.Reply.json(new JSONObject().put("code", 0).put("data", data.getJSONObject("config")));
    }

    private static GameServer.Reply image(GameServer.Request request) throws Exception {
        String name = request.path.substring("/base/img/".length());
        File file = new File(GameServer.DATA, "base/img/" + name);
        if (name.contains("..") || !file.isFile()) {
            return GameServer.Reply.status(404, "no such image: " + name);
        }
        String type = name.endsWith(".png") ? "image/png" : "image/jpeg";
        return new GameServer.Reply(200, type, Files.readAllBytes(file.toPath()));
    }

    private static GameServer.Reply echo(GameServer.Request request) throws Exception {
        return GameServer.Reply.json(new JSONObject()
                .put("method", request.method)
                .put("query", new JSONObject(request.query))
                .put("content_type", request.header("Content-Type"))
                .put("body", request.text()));
    }
}
