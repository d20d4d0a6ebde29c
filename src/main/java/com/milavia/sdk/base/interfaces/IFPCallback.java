/*
 * Reports success with a T result, or failure with an E value and a FunException.
 */
package com.milavia.sdk.base.interfaces;

import com.milavia.sdk.base.exceptions.FunException;

/**
 * 内部使用的 callback
 *
 */
public interface IFPCallback<T, E> {

    void onSuccess(T result);

    void onFail(E imp, FunException e);

}
