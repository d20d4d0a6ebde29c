/*
 * No-op ISocialLogin: init, auth and logout do nothing and loginType returns 0. As a result auth
 * never calls its listener, and closeView keeps the interface default.
 */
package com.obterex.sdk.plugin.social;

import org.json.JSONObject;

public class CommFun implements ISocialLogin {

    /**
     * 初始化
     *
     * @param socialConfig 社交平台配置
     */
    @Override
    public void init(JSONObject socialConfig) {

    }

    /**
     * 登录方式的id
     */
    @Override
    public int loginType() {
        return 0;
    }

    /**
     * 发起认证。
     *
     * @param listener 认证结果回调
     */
    @Override
    public void auth(AuthResultListener listener) {

    }

    /**
     * 注销时根据不同的渠道实现具体的Logout处理
     */
    @Override
    public void logout() {


    }
}
