/*
 * Holds the CMS module's shared state: the player's identity in UserInfo, base URLs, tab and entry
 * maps, currency counts and a device-info snapshot. Package code fills the user fields through the
 * setters. getInitCmsUrl, getTabUrl and buildUrl then read those fields on each call to assemble
 * request and page URLs, so values set later show up in later URLs. The constructor and reset both
 * gather device memory and model into JSON through the current Activity. reset returns the session
 * fields to their defaults, and the gold and diamond setters push changes into an open native
 * window.
 */
package com.lorlabex.cms;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.lorlabex.cms.views.KGBrowserView;
import com.lorlabex.cms.views.KGGiftView;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.http.KGHttp;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * SDK_CMS SDK 中CMS模块全局配置参数
 */
public class KGCMSConfig {
    
    public boolean isExistGiftBag, hasShareRedDot;// 是否存在礼包，是否有分享红点
    /**
     * Appended to every buildUrl result as isUseDiamond; reset leaves it unchanged.
     */
    public int isUseDiamond;
    public boolean isPreloadCms, isPreloadActivity, isPreloadPrg;
    /**
     * Final, so reset clears its fields in place; every URL builder reads it at call time.
     */
    public final UserInfo userInfo;
    public String windowBg, trackKey;
    public String cmsBaseUrl, activityBaseUrl, reservoirBaseUrl, activityEntryBaseUrl, anniversaryBaseUrl;
    public String appStoreIapList, defaultIapList, deviceInfoString, deviceInfo;

    public String reservoirSecret;
    public Map<String, KGCmsInfo> activityInfos, personalGiftInfos, activityEntryInfos;
    /**
     * Starts at 60 and is left unchanged by reset.
     */
    public long maskCancelSeconds;
    public List<String> supportPayChannel;
    public String sdkVersion;
    
    /**
     * goldCount starts null and diamondCount starts "0"; only getGoldCount maps a null or empty
     * value to "0".
     */
    private String goldCount, diamondCount = "0";
    /**
     * Live list returned by getTabInfos. getTabUrl and setTabDot index it directly, so a position
     * outside 0..size-1 throws IndexOutOfBoundsException.
     */
    private final ArrayList<TabInfo> tabInfos;
    
    /**
     * Runs initDeviceInfo, so KGTools.getActivity() must return an Activity by then; otherwise
     * getSystemService is called on null and throws.
     */
    KGCMSConfig(String sdkVersion) {
        this.sdkVersion = sdkVersion;
        this.userInfo = new UserInfo();
        this.tabInfos = new ArrayList<>();
        this.supportPayChannel = new ArrayList<>();
        this.activityInfos = new ArrayMap<>();
        this.personalGiftInfos = new ArrayMap<>();
        this.activityEntryInfos = new ArrayMap<>();
        this.maskCancelSeconds = 60;
        this.isPreloadCms = this.isPreloadActivity = this.isPreloadPrg = true;
        initDeviceInfo();
    }
    
    /**
     * 获取设备内存及型号信息，然后进行URL编码
     */
    private void initDeviceInfo() {
        // 初始化设备信息
        Activity activity = KGTools.getActivity();
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        MemoryInfo mi = new MemoryInfo();
        am.getMemoryInfo(mi);
        // Integer division floors to whole MB, e.g. 3,221,225,472 bytes gives 3072.
        long total = mi.totalMem / 1024 / 1024; // MB
        long availableMEM = mi.availMem / 1024 / 1024; // MB
        // The long division happens before the float cast, so the value is whole MB, e.g.
        // 268,435,456 bytes gives 256.0.
        float maxMemory = (float) (Runtime.getRuntime().maxMemory() / 1024 / 1024); // MB
        float totalMemory = (float) (Runtime.getRuntime().totalMemory() / 1024 / 1024); // MB
        String systemInfo = Build.MANUFACTURER + " " + Build.MODEL;
        JSONObject data = new JSONObject();
        JsonUtil.put(data, "device_total_memory", total);
        JsonUtil.put(data, "device_avail_memory", availableMEM);
        JsonUtil.put(data, "app_max_memory", maxMemory);
        JsonUtil.put(data, "app_current_total_memory", totalMemory);
        JsonUtil.put(data, "device_type", systemInfo);
        JsonUtil.put(data, "device_os", "android");
        // The raw JSON is kept alongside the URL-encoded form, and getInitCmsUrl sends the encoded
        // one as device_info.
        this.deviceInfoString = StrUtil.toString(data);
        // The one-argument URLEncoder.encode uses the platform default charset.
        this.deviceInfo = URLEncoder.encode(this.deviceInfoString);
    }
    
