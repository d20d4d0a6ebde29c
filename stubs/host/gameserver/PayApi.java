// Part of the game-server stand-in: the payment servers' endpoints. The payment server verifies a
// store's receipt (the store's signature over it, its product, a user to credit) before it answers
// status 1; Google's verify answer is encrypted with the app's key (stubs/server/pay/apps.json) as
// the Google helper reads it. FunPay's and FunStore's product and init APIs answer from the same
// product list (stubs/server/pay/stores.json) and the FunStore settings (stubs/server/pay/projects.json).
package gameserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import appstore.AppStore;

final class PayApi {

    static void register(GameServer server) {
        server.route("/callback/googleplayiap/v2/", PayApi::googleVerify);
        server.route("/consume/google/", request -> GameServer.Reply.json(verify("googleplayiap", request.form())));
        server.route("/callback/", request -> GameServer.Reply.json(verify(request.path.split("/")[2], request.form())));
        server.route("/api/sdk/inappproducts", PayApi::funPayProducts);
        server.route("/sdk/pay", request -> page("Order " + request.query.get("oid") + " of " + request.query.get("g"), "<p><a href=\"/success\">Pay</a></p>"));
        server.route("/webpay", PayApi::webPay);
        server.route("/api/direct/init", PayApi::funStoreInit);
        server.route("/api/direct/product", PayApi::funStoreProduct);
    }

    private static JSONObject data(String name) throws Exception {
        return new JSONObject(ConfigApi.read(new File(GameServer.DATA, "pay/" + name)));
    }

    /**
     * Status 1 with the payment's data when the receipt is signed by the store for this product
     * and a user is named; status 0 and the reason otherwise. Google's receipt is its purchase
     * JSON (productId, purchaseState 0 = purchased), the other stores' is theirs (product_id).
     */
    static JSONObject verify(String store, Map<String, String> form) throws Exception {
        String signedData = form.getOrDefault("signed_data", "");
        JSONObject receipt = signedData.isEmpty() ? new JSONObject() : new JSONObject(signedData);
        String productId = form.getOrDefault("product_id", "");
        String error = null;
        if (!data("stores.json").getJSONObject("keys").has(store)) {
            error = "unknown store: " + store;
        } else if (!AppStore.sign(store, signedData).equals(form.get("signature"))) {
            error = "bad signature";
        } else if (!productId.equals(receipt.optString(store.equals("googleplayiap") ? "productId" : "product_id"))) {
            error = "receipt is for another product";
        } else if (receipt.optInt("purchaseState", 0) != 0) {
            error = "not purchased";
        } else if (!data("stores.json").getJSONObject("products").has(productId)) {
            error = "unknown product: " + productId;
        } else if (form.getOrDefault("uid", "").isEmpty()) {
            error = "no user";
        }
        if (error != null) {
            return new JSONObject().put("status", 0).put("error", error);
        }
        JSONObject payment = new JSONObject()
                .put("order_id", receipt.optString("orderId", receipt.optString("order_id")))
                .put("product_id", productId)
                .put("uid", form.get("uid"))
                .put("real_amount", form.getOrDefault("amount", ""))
                .put("real_currency", form.getOrDefault("currency_code", ""))
                .put("virtual_currency", "")
                .put("payment_type", store);
        return new JSONObject().put("status", 1).put("data", payment);
    }

    /** The verify answer as Base64 of AES-CBC with the app's key and iv. */
    private static GameServer.Reply googleVerify(GameServer.Request request) throws Exception {
        Map<String, String> form = request.form();
        JSONObject app = data("apps.json").optJSONObject(form.getOrDefault("appid", ""));
        if (app == null) {
            return GameServer.Reply.json(new JSONObject().put("status", 0).put("error", "unknown app"));
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(app.getString("key").getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(app.getString("iv").getBytes(StandardCharsets.UTF_8)));
        byte[] sealed = cipher.doFinal(verify("googleplayiap", form).toString().getBytes(StandardCharsets.UTF_8));
        return GameServer.Reply.text(Base64.getEncoder().encodeToString(sealed));
    }

    /** FunPay's products: {game_project, country} in, the store's products with their prices out. */
    private static GameServer.Reply funPayProducts(GameServer.Request request) throws Exception {
        String project = new JSONObject(request.text()).optString("game_project");
        JSONObject products = data("stores.json").getJSONObject("products");
        JSONArray items = new JSONArray();
        if (data("projects.json").has(project)) {
            for (java.util.Iterator<String> ids = products.keys(); ids.hasNext(); ) {
                String id = ids.next();
                JSONObject product = products.getJSONObject(id);
                items.put(new JSONObject().put("product_id", id)
                        .put("price", product.getLong("price_amount_micros") / 1000000.0d)
                        .put("currency", product.getString("price_currency_code"))
                        .put("currency_symbol", "$"));
            }
        }
        return GameServer.Reply.json(items.length() > 0
                ? new JSONObject().put("code", 0).put("data", items)
                : new JSONObject().put("code", 1).put("message", "unknown project: " + project));
    }

    /** FunStore's init: the project's settings, status "open" when it sells through FunStore. */
    private static GameServer.Reply funStoreInit(GameServer.Request request) throws Exception {
        String project = new JSONObject(request.text()).optString("game_project");
        JSONObject settings = data("projects.json").optJSONObject(project);
        if (settings == null) {
            return GameServer.Reply.json(new JSONObject().put("code", 1).put("message", "unknown project: " + project));
        }
        return GameServer.Reply.json(new JSONObject().put("code", 0).put("message", "ok").put("data", settings));
    }

    /** FunStore's price of a product: the store's price less the project's discount. */
    private static GameServer.Reply funStoreProduct(GameServer.Request request) throws Exception {
        JSONObject ask = new JSONObject(request.text());
        JSONObject settings = data("projects.json").optJSONObject(ask.optString("game_project"));
        JSONObject product = data("stores.json").getJSONObject("products").optJSONObject(ask.optString("product_id"));
        if (settings == null || product == null) {
            return GameServer.Reply.json(new JSONObject().put("code", 1).put("message", "unknown product"));
        }
        int discount = settings.optInt("discount_percent");
        double price = product.getLong("price_amount_micros") * (100 - discount) / 100 / 1000000.0d;
        return GameServer.Reply.json(new JSONObject().put("code", 0).put("message", "ok").put("data", new JSONObject()
                .put("display_price", String.format("$%.2f", price))
                .put("lang_contents", new JSONObject().put("content_1", discount + "% off").put("content_2", product.getString("title")))));
    }

    /** KGPay's web pay page: a gift link for each product, which the pay window hands to the game. */
    private static GameServer.Reply webPay(GameServer.Request request) throws Exception {
        StringBuilder links = new StringBuilder();
        for (java.util.Iterator<String> ids = data("stores.json").getJSONObject("products").keys(); ids.hasNext(); ) {
            String id = ids.next();
            links.append("<p><a href=\"/payForGift?product_id=").append(id).append("\">").append(id).append("</a></p>");
        }
        return page("Gifts of game " + request.query.get("gameid") + " for " + request.query.get("uid"), links + "<p><a href=\"/success\">Done</a></p>");
    }

    private static GameServer.Reply page(String title, String body) {
        String html = "<!DOCTYPE html><html><body><h3>" + title + "</h3>" + body + "</body></html>";
        return new GameServer.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
