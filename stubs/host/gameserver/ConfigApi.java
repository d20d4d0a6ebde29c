// Stand-in for the SDK's config server (part of the game-server stand-in): answers install's
// config call for the games in stubs/server/games.json, signed and encrypted as the SDK reads it.
package gameserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class ConfigApi {

    static void register(GameServer server) {
        server.route("/api/config", request -> config(server, request));
    }

    /** The games' keys by game id. */
    static JSONObject games() throws Exception {
        return new JSONObject(read(new File(GameServer.DATA, "games.json")));
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static String md5Hex(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static GameServer.Reply config(GameServer server, GameServer.Request request) throws Exception {
        Map<String, String> form = new TreeMap<>(request.form());
        String gameId = form.get("game_id");
        String gameKey = games().optString(gameId, null);
        if (gameKey == null) {
            return GameServer.Reply.json(new JSONObject().put("status", 0).put("error", "unknown game: " + gameId));
        }
        StringBuilder signed = new StringBuilder();
        for (String value : form.values()) {
            signed.append(value).append('#');
        }
        String expected = "FP " + gameId + ":" + md5Hex(signed + gameKey);
        if (!expected.equals(request.header("Authorization"))) {
            return GameServer.Reply.json(new JSONObject().put("status", 0).put("error", "bad signature"));
        }
        JSONObject configSet = new JSONObject();
        JSONArray modules = new JSONArray();
        File[] files = new File(GameServer.DATA, "modules").listFiles((dir, name) -> name.endsWith(".json"));
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().replace(".json", "");
            modules.put(name);
            // ${https} in a module config stands for this server.
            configSet.put(name, new JSONObject(read(file).replace("${https}", server.https())));
        }
        configSet.put("modules", modules);
        byte[] key = MessageDigest.getInstance("MD5").digest(gameKey.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(configSet.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return GameServer.Reply.json(new JSONObject().put("status", 1)
                .put("ts", System.currentTimeMillis() / 1000).put("config_set", hex.toString()));
    }
}
