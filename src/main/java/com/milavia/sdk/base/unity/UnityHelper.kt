/*
 * Forwards a call to a method on a Unity game object through UnityPlayer and logs each attempt.
 */
package com.`milavia`.sdk.base.unity

import com.`milavia`.sdk.base.utils.ExtUtils
import com.unity3d.player.UnityPlayer

object UnityHelper {

    @JvmStatic
    fun sendToUnity(goName: String?, funcName: String?, msg: String? = null) {
        if (goName.isNullOrEmpty() || funcName.isNullOrEmpty()) {
            ExtUtils.logE("UnityHelper::sendToUnity > 'goName' & 'funcName' cannot be empty")
            return
        }
        ExtUtils.logI("---------------------------------------------------------------------")
        ExtUtils.logI("UnityHelper::sendToUnity > goName:$goName, funcName:$funcName, msg: $msg")
        runCatching {
            // A null msg is sent as an empty string, and any exception thrown by Unity is logged
            // instead of being rethrown.
            UnityPlayer.UnitySendMessage(goName, funcName, msg ?: "")
        }.onFailure {
            ExtUtils.logE("UnityHelper::sendToUnity > send msg to unity fail, $it")
        }
    }

}
