package com.lorlabex.giftstore.utils;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.DebugIapData;
import com.lorlabex.giftstore.impl.views.DebugDataView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the game's debug IAP data by package group id, and the Debug switch of the store's title
 * bar. The data shows only when the init config enables it and the switch is on.
 */
public final class DebugViewManager {

    /**
     * A single shared instance. The map and the switch live for the whole process.
     */
    public static final DebugViewManager INSTANCE = new DebugViewManager();

    private final Map<String, DebugIapData> debugIapData = new HashMap<>();
    private boolean debugOpen;

    private DebugViewManager() {
    }

    public void updataDebugIapData(JSONArray array) {
        // Each update replaces the whole map. A null array leaves it empty.
        debugIapData.clear();
        for (int i = 0; array != null && i < array.length(); i++) {
            // Items that are not objects are skipped.
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                // The entries are keyed by IAP_PACKAGE_GROUP_ID. A later entry with the same id
                // replaces an earlier one.
                debugIapData.put(json.optString("IAP_PACKAGE_GROUP_ID"), new DebugIapData(json));
            }
        }
    }

    public DebugIapData getDebugIapData(String groupId) {
        return debugIapData.get(groupId);
    }

    public DebugDataView createDebugDataView() {
        return new DebugDataView();
    }

    public boolean getDebugOpen() {
        return debugOpen;
    }

    public void switchDebug() {
        // The switch starts off and flips on every tap.
        debugOpen = !debugOpen;
    }

    public boolean enableDebugIap() {
        // Both the init config and the title bar switch must be on.
        return KGGiftStore.get().getConfig().enableDebugIap && debugOpen;
    }
}
