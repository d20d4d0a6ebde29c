/*
 * Bridges JSON requests to the system-calendar helper and answers every call through the given
 * callback with a JSON object holding "code" (0 on success, 1 on failure) and, for some calls, a
 * "data" array of events. Each public method first runs initFunSdk and parses its input. It
 * answers code 1 at once when a calendar name is missing, the event list is empty or the time
 * range is bad. Otherwise it passes a CalendarDate and the parsed events to the
 * SystemCalendarHelper singleton, whose success or failure callback is turned into the reply by
 * getCallJson.
 */
package com.lorlabex.tools.system_calendar;

import android.text.TextUtils;

import com.milavia.sdk.base.interfaces.Callback;
import com.obterex.sdk.tool.util.CalendarDate;
import com.obterex.sdk.tool.util.EventDate;
import com.obterex.sdk.tool.util.FunJson;
import com.obterex.sdk.tool.util.SystemCalendarHelper;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.callback.ICallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SystemCalendarUtil {

    private static final String DATA          = "data";
    private static final String CALENDAR_NAME = "calendarName";

    /**
     * Answers code 0 when the helper reports an event id above -1 and code 1 on anything else or
     * on failure, never with a data array.
     */
    public static void getSynchronizationStatus(String data, ICallback<JSONObject> callback) {
        initFunSdk();

        JSONObject json         = JsonUtil.buildJSONObject(data);
        String     calendarName = json.optString(CALENDAR_NAME);

        if (TextUtils.isEmpty(calendarName)) {
            callback.callback(getCallJson(1, null));
            return;
        }

        SystemCalendarHelper
                .getInstance()
                .getSynchronizationStatus(
                        new CalendarDate(calendarName),
                        new Callback<Long>() {
                            @Override
                            public void callback(Long eventId) {
                                // For example an id of 12 gives code 0, while -1 gives code 1.
                                callback.callback(getCallJson(eventId > -1 ? 0 : 1, null));
                            }

                            @Override
                            public void onFail(int i, String s) {
                                callback.callback(getCallJson(1, null));
                            }
                        }
                );
    }

    /**
     * Reads the calendar name and an event list serialised under "data"; on success the reply's
     * data array is built from the list the helper hands back.
     */
    public static void insertEvents(String data, ICallback<JSONObject> callback) {
        initFunSdk();

        JSONObject       json        = JsonUtil.buildJSONObject(data);
        String           name        = json.optString(CALENDAR_NAME);
        String           dateStr     = FunJson.optString(json, DATA);
        List<EventDate>  events      = getEventDates(dateStr);

        // getEventDates turns unparseable input into an empty list, so a malformed "data" field
        // ends here with code 1 rather than reaching the helper.
        if (TextUtils.isEmpty(name) || events.isEmpty()) {
            callback.callback(getCallJson(1, null));
            return;
        }

        SystemCalendarHelper.getInstance().insertEvents(
                new CalendarDate(name),
                events,
                new Callback<List<EventDate>>() {
                    @Override
                    public void callback(List<EventDate> eventDates) {
                        callback.callback(getCallJson(0, eventDates));
                    }

                    @Override
                    public void onFail(int i, String s) {
                        callback.callback(getCallJson(1, null));
                    }
                }
        );
    }

    public static void updateEvent(String data, ICallback<JSONObject> callback) {
        initFunSdk();

        JSONObject json = JsonUtil.buildJSONObject(data);

        String          calendarName = json.optString(CALENDAR_NAME);
        String          dataStr      = FunJson.optString(json, DATA);
        List<EventDate> events       = getEventDates(dataStr);

        if (TextUtils.isEmpty(calendarName) || events.isEmpty()) {
            callback.callback(getCallJson(1, null));
            return;
        }

        SystemCalendarHelper.getInstance().updateEvent(
                new CalendarDate(calendarName),
                events,
                new Callback<List<EventDate>>() {
                    @Override
                    public void callback(List<EventDate> eventDates) {
                        // The reply is built from the request's own parsed events, stripped by
                        // getCallJson, not from the list passed to this callback.
                        callback.callback(getCallJson(0, events));
                    }

                    @Override
                    public void onFail(int i, String s) {
                        callback.callback(getCallJson(1, null));
                    }
                }
        );
    }

    /**
     * Deletes events of the named calendar between the "start" and "end" values; the success reply
     * holds only code 0.
     */
    public static void deleteCalendarByTime(String data, ICallback<JSONObject> callback) {
        initFunSdk();

        JSONObject json         = JsonUtil.buildJSONObject(data);
        String     calendarName = json.optString(CALENDAR_NAME);
        long       start        = FunJson.optLong(json, "start");
        long       end          = FunJson.optLong(json, "end");

        // Accepts only 0 < start <= end; for example start 500 with end 400, or start 0, answers
        // code 1 without touching the calendar.
        if (TextUtils.isEmpty(calendarName) || start > end || start <= 0) {
            callback.callback(getCallJson(1, null));
            return;
        }

        SystemCalendarHelper.getInstance().deleteEvent(
                new CalendarDate(calendarName),
                start,
                end,
                new Callback<Boolean>() {
                    @Override
                    public void callback(Boolean value) {
                        callback.callback(getCallJson(0, null));
                    }

                    @Override
                    public void onFail(int i, String s) {
                        callback.callback(getCallJson(1, null));
                    }
                }
        );
    }

    /**
     * Deletes by the events listed under "data" alone; no calendar name is read or checked here.
     */
    public static void deleteCalendarById(String data, ICallback<JSONObject> callback) {
        initFunSdk();

        JSONObject      json     = JsonUtil.buildJSONObject(data);
        String          dataStr  = FunJson.optString(json, DATA);
        List<EventDate> events   = getEventDates(dataStr);

        if (events.isEmpty()) {
            callback.callback(getCallJson(1, null));
            return;
        }

        SystemCalendarHelper.getInstance().deleteEvent(
                events,
                new Callback<List<EventDate>>() {
                    @Override
                    public void callback(List<EventDate> eventDates) {
                        callback.callback(getCallJson(0, events));
                    }

                    @Override
                    public void onFail(int i, String s) {
                        callback.callback(getCallJson(1, null));
                    }
                }
        );
    }


    /**
     * Builds the reply object; when events is null only "code" is set.
     */
    private static JSONObject getCallJson(int code, List<EventDate> events) {
        JSONObject json = JsonUtil.put(null, "code", code);
        if (null != events) {
            // Clears these fields on the EventDate objects themselves, so any list passed here is
            // altered in place before it is serialised.
            for (EventDate def : events) {
                //去除返回数据，减少数据量
                def.setDescription(null);
                def.setTitle(null);
                def.setOffset(0);
                def.setStart(0L);
                def.setEnd(0L);
                def.setColor(0);
            }
            // If serialising fails the error is logged and the reply still goes out with its code
            // but without a data array.
            try {
                JsonUtil.put(json, "data", JsonUtil.buildJSONArray(SystemCalendarHelper.toJson(events)));
            } catch (Throwable e) {
                KGLog.e("[sdk-log-tools]", "[getCallJson]", e);
            }
        }
        return json;
    }

    /**
     * Any Throwable from parsing yields a new empty list, which every caller treats as invalid
     * input and answers with code 1.
     */
    private static List<EventDate> getEventDates(String dateStr) {

        try {
            return SystemCalendarHelper.fromJson(dateStr);
        } catch (Throwable ignored) {
        }
        return new ArrayList<>();
    }


    /**
     * Reflectively calls the static getInstance method of the named class before the calendar
     * work; any Throwable, such as when that class is absent, is logged and ignored.
     */
    private static void initFunSdk() {
        try {
            KGTools.invokeStaticMethod("com.obterex.sdk.fun.FunBaseAgent", "getInstance", null);
        } catch (Throwable e) {
            KGLog.e("[sdk-log-tools]", "[initFunSdk]", e);
        }
    }
}
