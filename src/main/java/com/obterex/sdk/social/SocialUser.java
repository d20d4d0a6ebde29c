package com.obterex.sdk.social;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user as a social platform reports it after sign-in; toJson gives the keys that the account
 * module reads (uid, pic, name, gender, email, access_token).
 */
public class SocialUser {
    private final String uid;
    private final String pic;
    private final String name;
    private final String gender;
    private final String email;
    private final String accessToken;

    public SocialUser(String uid, String pic, String name, String gender, String email, String accessToken) {
        this.uid = uid;
        this.pic = pic;
        this.name = name;
        this.gender = gender;
        this.email = email;
        this.accessToken = accessToken;
    }

    public String getUid() {
        return uid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * A null field leaves its key out, because put with a null value removes the mapping.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("pic", pic);
            json.put("name", name);
            json.put("gender", gender);
            json.put("email", email);
            json.put("access_token", accessToken);
        } catch (JSONException e) {
            // put with a String key never fails
        }
        return json;
    }
}
