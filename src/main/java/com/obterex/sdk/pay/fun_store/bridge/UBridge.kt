/*
 * Static entry points for Unity or native code. init parses the config string, starts FunStore and
 * sends each result it reports to the Unity object named via setGameObjectName as a
 * FunStoreCallback message; callSdk passes parsed JSON straight to FunStore.
 */
package com.obterex.sdk.pay.fun_store.bridge

import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.utils.FunJson
import com.obterex.sdk.pay.fun_store.FunStore
import com.unity3d.player.UnityPlayer
import kotlin.jvm.JvmStatic

/**
 * 给Java或Native平台调用的
 */
object UBridge {
    /**
     * 传给 Unity 的响应 gameObject
     */
    private var mGoName: String? = null

    /**
     * mGoName is read each time init's callback fires, so it has to be set before results come
     * back.
     */
    @JvmStatic
    fun setGameObjectName(goName: String?) {
        mGoName = goName
    }

    /**
     * 初始化sdk
     */
    @JvmStatic
    fun init(configStr: String?) {
        FunStore.get().initSdk(FunJson.toJObject(configStr)) {
            val msg = it.toString()
            FunLog.d("[funStore] >> UBridge::init > sendToUnity, msg: {1}", msg)
            runCatching {
                UnityPlayer.UnitySendMessage(mGoName, "FunStoreCallback", msg)
            }.onFailure {
                FunLog.e("[funStore] >> UBridge::init > back data to unity fail", it)
            }
        }
    }

    @JvmStatic
    fun callSdk(dataJson: String?) {
        FunStore.get().callSdk(FunJson.toJObject(dataJson))
    }
}
