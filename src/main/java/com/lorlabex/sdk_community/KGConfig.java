/*
 * Holds the community settings and the player's fields, fills them from the init JSON and turns
 * them into API URLs and the H5 page URL. parseConfig writes the base URLs, the entrance flag, the
 * cutout width and the user fields; KGCommunity then overwrites some user fields and biTrackKey
 * before each page open. orientation chooses between the (baseUrl, path) and (baseUrlV2, pathV2)
 * pairs in getUploadApi and getH5Url, while getInitApi and getInitApiV2 each use their own base.
 * Subclasses can override sdkVersion to change the reported version.
 */
package com.lorlabex.sdk_community;

import android.text.TextUtils;

import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.http.KGHttp;

import org.json.JSONObject;

public abstract class KGConfig {

  /**
   * 0 selects the baseUrl pair; any other value selects the baseUrlV2 pair.
   */
  protected int orientation = 0;

  protected static class Article {
    public String articleId;
    public String articleType;
  }

  protected static class UserInfo {
    public String gameId;
    public String serverId;
    public String gameUid;
    public String fpid;
    public String lang;
    public String transLang;
    public String gameToken;
    public String pkgChannel;
    public String name;
    public String avatar;
    public String portrait;
    public String serverTime;
    public String cityLV;
    public String lordLV;
    public String vipLV;
    public String passportToken;
    public String platformToken;
    public String extend;
    public int priRedDot;
  }

  /**
   * Returned by the default sdkVersion; a subclass override sends its own value instead.
   */
  public static final String SDK_VERSION = "2.6";

  public String os = "android";

  public String baseUrl;       // 社区h5 页面base host
  public String path;
  public String biTrackKey = "";// 数据统计关键字

  public String baseUrlV2;     // 社区h5 页面base host
  public String pathV2;
  public String getInitApi() {
    return baseUrl + "/api/init";
  }
  public String getInitApiV2() {
    return baseUrlV2 + "/api/init";
  }
  /**
   * For example, orientation 0 with baseUrl B gives B/api/community/vertical/dynamic/batchUpload.
   */
  public String getUploadApi() {
    String prefix;
    if(orientation==0) {
      prefix = this.baseUrl;
    }else{
      prefix = this.baseUrlV2;
    }
    return prefix + "/api/community/vertical/dynamic/batchUpload";
  }


  public UserInfo userInfo = new UserInfo();
  public boolean isRequestEntranceData; // 是否请求社区入口数据
  /**
   * Taken from the device first; the init JSON value is used only when this is 0.
   */
  public int cutoutWidth = Util.getMaxNotchWidth(); // 刘海高度

  public void parseConfig(JSONObject jsonConfig) {
    baseUrl = Util.formatUrl(jsonConfig.optString("baseUrl"));
    baseUrlV2 = Util.formatUrl(jsonConfig.optString("baseUrlV2"));
    isRequestEntranceData = jsonConfig.optBoolean("isRequestEntranceData");
    // A missing cutoutWidth makes optDouble return NaN, which casts to 0; a value such as 32.8 is
    // truncated to 32.
    if (cutoutWidth == 0) cutoutWidth  = (int)jsonConfig.optDouble("cutoutWidth");
    JSONObject userInfoJson = jsonConfig.optJSONObject("userInfo");
    // Without a userInfo object the fields keep their prior values. With one, each missing key
    // becomes an empty string and priRedDot becomes -1.
    if (userInfoJson != null) {
      userInfo.gameId = userInfoJson.optString("gameId");
      userInfo.serverId = userInfoJson.optString("serverId");
      userInfo.gameUid = userInfoJson.optString("gameUid");
      userInfo.fpid = userInfoJson.optString("fpid");
      userInfo.lang = userInfoJson.optString("lang");
      userInfo.transLang = userInfoJson.optString("transLang");
      userInfo.gameToken = userInfoJson.optString("gameToken");
      userInfo.pkgChannel = userInfoJson.optString("pkgChannel");
      userInfo.name = userInfoJson.optString("name");
      userInfo.avatar = userInfoJson.optString("avatar");
      userInfo.portrait = userInfoJson.optString("portrait");
      userInfo.serverTime = userInfoJson.optString("serverTime");
      userInfo.cityLV = userInfoJson.optString("cityLV");
      userInfo.lordLV = userInfoJson.optString("lordLV");
      userInfo.vipLV = userInfoJson.optString("vipLV");
      userInfo.passportToken = userInfoJson.optString("passportToken");
      userInfo.platformToken = userInfoJson.optString("platformToken");
      userInfo.extend = userInfoJson.optString(KGConstant.EXTEND);
      userInfo.priRedDot = userInfoJson.optInt("priRedDot", -1);
    }
  }

