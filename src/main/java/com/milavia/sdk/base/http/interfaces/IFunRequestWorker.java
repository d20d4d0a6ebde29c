/*
 * Sends a RequestWrapper as a GET or a POST, and hands a ResponseWrapper over through
 * sendResponseToUIThread.
 */
package com.milavia.sdk.base.http.interfaces;

import com.milavia.sdk.base.http.impl.RequestWrapper;
import com.milavia.sdk.base.http.impl.ResponseWrapper;

/**
 * 请求发送器
 *
 */
public interface IFunRequestWorker {

    void doGet(RequestWrapper wrapper);

    void doPost(RequestWrapper wrapper);

    void sendResponseToUIThread(ResponseWrapper responseWrapper);
}
