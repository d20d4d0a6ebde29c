/*
 * Loads a device-level rules JSON and keeps it up to date from a server. getConfigJson prefers a
 * cached copy in the app's files cache directory and otherwise falls back to the copy bundled
 * under assets. askRemoteConfig sends a signed GET request, limited by a timestamp kept in shared
 * preferences, and passes a non-empty rule set to the caller. It then writes that rule set to the
 * same cache file on a background thread, so a successful fetch changes what later getConfigJson
 * calls return. replaceSpecialChars is a separate string normaliser.
 */
package com.`3`

import android.content.Context
import com.`milavia`.sdk.base.FunSdk
import com.`milavia`.sdk.base.exceptions.FunHttpException
import com.`milavia`.sdk.base.http.FunRequest
import com.`milavia`.sdk.base.http.FunResponse
import com.`milavia`.sdk.base.http.helper.FunHttpHelper
import com.`milavia`.sdk.base.http.interfaces.FunCallback
import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.utils.DeviceUtils
import com.`milavia`.sdk.base.utils.FunEncrypt
import com.`milavia`.sdk.base.utils.FunFileUtil
import com.`milavia`.sdk.base.utils.FunJson
import com.`milavia`.sdk.base.utils.FunSPref
import com.`milavia`.sdk.base.utils.thread.ThreadUtil
import java.io.File
import java.util.Locale
import org.json.JSONObject

object Tools {

    /**
     * Name of both the cache file and the bundled asset under fp_base, so the remote copy replaces
     * the asset with the same shape.
     */
    private const val FILE_NAME = "fpx_deviceLevel.json"
    /**
     * Preference key holding the time of the last successful cache write, used to rate-limit
     * askRemoteConfig.
     */
    private const val DEVICE_LEVEL_UPDATE_TIME = "base_device_level_update_time"

    /**
     * Request parameters for askRemoteConfig; minInterval is read as minutes.
     */
    data class ApiInfo(
            val baseUrl: String?, val game: String?, val appId: String?, val appKey: String, val packageId: String?, val minInterval: Long
    )


    fun getConfigJson(context:Context): JSONObject{
        val fileCache = getCacheFile(context)
        if(fileCache.exists()){
            return FunJson.toJObject(FunFileUtil.readFile(fileCache))
        }
        return FunJson.toJObject(FunFileUtil.getAssetsFileContent(context, "fp_base/$FILE_NAME"))
    }

    /**
     * 1.从远程获取规则
     * 2.通过 apiBack 回调规则
     * 3.存放到本地
     */
    fun askRemoteConfig(info: ApiInfo, apiBack:(data:JSONObject)->Unit) {
        var url: String
        // All five string parameters must be non-empty; otherwise the call only logs and returns
        // without invoking apiBack.
        if (info.baseUrl.isNullOrEmpty()
                || info.game.isNullOrEmpty()
                || info.appId.isNullOrEmpty()
                || info.appKey.isNullOrEmpty()
                || info.packageId.isNullOrEmpty()
        ) {
            FunLog.w("[deviceLevel] >> Tools::askRemoteConfig > params is empty")
            return
        }
        var lastUpdateTime = FunSPref.getLong(FunSdk.getAppContext(), DEVICE_LEVEL_UPDATE_TIME, 0L)
        var currentTime = DeviceUtils.getFPCurrentTimeMillis()
        // minInterval is scaled from minutes to milliseconds, e.g. 30 gives 1,800,000 ms. While
        // the stored time is the default 0, the difference is the whole clock value, so a first
        // request is always allowed.
        if (currentTime - lastUpdateTime < info.minInterval * 1000 * 60) {
            FunLog.w("[deviceLevel] >> Tools:askRemoteConfig > last times less: ${info.minInterval}m")
            return
        }
        // The signature is the MD5 of game, appId, packageId, the fixed "android1.0.0" and appKey
        // joined in that order. appKey goes only into this hash and never into the URL.
        val sign: String = info.game + info.appId + info.packageId + "android1.0.0" +info.appKey
        val signature = FunEncrypt.md5(sign)
        url = StringBuilder(FunHttpHelper.fixUrl(info.baseUrl, "sdkapi/config"))
                .append("?game=").append(info.game)
                .append("&app_id=").append(info.appId)
                .append("&package_id=").append(info.packageId)
                .append("&os=").append("android")
                .append("&version=").append("1.0.0")
                .append("&signature=").append(signature)
                .toString()
        FunHttpHelper.send(
                FunRequest.Builder()
                        .get()
                        .url(url)
                        .timeout(10 * 1000)
                        .build(),
                object : FunCallback {
                    override fun onResponse(response: FunResponse) {
                        val json = response.bodyJson()
                        FunLog.i("[deviceLevel] >> Tools::askRemoteConfig > onResponse: $json")
                        // A missing code defaults to -1, so only an explicit 0 counts as success.
                        if (FunJson.optInt(json, "code", -1) == 0) {
                            val data = FunJson.optJObject(json, "data")
                            // An empty or missing rule array leaves both the callback and the
                            // cache untouched.
                            if(FunJson.optJArray(data, "rule").length() != 0) {
                                apiBack(data)
                                ThreadUtil.exec(object : ThreadUtil.CatchRunnable() {
                                    override fun catchRun() {
                                        // The timestamp is stored only when the file write
                                        // succeeds, so a failed write lets the next call fetch
                                        // again without waiting minInterval.
                                        if (writeToFile(getCacheFile(FunSdk.getAppContext()), data)) {
                                            FunSPref.putLong(FunSdk.getAppContext(), DEVICE_LEVEL_UPDATE_TIME, DeviceUtils.getFPCurrentTimeMillis())
                                        }
                                    }
                                })
                            }
                        }
                    }

                    override fun onFailure(ex: FunHttpException?) {
                        // Failures are only logged and the timestamp is not updated, so the next
                        // call may retry at once.
                        FunLog.e("[deviceLevel] >> Tools::askRemoteConfig > {1}", ex?.httpInfo(), ex)
                    }
                }
        )
    }

    private fun writeToFile(file: File, keyWordData: JSONObject): Boolean {
        return FunFileUtil.writeFile(file, keyWordData.toString())
    }

    private fun getCacheFile(context: Context): File {
        return File(FunFileUtil.getFilesCacheDir(context, "fun_base"), FILE_NAME)
    }

    /**
     * 去掉空格，全角括号转半角，并转为小写
     */
    fun replaceSpecialChars(str: String?): String {
        var result = ""
        // Removes only ASCII spaces and maps full-width brackets to ASCII ones, e.g. "
        // Foo（Bar）【X】" becomes "foo(bar)[x]". Null input gives "". Locale.ENGLISH keeps
        // lowercasing independent of the device locale.
        result = str?.replace(" ", "")?.replace("【", "[")?.replace("】", "]")?.replace("（", "(")?.replace("）", ")")?.lowercase(Locale.ENGLISH) ?: ""
        return result
    }

}
