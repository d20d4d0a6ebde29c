/*
 * Closeable HTTP response body that can be read as a string, as bytes or as a stream, and that
 * also reports its content type and length.
 */
package com.milavia.sdk.base.http.interfaces;

import java.io.Closeable;
import java.io.InputStream;

/**
 * http响应Body
 *
 */
public interface IFunResponseBody extends Closeable {

    String string();

    String contentType();

    byte[] bytes();

    InputStream byteStream();

    long contentLength();

}
