/*
 * Value object for one term entry read from JSON: a key to look it up by, a display value and a
 * link.
 */
package com.lorlabex.privacy.data;

import com.lorlabex.tools.KGLog;

import org.json.JSONObject;

public class PrivacyBean {

    private String key; //privacy
    private String value; //name
    private String link; //url

    /**
     * optString gives an empty string for a missing key. A null jsonObject throws inside the try,
     * which is logged and leaves all three fields null.
     */
    public PrivacyBean(JSONObject jsonObject) {
        try {
            key = jsonObject.optString("key");
            value = jsonObject.optString("value");
            link = jsonObject.optString("link");
        } catch (Exception e) {
            KGLog.e("PrivacyBean error ==>", e.getMessage(), e);
        }

    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getLink() {
        return link;
    }

    @Override
    public String toString() {
        return "PrivacyBean{" +
                "key='" + key + '\'' +
                ", value='" + value + '\'' +
                ", link='" + link + '\'' +
                '}';
    }
}
