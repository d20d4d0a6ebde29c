/*
 * Reports account-flow telemetry events to BiEagle, each tagged with service "account" and the
 * current trace id. createTraceId stores a fresh random UUID in a static field that every report
 * reads. Events sent after one call share an id and can be grouped, while events sent before any
 * call carry whatever SdkTool.fixNull returns for null. Failure events add error_code and
 * error_message only when result is false. authInfo builds the channel and social_id object that
 * socialAuth can complete and send.
 */
package com.obterex.sdk.account.eagle;

import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.account.utils.SdkTool;
import com.obterex.sdk.bi.eagle.BiEagle;
import com.lorlabex.tools.JsonUtil;

import java.util.UUID;

import org.json.JSONObject;

public final class AccountEagle {
  /**
   * Shared by all report methods; it changes only when createTraceId runs.
   */
  private static String traceId;
  
  /**
   * Each call starts a new trace, so events after it no longer share an id with earlier ones.
   */
  public static void createTraceId() {
    traceId = UUID.randomUUID().toString();
  }
  
  public static String traceID() {
    return SdkTool.fixNull(traceId);
  }
  
  public static void checkToken(boolean result) {
    JSONObject jsonObject = new JSONObject();
    JsonUtil.put(jsonObject, "trace_id", SdkTool.fixNull(traceId));
    JsonUtil.put(jsonObject, "status", result ? "success" : "fail");
    JsonUtil.put(jsonObject, "service", "account");
    BiEagle.report("check_token", jsonObject);
  }
  
  /**
   * http_code is always sent, even on success, while the error fields are sent only on failure.
   */
  public static void loginPassport(String url, String action, String gameId, boolean result, int statusCode, int errorCode, String errMsg) {
    JSONObject jsonObject = new JSONObject();
    JsonUtil.put(jsonObject, "status", result ? "success" : "fail");
    JsonUtil.put(jsonObject, "trace_id", SdkTool.fixNull(traceId));
    JsonUtil.put(jsonObject, "url", url);
    JsonUtil.put(jsonObject, "action", SdkTool.fixNull(action));
    JsonUtil.put(jsonObject, "game_id", SdkTool.fixNull(gameId));
    JsonUtil.put(jsonObject, "http_code", Integer.valueOf(statusCode));
    // On success, errorCode and errMsg are ignored.
    if (!result) {
      JsonUtil.put(jsonObject, "error_code", Integer.valueOf(errorCode));
      JsonUtil.put(jsonObject, "error_message", errMsg);
    } 
    JsonUtil.put(jsonObject, "service", "account");
    BiEagle.report("login_passport", jsonObject);
  }
  
  public static void loginStart(String action, String channel) {
    JSONObject jsonObject = new JSONObject();
    JsonUtil.put(jsonObject, "trace_id", SdkTool.fixNull(traceId));
    JsonUtil.put(jsonObject, "channel", SdkTool.fixNull(channel));
    JsonUtil.put(jsonObject, "action", SdkTool.fixNull(action));
    JsonUtil.put(jsonObject, "service", "account");
    BiEagle.report("login_start", jsonObject);
  }
  
  public static void logout() {
    JSONObject jsonObject = new JSONObject();
    JsonUtil.put(jsonObject, "trace_id", SdkTool.fixNull(traceId));
    JsonUtil.put(jsonObject, "service", "account");
    BiEagle.report("logout", jsonObject);
  }
  
  /**
   * The passed object is filled in place, so a caller's authInfo result gains trace_id, status and
   * service; null gets a fresh object.
   */
  public static void socialAuth(JSONObject jsonObject, boolean result, int errorCode, String errMsg) {
    if (jsonObject == null)
      jsonObject = new JSONObject(); 
    JsonUtil.put(jsonObject, "trace_id", SdkTool.fixNull(traceId));
    JsonUtil.put(jsonObject, "status", result ? "success" : "fail");
    if (!result) {
      JsonUtil.put(jsonObject, "error_code", Integer.valueOf(errorCode));
      JsonUtil.put(jsonObject, "error_message", errMsg);
    } 
    JsonUtil.put(jsonObject, "service", "account");
    BiEagle.report("social_auth", jsonObject);
  }
  
  public static void bind(String channel) {
    JSONObject jsonObject = new JSONObject();
    JsonUtil.put(jsonObject, "trace_id", SdkTool.fixNull(traceId));
    JsonUtil.put(jsonObject, "channel", SdkTool.fixNull(channel));
    JsonUtil.put(jsonObject, "service", "account");
    BiEagle.report("bind", jsonObject);
  }
  
  public static void unbind(String channel) {
    JSONObject jsonObject = new JSONObject();
    JsonUtil.put(jsonObject, "trace_id", SdkTool.fixNull(traceId));
    JsonUtil.put(jsonObject, "channel", SdkTool.fixNull(channel));
    JsonUtil.put(jsonObject, "service", "account");
    BiEagle.report("unbind", jsonObject);
  }
  
  /**
   * Only channel and social_id are set; token is accepted but not added to the result.
   */
  public static JSONObject authInfo(ObterexAccountType accountType, String id, String token) {
    JSONObject info = new JSONObject();
    JsonUtil.put(info, "channel", SdkTool.toBiName(accountType));
    JsonUtil.put(info, "social_id", SdkTool.fixNull(id));
    return info;
  }
}
