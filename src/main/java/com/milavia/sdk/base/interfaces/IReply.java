package com.milavia.sdk.base.interfaces;

import com.milavia.sdk.base.data.FunReply;

/**
 * 结果监听器
 *
 */
public interface IReply<T> {

    /**
     * 结果回调
     */
    void onReply(FunReply<T> reply);

}
