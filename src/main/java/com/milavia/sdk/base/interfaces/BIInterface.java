package com.milavia.sdk.base.interfaces;

/**
 * Receives an event code with its message payload.
 */
public interface BIInterface {

    /**
     *
     * @param biCode 状态码
     * @param msg 要数暂时为json 格式的数据
     */
    void onBiCallback(String biCode, String msg);

}
