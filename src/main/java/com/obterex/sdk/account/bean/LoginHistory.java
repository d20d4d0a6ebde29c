/*
 * Holds one remembered login (user id, login type, display name, timestamp and session) and turns
 * it into JSON or into a localized "time since" label. toJObject writes only the five constructor
 * fields, so count and commonUseText are not saved, though toString prints them. formatTime picks
 * the coarsest unit that fits and fills a resource string with the number.
 */
package com.obterex.sdk.account.bean;

import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunStrUtil;

import org.json.JSONObject;

public final class LoginHistory {

    public long fpUid;
    public int type;
    public String name;
    public long time;
    public String session;

    public int count;
    public String commonUseText;

    public LoginHistory() {
    }

    public LoginHistory(long fpUid, int type, String name, long time, String session) {
        this.fpUid = fpUid;
        this.type = type;
        this.name = name;
        this.time = time;
        this.session = session;
    }

    /**
     * Creates a new JSONObject on each call using the keys fpUid, type, name, time and session, so
     * changing a key here changes what readers of the stored JSON see.
     */
    public JSONObject toJObject() {
        JSONObject jso = new JSONObject();
        FunJson.put(jso, "fpUid", fpUid);
        FunJson.put(jso, "type", type);
        FunJson.put(jso, "name", name);
        FunJson.put(jso, "time", time);
        FunJson.put(jso, "session", session);
        return jso;
    }

    public String name() {
        return "";
    }

    public String formatTime() {
        // time is taken as epoch milliseconds. Each larger unit comes from integer division of the
        // one before, so values round down: 7,500 seconds is 125 minutes, which is 2 hours, and
        // the n-hour string is shown with 2.
        long seconds = (System.currentTimeMillis() - time) / 1000;
        // Anything up to one minute old gives the just-now string. A time in the future gives a
        // negative difference, which also lands here.
        if (seconds <= 60) {
            return FunResUtil.getString("fp_account_ui__last_time_in_just_now");
        }
        long minute = seconds / 60;
        if (minute < 60) {
            return FunStrUtil.format(FunResUtil.getString("fp_account_ui__last_time_in_n_min_ago"),
                    minute);
        }
        long hour = minute / 60;
        if (hour < 24) {
            return FunStrUtil.format(FunResUtil.getString("fp_account_ui__last_time_in_n_hour_ago"),
                    hour);
        }
        long day = hour / 24;
        if (day < 30) {
            return FunStrUtil.format(FunResUtil.getString("fp_account_ui__last_time_in_n_day_ago"),
                    day);
        }
        // A month is counted as 30 days, so 95 days is shown as 3 months.
        return FunStrUtil.format(FunResUtil.getString("fp_account_ui__last_time_in_n_month_ago"),
                (day / 30));
    }

    @Override
    public String toString() {
        return "LoginHistory{" +
                "fpUid=" + fpUid +
                ", type=" + type +
                ", name='" + name + '\'' +
                ", time=" + time +
                ", session='" + session + '\'' +
                ", count=" + count +
                ", commonUseText='" + commonUseText + '\'' +
                '}';
    }
}
