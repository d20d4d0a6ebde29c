package com.obterex.sdk.fpx.core.api;

//平台类状态码的公共前缀
public class WrapperApiCode {
    //------------------------  平台代码， 1开头  ------------------------
    public static final int CODE_PLATFORM = 10000;
    //------------------------  投放类代码， 2开头  ------------------------
    public static final int CODE_ADVERT = 20000;
    //------------------------  推送类代码， 3开头  ------------------------
    public static final int CODE_PUSH = 30000;


    //------------------------  平台错误码， FPX层维护  ------------------------
    //成功
    public static final int CODE_SUCCESS = 1;
    //未找到Wrapper
    public static final int CODE_CALL_NO_WRAPPER = -1001;
    //未找到方法
    public static final int CODE_INVOKE_NO_SUCH_FUNC = -1002;
    //实例化失败
    public static final int CODE_INVOKE_NO_OBJECT = -1003;
    //隐私政策被拒
    public static final int CODE_INIT_PRIVACY_REFUSED = -1004;

}
