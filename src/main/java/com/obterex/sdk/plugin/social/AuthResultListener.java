package com.obterex.sdk.plugin.social;

import org.json.JSONObject;

/**
 * 认证结果的监听事件。
 */
public interface AuthResultListener {
    /**
     * 认证结果的回调。
     *
     * @param isSuccess 结果是否成功
     * @param msg       失败提示
     * @param authData  成功后返回的数据
     */
    void onResult(Boolean isSuccess, String msg, JSONObject authData);

}
