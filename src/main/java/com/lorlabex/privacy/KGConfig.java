/*
 * Holds the settings for one privacy check: server base URL, the gameId and fpid strings,
 * language, package channel, token and UI mode, plus a lookup of policy entries by key. The
 * four-argument constructor sets the first four values and setters set the rest. updatePrivacyBean
 * fills the lookup from JSON arrays, and getPrivacyBean reads it back by key.
 */
package com.lorlabex.privacy;

import com.lorlabex.privacy.data.PrivacyBean;

import java.util.HashMap;

import org.json.JSONArray;

public class KGConfig {

    public static String sdkVersion = "2.00";

    private String baseUrl;
    private String gameId;
    private String fpid;
    private String lang;
    private String pkgChannel;
    private String token;
    /**
     * Stays 0 unless setUiMode is called; the caller passes the optional "uiMode" parameter here
     * with the same 0 default.
     */
    private int uiMode = 0;

    /**
     * Filled only by updatePrivacyBean and keyed by each bean's key.
     */
    public HashMap<String, PrivacyBean> mPrivacyBeanMap;
    /**
     * 日本隐私弹窗提示语
     * */
    public String tipMessage;


    /**
     * Leaves every string field null and creates only the map, so map lookups and updates work
     * before anything else is set.
     */
    public KGConfig(){
        mPrivacyBeanMap = new HashMap<>();
    }

    public KGConfig(String baseUrl, String gameId, String fpid, String lang){
        this.baseUrl = baseUrl;
        this.gameId = gameId;
        this.fpid = fpid;
        this.lang = lang;
        mPrivacyBeanMap = new HashMap<>();
    }

    public PrivacyBean getPrivacyBean(String privacyKey) {
        // Returns null for an unknown key.
        return mPrivacyBeanMap.get(privacyKey);
    }

    /**
     * A null array is ignored. Each element becomes a PrivacyBean stored under its key, so a later
     * entry with the same key replaces an earlier one, including one from a previous call.
     */
    public void updatePrivacyBean(JSONArray jp_privacy) {
        if(jp_privacy != null) {
            for(int i=0;i< jp_privacy.length();i++) {
                PrivacyBean mPrivacyBean = new PrivacyBean(jp_privacy.optJSONObject(i));
                mPrivacyBeanMap.put(mPrivacyBean.getKey(), mPrivacyBean);
            }
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getFpid() {
        return fpid;
    }

    public String getLang() {
        return lang;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPkgChannel() {
        return pkgChannel;
    }

    public void setPkgChannel(String pkgChannel) {
        this.pkgChannel = pkgChannel;
    }

    public int getUiMode() {
        return uiMode;
    }

    public void setUiMode(int uiMode) {
        this.uiMode = uiMode;
    }

}
