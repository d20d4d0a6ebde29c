/*
 * Looks up an animation resource id by name in the host app's package and returns 0 when the name
 * does not resolve, a value the Custom Tab launcher passes on unchanged.
 */
package com.obterex.sdk.pay.fun_store.utils

import android.content.Context
import com.`milavia`.sdk.base.log.FunLog

object Tools {

    fun getAnimation(context: Context, name: String): Int {
        val identifier = context.resources.getIdentifier(
            name, "anim", context.packageName
        )
        if (identifier <= 0) {
            FunLog.d("[Tools|getBool] getAnimation found anim: {0}", name)
            return 0
        }
        return identifier
    }

}
