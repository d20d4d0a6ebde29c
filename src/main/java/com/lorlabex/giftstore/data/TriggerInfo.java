/*
 * Holds one trigger entry parsed from JSON: its ids, event type and value, popup and dot flags,
 * named image sources and the package chain it offers. parseJsonObject requires event_type and
 * event_value and copies every img_source entry as a string. It then parses group_data into a
 * fresh chain with template -1 and an empty window id and key.
 */
package com.lorlabex.giftstore.data;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class TriggerInfo {

    public String                icon_name;
    public String                icon_default;
    public String                trigger_id;
    public String                event_id;
    public String                event_type;
    public boolean               is_pop;
    public boolean               dot;
    public String                event_value;
    /**
     * Created once per object and only ever added to, so a second parse keeps any keys from the
     * first that the second one lacks.
     */
    public Map<String, String>   img_source            = new HashMap<>();

    public GiftPkgChainInfo      chainInfo;

    public void parseJsonObject(final JSONObject jsonObject) throws Exception {
        icon_name = jsonObject.optString("icon_name");
        icon_default = jsonObject.optString("icon_default");
        trigger_id = jsonObject.optString("trigger_id");
        event_id = jsonObject.optString("event_id");
        // These two keys are required; a missing one throws before img_source and group_data are
        // read, leaving the earlier fields set.
        event_type = jsonObject.getString("event_type");
        event_value = jsonObject.getString("event_value");
        is_pop = jsonObject.optBoolean("is_pop");
        dot = jsonObject.optBoolean("dot");
        JSONObject img_source = jsonObject.optJSONObject("img_source");
        if(img_source != null && img_source.length() != 0){
            Iterator<String> keys = img_source.keys();
            while(keys.hasNext()){
                String key = keys.next();
                this.img_source.put(key,img_source.optString(key));
            }
        }

        JSONObject group_data = jsonObject.optJSONObject("group_data");
        chainInfo = new GiftPkgChainInfo();
        chainInfo.parseJsonObject(group_data,-1,"","");
    }
}
