/*
 * Writes events into the Android system calendar and reports each outcome back on the UI thread.
 * Most public operations first resolve a calendar id through handler.getCalendarCallThread and
 * then build ContentValues from each EventDate. They insert, update or delete Events rows through
 * handler.cr and write the result (id and status) back into the same EventDate objects before
 * returning the list. Inserting an event also adds an alert reminder. The companion object holds
 * the lazy singleton and JSON helpers for EventDate lists.
 */
package com.obterex.sdk.tool.util

import android.Manifest
import android.content.ContentUris
import android.content.ContentValues
import android.net.Uri
import android.provider.CalendarContract.Calendars
import android.provider.CalendarContract.Events
import android.provider.CalendarContract.Reminders
import com.`milavia`.sdk.base.FunSdk
import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.utils.thread.ThreadUtil
import com.milavia.sdk.base.interfaces.Callback
import java.io.IOException
import java.util.TimeZone
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Wraps a callback so that both success and failure are forwarded through ThreadUtil.runOnUI; each
 * public method except getSynchronizationStatus hands its results to such a wrapper.
 */
internal fun <T> getUICallback(callback: Callback<T>): Callback<T> {
    return object : Callback<T> {
        override fun callback(t: T) = ThreadUtil.runOnUI { callback.callback(t) }

        override fun onFail(code: Int, msg: String?) {
            ThreadUtil.runOnUI { callback.onFail(code, msg) }
        }
    }
}

/**
 * The constructor is private, so callers obtain the shared object through instance.
 */
class SystemCalendarHelper private constructor() {

    /**
     * All content-resolver access, calendar lookup and posted work go through this WorkerHandler.
     */
    private var handler: WorkerHandler = WorkerHandler

    fun hasPermission(): Boolean = FPTool.hasPermission(FunSdk.getActivity(), Manifest.permission.WRITE_CALENDAR)

    /**
     * The caller's callback is passed on unwrapped, so it is not routed through getUICallback, and
     * the flag passed is false.
     */
    fun getSynchronizationStatus(calendarDate: CalendarDate, call: Callback<Long>) {
        handler.getCalendar(calendarDate, call, false)
    }

    fun insertEvents(
        calendarDate: CalendarDate, eventDates: List<EventDate>, call: Callback<List<EventDate>>
    ) {
        val callback = getUICallback(call)
        handler.getCalendarCallThread(calendarDate, object : Callback<Long> {
            override fun callback(calenderId: Long?) {
                // Status is 0 when the insert produced an id and 1 when it did not; on failure the
                // id becomes the string "-1".
                eventDates.forEach {
                    val values = getEventContentValue(calenderId, it)
                    val id = createEvent(values, it)
                    it.id = id.toString()
                    it.status = if (id != -1L) 0 else 1
                }
                callback.callback(eventDates)
            }

            override fun onFail(code: Int, msg: String?) {
                FunLog.e("插入日历时，查询或者新建日历失败, code:$code, msg:${msg ?: ""}")
                callback.onFail(code, msg)
            }
        })
    }

    fun updateEvent(
        calendarDate: CalendarDate, eventDates: List<EventDate>, call: Callback<List<EventDate>>
    ) {
        val callback = getUICallback(call)
        handler.getCalendarCallThread(calendarDate, object : Callback<Long> {
            override fun callback(calenderId: Long?) {
                eventDates.forEach {
                    val values = getEventContentValue(calenderId, it)
                    // Only events that already carry an id are updated; events without one keep
                    // their previous id and status.
                    if (!it.id.isNullOrEmpty()) {
                        val uri = ContentUris.withAppendedId(Events.CONTENT_URI, it.longId)
                        // An exception becomes -1 so that it fails the row-count check below, and
                        // the event's status stays unchanged.
                        val id = try {
                            handler.cr.update(uri, values, null, null)
                        } catch (e: Exception) {
                            FunLog.e("更新日历失败,id:${it.id}", e)
                            -1
                        }
                        if (id > 0) {
                            it.status = 0
                        }
                    }
                }
                callback.callback(eventDates)
            }

            override fun onFail(code: Int, msg: String?) {
                FunLog.e("更新日历时，查询或者新建日历失败, code:$code, msg:${msg ?: ""}")
                callback.onFail(code, msg)
            }
        })
    }

