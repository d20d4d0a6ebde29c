/*
 * Holds what one entry icon shows: badge dot and count, status, image, name, end time, and the
 * window, activity, product, group, package and event it points to. toJsonObj turns it into a
 * JSONObject with snake_case keys. If no icon is set, it first fills one in from the store
 * config's default icon.
 */
package com.lorlabex.giftstore.data;

import android.text.TextUtils;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.tools.JsonUtil;

import org.json.JSONObject;

public class InitIconInfo{
    public String type      = "mall";
    public boolean dot;
    public boolean status;
    public String icon;
    public String name;

    public long endTime;
    public int dotNum;

    public int windowId;
    public String windowKey;
    public String activityId;
    public String activityType;
    public String productId;
    public String groupId;
    public String pkgId;
    public int windowType;
    public String eventId;

    public JSONObject toJsonObj(){
        // The fallback is written back into the icon field, so later calls reuse it. A default
        // containing "://" is used as-is; anything else is treated as a key and passed through
        // ImgToUrl.keyToUrl.
        if(TextUtils.isEmpty(icon)){
            String defIcon = KGGiftStore.get().getConfig().defIcon();
            if(!TextUtils.isEmpty(defIcon) && defIcon.contains("://")){
                icon = defIcon;
            }else{
                icon = ImgToUrl.keyToUrl(defIcon);
            }
        }

        JSONObject json = new JSONObject();
        JsonUtil.put(json, "type", type);
        JsonUtil.put(json, "dot", dot);
        JsonUtil.put(json, "status", status);
        JsonUtil.put(json, "icon", icon);
        JsonUtil.put(json, "name", name);

        // Written as endTime divided by 1000 with integer truncation, e.g. 90500 becomes 90.
        JsonUtil.put(json, "end_time", endTime / 1000L);

        JsonUtil.put(json, "dot_num", dotNum);
        JsonUtil.put(json, "window_id", windowId);
        JsonUtil.put(json, "window_key", windowKey);
        JsonUtil.put(json, "activity_id", activityId);
        JsonUtil.put(json, "activity_type", activityType);
        JsonUtil.put(json, "product_id", productId);
        JsonUtil.put(json, "group_id", groupId);
        JsonUtil.put(json, "package_id", pkgId);
        JsonUtil.put(json, "window_type", windowType);
        JsonUtil.put(json, "event_id", eventId);
        return json;
    }
}
