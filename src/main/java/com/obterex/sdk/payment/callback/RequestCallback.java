package com.obterex.sdk.payment.callback;

import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGResponse;

/**
 * 访问请求的回调接口
 */
public interface RequestCallback extends Callback {

    /**
     * 一个请求节点访问失败
     */
    void oneError(KGResponse response);
}
