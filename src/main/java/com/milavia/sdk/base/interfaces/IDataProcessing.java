/*
 * Converts a value of type T into a result of type E.
 */
package com.milavia.sdk.base.interfaces;

/**
 * 前后端交互的数据处理
 *
 */
public interface IDataProcessing<T, E> {
    E callback(T data);
}
