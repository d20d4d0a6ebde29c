package com.obterex.sdk.tool.util

import kotlinx.serialization.Serializable

/**
 * One calendar event as the game sends it and gets it back: id is the provider's event id once
 * written, status 0 when the last write of it succeeded and 1 when it failed; start and end in
 * epoch milliseconds, offset the minutes of the reminder before start.
 */
@Serializable
data class EventDate(
    var id: String? = null,
    var status: Int = 0,
    var title: String? = null,
    var description: String? = null,
    var start: Long = 0L,
    var end: Long = 0L,
    var offset: Int = 0,
    var color: Int = SystemCalendarHelper.DEF_COLOR,
) {
    /** The id as the provider's row id, -1 when there is none. */
    val longId: Long
        get() = id?.toLongOrNull() ?: -1L
}
