package com.obterex.sdk.plugin.social;

import org.json.JSONObject;

/**
 * 社交登录平台接口，各个第三方平台通过实现此接口接入。
 */
public interface ISocialLogin {
    /**
     * 初始化
     *
     * @param socialConfig 社交平台配置
     */
    void init(JSONObject socialConfig);

    /**
     * 登录方式的id
     */
    int loginType();

    /**
     * 发起认证。
     *
     * @param listener 认证结果回调
     */
    void auth(AuthResultListener listener);

    /**
     * 注销时根据不同的渠道实现具体的Logout处理
     */
    void logout();

    /**
     * 关闭视图
     */
    default void closeView() {

    }
}
