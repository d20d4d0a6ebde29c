/*
 * Checks the running app against a remote risk configuration and reports any match to a server.
 * checkConfig downloads the configuration and passes the body, on a background thread, to
 * checkInBlack, which decrypts it with the config key and reads the app signature. checkInBlack
 * then runs checkApk either once or repeatedly through CyclicTasks. checkApk compares loaded
 * library paths, the signature SHA-1 and the signature hash code against lists in the
 * configuration, and the first match is posted by reportToServer. Separately, checkEmulator asks a
 * native detector, answers the caller at once and reports any non-zero result.
 */
package com.lorlabex.guard.risk

import android.text.TextUtils

import com.torvoria.fpsecsdk.TORVORIAEmulatorDetector
import com.lorlabex.guard.risk.util.AesUtils
import com.lorlabex.guard.risk.util.AppUtil
import com.lorlabex.guard.risk.util.CyclicTasks
import com.lorlabex.tools.JsonUtil
import com.lorlabex.tools.KGLog
import com.lorlabex.tools.KGTools
import com.lorlabex.tools.ThreadUtil
import com.lorlabex.tools.callback.ICallback
import com.lorlabex.tools.http.Callback
import com.lorlabex.tools.http.KGRequest
import com.lorlabex.tools.http.KGRequestBody
import com.lorlabex.tools.http.KGResponse

import kotlin.LazyThreadSafetyMode
import kotlin.jvm.JvmStatic

import org.json.JSONObject

class SecurityRiskHelp {

    fun checkConfig(parameters: JSONObject, call: ICallback<JSONObject>?) {
        // Every result is posted to the UI thread through this wrapper. When call is null the
        // wrapper is null too, so each callback?. call below does nothing.
        val callback: ICallback<JSONObject>? = call?.let { ICallback { data -> ThreadUtil.runOnUI { call.callback(data) } } }
        val configUrl = JsonUtil.optStr(parameters, "configUrl")
        // A fallback key is used when parameters carry no configKey.
        val configKey = JsonUtil.optStr(parameters, "configKey", "CONFIG_KEY_PLACEHOLDER")
        KGRequest().get().url(configUrl).callback(object : Callback {
            override fun onResponse(response: KGResponse?) {
                KGLog.i("[sdk-log-guard]", "[SecurityRiskHelp.checkConfig|onResponse]==> ", response)
                val config = response?.string()
                // A missing body ends the flow with code -1 and data false, and checkInBlack is
                // never reached.
                if (config == null) {
                    callback?.callback(getCallbackData(-1, "response illegal", false))
                    return
                }
                // Decrypting and checking run off the network callback thread. Any Throwable,
                // including one from the !! on configKey, is turned into code -2 "system err".
                ThreadUtil.start {
                    try {
                        checkInBlack(config, configKey!!, parameters, callback)
                    } catch (e: Throwable) {
                        callback?.callback(getCallbackData(-2, "system err", false))
                    }
                }
            }

            override fun onError(error: KGResponse?) {
                KGLog.i("[sdk-log-guard]", "[SecurityRiskHelp.checkConfig|onError]==> ", error)
                callback?.callback(getCallbackData(-1, "err:$error", false))
            }
        }).start()
    }

    fun checkEmulator(parameters: JSONObject, call: ICallback<JSONObject>?) {
        // The value 2 survives only when the native call throws; otherwise it is 1 for an emulator
        // and 0 for a device.
        var isEmulator = 2
        var e: Throwable? = null
        try {
            isEmulator = if (TORVORIAEmulatorDetector.nativeIsEmulator()) 1 else 0
        } catch (throwable: Throwable) {
            e = throwable
        }
        if (e != null) {
            KGLog.e("[sdk-log-guard]", "[SecurityRiskHelp.checkEmulator]==> ", e)
        }
        // The caller always gets code 0 "success", with the status as data, even when detection
        // threw. This callback is not moved to the UI thread.
        call?.callback(getCallbackData(0, "success", isEmulator, "checkEmulator"))
        // Both 1 (emulator) and 2 (detection failed) are reported.
        if (isEmulator != 0) {
            val reportData = JsonUtil.optJObject(parameters, "reportData")
            JsonUtil.put(reportData, "sdkver", "1.0.0")
            JsonUtil.put(reportData, "status", isEmulator)
            JsonUtil.put(reportData, "time", System.currentTimeMillis())
            reportToServer(parameters, reportData!!)
        }
    }

    companion object {
        /**
         * The instance is created lazily. PUBLICATION mode may run the initializer more than once
         * under concurrent first access, but every caller receives the first published instance.
         */
        @JvmStatic
        val instance: SecurityRiskHelp by lazy(mode = LazyThreadSafetyMode.PUBLICATION) { SecurityRiskHelp() }
    }