    /**
     * Clears the base URLs, the secret, the red-dot and gift flags, the user info, the tabs, the
     * pay channels and the three info maps. It then sets the preload flags back to true and
     * re-reads device info. windowBg, trackKey, the IAP lists, isUseDiamond, maskCancelSeconds,
     * the currency counts and sdkVersion are kept.
     */
    void reset() {
        this.cmsBaseUrl = null;
        this.activityBaseUrl = null;
        this.anniversaryBaseUrl = null;
        this.reservoirBaseUrl = null;
        this.activityEntryBaseUrl = null;
        this.reservoirSecret = null;
        this.hasShareRedDot = this.isExistGiftBag = false;
        this.userInfo.reset();
        this.tabInfos.clear();
        this.supportPayChannel.clear();
        this.activityInfos.clear();
        this.personalGiftInfos.clear();
        this.activityEntryInfos.clear();
        this.isPreloadCms = this.isPreloadActivity = this.isPreloadPrg = true;
        initDeviceInfo();
    }
    
    public ArrayList<TabInfo> getTabInfos() {
        return this.tabInfos;
    }
    
    public String getTabUrl(int position) {
        return getTabUrl(position, false);
    }
    
    /**
     * 根据TabInfo位置从配置数据中获取对应的页面链接（CMS内容页面链接）
     * 
     * @param position TabInfo位置
     * @param showMore showMore=false加载主页，showMore=true且有文章id时加载文章详情页面
     * @return 对应的页面链接
     */
    public String getTabUrl(int position, boolean showMore) {
        TabInfo tabInfo = this.tabInfos.get(position);
        StringBuilder urlSB = new StringBuilder();
        urlSB.append(this.cmsBaseUrl);
        // The details page is used only when showMore is true and the tab has a non-empty article
        // id. For example, article id "42" with showMore gives cmsBaseUrl + "/details/42"; in
        // every other case the tab's own path is appended.
        boolean isShowMore = !TextUtils.isEmpty(tabInfo.getArticleId()) && showMore;
        if (isShowMore) {
            urlSB.append("/details/");
            urlSB.append(tabInfo.getArticleId());
        } else {
            urlSB.append(tabInfo.getPath());
        }
        // 拼接url其他参数
        urlSB.append("?gameid=").append(this.userInfo.gameId);
        // User fields are appended unencoded, and a null field becomes the text "null"; only
        // extend is encoded below.
        urlSB.append("&king=").append(this.userInfo.serverId);
        urlSB.append("&lang=").append(this.userInfo.lang);
        urlSB.append("&uid=").append(this.userInfo.gameUid);
        urlSB.append("&fpid=").append(this.userInfo.fpid);
        urlSB.append("&city_level=").append(this.userInfo.cityLevel);
        urlSB.append("&platform=android");
        urlSB.append("&pkg_channel=").append(this.userInfo.pkgChannel);
        urlSB.append("&game_token=").append(this.userInfo.gameToken);
        urlSB.append("&sdk=").append(this.sdkVersion);
        // A fresh millisecond timestamp makes each returned URL differ, even for the same tab and
        // flag.
        urlSB.append("&time_stamp=").append(System.currentTimeMillis());
        // The value is 0 on the details page and 1 on the tab's main page.
        urlSB.append("&is_show_back_button=").append(isShowMore ? 0 : 1);
        if (!TextUtils.isEmpty(tabInfo.getExtend())) {
            urlSB.append("&extend=").append(KGHttp.encode(tabInfo.getExtend()));
        }
        return urlSB.toString();
    }
    
