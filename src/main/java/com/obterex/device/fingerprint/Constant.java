package com.obterex.device.fingerprint;

public class Constant {

    public final static String DEVICE_TOKEN_TYPE = "sm"; // 设备类型
    /**
     * SharedPreferences keys; changing them drops values cached by earlier installs.
     */
    public final static String FP_DEVICE_TOKEN_SP = "fp_device_token_sp"; // Token 缓存的 key
    public final static String FP_DEVICE_ID_SP = "fp_device_id_sp"; // deviceId 缓存 key

}
