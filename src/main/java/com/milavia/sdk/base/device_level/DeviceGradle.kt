/*
 * Ranks devices in six grades, each with a numeric code. valueOf maps a code back; for example, 7
 * gives the default, which is Undefined unless overridden.
 */
package com.`milavia`.sdk.base.device_level

import java.util.Locale

enum class DeviceGradle(val code: Int) {
    Undefined(0),
    VeryLow(1),
    Low(2),
    Middle(3),
    High(4),
    VeryHigh(5);

    fun nameToLower(): String = name.lowercase(Locale.ENGLISH)

    companion object {
        @JvmStatic
        fun valueOf(code: Int, def: DeviceGradle = Undefined): DeviceGradle {
            return values().firstOrNull { it.code == code } ?: def
        }
    }
}
