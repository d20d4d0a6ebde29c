/*
 * Receives permission results. The map overload turns them into a JSON string and passes it to the
 * string overload, which does nothing unless a subclass overrides it.
 */
package com.lorlabex.tools.premission;

import com.lorlabex.tools.JsonUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class PermissionCallback {

    public void onPermission(String jsonStr){
    }

    public void onPermission(Map<PermissionType, Integer> results) {
        JSONObject object = new JSONObject();
        JsonUtil.put(object, "platform", "android");
        JSONArray permissionsArr = new JSONArray();
        JSONArray resultsArr = new JSONArray();
        // Both arrays follow the map's iteration order, so index i in permissions matches index i
        // in grantResults.
        for (Map.Entry<PermissionType, Integer> entry : results.entrySet()) {
            permissionsArr.put(entry.getKey().code);
            resultsArr.put(entry.getValue());
        }
        JsonUtil.put(object, "permissions", permissionsArr);
        JsonUtil.put(object, "grantResults", resultsArr);
        onPermission(object.toString());
    }
}
