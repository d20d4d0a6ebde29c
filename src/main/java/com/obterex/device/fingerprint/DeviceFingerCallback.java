package com.obterex.device.fingerprint;

/**
 * The token and id callbacks can each fire more than once: first from cache, then again from fresh
 * results.
 */
public interface DeviceFingerCallback {

    /**
     * 设备 token.
     */
    void onDeviceToken(String deviceToken);

    /**
     * DeviceId. 由 deviceToken 换取出来的，有缓存
     */
    void onDeviceId(String deviceId);

    /**
     * 失败回调.
     */
    void onError(String errorMessage);
}
