/*
 * Generic callback where success takes T, failure takes E, and both return G.
 */
package com.obterex.sdk.account.callback;

public interface FPCallback<T, E, G> {
    G onSuccess(T t);

    G onFail(E e);
}
