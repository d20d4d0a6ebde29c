/*
 * Preload settings: an enabled flag, an optional URL and a delay defaulting to 5.
 */
package com.obterex.sdk.pay.fun_store.data

data class Preload(
    val enabled: Boolean,
    val url: String?,
    val delay: Int = 5,
)