    /**
     * 获取initCms接口的url
     * 
     * @return url
     */
    public String getInitCmsUrl() {
        // Uses the same query as the popup-read URL in ApiManager, but ends with the
        // already-encoded device_info. A null cmsBaseUrl yields a URL starting with "null".
        return this.cmsBaseUrl + "/api/cms/initCms"
               + "?gameid=" + this.userInfo.gameId
               + "&king=" + this.userInfo.serverId
               + "&lang=" + this.userInfo.lang
               + "&uid=" + this.userInfo.gameUid
               + "&fpid=" + this.userInfo.fpid
               + "&city_level=" + this.userInfo.cityLevel
               + "&platform=android"
               + "&pkg_channel=" + this.userInfo.pkgChannel
               + "&game_token=" + this.userInfo.gameToken
               + "&sdk=" + this.sdkVersion
               + "&device_info=" + this.deviceInfo;
    }
    
    void setGameId(String gameId) {
        this.userInfo.gameId = gameId;
    }
    
    void setServerId(String serverId) {
        this.userInfo.serverId = serverId;
    }
    
    void setLang(String lang) {
        this.userInfo.lang = lang;
    }
    
    void setGameUid(String gameUid) {
        this.userInfo.gameUid = gameUid;
    }
    
    void setFpid(String fpid) {
        this.userInfo.fpid = fpid;
    }
    
    void setPkgChannel(String pkgChannel) {
        this.userInfo.pkgChannel = pkgChannel;
    }
    
    void setGameToken(String gameToken) {
        this.userInfo.gameToken = gameToken;
    }
    
    void setGameUserName(String gameUserName) {
        this.userInfo.gameUserName = gameUserName;
    }
    
    void setAnniToken(String anniToken) {
        this.userInfo.anniToken = anniToken;
    }
    
    void setCityLevel(String cityLevel) {
        this.userInfo.cityLevel = cityLevel;
    }
    
    public void setTabDot(int position, boolean hasDot) {
        this.tabInfos.get(position).setHasRedDot(hasDot);
    }
    
    public String getErrorHtmlPath(int clientWidth) {
        // Points at the bundled offline page, passing the width and a timestamp as query values.
        return "file:///android_asset/cms-offline/offline.html?clientWidth=" + clientWidth
               + "&time_stamp=" + System.currentTimeMillis();
    }
    
