/*
 * Keeps an on/off state that starts off: every change calls on() or off(), passes the value to
 * call and returns it, and init already does this for off.
 */
package com.`milavia`.sdk.base.walle

class TogglerViewReturn<E>(
    val call: (E) -> Unit,
    val on: () -> E,
    val off: () -> E,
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

    fun setOn(on: Boolean): E {
        isOn = on
        return if (isOn) {
            this.on.invoke().apply(call)
        } else {
            off.invoke().apply(call)
        }
    }
}
