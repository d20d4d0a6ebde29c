/*
 * Generic listener: callback receives a value, and onFail receives an int code and a message.
 */
package com.milavia.sdk.base.interfaces;

public interface Callback <T>{

    void callback(T t);

    void onFail(int code, String msg);

}
