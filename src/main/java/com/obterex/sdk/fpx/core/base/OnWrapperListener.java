package com.obterex.sdk.fpx.core.base;

/**
 * 给FPX回调的Lisntener
 */
public interface OnWrapperListener {
    /**
     * 回调Wrapper内信息
     *
     * @param wrapperName
     * @param funcName
     * @param jsonResult
     */
    void onModule(String wrapperName, String funcName, String jsonResult);
}
