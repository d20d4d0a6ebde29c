/*
 * Holds SDK settings read once from the init JSON, plus the fields of the latest share request,
 * and resolves the upload and API hosts from them. An explicit URL in the JSON takes priority.
 * Otherwise, isCN equal to 1 picks the CN hosts and any other value picks the global ones.
 * Likewise, isDev equal to 0 picks production and any other value picks the test or staging hosts.
 */
package com.obterex.fpsharesdk.bean;

import android.text.TextUtils;

import org.json.JSONObject;

public class ConfigBean {
    //Initialization parameters
    private String baseUrl;
    private String uploadUrl;
    private String authToken;
    private String appId;
    private String channel;
    private String lang;
    private int isCN;
    private int isDev;
    private String version;

    //Parameters for shared images
    private String description;
    private String imageUrl;
    private String ruleName;
    private String title;

    private String imageAlbumPath;

    /**
     * optString without a default yields "" for absent keys, so a missing baseUrl or uploadUrl
     * falls through to the derived hosts. channel comes from the "pkgChannel" key, and version is
     * fixed at "1.0.0" rather than read.
     */
    public ConfigBean(JSONObject jsonObject) {
        this.baseUrl = jsonObject.optString("baseUrl");
        // Like baseUrl, an explicit uploadUrl wins over the region and dev upload hosts.
        this.uploadUrl = jsonObject.optString("uploadUrl");
        this.authToken = jsonObject.optString("authToken","");
        this.appId = jsonObject.optString("appId","");
        this.channel = jsonObject.optString("pkgChannel","");
        this.lang = jsonObject.optString("lang","");
        this.isCN = jsonObject.optInt("isCN",0);
        this.isDev = jsonObject.optInt("isDev",0);
        this.version = "1.0.0";
    }

    /**
     * Overwrites the share fields on each call. imageFilePath is a local path stored as imageUrl,
     * which FPShareSDK uploads and also uses as its cache key; ruleName is reset to empty.
     */
    public void forJsonShare(JSONObject jsonObject){
        this.description = jsonObject.optString("description","");
        this.imageUrl = jsonObject.optString("imageFilePath","");
        this.title = jsonObject.optString("title","");
        this.ruleName = "";
    }

    /**
     * Domestic: upload-CN
     * global: upload-en
     */
    public String getUploadUrl() {
        // Example: isCN=1, isDev=0 and no uploadUrl return the CN production upload host, while
        // isCN=0, isDev=1 return the global test host.
        if (!TextUtils.isEmpty(uploadUrl)) {
            return uploadUrl;
        }
        if (isCN == 1) {
            return getCnUrl();
        }
        return getGlobalUrl();
    }


    private String getGlobalUrl() {
        if (isDev == 0) {
            return "https://upload.global.example";
        } else {
            return "https://upload-test.global.example";
        }
    }

    private String getCnUrl() {
        if (isDev == 0) {
            return "https://upload.cn-region.example";
        } else {
            return "https://upload-test.cn-region.example";
        }
    }

    /**
     * get share html url, base url
     */
    private String getAPIGlobalUrl() {
        // In dev mode this method and getAPICnUrl return the same staging host, so isCN only
        // changes the production API host.
        if (isDev == 0) {
            return "https://api.global.example";
        } else {
            return "https://api-release.staging.example";
        }
    }

    private String getAPICnUrl() {
        if (isDev == 0) {
            return "https://api.cn-region.example";
        } else {
            return "https://api-release.staging.example";
        }
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public int getIsCN() {
        return isCN;
    }

    public void setIsCN(int isCN) {
        this.isCN = isCN;
    }

    public int getIsDev() {
        return isDev;
    }

    public void setIsDev(int isDev) {
        this.isDev = isDev;
    }

    /**
     * An empty baseUrl falls back to the region's API host; for example, isCN=0 and isDev=0 give
     * the global production API host.
     */
    public String getBaseUrl() {
        if (TextUtils.isEmpty(baseUrl)) {
            if (isCN == 1) {
                return getAPICnUrl();
            } else {
                return getAPIGlobalUrl();
            }
        }
        return baseUrl;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setSaveImage(String imageAlbumPath) {
        this.imageAlbumPath = imageAlbumPath;
    }

    public String getImageAlbumPath(){
        return imageAlbumPath;
    }
}
