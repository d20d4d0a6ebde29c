package com.lorlabex.privacy;

/**
 * 账号删除回调
 */
public interface AccountCallback {

    /**
     * 结果回调
     *
     * @param jsonString json 字符串
     */
    void onResult(String jsonString);
}
