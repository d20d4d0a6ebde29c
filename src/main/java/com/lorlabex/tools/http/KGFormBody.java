/*
 * Builds an application/x-www-form-urlencoded request body from name/value pairs added in order.
 * The pairs are kept in one flat list, with names at even indexes and values at odd indexes. A
 * single private routine joins them into "name=value&..." text. It either writes those bytes to a
 * stream or only counts them, so contentLength reports the size that writeTo sends. Values are
 * percent-encoded with Uri.encode unless the caller opts out, and names are used as given.
 */
package com.lorlabex.tools.http;

import android.net.Uri;

import com.lorlabex.tools.KGLog;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 基于接口: {@link  KGReqBody}, 轻量级的编码类型 "application/x-www-form-urlencoded" 请求体
 **/
public final class KGFormBody extends KGReqBody {
    /**
     * Each add appends exactly two entries, which keeps the i + 1 lookup in writeOrCountBytes in
     * range.
     */
    private final List<String> params = new ArrayList<>();

    public KGFormBody() {

    }

    public long contentLength() {

        try {
            // A null stream makes writeOrCountBytes count bytes without writing them; any failure
            // is logged and reported as length 0.
            return writeOrCountBytes(null);

        } catch (Exception exp) {
            KGLog.w("[sdk-log]", "[KGFormBody|contentLength] get content length failed", exp);
        }

        return 0;
    }

    public String contentType() {
        return "application/x-www-form-urlencoded";
    }

    public void writeTo(OutputStream outputStream) throws IOException {

        writeOrCountBytes(outputStream);
    }

    public String toString() {

        return "KGFormBody{" + params + "}";
    }

    /**
     * 合并请求参数, 支持将数据直接输出到给定的输出流
     *
     * @param out 输出流
     * @return 返回合并后的数据字节长度
     * @throws IOException
     */
    private long writeOrCountBytes(OutputStream out) throws IOException {
        StringBuilder entryBuilder = new StringBuilder();

        List<String> params = this.params;
        // Example: the pairs a→1 and b→x%20y give "a=1&b=x%20y", 11 bytes. The "&" goes only
        // between pairs, so a body with no pairs is empty and has length 0.
        for (int i = 0; i < params.size(); i = i + 2) {
            if (i > 0) {
                entryBuilder.append("&");
            }
            entryBuilder.append(params.get(i));
            entryBuilder.append('=');
            entryBuilder.append(params.get(i + 1));
        }

        // The returned length is the number of encoded bytes, not the number of characters.
        byte[] bytes = entryBuilder.toString().getBytes();
        if (null != out) {
            out.write(bytes);
            out.flush();
        }

        return bytes.length;
    }

    /**
     * 添加请求参数
     */
    public KGFormBody add(String name, String value) {
        String val = checkValue(name, value);
        params.add(name);
        // Uri.encode turns a space into %20 and non-ASCII characters into UTF-8 escapes; the name
        // is not encoded.
        params.add(Uri.encode(val));

        return this;
    }

    /**
     * 添加请求参数
     *
     * @param isUseEncode 是否使用 {@link Uri#encode(String)} 编码
     */
    public KGFormBody add(String name, String value, boolean isUseEncode) {
        String val = checkValue(name, value);

        params.add(name);
        // With isUseEncode false the value is joined as is, so it must already be form-safe text.
        params.add(isUseEncode ? Uri.encode(val) : val);

        return this;
    }


    private String checkValue(String name, String value) {

        // A null value becomes empty, so the pair still adds two entries and is written as
        // "name=".
        if (null == value) {
            KGLog.d_F("[KGFormBody::checkValue] {0} is null, auto converts to empty", name);
            return "";
        }

        return value;
    }
}
