// Stand-in for the device's app stores that the Huawei, Mg, Flexion, fpiap and fpcoin payment
// helpers pay through (no SDK of theirs is served), and the shared part of the Google Play
// stand-in (PlayStore). The stores sell the products of stubs/server/pay/stores.json and answer
// unpaid: a purchase goes through only after a test's own call pay(productId), once. A receipt is
// signed with the store's key from the same file, which the payment-server stand-in checks.
package appstore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class AppStore {
    private static final Map<String, AppStore> STORES = new HashMap<>();

    public final String name;
    private final List<String> paid = new ArrayList<>();
    /** Receipts the user holds: subscriptions, and products not consumed yet. */
    private final List<JSONObject> owned = new ArrayList<>();

    private AppStore(String name) {
        this.name = name;
    }

    public static synchronized AppStore get(String name) {
        return STORES.computeIfAbsent(name, AppStore::new);
    }

    /** The store's data: its signing keys and products. */
    public static JSONObject data() {
        try {
            return new JSONObject(new String(Files.readAllBytes(new File("stubs/server/pay/stores.json").toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Products of the store among the ids, with their id added. */
    public JSONArray products(List<String> ids) {
        JSONObject catalog = data().optJSONObject("products");
        JSONArray found = new JSONArray();
        for (String id : ids) {
            JSONObject product = catalog.optJSONObject(id);
            if (product != null) {
                try {
                    found.put(new JSONObject(product.toString()).put("productId", id));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return found;
    }

    /** A test's call: the user pays for the next purchase of the product. */
    public synchronized void pay(String productId) {
        paid.add(productId);
    }

    /**
     * The receipt {signed_data, signature} of a purchase the user paid for, or null: unpaid.
     * signed_data holds order_id, product_id, purchase_time, purchase_token, through_cargo and
     * auto_renewing (true for a subscription).
     */
    public synchronized JSONObject purchase(String productId, String throughCargo) {
        if (!paid.remove(productId)) {
            return null;
        }
        try {
            JSONObject data = new JSONObject()
                    .put("order_id", name + "." + UUID.randomUUID())
                    .put("product_id", productId)
                    .put("purchase_time", System.currentTimeMillis())
                    .put("purchase_token", UUID.randomUUID().toString())
                    .put("through_cargo", throughCargo)
                    .put("auto_renewing", productId.contains("subscription"));
            JSONObject receipt = new JSONObject().put("signed_data", data.toString()).put("signature", sign(name, data.toString()));
            owned.add(receipt);
            return receipt;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized JSONArray owned() {
        return new JSONArray(owned);
    }

    /** Ends the ownership of a consumable; subscriptions stay owned. */
    public synchronized void consume(String purchaseToken) {
        owned.removeIf(receipt -> receipt.optString("signed_data").contains("\"purchase_token\":\"" + purchaseToken + "\""));
    }

    /** Base64 of the HMAC-SHA256 of the data with the store's key. */
    public static String sign(String store, String signedData) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(data().getJSONObject("keys").getString(store).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(signedData.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
