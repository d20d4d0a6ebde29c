/*
 * Generic result wrapper pairing a status code and message with optional data. The no-argument and
 * message-only constructors leave code at 0. setData returns this for chaining, and toString
 * leaves data out.
 */
package com.obterex.sdk.account.bean;

/**
 * 返回类
 *
 * @param <T> 数据类型
 */
@SuppressWarnings("WeakerAccess")
public class FPResult<T> {
    public int code;
    public String msg;
    public T data;

    public FPResult() {
    }

    public FPResult(String msg) {
        this.msg = msg;
    }

    public FPResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public FPResult<T> setData(T data) {
        this.data = data;
        return this;
    }

    @Override
    public String toString() {
        return "FPResult{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }
}
