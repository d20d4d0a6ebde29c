package com.`3`

import com.`milavia`.sdk.base.device_level.DeviceGradle

/**
 * gpu 等级规则
 */
data class GPURule(
    // 区间匹配-最小值
    val min: Int,
    // 区间匹配-最大值
    val max: Int,
    // 等级
    val level: DeviceGradle,
)