    internal fun checkInBlack(
        response: String,
        configKey: String,
        parameters: JSONObject,
        callback: ICallback<JSONObject>?
    ) {
        // A null result means the configuration could not be decrypted or verified, so the caller
        // gets code -1 and no check runs.
        val plaintext = AesUtils.decryptAndVerify(response, configKey)
        if (plaintext == null) {
            callback?.callback(getCallbackData(-1, "unable to parse config", false))
            return
        }
        val context = KGTools.getAppContext()
        val signature = AppUtil.getAppSignature(context)
        // Without a signature, the hash code becomes 0 and the SHA-1 text becomes "unknown".
        val hashcode = signature?.hashCode() ?: 0
        val signSha1 = if (signature != null) AesUtils.digestSign(signature.toByteArray(), "sha1") else "unknown"
        val abclInfo = JsonUtil.buildJSONObject(plaintext)
        val time = JsonUtil.optLong(abclInfo, "time")
        val ifq = JsonUtil.optInt(abclInfo, "frequency")
        // The lambda captures this var so that it can clear it after answering. Later periodic
        // runs then stay silent.
        var pendingCallback = callback
        val function: (Int) -> Boolean = { count: Int ->
            KGLog.w("[sdk-log-guard]", "[FpxGuard.checkInBlack]==> CyclicTasks count: $count")
            val appContext = KGTools.getAppContext()
            val loadedSoPaths: Set<String> = AppUtil.getByInstall(appContext)
            val msg = checkApk(abclInfo, loadedSoPaths, time, signSha1!!, hashcode, parameters)
            KGLog.w("[sdk-log-guard]", "[FpxGuard.checkApk]==> $msg")
            // only the first run answers the caller
            if (count == 0) {
                // A non-empty match description is returned as the message with data true. No
                // match yields "success" with data false.
                if (!TextUtils.isEmpty(msg)) {
                    pendingCallback?.callback(getCallbackData(0, msg!!, true))
                } else {
                    pendingCallback?.callback(getCallbackData(0, "success", false))
                }
                pendingCallback = null
            }
            true
        }
        // With a frequency of, say, 60, the check runs periodically under the name "FpxGuard".
        // With 30 or less, it runs once, synchronously, with count 0.
        if (ifq > 30) {
            // Any task already registered as "FpxGuard" is cancelled before the new one starts.
            CyclicTasks.cancelTask("FpxGuard")
            CyclicTasks.startTask("FpxGuard", ifq, false, function)
        } else {
            function(0)
        }
    }

    /**
     * The checks run in a fixed order: library paths, then signature SHA-1, then signature hash
     * code. The first hit puts a "target" into the report data, sends it and returns its
     * description. The method returns null when no list matches.
     */
    private fun checkApk(
        json: JSONObject,
        loadedSoPaths: Set<String>,
        time: Long,
        signSha1: String,
        signHashCode: Int,
        parameters: JSONObject
    ): String? {
        // The signature values and the configuration time are put into the report data before any
        // list is checked, so every report carries them.
        val reportData = JsonUtil.optJObject(parameters, "reportData")
        JsonUtil.put(reportData, "a_sign", signSha1)
        JsonUtil.put(reportData, "s_sm", signHashCode)
        JsonUtil.put(reportData, "time", time)
        val android = JsonUtil.optJArray(json, "android", null)
        if (android != null) {
            var it = 0
            val length = android.length()
            while (it < length) {
                // Missing or null entries come back as null and are skipped.
                val target = android.optString(it, null)
                if (target != null) {
                    if (loadedSoPaths.contains(target)) {
                        val result = "so $target"
                        JsonUtil.put(reportData, "target", result)
                        reportToServer(parameters, reportData)
                        return result
                    }
                }
                it++
            }
        }
        val aSign = JsonUtil.optJArray(json, "a_sign", null)
        if (aSign != null) {
            var j = 0
            val length = aSign.length()
            while (j < length) {
                val target = aSign.optString(j, null)
                if (target != null) {
                    if (target == signSha1) {
                        val result = "签名 $target"
                        JsonUtil.put(reportData, "target", result)
                        reportToServer(parameters, reportData)
                        return result
                    }
                }
                j++
            }
        }
        val sSm = JsonUtil.optJArray(json, "s_sm", null)
        if (sSm != null) {
            var k = 0
            val length = sSm.length()
            while (k < length) {
                // org.json's optInt reads a non-numeric entry as 0, which equals the hash code
                // used when no signature was found.
                val target = sSm.optInt(k)
                if (target == signHashCode) {
                    val result = "数美签名 $sSm"
                    JsonUtil.put(reportData, "target", result)
                    reportToServer(parameters, reportData)
                    return result
                }
                k++
            }
        }
        return null
    }

    /**
     * Builds the uniform reply {code, message, data, type}. The type defaults to "recordTarget",
     * while checkEmulator passes "checkEmulator".
     */
    private fun getCallbackData(code: Int, msg: String, b: Any?, type: String = "recordTarget"): JSONObject {
        val res = JSONObject()
        JsonUtil.put(res, "code", code)
        JsonUtil.put(res, "message", msg)
        JsonUtil.put(res, "data", b)
        JsonUtil.put(res, "type", type)
        return res
    }

    private fun reportToServer(parameters: JSONObject, reportData: JSONObject) {
        val reportUrl = JsonUtil.optStr(parameters, "reportUrl")
        val reportKey = JsonUtil.optStr(parameters, "reportKey", "REPORT_KEY_PLACEHOLDER")
        // The signature is computed before the "sign" field is added, so it covers the fields
        // present at that moment. The fallback key applies when no reportKey is given.
        JsonUtil.put(reportData, "sign", AesUtils.reportSign(reportData, reportKey))
        KGRequest().post().url(reportUrl)
            .body(KGRequestBody().json(reportData.toString()))
            .callback(object : Callback {
                // The server's answer is only logged. Neither success nor failure reaches the
                // caller, and nothing is retried.
                override fun onResponse(response: KGResponse?) {
                    KGLog.i("[sdk-log-guard]", "[SecurityRiskHelp.reportToServer|onResponse]==> ", response)
                }

                override fun onError(error: KGResponse?) {
                    KGLog.i("[sdk-log-guard]", "[SecurityRiskHelp.reportToServer|onError]==> ", error)
                }
            }).start()
    }

}