    fun updateOrInstallEvent(
        calendarDate: CalendarDate, eventDates: List<EventDate>, call: Callback<List<EventDate>>
    ) {
        val callback = getUICallback(call)
        handler.getCalendarCallThread(calendarDate, object : Callback<Long>{
            override fun callback(calenderId: Long?) {
                eventDates.forEach {
                    val values = getEventContentValue(calenderId, it)
                    // The update is tried only when an id is present, because || short-circuits. A
                    // new event is inserted when there is no id, when the update touches zero rows
                    // or when it throws (-1). For example, id "42" whose row no longer exists
                    // updates 0 rows, so a fresh event is created and the id is replaced.
                    if (it.id.isNullOrEmpty() || try {
                            handler.cr.update(
                                ContentUris.withAppendedId(Events.CONTENT_URI, it.longId),
                                values,
                                null,
                                null
                            )
                        } catch (e: Exception) {
                            FunLog.e("更新日历失败,id:${it.id}", e)
                            -1
                        } <= 0
                    ) {
                        // The ContentValues are rebuilt from the same EventDate, so they hold the
                        // same content as values.
                        val id = createEvent(getEventContentValue(calenderId, it), it)
                        it.id = id.toString()
                        it.status = if (id != -1L) 0 else 1
                    } else {
                        it.status = 0
                    }
                }
                callback.callback(eventDates)
            }

            override fun onFail(code: Int, msg: String?) {
                FunLog.e("更新日历时，查询或者新建日历失败, code:$code, msg:${msg ?: ""}")
                callback.onFail(code, msg)
            }
        })
    }

    /**
     * No calendar lookup happens here; each delete runs inside its own try so one failure does not
     * stop the rest. Deleted events get a null id and status 0, failed ones keep their id, and the
     * whole list is always returned.
     */
    fun deleteEvent(events: List<EventDate>, call: Callback<List<EventDate>>) {
        val callback = getUICallback(call)
        handler.post {
            events.forEach {
                try {
                    val id = handler.cr.delete(
                        ContentUris.withAppendedId(
                            Events.CONTENT_URI, it.longId
                        ), null, null
                    )
                    if (id > 0) {
                        it.id = null
                        it.status = 0
                    }
                } catch (e: Exception) {
                    FunLog.e("删除日历异常，日历ID：${it.id ?: "null"}", e)
                }
            }
            callback.callback(events)
        }
    }

    fun deleteEvent(calendarDate: CalendarDate, start: Long, end: Long, call: Callback<Boolean>) {
        val callback = getUICallback(call)
        // An inverted range or a start below the lower bound fails with CODE_INIT_FAIL before any
        // calendar lookup.
        if (start > end || start < 1600000000000L) {
            callback.onFail(CODE_INIT_FAIL, "init fail")
            return
        }
        handler.getCalendarCallThread(calendarDate, object : Callback<Long>{
            override fun callback(calenderId: Long?) {
                // The selection matches only events lying entirely inside the range (DTSTART >=
                // start and DTEND <= end), so events that cross either boundary are kept.
                val selectionArgs =
                    arrayOf("$calenderId", "${start}", "${end}")

                try {
                    val cursor = handler.cr.query(
                        Events.CONTENT_URI,
                        arrayOf(Events._ID),
                        "(${Events.CALENDAR_ID} = ?) AND (${Events.DTSTART} >= ?) AND (${Events.DTEND} <= ?)",
                        selectionArgs,
                        null
                    )
                    // A null cursor skips this block and ends in the "delete fail" path. Success
                    // is reported once iteration ends, whatever each delete returned, and the
                    // return keeps onFail from also firing.
                    cursor?.use {
                        while (it.moveToNext()) {
                            val columnIndex = it.getColumnIndex(Events._ID)
                            if (columnIndex >= 0) {
                                val id = it.getLong(columnIndex)
                                handler.cr.delete(
                                    ContentUris.withAppendedId(
                                        Events.CONTENT_URI, id
                                    ), null, null
                                )
                            }
                        }
                        callback.callback(true)
                        return
                    }
                } catch (e: Exception) {
                    FunLog.e("删除日历异常", e)
                }
                callback.onFail(CODE_INIT_FAIL, "delete fail")
            }

            override fun onFail(code: Int, msg: String?) {
                FunLog.e("删除日历时，查询或者新建日历失败, code:$code, msg:${msg ?: ""}")
                callback.onFail(code, msg)
            }
        })
    }

