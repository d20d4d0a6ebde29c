/*
 * Base for events serialized to JSON. The constructor snapshots the time, app key, channel,
 * version and carrier data, then lets non-empty values from a StatSpecifyReportedInfo override the
 * configured ones. Subclasses pick the type through eventType and add their own fields through
 * appendExtra, which fillCommonFields calls last. fillCommonFields swallows its own errors, so
 * toJsonString can return partly filled JSON.
 */
package com.tencent.wxop.stat.event;

import android.content.Context;

import com.tencent.device.mid.common.util.MidUtil;
import com.tencent.wxop.stat.StatConfig;
import com.tencent.wxop.stat.StatManager;
import com.tencent.wxop.stat.StatSpecifyReportedInfo;
import com.tencent.wxop.stat.common.CarrierInfo;
import com.tencent.wxop.stat.common.JsonUtil2;
import com.tencent.wxop.stat.common.StatUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StatEvent
{
  protected String appKey = null;
  protected String appVersion = null;
  protected CarrierInfo carrierInfo = null;
  protected Context context;
  protected String customUserId = null;
  protected boolean important = false;
  protected String installChannel = null;
  protected long timestamp;
  private StatSpecifyReportedInfo reportedInfo = null;
  protected int sequence,index;
  /**
   * Static, so one value is shared by every instance and is only reloaded by a constructor when
   * invalid.
   */
  protected static String localMid;
  
  StatEvent(Context context, int sequence, StatSpecifyReportedInfo reportedInfo)
  {
    this.context = context;
    // Stored in whole seconds, e.g. 12345678 ms becomes 12345.
    this.timestamp = (System.currentTimeMillis() / 1000L);
    this.sequence = sequence;
    this.installChannel = StatConfig.getInstallChannel(context);
    this.appVersion = StatUtil.getAppVersion(context);
    this.appKey = StatConfig.getAppKey(context);
    // Blank overrides are ignored and the configured values stay, but important is copied even
    // when false.
    if (reportedInfo != null)
    {
      this.reportedInfo = reportedInfo;
      if (StatUtil.isNotEmpty(reportedInfo.getAppKey())) {
        this.appKey = reportedInfo.getAppKey();
      }
      if (StatUtil.isNotEmpty(reportedInfo.getInstallChannel())) {
        this.installChannel = reportedInfo.getInstallChannel();
      }
      if (StatUtil.isNotEmpty(reportedInfo.getVersion())) {
        this.appVersion = reportedInfo.getVersion();
      }
      this.important = reportedInfo.isImportant();
    }
    this.customUserId = StatConfig.getCustomUserId(context);
    this.carrierInfo = StatManager.getInstance(this.context).getCarrierInfo(this.context);
    // eventType() runs here, before subclass fields are assigned, so overrides must not read them.
    if (eventType() != EventType.NETWORK_DETECTOR) {
      this.index = StatUtil.getEventIndex(context).intValue();
    } else {
      // These events take the negated type code as their index instead of calling getEventIndex.
      this.index = (-EventType.NETWORK_DETECTOR.getCode());
    }
    // Keep a valid cached mid; otherwise load the stored one and fall back to "0"
    if ((!MidUtil.isMidValid(localMid)) && (!StatUtil.isNotEmpty(localMid = StatConfig.getLocalMidOnly(context)))) {
      localMid = "0";
    }
  }
  
  public abstract EventType eventType();
  
  public abstract boolean appendExtra(JSONObject json)
    throws JSONException;
  
  /**
   * Writes the shared fields, then delegates to appendExtra and returns its result; any Throwable,
   * including one from appendExtra, gives false and leaves the keys already written in json.
   */
  public boolean fillCommonFields(JSONObject json)
  {
    try
    {
      JsonUtil2.putString(json, "ky", this.appKey);
      json.put("et", eventType().getCode());
      if (this.carrierInfo != null)
      {
        json.put("ui", this.carrierInfo.getUserInfo());
        JsonUtil2.putString(json, "mc", this.carrierInfo.getMacAddress());
        
        int userType = this.carrierInfo.getUserType();
        json.put("ut", userType);
        // "ia" is written only when the user type is 0 and the install state is 1.
        if ((userType == 0) && (StatUtil.getInstallState(this.context) == 1)) {
          json.put("ia", 1);
        }
      }
      JsonUtil2.putString(json, "cui", this.customUserId);
      // SESSION_ENV events leave out the version and channel.
      if (eventType() != EventType.SESSION_ENV)
      {
        JsonUtil2.putString(json, "av", this.appVersion);
        JsonUtil2.putString(json, "ch", this.installChannel);
      }
      if (this.important) {
        json.put("impt", 1);
      }
      // Reads the static value, so this reflects the latest constructor's refresh, not necessarily
      // this event's.
      JsonUtil2.putString(json, "mid", localMid);
      json.put("idx", this.index);
      json.put("si", this.sequence);
      json.put("ts", this.timestamp);
      json.put("dts", StatUtil.getDeviceTimestamp(this.context, false));
      
      return appendExtra(json);
    }
    catch (Throwable ignored) {}
    return false;
  }
  
  public long getTimestamp()
  {
    return this.timestamp;
  }
  
  public StatSpecifyReportedInfo getReportedInfo()
  {
    return this.reportedInfo;
  }
  
  public Context getContext()
  {
    return this.context;
  }
  
  public boolean isImportant()
  {
    return this.important;
  }
  
  public String toJsonString()
  {
    try
    {
      JSONObject json = new JSONObject();
      fillCommonFields(json);
      return json.toString();
    }
    catch (Throwable ignored) {}
    // Reached only if the object or its serialization fails outside fillCommonFields.
    return "";
  }
}
