/*
 * Sends one "file_upload" analytics event through BiProxy.eagle. It maps the upload outcome to
 * "success" or "fail" and passes the error code and message, HTTP code, request, local file path
 * and URL unchanged as JSON fields.
 */
package com.obterex.sdk.upload.eagle

import com.`milavia`.sdk.base.proxy.BiProxy
import com.`milavia`.sdk.base.utils.FunJson

import org.json.JSONObject

object FunFileUploadEagle {
    /**
     * 文件上传
     */
    fun fileUpload(status: Boolean, errorCode: Int, errorMes: String, httpCode: Int, request: String, filePath: String, url: String) {
        val jsonObject = JSONObject()
        FunJson.put(jsonObject, "status", if (status) "success" else "fail")
        FunJson.put(jsonObject, "error_code", errorCode)
        FunJson.put(jsonObject, "error_message", errorMes)
        FunJson.put(jsonObject, "http_code", httpCode)
        FunJson.put(jsonObject, "request", request)
        FunJson.put(jsonObject, "file_path", filePath)
        FunJson.put(jsonObject, "url", url)
        BiProxy.eagle("file_upload", jsonObject)
    }
}
