package com.obterex.sdk.fpx.core.base;

/**
 * 给Game回调的Lisntener
 */
public interface OnFPXListener {
    /**
     * 回调Wrapper内信息
     *
     * @param wrapperName
     * @param funcName
     * @param jsonResult
     */
    void callback(String wrapperName, String funcName, String jsonResult);
}
