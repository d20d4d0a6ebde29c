package com.lorlabex.ui.account.user;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A cached LorlaBex account of the account manager; toJSONObject gives the keys that
 * ObterexAccount reads back from the cache (uid, name, token, level, isKeepLogin, isCurrent,
 * pictureUrl).
 */
public class LorlaBexUserData {
    private String uid;
    private String name;
    private String token;
    private String level;
    private boolean isKeepLogin;
    private boolean isCurrent;
    private String pictureUrl;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public boolean isKeepLogin() {
        return isKeepLogin;
    }

    public void setIsKeepLogin(boolean isKeepLogin) {
        this.isKeepLogin = isKeepLogin;
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    public void setIsCurrent(boolean isCurrent) {
        this.isCurrent = isCurrent;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    /**
     * A null string field leaves its key out, since JSONObject.put with a null value removes the
     * key; a reader must treat a missing key as null.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("name", name);
            json.put("token", token);
            json.put("level", level);
            // Booleans are always written, false included, so these two keys are always present.
            json.put("isKeepLogin", isKeepLogin);
            json.put("isCurrent", isCurrent);
            json.put("pictureUrl", pictureUrl);
        } catch (JSONException e) {
            // put with a String key never fails
        }
        return json;
    }
}
