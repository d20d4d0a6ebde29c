package com.obterex.sdk.role_management.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A role of the account, one entry of the role server's "roles" list. Two roles are the same role
 * when their fpids are equal.
 */
public class RoleData {
    private long fpid;
    private String avatar;
    private String honor_level;
    private long lastLogin;
    private String level;
    private String role_name;
    private String server_name;

    /**
     * Throws when the entry has no fpid; the other keys are optional.
     */
    public void parseJson(JSONObject json) throws JSONException {
        // getLong throws when fpid is missing or not a number, which rejects the whole entry.
        fpid = json.getLong("fpid");
        avatar = json.optString("avatar");
        honor_level = json.optString("honor_level");
        // A missing last_login reads as 0, and missing strings read as empty strings.
        lastLogin = json.optLong("last_login");
        level = json.optString("level");
        role_name = json.optString("role_name");
        server_name = json.optString("server_name");
    }

    public long getFpid() {
        return fpid;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getHonor_level() {
        return honor_level;
    }

    public long getLastLogin() {
        return lastLogin;
    }

    public String getLevel() {
        return level;
    }

    public String getRole_name() {
        return role_name;
    }

    public String getServer_name() {
        return server_name;
    }

    @Override
    public boolean equals(Object o) {
        // Only fpid counts, so a list or set keeps one entry per role even when its other fields
        // differ.
        return o instanceof RoleData && ((RoleData) o).fpid == fpid;
    }

    @Override
    public int hashCode() {
        // This agrees with equals: only the fpid is hashed.
        return Long.hashCode(fpid);
    }
}
