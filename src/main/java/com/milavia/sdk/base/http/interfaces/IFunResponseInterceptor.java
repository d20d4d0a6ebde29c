/*
 * Takes a FunResponse and returns the response to use in its place.
 */
package com.milavia.sdk.base.http.interfaces;

import com.milavia.sdk.base.http.FunResponse;

public interface IFunResponseInterceptor {
    FunResponse handleResponse(FunResponse response);
}
