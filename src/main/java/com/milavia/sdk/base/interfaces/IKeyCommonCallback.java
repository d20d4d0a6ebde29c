package com.milavia.sdk.base.interfaces;

/**
 * key 和 callback 封装器
 *
 */
public interface IKeyCommonCallback<K,T> extends ICommonCallback<T> {

    /**
     * Key this callback is registered under.
     */
    K getKey();
}