  public String sdkVersion() {
    return SDK_VERSION;
  }

  /**
   * Appends parameters in a fixed order, each value passed through KGHttp.encode. article_type,
   * article_id, passport_token, platform_token and extend are added only when non-empty. With base
   * B and path p, the result starts B/p/?gameid=...
   */
  public String getH5Url(String articleId, String articleType, String extend) {
    String base = "";
    String pathTemp = "";
    if(this.orientation==0) {
      base = this.baseUrl;
      pathTemp = this.path;
    }else{
      base = this.baseUrlV2;
      pathTemp = this.pathV2;
    }
    String path = pathTemp;
    // A path such as "p" becomes "p/", so the query string follows a trailing slash; a path that
    // already ends in a slash is kept as it is.
    if (path!=null&&!path.endsWith("/")){
      path  = path + "/";
    }

    StringBuilder stringBuilder = new StringBuilder();
    // top is recomputed on every call from the notch width plus 14 scaled by UIUtil.calculateScale
    // for a 1280x720 reference, not read from cutoutWidth; bottom is always 0.
    stringBuilder.append(base).append("/").append(path)
        .append("?gameid=").append(KGHttp.encode(this.userInfo.gameId))
        .append("&sid=").append(KGHttp.encode(this.userInfo.serverId))
        .append("&fpid=").append(KGHttp.encode(this.userInfo.fpid))
        .append("&uid=").append(KGHttp.encode(this.userInfo.gameUid))
        .append("&os=").append(KGHttp.encode(this.os))
        .append("&channel=").append(KGHttp.encode(this.userInfo.pkgChannel))
        .append("&lang=").append(KGHttp.encode(this.userInfo.lang))
        .append("&transLang=").append(KGHttp.encode(this.userInfo.transLang))
        .append("&game_token=").append(KGHttp.encode(this.userInfo.gameToken))
        .append("&sdk_version=").append(KGHttp.encode(sdkVersion()))
        .append("&track_key=").append(KGHttp.encode(this.biTrackKey))
        .append("&name=").append(KGHttp.encode(this.userInfo.name))
        .append("&avatar=").append(KGHttp.encode(this.userInfo.avatar))
        .append("&portrait=").append(KGHttp.encode(this.userInfo.portrait))
        .append("&server_time=").append(KGHttp.encode(this.userInfo.serverTime))
        .append("&city_lv=").append(KGHttp.encode(this.userInfo.cityLV))
        .append("&lord_lv=").append(KGHttp.encode(this.userInfo.lordLV))
        .append("&vip_lv=").append(KGHttp.encode(this.userInfo.vipLV))
        .append("&top=").append(Util.getMaxNotchWidth() + (int) (14 * UIUtil.calculateScale(new int[]{1280, 720})))    // 刘海高度
        .append("&bottom=").append(0)
        .append("&android_id=").append(KGHttp.encode(Util.getAndroidId()))
        .append("&gaid=").append(KGHttp.encode(Util.getGoogleGaid()));
    // Article
    if (!TextUtils.isEmpty(articleType)) {
      stringBuilder.append("&article_type=").append(KGHttp.encode(articleType));
    }
    // Article
    if (!TextUtils.isEmpty(articleId)) {
      stringBuilder.append("&article_id=").append(KGHttp.encode(articleId));
    }
    // Both tokens come from parseConfig and are refreshed by each openCommunity message.
    if (!TextUtils.isEmpty(this.userInfo.passportToken)) {
      stringBuilder.append("&passport_token=").append(KGHttp.encode(this.userInfo.passportToken));
    }
    if (!TextUtils.isEmpty(this.userInfo.platformToken)) {
      stringBuilder.append("&platform_token=").append(KGHttp.encode(this.userInfo.platformToken));
    }
    if (!TextUtils.isEmpty(extend)){
      stringBuilder.append("&extend=").append(KGHttp.encode(extend));
    }
    return stringBuilder.toString();
  }
}
