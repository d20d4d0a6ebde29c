/*
 * HTTP client contract: call reports its result to a FunCallback, callSync returns the FunResponse
 * directly, and initClient receives an ExecutorService.
 */
package com.milavia.sdk.base.http.interfaces;

import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunResponse;

import java.util.concurrent.ExecutorService;

/**
 * 网络客户端
 *
 */
public interface IFunHttpClient {

    void call(FunRequest request, FunCallback callback);

    FunResponse callSync(FunRequest request);

    void initClient(ExecutorService executorService);

}
