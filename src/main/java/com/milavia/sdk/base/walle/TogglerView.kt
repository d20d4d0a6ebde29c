/*
 * Keeps an on/off state for view v that starts off, so init calls off(v) at once; each setOn or
 * toggle then calls on or off with v.
 */
package com.`milavia`.sdk.base.walle

import android.view.View

class TogglerView<T : View>(
    val v: T,
    val on: (T) -> Unit,
    val off: (T) -> Unit,
) {
    private var isOn = false

    init {
        setOn(isOn)
    }

    fun isOn(): Boolean {
        return isOn
    }

    fun toggle() {
        setOn(!isOn)
    }

    fun setOn(on: Boolean) {
        isOn = on
        if (isOn) {
            this.on.invoke(v)
        } else {
            off.invoke(v)
        }
    }
}
