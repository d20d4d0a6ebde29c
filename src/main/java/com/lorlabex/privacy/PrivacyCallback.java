package com.lorlabex.privacy;

import org.json.JSONObject;

/**
 * 隐私信息回调
 */
public interface PrivacyCallback {

    /**
     * 隐私接口回调监听
     *
     * @param jsonObject json字符串回调
     */
    void onPrivacyCallback(String jsonObject);




    /**
     * 权限赋予情况回调
     *
     * @param type 权限标识
     */
    void onPermissionCallback(int type);

    /**
     * BI数据回调
     *
     * @param jsonObject BI数据
     */
    default void onBiCallback(JSONObject jsonObject) {

    }
}
