/*
 * Represents a signed-in user built from a login response. parseFromResponseBodyData reads the
 * identity, session and display fields, rebuilds bindInfo from bind_infos, and returns this. Each
 * BindInfo carries a type, a display name and an Info with id, name and email. Its toJObject
 * writes the same keys the parser reads, so its output has the shape of one bind_infos element.
 * loginType and fpRole are never written by the parser and keep whatever value they had.
 */
package com.obterex.sdk.account.bean;

import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.account.FPRole;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * User information
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public final class FPUser {
    public int loginType;
    // Read from fp_uid as a long; 0 when missing.
    public long fpUid;
    public String sessionKey;
    // Read from session_key_timeout as a long and stored with no unit conversion.
    public long sessionKeyTimeout;
    public boolean isNewUser;
    // Holds the ctime value from the response.
    public long fpidCreateTs;
    // Read from bind_display_name, while userDisplayName below comes from user_display_name.
    public String displayName;
    public String userDisplayName;
    public String verifyToken;
    public List<BindInfo> bindInfo;
    public FPRole fpRole;

    @SuppressWarnings("unused")
    public static class BindInfo {
        public int bindType;
        public String displayName;
        public Info info;

        @Override
        public String toString() {
            return "BindInfo{" +
                    "bindType=" + bindType +
                    ", displayName='" + displayName + '\'' +
                    ", info=" + info +
                    '}';
        }

        public static class Info {
            public String id;
            public String name;
            public String email;


            /**
             * Writes the same id, name and email keys that the parsers read from a bind_info
             * object.
             */
            public JSONObject toJObject() {
                JSONObject json = new JSONObject();
                FunJson.put(json, "id", this.id);
                FunJson.put(json, "name", this.name);
                FunJson.put(json, "email", this.email);
                return json;
            }

            @Override
            public String toString() {
                return "Info{" +
                        "id='" + id + '\'' +
                        ", name='" + name + '\'' +
                        ", email='" + email + '\'' +
                        '}';
            }
        }

        public JSONObject toJObject() {
            JSONObject json = new JSONObject();
            FunJson.put(json, "bind_type", this.bindType);
            FunJson.put(json, "bind_display_name", this.displayName);
            // Requires info to be non-null. Entries built by parseFromResponseBodyData always have
            // one, but a BindInfo created with new and left unfilled does not.
            FunJson.put(json, "bind_info", this.info.toJObject());
            return json;
        }
    }

    /**
     * 获取指定bindType的BindInfo
     *
     * @param bindType BindInfo.bindType
     * @return 绑定信息
     */
    public BindInfo getBindInfo(int bindType) {
        // Returns the first entry whose type matches. Returns null when the list is null, empty or
        // holds no match.
        if (bindInfo == null || bindInfo.isEmpty()) return null;
        for (int i = 0; i < bindInfo.size(); i++) {
            BindInfo bi = bindInfo.get(i);
            if (bi.bindType == bindType) {
                return bi;
            }
        }
        return null;
    }


    @Override
    public String toString() {
        // Nested bind entries are printed through BindInfo.toString and Info.toString; verifyToken
        // is not part of the output.
        return "FPUser{" +
                "loginType=" + loginType +
                ", fpUid=" + fpUid +
                ", sessionKey='" + sessionKey + '\'' +
                ", sessionKeyTimeout=" + sessionKeyTimeout +
                ", isNewUser=" + isNewUser +
                ", fpidCreateTs=" + fpidCreateTs +
                ", displayName='" + displayName + '\'' +
                ", userDisplayName='" + userDisplayName + '\'' +
                ", bindInfo=" + bindInfo +
                ", fpRole=" + fpRole +
                '}';
    }

    public FPUser parseFromResponseBodyData(JSONObject bodyData) {
        fpUid = bodyData.optLong("fp_uid");
        this.sessionKey = bodyData.optString("session_key");
        this.sessionKeyTimeout = bodyData.optLong("session_key_timeout");
        this.isNewUser = bodyData.optBoolean("is_new");
        this.fpidCreateTs = bodyData.optLong("ctime");
        this.displayName = bodyData.optString("bind_display_name");
        this.userDisplayName = bodyData.optString("user_display_name");
        this.verifyToken = bodyData.optString("verify_token");
        // bindInfo is replaced only when bind_infos is an array. Otherwise the earlier list is
        // kept, which is null on a new instance.
        JSONArray jbis = bodyData.optJSONArray("bind_infos");
        if (jbis != null) {
            bindInfo = new ArrayList<>();
            for (int i = 0; i < jbis.length(); i++) {
                JSONObject jo = jbis.optJSONObject(i);

                // Null elements, and elements without a bind_info object, are skipped. This is the
                // same filtering FPLoginInfo.parseFromResponseBodyData applies, so both produce
                // the same entries from the same array.
                if (jo != null) {
                    JSONObject joInfo = FunJson.optJObject(jo, "bind_info");
                    if (joInfo == null) {
                        continue;
                    }
                    BindInfo bi = new BindInfo();
                    bi.bindType = FunJson.optInt(jo, "bind_type");
                    bi.displayName = FunJson.optString(jo, "bind_display_name");
                    bi.info = new BindInfo.Info();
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
