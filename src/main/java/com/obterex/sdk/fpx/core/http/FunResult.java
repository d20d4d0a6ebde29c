/*
 * Carries an API outcome as an integer code, a message and a typed payload. The no-arg constructor
 * leaves code at 0, the same value as FunApiError.OK.
 */
package com.obterex.sdk.fpx.core.http;

public class FunResult<T> {
    public int code;
    public String msg;
    public T data;

    public FunResult() {
    }

    public FunResult(String msg) {
        this.msg = msg;
    }

    public FunResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * Returns this so construction and payload can be chained. toString leaves data out.
     */
    public FunResult<T> setData(T data) {
        this.data = data;
        return this;
    }

    @Override
    public String toString(){
        return "FPResult{" + "code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }
}
