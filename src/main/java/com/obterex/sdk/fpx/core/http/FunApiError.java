/*
 * Turns a FunHttpException into a FunResult. For a 400, 403 or 500 response whose body looks like
 * a JSON object, code and msg come from that body. Any other failure gets E_HTTP_ERROR and the
 * exception's HTTP info.
 */
package com.obterex.sdk.fpx.core.http;

import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.utils.FunJson;

import org.json.JSONObject;

public final class FunApiError {
    public static final int HTTP_400 = 400;
    public static final int HTTP_403 = 403;
    public static final int HTTP_500 = 500;
    public static final int OK = 0;
    public static final int E_HTTP_ERROR = 101000;

    /**
     * 判断是不是可解析的json错误
     * @param he 异常
     * @return 是否可解析
     */
    public static boolean isParseErr(FunHttpException he) {
        int httpCode = he.httpCode();
        // Only the first and last characters are checked: a body of {"code":5} passes, but one
        // with a leading space fails and falls through to the generic error.
        return (httpCode == HTTP_400 || httpCode == HTTP_403 || httpCode == HTTP_500) &&
                he.bodyString() != null && he.bodyString().startsWith("{") && he.bodyString().endsWith("}");
    }

    /**
     * 错误处理
     */
    public static <T> FunResult<T> handleFailureResponse(final FunHttpException he) {
        FunResult<T> r = new FunResult<>();
        if (isParseErr(he)) {
            JSONObject jo = he.response().bodyJson();
            r.code = FunJson.optInt(jo, "code");
            r.msg = FunJson.optString(jo, "msg");
        } else {
            r.code = E_HTTP_ERROR;
            r.msg = he.httpInfo();
        }
        return r;
    }
}
