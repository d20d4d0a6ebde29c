/*
 * Defines an ADDITION-type event that carries a StatAccount; the superclass constructor captures
 * the common fields, and when fillCommonFields runs, appendExtra adds the account string under
 * "qq" and its JSON text under "acc".
 */
package com.tencent.wxop.stat.event;

import android.content.Context;

import com.tencent.wxop.stat.StatAccount;
import com.tencent.wxop.stat.StatSpecifyReportedInfo;
import com.tencent.wxop.stat.common.JsonUtil2;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountEvent
  extends StatEvent
{
  private StatAccount account;
  
  public AccountEvent(Context context, int sequence, StatAccount account, StatSpecifyReportedInfo reportedInfo)
  {
    super(context, sequence, reportedInfo);
    this.account = account;
  }
  
  @Override
  public EventType eventType()
  {
    return EventType.ADDITION;
  }
  
  @Override
  public boolean appendExtra(JSONObject json)
    throws JSONException
  {
    // A null account throws here; fillCommonFields catches it and returns false.
    JsonUtil2.putString(json, "qq", this.account.getAccount());
    json.put("acc", this.account.toJsonString());
    return true;
  }
}
