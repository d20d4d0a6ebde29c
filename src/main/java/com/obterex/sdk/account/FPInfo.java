/*
 * Carries the settings the account SDK is initialised with: app credentials, server address,
 * language, device ids, game area, per-platform social config and the privacy-checkbox flags.
 * merge folds one instance into another, letting non-empty values overwrite while null or empty
 * ones keep the current value, and the privacy methods derive the checkbox flags from gameArea and
 * the Korea flag held by ConfigManager.
 */
package com.obterex.sdk.account;

import com.obterex.sdk.account.impl.ConfigManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p>
 * 初始化参数
 * </p>
 */
@SuppressWarnings("unused")
public final class FPInfo {

    public String AppId;

    public String AppSecret;

    public String ApiKey;

    public byte[] ApiIV;

    /**
     * merge does not copy this field, so it changes only when set directly on the instance that is
     * kept.
     */
    public String ApiVersion = "v1";

    public String ServerUrl;

    /**
     * FPAccountSDK.init fills this from the system locale when empty and lower-cases it with '_'
     * in place of '-'.
     */
    public String lang;

    public String SmVOrganization;

    public String SmVAppid;

    public String fpDeviceId;

    public String fpDeviceToken;

    public String pkgChannel;

    /**
     * Unlike the string fields, merge always copies this flag, so a later merge resets it to false
     * unless the caller sets it again.
     */
    public boolean isShowAccountLogin = false;
    /**
     * 游戏区域
     */
    public FPAccountAreaEnum gameArea = FPAccountAreaEnum.GLOBAL;

    /**
     * 各社交平台自定义参数
     * key: 社交平台的id
     */
    public Map<String, JSONObject> socialConfig = new HashMap<>();

    /**
     * 默认隐私协议勾选
     * true: 勾选, false: 不勾选
     */
    public boolean isDefaultPrivacyAgree = false;

    /**
     * true: 必须勾选, false: 可以不勾选
     */
    public boolean isCheckPrivacyAgree = false;

    /**
     * 设置此游戏是否是欧美儿童版
     */
    private int euChild = 1;


    /**
     * Only ticks the box; isCheckPrivacyAgree is left as it is.
     */
    public void agreePrivacy() {
        isDefaultPrivacyAgree = true;
    }

    /**
     * 恢复隐私协议勾选状态到初始化状态
     */
    public void restoreAgreePrivacy() {
        // Korea starts unticked and every other region ticked; the mandatory flag is then
        // recomputed.
        isDefaultPrivacyAgree = !ConfigManager.getInstance().isKorea();

        resetPrivacyAgreeCheckState();
    }

    /**
     * 设置隐私协议是否必须勾选
     */
    public void resetPrivacyAgreeCheckState() {
        boolean isKr = ConfigManager.getInstance().isKorea();
        // Example: GLOBAL outside Korea gives true, so the user must tick the box; CN, or Korea in
        // any area, gives false.
        isCheckPrivacyAgree = gameArea != FPAccountAreaEnum.CN && !isKr;
    }

    /**
     * isDefaultPrivacyAgree, isCheckPrivacyAgree and ApiVersion are not merged. Strings are taken
     * only when non-null and non-empty, so merging an FPInfo with only AppId set changes AppId
     * plus the always-copied fields at the end.
     */
    public void merge(FPInfo info) {
        if (info.AppId != null && !info.AppId.isEmpty()) {
            AppId = info.AppId;
        }
        if (info.AppSecret != null && !info.AppSecret.isEmpty()) {
            AppSecret = info.AppSecret;
        }
        if (info.ApiKey != null && !info.ApiKey.isEmpty()) {
            ApiKey = info.ApiKey;
        }
        if (info.ServerUrl != null && !info.ServerUrl.isEmpty()) {
            ServerUrl = info.ServerUrl;
        }
        if (info.lang != null && !info.lang.isEmpty()) {
            lang = info.lang;
        }
        if (info.pkgChannel != null && !info.pkgChannel.isEmpty()) {
            pkgChannel = info.pkgChannel;
        }
        if(info.SmVOrganization != null && !info.SmVOrganization.isEmpty()) {
            SmVOrganization = info.SmVOrganization;
        }
        if(info.SmVAppid != null && !info.SmVAppid.isEmpty()) {
            SmVAppid = info.SmVAppid;
        }
        if(info.fpDeviceId != null && !info.fpDeviceId.isEmpty()) {
            fpDeviceId = info.fpDeviceId;

        }
        if(info.fpDeviceToken != null && !info.fpDeviceToken.isEmpty()) {
            fpDeviceToken = info.fpDeviceToken;
        }
        // A null gameArea leaves the current area in place.
        if(info.gameArea != null && gameArea != info.gameArea) {
            gameArea = info.gameArea;
        }
        // The IV is accepted only when longer than 8 bytes; a shorter or null array keeps the
        // previous one.
        if (info.ApiIV != null && info.ApiIV.length > 8) {
            ApiIV = info.ApiIV;
        }

        // euChild and isShowAccountLogin are copied unconditionally; socialConfig entries are
        // added or replaced per key, and existing keys absent from info are kept.
        setEuChild(info.euChild);

        isShowAccountLogin = info.isShowAccountLogin;
        socialConfig.putAll(info.socialConfig);
    }

    private static byte[] fixNull(byte[] data) {
        return data == null ? new byte[0] : data;
    }

    public int getEuChild() {
        return euChild;
    }

    public void setEuChild(int euChild) {
        this.euChild = euChild;
    }

    // secrets are masked since this string is written to the log
    @Override
    public String toString() {
        return "FPInfo{" +
                "AppId='" + AppId + '\'' +
                ", AppSecret='" + (AppSecret == null ? null : "***") + '\'' +
                ", ApiKey='" + (ApiKey == null ? null : "***") + '\'' +
                ", ApiIV=" + Arrays.toString(ApiIV) +
                ", ApiVersion='" + ApiVersion + '\'' +
                ", ServerUrl='" + ServerUrl + '\'' +
                ", lang='" + lang + '\'' +
                ", SmVOrganization='" + SmVOrganization + '\'' +
                ", SmVAppid='" + SmVAppid + '\'' +
                ", fpDeviceId='" + fpDeviceId + '\'' +
                ", fpDeviceToken='" + fpDeviceToken + '\'' +
                ", pkgChannel='" + pkgChannel + '\'' +
                ", isShowAccountLogin=" + isShowAccountLogin +
                ", gameArea=" + gameArea +
                ", socialConfig=" + socialConfig +
                ", isDefaultPrivacyAgree=" + isDefaultPrivacyAgree +
                ", isCheckPrivacyAgree=" + isCheckPrivacyAgree +
                '}';
    }
}
