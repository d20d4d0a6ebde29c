/*
 * Computes a device grade by checking runtime hardware values (device type, GPU name, CPU
 * frequency, memory) against a JSON rule config, and stores the lowercased grade in DeviceUtils'
 * device info. init grades the device at once from the config returned by getConfig, which is
 * either the cached field or a config loaded through Tools.getConfigJson. It then asks Tools for a
 * remote config, and the callback replaces the cache and grades again. matchDeviceLevel walks the
 * "rule" array in order and sends each "&"-separated criterion through findDeviceLevelByRule to
 * its matcher. mConfigJson is the only state the steps share.
 */
package com.`3`

import com.`milavia`.sdk.base.FunSdk
import com.`milavia`.sdk.base.device_level.DeviceGradle
import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.proxy.BiProxy
import com.`milavia`.sdk.base.utils.DeviceUtils
import com.`milavia`.sdk.base.utils.FunJson
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.ceil

/**
 * 设备等级
 */
class DeviceLevel {

    companion object {
        const val TAG = "[deviceLevel]"

        private val sInstance: DeviceLevel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DeviceLevel() }

        /**
         * 获取单例对象(懒汉单例), 多线程安全
         */
        @JvmStatic
        fun getInstance(): DeviceLevel = sInstance
    }

    /**
     * Cached rule config. It stays null until getConfig loads it or the remote callback sets it,
     * and the callback overwrites any earlier value.
     */
    private var mConfigJson: JSONObject? = null

    /**
     * @param jo
     *      device_level 配置:
     *          1. url: 远程配置地址
     *
     *          2. app_id: 设备等级使用的父渠道 id
     *
     *          3. package_id: 设备等级使用的包名
     *
     *          4. device_level_game: 设备等级使用的 application
     *              不配置则使用 app_id
     *
     *          5. device_level_app_key(可不配)
     *
     *          6. device_level_interval(可不配):
     *              默认 1440
     */
    fun init(jo: JSONObject) {
        FunLog.d("$TAG >> DeviceLevel::init > $jo")
        val url = FunJson.optString(jo, "url")
        val appId = FunJson.optString(jo, "app_id")
        val packageId = FunJson.optString(jo, "package_id")
        val app = FunJson.optString(jo, "device_level_game", appId)
        val key = FunJson.optString(
            jo,
            "device_level_app_key",
            "YOUR_DEVICE_LEVEL_APP_KEY"
        )
        val interval = FunJson.optLong(jo, "device_level_interval", 1440L)

        // 1. 先加载本地设备等级
        deviceLevelLower()
        // 2. 拉远程配置
        askRemoteConfig(Tools.ApiInfo(url, app, appId, key, packageId, interval))
    }

    /**
     * 更新设备等级到 DeviceUtils, 并获取返回最新等级
     */
    fun deviceLevelLower(): String {
        val deviceGradle = matchDeviceLevel()
        val result = deviceGradle.nameToLower()
        FunLog.i("$TAG >> DeviceLevel::deviceLevelLower > deviceGrade: {1}", result)
        // init and the remote callback both call this, so whichever call runs last decides the
        // grade that other code reads from the shared device info.
        DeviceUtils.getDeviceInfo().deviceGrade = result
        return result
    }

    /**
     * 拉取远程配置
     */
    private fun askRemoteConfig(info: Tools.ApiInfo) {
        // Once this callback runs, the grade computed from the local config during init is
        // replaced by one computed from the remote json.
        Tools.askRemoteConfig(info) { json: JSONObject ->
            mConfigJson = json
            // 拿到远程配置后, 重新计算设备等级, 并更新到 DeviceUtils
            deviceLevelLower()
        }
    }

    /**
     * 获取拉到本地的配置
     */
    private fun getConfig(): JSONObject {
        return if (mConfigJson != null) {
            mConfigJson!!
        } else {
            val ctx = FunSdk.getAppContext()
            // The loaded config is cached, so later calls return it without loading it again.
            mConfigJson = Tools.getConfigJson(ctx)
            mConfigJson!!
        }
    }

    /**
     * 通过规则获取设备等级
     */
    private fun matchDeviceLevel(): DeviceGradle {
        val config = getConfig()
        FunLog.d("$TAG >> DeviceLevel::matchDeviceLevel > config: {1}", config)

        // When there is no "rule" array, no criterion is evaluated and the grade is Undefined.
        val ruleJArray = FunJson.optJArray(config, "rule", null)
        if (ruleJArray != null) {
            // Declared outside the loop, so a rule entry that yields only Undefined leaves
            // Undefined for the next entry to fill.
            var deviceGradle = DeviceGradle.Undefined
            for (i in 0 until ruleJArray.length()) {
                // rules = "memory&cpu_frequency&gpu&device_type"
                val rules = ruleJArray.optString(i)?.split("&")
                if (rules != null) {
                    for (rule in rules) {
                        FunLog.i("$TAG >> DeviceLevel::matchDeviceLevel > match rule: {1}", rule)
                        // Trace: if memory gives Middle and gpu gives Undefined, the result stays
                        // Middle; a later defined grade replaces it only when it compares smaller
                        // than the current one.
                        val curDeviceGradle = findDeviceLevelByRule(rule.trim(), config)
                        // 取前面的规则, 除非新规则小于旧规则
                        if (deviceGradle == DeviceGradle.Undefined) {
                            // 未匹配时, 取当前规则的结果
                            deviceGradle = curDeviceGradle
                        } else if (curDeviceGradle != DeviceGradle.Undefined) {
                            // 多个规则取较小的等级
                            if (curDeviceGradle < deviceGradle) {
                                deviceGradle = curDeviceGradle
                            }
                        }
                    }
                }
                // The first rule entry that yields a defined grade ends the search, so later
                // entries act only as fallbacks when all earlier ones gave Undefined.
                if (deviceGradle != DeviceGradle.Undefined) {
                    break
                }
            }
            return deviceGradle
        }
        return DeviceGradle.Undefined
    }

    /**
     * 通过单个规则, 使用 Unity 侧的数据
     */
    private fun findDeviceLevelByRule(rule: String?, config: JSONObject): DeviceGradle {
        // Each criterion reads the config key that has its own name. The exception is gpu, which
        // gets the whole config because it needs both "gpu" and "gpu_rule". Any other name logs a
        // warning and gives Undefined.
        when (rule) {
            "device_type" -> {
                val deviceTypeJo = FunJson.optJObject(config, rule)
                return matchDeviceType(DeviceUtils.getDeviceInfo().unityDeviceType, deviceTypeJo)
            }
            "gpu" -> {
                return matchGPU(DeviceUtils.getDeviceInfo().unityGpuName, config)
            }
            "cpu_frequency" -> {
                val cpuFreqJArray = FunJson.optJArray(config, rule)
                return matchCPUFreq(DeviceUtils.getDeviceInfo().unityCpuFreq, cpuFreqJArray)
            }
            "memory" -> {
                val memoryJArray = FunJson.optJArray(config, rule)
                return matchMemory(DeviceUtils.getDeviceInfo().unityMemory, memoryJArray)
            }
        }
        FunLog.w("$TAG >> DeviceLevel::findDeviceLevelByRule > invalid rule: {1}", rule)
        return DeviceGradle.Undefined
    }

    /**
     * 根据公式, 取得 device_type 的等级
     */
    private fun matchDeviceType(deviceType: String?, deviceTypeJo: JSONObject): DeviceGradle {
        var deviceGradle = DeviceGradle.Undefined
        FunLog.i("$TAG >> DeviceLevel::matchDeviceType > deviceType: {1}", deviceType)
        // A null or empty model, or an empty mapping, skips the lookup and returns Undefined.
        if (!deviceType.isNullOrEmpty() && deviceTypeJo.length() != 0) {
            // Both the model and each key pass through Tools.replaceSpecialChars before the
            // equality check. The first key that matches decides the grade through
            // DeviceGradle.valueOf on its int value.
            val fixModel = Tools.replaceSpecialChars(deviceType)
            val iterator = deviceTypeJo.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                val fixKey = Tools.replaceSpecialChars(key)
                if (fixModel == fixKey) {
                    val value = FunJson.optInt(deviceTypeJo, key)
                    deviceGradle = DeviceGradle.valueOf(value)
                    break
                }
            }
            FunLog.d(
                "$TAG >> DeviceLevel::matchDeviceType > match level: {1}",
                deviceGradle.name
            )
            return deviceGradle
        } else {
            FunLog.w("$TAG >> DeviceLevel::matchDeviceType > deviceType or rules is empty")
        }
        return deviceGradle
    }

    /**
     * 根据公式, 取得 gpu 的等级
     */
    private fun matchGPU(gpuName: String?, dataJson: JSONObject): DeviceGradle {
        FunLog.i("$TAG >> DeviceLevel::matchGPU > gpuName: {1}", gpuName)
        var deviceGradle = DeviceGradle.Undefined
        // 防空
        if (gpuName != null && gpuName.isNotEmpty()) {
            val gpu = FunJson.optJObject(dataJson, "gpu")
            val fixGpuName = Tools.replaceSpecialChars(gpuName)

            val iterator = gpu.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                val fixKey = Tools.replaceSpecialChars(key)
                if (fixGpuName == fixKey) {
                    val value = FunJson.optInt(gpu, key)
                    deviceGradle = DeviceGradle.valueOf(value)
                    break
                }
            }
            // 如果没有匹配, 则尝试前缀
            when (deviceGradle) {
                DeviceGradle.Undefined -> {
                    deviceGradle = handleGuessGPU(fixGpuName, dataJson)
                }
                else -> {
                    FunLog.d("$TAG >> DeviceLevel::matchGPU > match level: {1}", deviceGradle)
                }
            }
        }
        return deviceGradle
    }

    /**
     * 处理猜 GPU 的规则
     */
    private fun handleGuessGPU(fixGpuName: String, dataJson: JSONObject): DeviceGradle {
        FunLog.i("$TAG >> DeviceLevel::handleGuessGPU > fixGpuName: {1}", fixGpuName)
        // Without a "gpu_rule" object, no prefix guessing happens and no tracking event is sent.
        val gpuRule = FunJson.optJObject(dataJson, "gpu_rule", null)
        if (gpuRule != null) {
            val prefixJArray = FunJson.optJArray(gpuRule, "prefix")
            return matchGPUPrefix(fixGpuName, prefixJArray)
        }
        return DeviceGradle.Undefined
    }

    /**
     * 前缀匹配
     */
    private fun matchGPUPrefix(fixGpuName: String, prefixJArray: JSONArray): DeviceGradle {
        FunLog.i("$TAG >> DeviceLevel::matchGPUPrefix > fixGpuName: {1}", fixGpuName)
        var deviceGradle: DeviceGradle = DeviceGradle.Undefined
        val length = prefixJArray.length()
        for (i in 0 until length) {
            // Each prefix entry must be a JSON object holding "key" and "conf"; the cast throws
            // for any other element type.
            val jo = FunJson.opt(prefixJArray, i) as JSONObject
            val key = FunJson.optString(jo, "key")
            val fixKey = Tools.replaceSpecialChars(key)
            FunLog.d("$TAG >> DeviceLevel::matchGPUPrefix > fixKey: {1}", fixKey)
            // 判断是否前缀匹配
            if (fixKey.isNotEmpty() && fixGpuName.startsWith(fixKey)) {
                // Abstract example: with a normalized name "ABC72X" and key "ABC", the suffix is
                // "72X" and findFirstNumber returns (true, 72).
                val gpuSuffix = fixGpuName.substring(fixKey.length)
                FunLog.d("$TAG >> DeviceLevel::matchGPUPrefix > gpuSuffix: {1}", gpuSuffix)
                // gpuSuffix = 050 GB
                val findNumber = findFirstNumber(gpuSuffix)
                FunLog.d("$TAG >> DeviceLevel::matchGPUPrefix > findNumber: {1}", findNumber)
                // 后缀能取得数字
                if (findNumber.first) {
                    val conf = FunJson.optJArray(jo, "conf")
                    val gpuRules = parseGPUPrefixConf(conf)
                    // 解析配置
                    if (gpuRules != null && gpuRules.isNotEmpty()) {
                        // 区间匹配
                        for (rule in gpuRules) {
                            // Every range is checked with inclusive bounds, and a later matching
                            // range overwrites an earlier one, so the last one wins when ranges
                            // overlap. With the sample conf in parseGPUPrefixConf's doc, 85 gives
                            // level 2 and 9 gives level 4.
                            if (findNumber.second >= rule.min && findNumber.second <= rule.max) {
                                deviceGradle = rule.level
                            }
                        }
                        // The loop stops only when a range matched; a prefix whose ranges all miss
                        // lets the following prefix entries still be tried.
                        if (deviceGradle != DeviceGradle.Undefined)
                            break
                    }
                }
            }
        }
        // 埋点上报
        val params = JSONObject().apply {
            // The event is sent on every prefix-guess call, including when the result is
            // Undefined.
            put("match", deviceGradle.name)
            put("e_type", "guessGPUPrefix")
            put("u3d_gpu", DeviceUtils.getDeviceInfo().unityGpuName)
            put("u3d_device_model", DeviceUtils.getDeviceInfo().unityDeviceType)
            put("u3d_cpu_freq", DeviceUtils.getDeviceInfo().unityCpuFreq)
            // Memory is reported after the same divide-by-1024-and-round-up conversion that
            // matchMemory uses.
            put("u3d_memory", kbToGB(DeviceUtils.getDeviceInfo().unityMemory))
        }
        BiProxy.track2("device_grade", "custom", params)
        FunLog.d("$TAG >> DeviceLevel::matchGPUPrefix > match level: {1}", deviceGradle)
        return deviceGradle
    }

    /**
     * 查找字符串开头的第一个数字
     *
     * @param input 输入的字符串
     * @return 返回一个包含
     *          first: 是否找到数据
     *          second: 数字本身
     *          的 Pair 对象; 如果未找到，则返回 (false, 0)
     */
    private fun findFirstNumber(input: String): Pair<Boolean, Int> {
        // StringBuilder 用于构建数字字符串
        val sb = StringBuilder()

        // 遍历输入字符串的每一个字符
        for (char in input) {
            // 检查字符是否为数字
            if (char.isDigit()) {
                // 如果是数字，则添加到字符串构建器中
                sb.append(char)
            } else {
                // 一旦遇到非数字字符，则停止循环
                break
            }
        }
        // An input with no leading digit, including an empty suffix, gives (false, 0).
        if (sb.isEmpty()) {
            return Pair(false, 0)
        }
        // A digit run too long for Int, such as "99999999999", makes toInt throw; the exception is
        // caught and the result falls back to (false, 0).
        try {
            // 将 StringBuilder 转换为字符串
            val number = sb.toString()
            // 转换成数字
            return Pair(true, number.toInt())
        } catch (exception: Throwable) {
            FunLog.w("$TAG >> DeviceLevel::findFirstNumber > sb.toInt fail", exception)
        }
        return Pair(false, 0)
    }

    /**
     * 解析配置
     *
     * conf: [
     *  {"level":2,"max":89,"min":80},
     *  {"level":3,"max":79,"min":10},
     *  {"level":4,"max":9,"min":0}
     * ]
     *
     * @return 数组为空则返回 null
     */
    private fun parseGPUPrefixConf(jArray: JSONArray?): List<GPURule>? {
        // Only a null or empty array gives null. Entries rejected below can still leave an empty
        // list, which is why the caller checks both cases.
        if (jArray == null || jArray.length() == 0) return null
        val array = mutableListOf<GPURule>()
        val length = jArray.length()
        var jo: JSONObject
        for (i in 0 until length) {
            jo = FunJson.opt(jArray, i) as JSONObject
            // Missing bounds default to -1, so entries without min or max fail the non-negative
            // check below.
            val min = FunJson.optInt(jo, "min", -1)
            val max = FunJson.optInt(jo, "max", -1)
            val level = FunJson.optInt(jo, "level")
            val deviceGradle = DeviceGradle.valueOf(level)
            // An entry is kept only when both bounds are non-negative and its level maps to a
            // defined grade.
            if (min >= 0 && max >= 0 && deviceGradle != DeviceGradle.Undefined) {
                array.add(GPURule(min, max, deviceGradle))
            }
        }
        return array
    }

    /**
     * 根据公式, 取得 cpu_frequency 的等级
     */
    private fun matchCPUFreq(cpuFreq: Long, freqJArray: JSONArray): DeviceGradle {
        var deviceGradle = DeviceGradle.Undefined
        FunLog.i("$TAG >> DeviceLevel::matchCPUFreq > cpuFreq:{1}", cpuFreq)
        // A positive frequency and at least four thresholds are required. The thresholds are read
        // from highest to lowest, and any elements after the fourth are ignored. Example: with
        // [2400, 2000, 1600, 1200], a value of 1800 fails 2400 and 2000, passes 1600, and gives
        // Middle.
        if (cpuFreq > 0 && freqJArray.length() >= 4) {
            deviceGradle = when {
                // 1. 超高端
                cpuFreq >= freqJArray.optLong(0) -> DeviceGradle.VeryHigh
                // 2. 高端
                cpuFreq >= freqJArray.optLong(1) -> DeviceGradle.High
                // 3. 中端
                cpuFreq >= freqJArray.optLong(2) -> DeviceGradle.Middle
                // 4. 低端
                cpuFreq >= freqJArray.optLong(3) -> DeviceGradle.Low
                // 5. 超低端
                else -> DeviceGradle.VeryLow
            }
            FunLog.d("$TAG >> DeviceLevel::matchCPUFreq > match level: {1}", deviceGradle)
        } else {
            FunLog.w("$TAG >> DeviceLevel::matchCPUFreq > freqJArray.length < 4, Undefined")
        }
        return deviceGradle
    }

    /**
     * 根据公式, 取得 memory 的等级
     */
    private fun matchMemory(memory: Long, memoryJArray: JSONArray): DeviceGradle {
        var deviceGradle = DeviceGradle.Undefined
        FunLog.i("$TAG >> DeviceLevel::matchMemory > memory: {1}", memory)
        if (memory > 0 && memoryJArray.length() >= 4) {
            // Example: 3000 becomes ceil(2.93) = 3.0. With thresholds [8, 6, 4, 3] this passes
            // only the last check and gives Low. The comparison is between a Double and Long
            // thresholds.
            val memoryGB = kbToGB(memory)
            FunLog.d("$TAG >> DeviceLevel::matchMemory > memoryGB: {1}", memoryGB)
            deviceGradle = when {
                // 1. 超高端
                memoryGB >= memoryJArray.optLong(0) -> DeviceGradle.VeryHigh
                // 2. 高端
                memoryGB >= memoryJArray.optLong(1) -> DeviceGradle.High
                // 3. 中端
                memoryGB >= memoryJArray.optLong(2) -> DeviceGradle.Middle
                // 4. 低端
                memoryGB >= memoryJArray.optLong(3) -> DeviceGradle.Low
                // 5. 超低端
                else -> DeviceGradle.VeryLow
            }
            FunLog.d("$TAG >> DeviceLevel::matchMemory > match level: {1}", deviceGradle)
        } else {
            FunLog.w("$TAG >> DeviceLevel::matchCPUFreq > memoryJArray.length < 4, Undefined")
        }
        return deviceGradle
    }

    /**
     * 内存除以 1024 并向上取整
     */
    private fun kbToGB(memory: Long): Double {
        // Rounding up means 3072 gives 3.0 while 3073 gives 4.0.
        return ceil(memory / 1024.0)
    }

}