    fun deleteCalender(calendarDate: CalendarDate, call: Callback<Boolean>) {
        val callback = getUICallback(call)
        handler.getCalendarCallThread(calendarDate, object : Callback<Long> {
            override fun callback(calenderId: Long) {
                try {
                    // Reports true only when at least one calendar row was deleted; an exception
                    // reports false.
                    callback.callback(
                        handler.cr.delete(
                            ContentUris.withAppendedId(
                                Calendars.CONTENT_URI, calenderId
                            ), null, null
                        ) > 0
                    )
                } catch (e: Exception) {
                    callback.callback(false)
                }
            }

            override fun onFail(code: Int, msg: String?) {
                callback.callback(true)
            }
        })
    }

    /**
     * Adds an alert reminder offset minutes before the event. It returns true only when the insert
     * returns a URI whose last segment parses to a number other than -1, and any Throwable yields
     * false. createEvent ignores the result.
     */
    private fun createReminder(eventId: Long, eventDate: EventDate): Boolean {
        val values = ContentValues()
        values.put(Reminders.MINUTES, eventDate.offset)  // 提前提醒的分钟数
        values.put(Reminders.EVENT_ID, eventId)
        values.put(
            Reminders.METHOD, Reminders.METHOD_ALERT
        )  // 提醒方式
        try {
            val uri: Uri? = handler.cr.insert(Reminders.CONTENT_URI, values)
            return (uri?.lastPathSegment?.toLongOrNull() ?: -1L) != -1L
        } catch (_: Throwable) {
        }
        return false
    }

    private fun createEvent(values: ContentValues?, eventDate: EventDate): Long {
        var id = -1L
        try {
            val uri: Uri? = handler.cr.insert(Events.CONTENT_URI, values)
            // toLong throws on a non-numeric segment; the catch then returns -1, and a null URI
            // also gives -1.
            id = uri?.lastPathSegment?.toLong() ?: -1
        } catch (e: Exception) {
            FunLog.e("插入日历失败,values:$values", e)
            return id
        }

        try {
            // A reminder is added only for a created event, and a reminder failure never changes
            // the returned id.
            if (id > -1) {
                createReminder(id, eventDate)
            } else {
                FunLog.e("插入日历失败")
            }
        } catch (e: Exception) {
            FunLog.e("插入日历失败,values:$values", e)
        }
        return id
    }

    /**
     * The event time zone is the device default at call time; start and end are stored as given,
     * and a null calendar id is stored as null.
     */
    private fun getEventContentValue(calenderId: Long?, eventDate: EventDate): ContentValues {
        val values = ContentValues()
        values.put(Events.CALENDAR_ID, calenderId)
        values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
        values.put(Events.DTSTART, eventDate.start)
        values.put(Events.DTEND, eventDate.end)
        values.put(Events.TITLE, eventDate.title)
        // The event color column is left unset when the color equals DEF_COLOR.
        if (eventDate.color != DEF_COLOR) {
            values.put(Events.EVENT_COLOR, eventDate.color)
        }
        values.put(Events.DESCRIPTION, eventDate.description)
        return values
    }

    companion object {
        /**
         * DEF_COLOR is the value that suppresses writing EVENT_COLOR; CODE_INIT_FAIL is the code
         * the range deletion passes to onFail.
         */
        const val DEF_COLOR = 0x2775B6
        const val CODE_INIT_FAIL = -1


        /**
         * Kotlin's lazy delegate is synchronized by default, so one instance is created on first
         * access.
         */
        @JvmStatic
        val instance: SystemCalendarHelper by lazy { SystemCalendarHelper() }

        @JvmStatic
        fun toJson(eventDates: List<EventDate>): String {
            // Any encoding error returns an empty string instead of throwing.
            return try {
                Json.encodeToString(eventDates)
            } catch (e: Exception) {
                ""
            }
        }

        @JvmStatic
        fun fromJson(json: String): List<EventDate> {
            // Malformed input returns an empty ArrayList, so callers cannot tell invalid JSON from
            // an empty list.
            return try {
                Json.decodeFromString(json)
            } catch (e: Exception) {
                ArrayList()
            }
        }

        /**
         * 从json数据解析到类
         */
        @JvmStatic
        inline fun <reified T> fromJsonData(json: String): T = Json.decodeFromString(json)

        /**
         * 从类对象解析到Json数据
         * @throws IOException
         */
        @Throws(IOException::class)
        @JvmStatic
        inline fun <reified T> toJsonStr(t: T): String = Json.encodeToString(t)
    }
}
