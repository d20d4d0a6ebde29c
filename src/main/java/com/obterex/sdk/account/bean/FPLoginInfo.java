/*
 * Holds the bind options returned for a login: a default bind type and a list of BindInfo entries
 * parsed from bind_infos. parseFromResponseBodyData fills both. The getters then select from the
 * list: one entry by type, the entry matching defaultBindType, or every entry whose type differs
 * from it.
 */
package com.obterex.sdk.account.bean;

import com.milavia.sdk.base.utils.FunJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FPLoginInfo {
    public int defaultBindType;
    public List<FPUser.BindInfo> bindInfo;

    /**
     * 使用bindType获取对应bind信息
     *
     * @param bindType 类型
     * @return 绑定信息
     */
    public FPUser.BindInfo getBindInfoByType(int bindType) {
        // Returns null when bindInfo is null or no entry matches.
        FPUser.BindInfo bInfo = null;
        if (bindInfo != null) {
            for (FPUser.BindInfo b : bindInfo) {
                // The loop does not stop at a match, so when several entries share a type, the
                // last one wins. FPUser.getBindInfo, by contrast, returns the first.
                if (b.bindType == bindType) {
                    bInfo = b;
                }
            }
        }
        return bInfo;
    }

    /**
     * Get default information
     *
     * @return 绑定信息
     */
    public FPUser.BindInfo getDefaultInfo() {
        FPUser.BindInfo bInfo = null;
        // Unlike getBindInfoByType, this has no null check, so it and getLoginType need a prior
        // parse that found a bind_infos array. Like getBindInfoByType, it returns the last
        // matching entry.
        for (FPUser.BindInfo b : bindInfo) {
            if (b.bindType == defaultBindType) {
                bInfo = b;
            }
        }
        return bInfo;
    }

    /**
     * 获取其它方式
     *
     * @return 绑定信息
     */
    public List<FPUser.BindInfo> getLoginType() {
        // Builds a new list each call, keeping the order of bindInfo and leaving out every entry
        // of the default type.
        List<FPUser.BindInfo> bInfo = new ArrayList<>();
        for (FPUser.BindInfo b : bindInfo) {
            if (b.bindType != defaultBindType) {
                bInfo.add(b);
            }
        }
        return bInfo;
    }

    public FPLoginInfo parseFromResponseBodyData(JSONObject bodyData) {
        defaultBindType = bodyData.optInt("default_bind_type");
        JSONArray jbis = bodyData.optJSONArray("bind_infos");
        if (jbis != null) {
            // A fresh list replaces any earlier one whenever bind_infos is an array. When the key
            // is absent, bindInfo keeps its previous value.
            bindInfo = new ArrayList<>();
            for (int i = 0; i < jbis.length(); i++) {
                JSONObject jo = jbis.optJSONObject(i);

                // Null elements, and elements without a bind_info object, are skipped. For
                // example, [{bind_type:2, bind_info:{id:"a"}}, {bind_type:3}] yields one entry, of
                // type 2.
                if (jo != null) {
                    JSONObject joInfo = FunJson.optJObject(jo, "bind_info");
                    if (joInfo == null) {
                        continue;
                    }
                    FPUser.BindInfo bi = new FPUser.BindInfo();
                    // bind_type and bind_display_name sit on the outer element, while id, name and
                    // email come from the nested bind_info object.
                    bi.bindType = FunJson.optInt(jo, "bind_type");
                    bi.displayName = FunJson.optString(jo, "bind_display_name");
                    bi.info = new FPUser.BindInfo.Info();
                    bi.info.id = FunJson.optString(joInfo, "id");
                    bi.info.name = FunJson.optString(joInfo, "name");
                    bi.info.email = FunJson.optString(joInfo, "email");
                    bindInfo.add(bi);
                }
            }
        }
        return this;
    }
}
