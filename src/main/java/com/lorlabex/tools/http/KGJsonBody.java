/*
 * Collects request parameters into a JSON object. When built, it serializes that object into the
 * body's json text with content type application/json, which KGHttp sends through its JSON POST
 * path. Parameters of any type go through JSONObject.putOpt, and file and Uri parts are refused by
 * throwing.
 */
package com.lorlabex.tools.http;

import android.net.Uri;
import android.text.TextUtils;

import com.lorlabex.tools.KGLog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class KGJsonBody extends KGRequestBody {
    private final JSONObject mParams = new JSONObject();

    public KGJsonBody() {

    }

    /**
     * 添加请求参数
     */
    public KGJsonBody add(String name, Object value) {
        try {
            // putOpt stores nothing when the name or value is null, and a repeated name replaces
            // the earlier value. A value the object rejects, such as a non-finite number, is only
            // logged.
            mParams.putOpt(name, value);
        } catch (JSONException e) {
            KGLog.w_F("[sdk-log]", "[KGJsonBody.add] name:{0} ,value:{1}", name, value);
        }
        return this;
    }

    /**
     * json 请求体不支持添加文件, 调用时直接抛出异常
     */
    @Override
    public KGJsonBody addFile(String name, File file) {
        throw new RuntimeException("[KGJsonBody.addFile] Access denied.");
    }

    /**
     * json 请求体不支持添加文件, 调用时直接抛出异常
     */
    @Override
    public KGJsonBody addUri(String name, Uri uri) {
        throw new RuntimeException("[KGJsonBody.addUri] Access denied.");
    }

    /**
     * 重写父类的添加请求参数
     */
    @Override
    public KGJsonBody add(String name, String value) {
        try {
            mParams.putOpt(name, value);
        } catch (JSONException e) {
            KGLog.w_F("[sdk-log]", "[KGJsonBody.add] name:{0} ,value:{1}", name, value);
        }
        return this;
    }

    @Override
    protected void build() {
        // A json text that is already set is kept as is, and the added parameters are then not
        // used.
        if (TextUtils.isEmpty(json)) {
            json = mParams.toString();
        }
        json(json);
        // This content type matches the JSON branch in KGHttp.handleRequest.
        contentType = "application/json";
    }
}
