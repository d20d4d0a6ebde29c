package com.obterex.sdk.role_management.bean;

import java.nio.charset.StandardCharsets;

/**
 * The role server's settings: its address, the app's id and secret, and the AES key and IV of
 * the request bodies.
 */
public class Config {
    private String serverUrl;
    private String appId;
    private String appSecret;
    private String apiKey;
    private String apiIv;
    private String lang;
    private String pkgChannel;

    /**
     * Setters return this, so a Config is built in one chain.
     */
    public Config setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
        return this;
    }

    public Config setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public Config setAppSecret(String appSecret) {
        this.appSecret = appSecret;
        return this;
    }

    public Config setApiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    public Config setApiIv(String apiIv) {
        this.apiIv = apiIv;
        return this;
    }

    public Config setLang(String lang) {
        this.lang = lang;
        return this;
    }

    public Config setPkgChannel(String pkgChannel) {
        this.pkgChannel = pkgChannel;
        return this;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getApiKey() {
        return apiKey;
    }

    /**
     * The IV is used as its UTF-8 bytes, so for AES apiIv must encode to 16 bytes, such as 16
     * ASCII characters. A null apiIv gives an empty array, not null.
     */
    public byte[] getApiIvBytes() {
        return apiIv == null ? new byte[0] : apiIv.getBytes(StandardCharsets.UTF_8);
    }

    public String getLang() {
        return lang;
    }

    public String getPkgChannel() {
        return pkgChannel;
    }
}
