// Stand-in for the VK SDK (android-sdk-core/api), which no registry serves. The API answers from
// the signed-in user: users.get gives {"response":[{"id","first_name","last_name"}]}; other
// methods are unknown here.
package com.vk.api.sdk;

import com.vk.api.sdk.exceptions.VKApiException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VKApiManager {
    private final VKApiConfig config = new VKApiConfig();

    public VKApiConfig getConfig() {
        return config;
    }

    /**
     * Answers only users.get, from sign-in data; VK's manager calls the API.
     */
    public <T> T execute(VKMethodCall call, VKApiResponseParser<T> parser) throws VKApiException {
        if (VK.user == null) {
            throw new VKApiException("user authorization failed: no access token");
        }
        if (!"users.get".equals(call.method)) {
            throw new VKApiException("unknown method: " + call.method);
        }
        try {
            JSONObject user = new JSONObject().put("id", VK.token.getUserId())
                    .put("first_name", VK.user.optString("first_name"))
                    .put("last_name", VK.user.optString("last_name"));
            return parser.parse(new JSONObject().put("response", new JSONArray().put(user)).toString());
        } catch (JSONException e) {
            throw new VKApiException(e.toString());
        }
    }
}