    /** 将CMS内的链接，拼接上基础参数 */
    public String buildUrl(String originUrl, String cpsParam, String... args) {
        StringBuilder urlBuilder = new StringBuilder(256);
        urlBuilder.append(originUrl);
        // cpsParam is appended verbatim, with no separator added before it.
        if (!TextUtils.isEmpty(cpsParam)) {
            urlBuilder.append(cpsParam);
        }
        if (!TextUtils.isEmpty(urlBuilder)) {
            if (urlBuilder.indexOf("?") < 0)
                urlBuilder.append('?');
            else
                urlBuilder.append('&');
        }
        // Values, but not keys, go through KGHttp.encode only when KGCMS.GAME_NAME is "gog";
        // otherwise they are appended as stored.
        boolean isUrlEncode = "gog".equals(KGCMS.GAME_NAME);
        urlBuilder
            .append("gameid=")
            .append(isUrlEncode ? KGHttp.encode(this.userInfo.gameId) : this.userInfo.gameId)
            .append("&king=")
            .append(isUrlEncode ? KGHttp.encode(this.userInfo.serverId) : this.userInfo.serverId)
            .append("&lang=")
            .append(isUrlEncode ? KGHttp.encode(this.userInfo.lang) : this.userInfo.lang)
            .append("&uid=")
            .append(isUrlEncode ? KGHttp.encode(this.userInfo.gameUid) : this.userInfo.gameUid)
            .append("&fpid=")
            .append(isUrlEncode ? KGHttp.encode(this.userInfo.fpid) : this.userInfo.fpid)
            .append("&platform=android")
            .append("&pkg_channel=")
            .append(isUrlEncode ? KGHttp.encode(this.userInfo.pkgChannel) : this.userInfo.pkgChannel)
            .append("&game_token=")
            .append(isUrlEncode ? KGHttp.encode(this.userInfo.gameToken) : this.userInfo.gameToken)
            .append("&city_level=")
            .append(isUrlEncode ? KGHttp.encode(this.userInfo.cityLevel) : this.userInfo.cityLevel)
            .append("&sdk=")
            .append(isUrlEncode ? KGHttp.encode(this.sdkVersion) : this.sdkVersion)
            .append("&isUseDiamond=")
            .append(isUrlEncode ? KGHttp.encode(String.valueOf(this.isUseDiamond)) : this.isUseDiamond);
        // Extra args are read as key/value pairs, and all of them are ignored when the count is
        // odd. A pair with a null key or value is skipped, e.g. ("a","1","b",null) adds only
        // "&a=1".
        if (args != null && args.length > 0 && args.length % 2 == 0) {
            for (int i = 0; i < args.length; i += 2) {
                if (args[i] == null || args[i + 1] == null) continue;
                urlBuilder
                    .append('&')
                    .append(args[i]).append('=')
                    .append(isUrlEncode ? KGHttp.encode(args[i + 1]) : args[i + 1]);
            }
        }
        // The timestamp always comes last, after any extra pairs.
        urlBuilder.append("&time_stamp=").append(System.currentTimeMillis());
        return urlBuilder.toString();
    }
    
    void setGoldCount(String goldCount) {
        // Only a real change refreshes the view, and only when the "cms_gift" native window is
        // open; the cast expects that window to be a KGGiftView.
        if (!TextUtils.equals(this.goldCount, goldCount)) {
            this.goldCount = goldCount;
            KGGiftView giftView = (KGGiftView) KGWindowManager.getNativeWindow("cms_gift");
            if (giftView != null) {
                giftView.updateGoldCount();
            }
        }
    }
    
    public String getGoldCount() {
        if (TextUtils.isEmpty(this.goldCount)) {
            return "0";
        }
        return this.goldCount;
    }
    
    public String getIapConfig() {
        // The app-store list wins when it is non-empty; otherwise the default list is used.
        if (TextUtils.isEmpty(this.appStoreIapList)) {
            return StrUtil.toString(this.defaultIapList, "");
        }
        return StrUtil.toString(this.appStoreIapList, "");
    }
    
    public void setDiamondCount(String diamondCount) {
        // Mirrors setGoldCount for the "cms_activity2" window, which is cast to KGBrowserView.
        if (!TextUtils.equals(this.diamondCount, diamondCount)) {
            this.diamondCount = diamondCount;
            KGBrowserView nativeWindow = (KGBrowserView) KGWindowManager.getNativeWindow("cms_activity2");
            if (nativeWindow != null) {
                nativeWindow.changeDiamondCount();
            }
        }
    }
    
    public String getDiamondCount() {
        // Unlike getGoldCount, this returns the stored value as is, which can be null or empty
        // after setDiamondCount.
        return this.diamondCount;
    }
    
    /**
     * Inner, non-static class, so each instance belongs to one KGCMSConfig; the outer class's
     * setters write its fields.
     */
    public class UserInfo {
        public String fpid, gameId, gameUid, lang, pkgChannel, serverId,
                gameToken, gameUserName,
                anniToken, cityLevel;
        
        void reset() {
            // All ten fields go back to null, so URLs built before they are set again contain
            // "null".
            this.fpid = this.gameId = this.gameUid = this.lang = this.pkgChannel = this.serverId = null;
            this.gameToken = this.gameUserName = this.anniToken  = this.cityLevel = null;
        }
    }
}
