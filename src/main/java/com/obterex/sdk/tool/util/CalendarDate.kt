package com.obterex.sdk.tool.util

/**
 * A calendar of the game in the system calendar provider, found and created by its name.
 */
data class CalendarDate @JvmOverloads constructor(
    val name: String,
    val color: Int = SystemCalendarHelper.DEF_COLOR,
)
