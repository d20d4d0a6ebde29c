/*
 * Receives the outcome of an IFunHttpClient.call request: either a FunHttpException or a
 * FunResponse.
 */
package com.milavia.sdk.base.http.interfaces;

import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunResponse;

public interface FunCallback {

    void onFailure(FunHttpException e);

    void onResponse(FunResponse response);
}
