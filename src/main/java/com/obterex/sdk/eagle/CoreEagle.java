/*
 * Builds JSON event payloads for core SDK initialisation and config-server requests and hands them
 * to BiEagle.report under "sdk_init" and "config_server". Each payload carries a success or fail
 * status and the "core" service tag, and error fields are added only when the call failed.
 */
package com.obterex.sdk.eagle;

import com.obterex.sdk.bi.eagle.BiEagle;
import com.lorlabex.tools.JsonUtil;

import org.json.JSONObject;

public final class CoreEagle {

    public static void sdkInit(boolean success, int code, String msg) {
        JSONObject object = new JSONObject();
        JsonUtil.put(object, "status", success?"success":"fail");
        if(!success){
            JsonUtil.put(object, "error_code", code);
            JsonUtil.put(object, "error_message", msg);
        }
        JsonUtil.put(object, "service", "core");
        BiEagle.report("sdk_init", object);
    }

    /**
     * The url is recorded in both outcomes, but http_code, error_code and error_message are added
     * only when success is false, so a successful call's httpCode is not reported.
     */
    public static void configServer(String url, boolean success
            , int httpCode, int code, String msg) {
        JSONObject object = new JSONObject();
        JsonUtil.put(object, "status", success?"success":"fail");
        JsonUtil.put(object, "url", url);
        if(!success){
            JsonUtil.put(object, "error_code", code);
            JsonUtil.put(object, "error_message", msg);
            JsonUtil.put(object, "http_code", httpCode);
        }
        JsonUtil.put(object, "service", "core");
        BiEagle.report("config_server", object);
    }



}
