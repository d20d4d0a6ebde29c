package com.lorlabex.cms;

import com.unity3d.player.UnityCalls;

import org.json.JSONObject;

/** The content tests' Unity messages: JSON arguments and answers picked by a field. */
public final class UnityJson {

    /** The JSON as a quoted string argument of a bridge call. */
    public static String arg(JSONObject json) {
        return JSONObject.quote(json.toString());
    }

    /** The next message to the method whose field has the value. */
    public static JSONObject next(UnityCalls unity, String method, String field, String value) throws Exception {
        while (true) {
            JSONObject json = new JSONObject(unity.await(method, 15000));
            if (value.equals(json.optString(field))) {
                return json;
            }
        }
    }
}
