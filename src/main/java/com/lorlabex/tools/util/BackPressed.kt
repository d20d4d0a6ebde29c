/*
 * Holds one back callback, created through register, and keeps whatever register and unRegister
 * return so it can be reused.
 */
package com.lorlabex.tools.util

class BackPressed<T>(val register: (T?) -> T?, val unRegister: (T) -> T?) {

    private var t: T? = null

    fun registerBackPressed() {
        t = register(t)
    }

    fun unRegisterBackPressed() {
        t?.let {
            t = unRegister(it)
        }
    }
}
