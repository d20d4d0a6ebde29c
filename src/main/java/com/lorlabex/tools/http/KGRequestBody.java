/*
 * Legacy request body that collects form fields, files or a JSON string; in build, it picks the
 * matching content type from KGRequest's constants.
 */
package com.lorlabex.tools.http;

import android.net.Uri;
import android.text.TextUtils;

import com.lorlabex.tools.KGLog;

import java.io.File;
import java.util.ArrayList;

@Deprecated
public class KGRequestBody {

    protected ArrayList<String> params;

    /**
     * Alternates a String key with either a File or a Uri, depending on which adder was used.
     */
    ArrayList<Object> fileParams;

    String json;

    String contentType;

    /** Setting key-values */
    public KGRequestBody add(String key, String value) {
        if (params == null) {
            params = new ArrayList<>();
        }
        // The list is created before the null check, so a rejected pair still leaves params
        // non-null and possibly empty.
        if (key == null || value == null) {
            KGLog.w("[sdk-log-http]", "[KGRequestBody|add]==> key and value must cannot null: " + key + "=" + value);
            return this;
        }
        params.add(key);
        params.add(value);
        return this;
    }

    /** 添加文件 */
    public KGRequestBody addFile(String key, File file) {
        if (fileParams == null) {
            fileParams = new ArrayList<>();
        }
        fileParams.add(key);
        fileParams.add(file);
        return this;
    }

    /** 添加文件 */
    public KGRequestBody addUri(String key, Uri uri) {
        if (fileParams == null) {
            fileParams = new ArrayList<>();
        }
        fileParams.add(key);
        fileParams.add(uri);
        return this;
    }

    /** Set the body of the JSON type */
    public KGRequestBody json(String json) {
        this.json = json;
        return this;
    }

    protected void build() {
        // Precedence is JSON, then files, then key-values: a body with both a JSON string and an
        // added file is typed as JSON with UTF-8.
        if (!TextUtils.isEmpty(this.json)) {
            this.contentType = KGRequest.TYPE_JSON_UTF8;
            return;
        }
        if (fileParams != null && !fileParams.isEmpty()) {
            this.contentType = KGRequest.TYPE_FORM_AND_FILES;
            return;
        }
        this.contentType = KGRequest.TYPE_KEY_VALUE;
    }
}
