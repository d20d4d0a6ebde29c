package com.lorlabex.cms;

import com.lorlabex.tools.JsonUtil;

import org.json.JSONObject;

/**
 * Result codes of the CMS callbacks; each callback JSON carries its code and message.
 */
public enum KGCMSError {
    /**
     * Code 0 is the only success; every other code is a failure reported through the same callback
     * JSON.
     */
    None(0, "ok"),
    InvalidConfigData(101, "Invalid cms config data"),
    CmsInitFailed(102, "Cms init failed"),
    ImageDownloadFailed(103, "Image download failed");

    private final int code;
    private final String message;

    KGCMSError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public JSONObject toJSONObj() {
        // A fresh object that holds only the code and the message.
        return toJSONObj(new JSONObject());
    }

    /** Adds this code and message to the data, which keeps its own fields (its type...). */
    public JSONObject toJSONObj(JSONObject data) {
        JsonUtil.put(data, "code", code);
        JsonUtil.put(data, "message", message);
        return data;
    }
}
