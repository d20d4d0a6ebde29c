/*
 * Looks up or creates a device calendar by name on one background HandlerThread. WorkerHandler is
 * bound to the looper that getThreadLooper starts once. getCalendar wraps the callback with
 * getUICallback and delegates to getCalendarCallThread. That method answers from an in-memory id
 * cache, or otherwise posts a query against the calendar provider and, if allowed, inserts a new
 * local calendar through createCalender. Found or created ids are cached by name for later calls.
 */
package com.obterex.sdk.tool.util

import android.content.ContentUris
import android.content.ContentValues
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.provider.CalendarContract

import com.`milavia`.sdk.base.FunSdk
import com.`milavia`.sdk.base.log.FunLog

import java.util.TimeZone

import com.milavia.sdk.base.interfaces.Callback

/**
 * 获取工作者线程Looper
 */
private var looper: Looper? = null

/**
 * Synchronizing the check-and-create means that only one HandlerThread is started even when
 * several threads ask first.
 */
@Synchronized
private fun getThreadLooper(): Looper {
    if (looper == null) {
        val handlerThread = HandlerThread("SystemCalendarHandler")
        handlerThread.start()
        looper = handlerThread.looper
    }
    return looper!!
}

object WorkerHandler : Handler(getThreadLooper()) {

    /**
     * The resolver is read from the current activity once, when the object is initialised.
     */
    val cr = FunSdk.getActivity().contentResolver!!
    /**
     * The cache maps a calendar name to its row id. It is read on the caller's thread and written
     * on the worker thread.
     */
    private var gameCalenderIds: MutableMap<String, Long> = mutableMapOf()

    /**
     * 获取日历
     */
    fun getCalendar(calendarDate: CalendarDate, callback: com.milavia.sdk.base.interfaces.Callback<Long>, create: Boolean = true) {
        getCalendarCallThread(calendarDate, getUICallback(callback), create)
    }

    /**
     * 获取日历
     */
    fun getCalendarCallThread(calendarDate: CalendarDate, callback: com.milavia.sdk.base.interfaces.Callback<Long>, create: Boolean = true) {
        // On a cache hit, the callback runs immediately on the calling thread, and no work is
        // posted.
        gameCalenderIds[calendarDate.name]?.let {
            callback.callback(it)
            return
        }
        post {
            val userCols = arrayOf(
                CalendarContract.Calendars._ID,
                CalendarContract.Calendars.ACCOUNT_NAME,
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                CalendarContract.Calendars.OWNER_ACCOUNT,
                CalendarContract.Calendars.VISIBLE
            )
            //查询现有账户
            try {
                // Rows are matched by account name only, and only the first row is used.
                cr.query(
                    CalendarContract.Calendars.CONTENT_URI, userCols, "(${CalendarContract.Calendars.ACCOUNT_NAME} = ?)", arrayOf(
                        calendarDate.name
                    ), null
                )?.use { cursor ->
                    //账户存在
                    if (cursor.moveToFirst()) {
                        val index = cursor.getColumnIndex(CalendarContract.Calendars._ID)
                        if (index != -1) {
                            val id = cursor.getLong(index)
                            // A negative id falls through to the not-found path.
                            if (id >= 0) {
                                gameCalenderIds[calendarDate.name] = id
                                callback.callback(id)
                                return@post
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // A failed query is logged and then handled as if no calendar existed.
                FunLog.e("日历查询异常", e)
            }
            // With create false, a missing calendar ends in onFail(-1) instead of an insert.
            if (!create) {
                callback.onFail(-1, "Calendars select fail")
                return@post
            }
            //创建新账户
            val id = createCalender(calendarDate)
            // createCalender returns -1 on any failure, which becomes onFail(-1, "Calendars
            // install fail").
            if (id >= 0) {
                gameCalenderIds[calendarDate.name] = id
                callback.callback(id)
            } else {
                callback.onFail(-1, "Calendars install fail")
            }
        }
    }

    /**
     * 创建日历
     */
    private fun createCalender(calendarDate: CalendarDate): Long {
        //创建账户
        val value = ContentValues().apply {
            put(CalendarContract.Calendars.ACCOUNT_NAME, calendarDate.name)
            put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
            put(CalendarContract.Calendars.NAME, calendarDate.name)
            put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, calendarDate.name)
            put(CalendarContract.Calendars.CALENDAR_COLOR, calendarDate.color)
            put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER)
            put(CalendarContract.Calendars.OWNER_ACCOUNT, FunSdk.getActivity().packageName)
            put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().id)
            put(CalendarContract.Calendars.SYNC_EVENTS, 1)
            put(CalendarContract.Calendars.VISIBLE, 1)
        }

        // The insert is sent as a sync adapter and carries the local account name and type as
        // query parameters, which the calendar provider requires when creating calendars.
        val builderUri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
        builderUri.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
        builderUri.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, calendarDate.name)
        builderUri.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)

        try {
            // A null insert result throws at !!, is caught and logged, and leads to the -1 return.
            return ContentUris.parseId(cr.insert(builderUri.build(), value)!!)
        } catch (e: Exception) {
            FunLog.e("创建日历失败", e)
        }
        return -1L
    }

}
