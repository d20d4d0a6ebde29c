/*
 * Carries an operation's outcome: a success flag, a numeric code, a message and an optional
 * payload. Callers build it through success() or failure() and can attach data later with the
 * chainable setData. They then branch with onSuccess or onFailure, which run their action only for
 * the matching flag and return the same instance.
 */
package com.`milavia`.sdk.base.data

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

data class FunReply<T> @JvmOverloads constructor(
    @JvmField val success: Boolean = false,
    @JvmField var code: Int = 0,
    @JvmField var msg: String? = null,
    @JvmField var data: T? = null
) {

    fun setData(data: T?): FunReply<T> {
        return this.apply { this@FunReply.data = data }
    }

    override fun toString(): String {
        return "FunReply(" +
                "success=$success" +
                ", code=$code" +
                ", msg=$msg" +
                ", data=$data" +
            ')'
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun <T> failure(code: Int, msg: String?, data: T? = null): FunReply<T> {
            return FunReply(false, code, msg, data)
        }

        @JvmStatic
        @JvmOverloads
        fun <T> success(code: Int = 0, msg: String? = "success", data: T? = null): FunReply<T> {
            return FunReply(true, code, msg, data)
        }

        /**
         * Both helpers return the receiver, so they chain: reply.onSuccess { }.onFailure { } runs
         * exactly one of the two actions.
         */
        @JvmStatic
        fun <T> FunReply<T>.onSuccess(action: (FunReply<T>) -> Unit): FunReply<T> {
            return apply { if (success) action(this) }
        }
        @JvmStatic
        fun <T> FunReply<T>.onFailure(action: (FunReply<T>) -> Unit): FunReply<T> {
            return apply { if (!success) { action(this) } }
        }
    }

}
