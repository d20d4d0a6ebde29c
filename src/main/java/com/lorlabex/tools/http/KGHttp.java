/*
 * Performs blocking HttpURLConnection requests described by a KGRequest and reports each outcome
 * through a KGResponse. add runs the work on a thread from ThreadUtil, and addToCurrentThread runs
 * it on the caller's thread. Both build the request and pass it to handleRequest, which picks a
 * sender by method, by whether a raw KGReqBody is present, and by the body's content type. Each
 * sender configures the connection, applies caller headers last, writes its body and reads the
 * status. On any exception it sets code -2 with the exception text, and finish is called from a
 * finally block. The class also holds URL helpers for building API addresses and reading query
 * values, plus unzipInputStream for wrapping compressed responses.
 */
package com.lorlabex.tools.http;

import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.ThreadUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.UUID;
import java.util.zip.DeflaterInputStream;
import java.util.zip.GZIPInputStream;

/**
 * http 工具类
 */
public final class KGHttp {
    public final static String UTF_8 = "UTF-8";
    public static final String _TAG = "[sdk-log-http]";

    /**
     * get服务端api地址
     *
     * @param server 服务器域名
     * @param key    api地址
     * @return 完整url链接
     */
    public static String apiServer(String server, String key) {
        if (null != server && !server.startsWith("http")) {
            // 默认使用https的方式
            server = "https://" + server;
        }
        if (null != server && server.endsWith("/")) {
            return server + key;
        }

        return server + "/" + key;
    }

    /**
     * 转码string参数到URLEncoder
     */
    @Deprecated
    public static String encode(String targetString) {
        try {
            // URLEncoder encodes a space as "+", whereas urlEncode uses %20.
            return URLEncoder.encode(targetString, UTF_8);

        } catch (Exception exp) {
            // fix: java not support UTF-8
            return URLEncoder.encode(targetString);
        }
    }

    /**
     * 使用 {@link Uri#encode(String)} 方式编码
     *
     * @param targetString 要编码的源字符串
     * @return 编码为 utf-8 的字符串
     */
    public static String urlEncode(String targetString) {

        return Uri.encode(targetString);
    }

    /**
     * 从给定的 url 中获取 key 对应的 param,<br/>
     * 此方法不实现真正的 *.getQueryParams() 方法
     *
     * @param fullUrl 完整的 url, 如果不包含 param 则返回为空
     * @param key     param
     */
    public static String getQueryParameter(final String fullUrl, final String key) {
        // The key is found by a plain substring search over the whole URL. The value is read from
        // one character past the key's end up to the next '&' or the end of the string, and it is
        // not decoded.
        if (TextUtils.isEmpty(fullUrl) || TextUtils.isEmpty(key)) {
            return "";
        }
        final int indexOfQuery = fullUrl.indexOf("?");
        if (indexOfQuery < 0) {
            return "";
        }

        // Only the first occurrence counts; if it sits at or before '?', the result is empty.
        // Example: "a?id=5&x=1" with key "id" gives indexOfQuery 1, indexOfKey 2 and len 4, and
        // the loop starting at index 5 collects "5" before reaching '&'.
        final int indexOfKey = fullUrl.indexOf(key);
        if (indexOfKey > indexOfQuery) {
            final int size = fullUrl.length();
            final int len = indexOfKey + key.length();
            // At least one character must follow the key and its separator, so a key ending at the
            // last or second-to-last position returns empty.
            if (len + 1 >= size) {
                return "";
            }

            final StringBuilder val = new StringBuilder();
            for (int i = len + 1; i < size; i++) {
                char c = fullUrl.charAt(i);
                if (c != '&') {
                    val.append(c);

                } else {
                    break;
                }
            }
            return val.toString();
        }

        return "";
    }

    /**
     * 从给定的 url 中获取 key 对应的 param
     *
     * @param fullUrl 完整的 url, 如果不包含 param 则返回为空
     * @param key     param
     * @see #getQueryParameter(String, String)
     */
    public static String getDecodeParameter(final String fullUrl, final String key) {
        String result = "";
        try {
            String extractResult = getQueryParameter(fullUrl, key);
            // An empty result skips decoding; URLDecoder turns "+" into a space and %XX escapes
            // into UTF-8 characters.
            if (!TextUtils.isEmpty(extractResult)) {
                result = URLDecoder.decode(extractResult, UTF_8);
            }

        } catch (UnsupportedEncodingException ue) {
            KGLog.w(_TAG, "[KGHttp|getDecodeParameter]==> url: " + fullUrl + " & key=" + key, ue);
        }

        return result;
    }

    /**
     * 使用异步线程方式执行 http 请求
     */
    public static void add(KGRequest request) {
        // request.build() runs inside the lambda, so building also happens on the worker thread.
        ThreadUtil.start(() -> handleRequest(request.build()));
    }

    /**
     * 使用当前线程方式执行 http 请求
     */
    static void addToCurrentThread(KGRequest request) {
        // Blocks the caller until the response has been finished.
        handleRequest(request.build());
    }

    private static void handleRequest(KGRequest request) {
        // On a POST, a raw KGReqBody takes precedence over requestBody's content type.
        if ("POST".equals(request.requestMethod)) {
            if (null != request.iReqBody) {
                doPost2(request);
                return;
            }
            String contentType = request.requestBody.contentType;
            // Content types are matched as exact strings. A POST that matches none of them sends
            // nothing and creates no response, and the same holds for any method other than POST
            // or GET.
            if ("application/x-www-form-urlencoded; charset=UTF-8".equals(contentType)) {
                doRequestKeyAndValue(request);

            } else if ("multipart/form-data".equals(contentType)) {
                doPostKeyValueAndFiles(request);

            } else if ("application/json".equals(contentType)
                    || "application/json; charset=UTF-8".equals(contentType)) {
                doRequestJson(request);
            }

        } else if ("GET".equals(request.requestMethod)) {
            doGet(request.build());
        }
    }

    /**
     * 发送Post请求:
     * application/x-www-form-urlencoded
     */
    private static void doRequestKeyAndValue(KGRequest request) {
        KGResponse response = new KGResponse();
        response.setRequest(request);

        DataOutputStream outputStream = null;
        OutputStream outputStream2 = null;
        try {
            // Every property must be set before getOutputStream, which connects; setDoOutput(true)
            // is what allows a body on this connection.
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url()).openConnection();
            connection.setReadTimeout(request.timeout);
            connection.setConnectTimeout(request.timeout);
            connection.setRequestMethod(request.requestMethod);
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("accept-encoding", "gzip");
            connection.setRequestProperty("connection", "keep-alive");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", request.requestBody.contentType);
            connection.setInstanceFollowRedirects(true);
            addHeaders(connection, request.headers);

            outputStream2 = connection.getOutputStream();
            outputStream = new DataOutputStream(outputStream2);

            // requestBody.params is a flat list of a name then its value. Values are URL-encoded,
            // with a space as "+", while names are sent as given.
            ArrayList<String> params = request.requestBody.params;
            if (null != params && !params.isEmpty()) {
                StringBuilder split = new StringBuilder(512);
                StringBuilder entryBuilder = new StringBuilder(512);
                entryBuilder.append("[KGHttp|doRequestKeyAndValue]==> url:\n");
                entryBuilder.append(request.url());
                entryBuilder.append("\nparams:\n");
                // Example: a→1 and b→"x y" build "a=1&b=x+y&", and setLength then drops the
                // trailing '&'. The isEmpty check above keeps that length from going below zero.
                for (int i = 0; i < params.size(); i = i + 2) {
                    String name = params.get(i);
                    String value = URLEncoder.encode(params.get(i + 1), "UTF-8");
                    split.append(name);
                    split.append('=');
                    split.append(value);
                    split.append('&');

                    entryBuilder.append(name);
                    entryBuilder.append('=');
                    entryBuilder.append(value);
                    entryBuilder.append('\n');
                }
                split.setLength(split.length() - 1);

                // The writeBytes call keeps only the low byte of each char, so names must be
                // ASCII; encoded values always are.
                KGLog.d(_TAG, entryBuilder.toString());
                // 发送请求参数
                outputStream.writeBytes(split.toString());
                outputStream.flush();

            } else {
                KGLog.d(_TAG, "[KGHttp|doRequestKeyAndValue]==> params is null & url:\n" + request.url());
            }

            // getResponseCode completes the exchange and reads the status line; an I/O failure
            // here is caught below like any other.
            response.setCode(connection.getResponseCode());
            response.setMessage(connection.getResponseMessage());
            // The open connection is handed to the response and is not disconnected in this
            // method.
            response.setConnection(connection);
        } catch (final Exception exp) {
            KGLog.w(_TAG, "KGHttp.doRequestKeyAndValue Exception", exp);
            // -2 marks a request that ended in an exception; the message holds the exception text.
            response.setCode(-2);
            response.setMessage(exp.toString());

        } finally {
            // The streams are closed before finish on success and failure alike, so finish runs
            // once per call.
            KGTools.closeIO(outputStream, outputStream2);
            response.finish();
        }
    }

    /**
     * 发送Post请求:
     * multipart/form-data
     */
    @SuppressWarnings("ConstantConditions")
    private static void doPostKeyValueAndFiles(KGRequest request) {

        // The boundary is a random UUID, which makes it unlikely to appear inside any part's
        // content.
        final byte[] end_data = ("\r\n").getBytes();
        final String boundary = UUID.randomUUID().toString();

        final KGResponse response = new KGResponse();
        response.setRequest(request);

        DataOutputStream outputStream = null;
        OutputStream outputStream2 = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url()).openConnection();
            connection.setReadTimeout(request.timeout);
            connection.setConnectTimeout(request.timeout);
            connection.setRequestMethod(request.requestMethod);
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("connection", "keep-alive");
            // The boundary is appended to the content type so the server can split the parts.
            connection.setRequestProperty("Content-Type", request.requestBody.contentType + ";boundary=" + boundary);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("accept-encoding", "gzip");
            // Chunked mode with 51,200-byte chunks (1024 * 50) streams the body without knowing
            // its total length, so files are not buffered whole in memory.
            connection.setChunkedStreamingMode(1024 * 50);
            connection.setInstanceFollowRedirects(true);
            addHeaders(connection, request.headers);

            outputStream2 = connection.getOutputStream();
            outputStream = new DataOutputStream(outputStream2);
            // A leading CRLF is written before the first boundary line.
            outputStream.write(end_data);

            StringBuilder entryBuilder = new StringBuilder(1024);
            ArrayList<String> params = request.requestBody.params;
            if (null != params && !params.isEmpty()) {
                int size = params.size();

                StringBuilder logBuilder = new StringBuilder(1024);
                logBuilder.append("[KGHttp|doPostKeyValueAndFiles]==> url:\n");
                logBuilder.append(request.url());
                logBuilder.append("\nparams:\n");

                entryBuilder.setLength(0);
                // All text parts are gathered in entryBuilder and written in one call. Each part
                // is "--boundary", a Content-Disposition with the name, text/plain and 8bit
                // headers, a blank line, the raw value and a CRLF. Values are not escaped.
                for (int i = 0; i < size; i += 2) {
                    String name = params.get(i);
                    String value = params.get(i + 1);

                    entryBuilder.append("--");
                    entryBuilder.append(boundary);
                    entryBuilder.append("\r\n");
                    entryBuilder.append("Content-Disposition: form-data; name=\"");
                    entryBuilder.append(name);
                    entryBuilder.append('\"');
                    entryBuilder.append("\r\n");
                    entryBuilder.append("Content-Type: text/plain; charset=");
                    entryBuilder.append("UTF-8");
                    entryBuilder.append("\r\n");
                    entryBuilder.append("Content-Transfer-Encoding: 8bit");
                    entryBuilder.append("\r\n");
                    entryBuilder.append("\r\n");
                    entryBuilder.append(value);
                    entryBuilder.append("\r\n");

                    logBuilder.append(name);
                    logBuilder.append('=');
                    logBuilder.append(value);
                    logBuilder.append('\n');
                }

                outputStream.write(entryBuilder.toString().getBytes());
                KGLog.d(_TAG, logBuilder.toString());

            } else {
                KGLog.i(_TAG, "[KGHttp|doPostKeyValueAndFiles] params is null & url:\n", request.url());
            }

            // fileParams alternates a String name with a File or Uri value; a value of any other
            // type writes no part.
            ArrayList<Object> fileParams = request.requestBody.fileParams;
            if (null != fileParams && !fileParams.isEmpty()) {
                int size = fileParams.size();
                for (int i = 0; i < size; i = i + 2) {
                    String name = (String) fileParams.get(i);
                    Object value = fileParams.get(i + 1);

                    if (value instanceof File) {

                        File file = (File) value;
                        // Clearing entryBuilder stops the text parts already sent from being
                        // written again.
                        entryBuilder.setLength(0);
                        entryBuilder.append("--");
                        entryBuilder.append(boundary);
                        entryBuilder.append("\r\n");
                        entryBuilder.append("Content-Disposition: form-data; name=\"");
                        entryBuilder.append(name);
                        entryBuilder.append("\"; filename=\"");
                        // The part's filename is the file's own name; its bytes are copied in
                        // 1,024-byte reads and followed by a CRLF.
                        entryBuilder.append(file.getName());
                        entryBuilder.append('\"');
                        entryBuilder.append("\r\n");
                        entryBuilder.append("Content-Type: application/octet-stream; charset=");
                        entryBuilder.append("UTF-8");
                        entryBuilder.append("\r\n");
                        entryBuilder.append("\r\n");
                        outputStream.write(entryBuilder.toString().getBytes());

                        FileInputStream fInput = new FileInputStream(file);
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = fInput.read(buf)) != -1) {
                            outputStream.write(buf, 0, len);
                        }
                        outputStream.write(end_data);

                        KGTools.closeIO(fInput);
                        KGLog.v(_TAG, "[KGHttp|doPostKeyValueAndFiles] read file end: ", file);

                    } else if (value instanceof Uri) {

                        Uri uri = (Uri) value;
                        entryBuilder.setLength(0);
                        entryBuilder.append("--");
                        entryBuilder.append(boundary);
                        entryBuilder.append("\r\n");
                        entryBuilder.append("Content-Disposition: form-data; name=\"");
                        entryBuilder.append(name);
                        entryBuilder.append("\"; filename=\"");
                        // For a Uri the filename is its last path segment, and the bytes come from
                        // the app's content resolver, opened read-only.
                        entryBuilder.append(uri.getLastPathSegment()); // lastFileName
                        entryBuilder.append('\"');
                        entryBuilder.append("\r\n");
                        entryBuilder.append("Content-Type: application/octet-stream; charset=");
                        entryBuilder.append("UTF-8");
                        entryBuilder.append("\r\n");
                        entryBuilder.append("\r\n");
                        outputStream.write(entryBuilder.toString().getBytes());

                        ParcelFileDescriptor parcelFileDescriptor = KGTools.getAppContext()
                                .getContentResolver()
                                .openFileDescriptor(uri, "r");

                        FileInputStream fInput = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = fInput.read(buf)) != -1) {
                            outputStream.write(buf, 0, len);
                        }
                        outputStream.write(end_data);

                        // The descriptor and the stream over it are both closed once copying ends.
                        KGTools.closeIO(parcelFileDescriptor, fInput);
                        KGLog.v(_TAG, "[KGHttp|doPostKeyValueAndFiles] read file end: ", uri);
                    }
                }

            } else {
                KGLog.d(_TAG, "[KGHttp|doPostKeyValueAndFiles] fileParams is null");
            }

            // The closing delimiter adds "--" after the boundary, which marks the end of the last
            // part.
            String endString = "--" + boundary + "--\r\n";
            // 写入结尾字节
            outputStream.write(endString.getBytes());
            outputStream.flush();

            response.setCode(connection.getResponseCode());
            response.setMessage(connection.getResponseMessage());
            response.setConnection(connection);
        } catch (final Exception exp) {
            KGLog.w(_TAG, "KGHttp.doPostKeyValueAndFiles Exception", exp);
            response.setCode(-2);
            response.setMessage(exp.toString());

        } finally {
            KGTools.closeIO(outputStream, outputStream2);
            response.finish();
        }
    }

    /**
     * POST 字符串编码类型
     */
    private static void doRequestJson(KGRequest request) {
        String logLabel = "[KGHttp|doRequestJson]==>";
        // Capacity is the URL and JSON lengths plus 64 for the fixed labels, so the log text is
        // built without regrowing.
        StringBuilder entryBuilder = new StringBuilder(
                StrUtil.length(request.url())
                        + 64
                        + StrUtil.length(request.requestBody.json));

        entryBuilder.append(logLabel);
        entryBuilder.append(" url:\n");
        entryBuilder.append(request.url());
        entryBuilder.append("\nparams:\n");
        entryBuilder.append(request.requestBody.json);

        KGLog.d(_TAG, entryBuilder.toString());

        KGResponse response = new KGResponse();
        response.setRequest(request);

        OutputStream outputStream = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url()).openConnection();
            connection.setReadTimeout(request.timeout);
            connection.setConnectTimeout(request.timeout);
            connection.setRequestMethod(request.requestMethod);
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("accept-encoding", "gzip");
            connection.setRequestProperty("connection", "keep-alive");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", request.requestBody.contentType);
            connection.setInstanceFollowRedirects(true);
            addHeaders(connection, request.headers);

            outputStream = connection.getOutputStream();

            String json = request.requestBody.json;
            // An empty or null json sends no body bytes, and the request still goes out with the
            // JSON content type.
            if (TextUtils.isEmpty(json)) {
                KGLog.d(_TAG, "[KGHttp|doRequestKeyAndValue]==> json is null & url:\n" + request.url());
                outputStream.write(new byte[0]);

            } else {
                outputStream.write(json.getBytes());
            }
            outputStream.flush();

            response.setCode(connection.getResponseCode());
            response.setMessage(connection.getResponseMessage());
            response.setConnection(connection);
        } catch (Exception exp) {
            KGLog.w(_TAG, "KGHttp.doRequestJson Exception", exp);
            response.setCode(-2);
            response.setMessage(exp.toString());

        } finally {
            KGTools.closeIO(outputStream);
            response.finish();
        }
    }

    private static void doGet(KGRequest request) {
        final KGResponse response = new KGResponse();
        response.setRequest(request);

        try {
            // Query text is appended to request.url() starting with '?'. Example: the pairs q→"a
            // b" and n→1 with isUseEncode give "?q=a+b&n=1"; without it values are copied raw,
            // giving "?q=a b&n=1".
            StringBuilder entryBuilder = new StringBuilder(request.url());
            ArrayList<String> params = request.requestBody.params;
            if (null != params && !params.isEmpty()) {
                entryBuilder.append("?");
                for (int i = 0; i < params.size(); i = i + 2) {
                    if (request.isUseEncode) {
                        entryBuilder.append(params.get(i));
                        entryBuilder.append('=');
                        entryBuilder.append(URLEncoder.encode(params.get(i + 1), "UTF-8"));
                        entryBuilder.append('&');

                    } else {
                        entryBuilder.append(params.get(i));
                        entryBuilder.append('=');
                        entryBuilder.append(params.get(i + 1));
                        entryBuilder.append('&');
                    }
                }
                // Drops the final '&'; this line is reached only when there is at least one pair.
                entryBuilder.setLength(entryBuilder.length() - 1);
            }
            String urlString = entryBuilder.toString();

            KGLog.d("[sdk-log-http|KGHttp|doGet]", urlString);

            URL url = new URL(urlString);
            // No body is written; getResponseCode below is what sends the request.
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(request.requestMethod);
            connection.setConnectTimeout(request.timeout);
            connection.setReadTimeout(request.timeout);
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setUseCaches(false);
            connection.setRequestProperty("accept-encoding", "gzip");
            connection.setInstanceFollowRedirects(true);
            addHeaders(connection, request.headers);
            // 记录返回码
            response.setCode(connection.getResponseCode());
            response.setMessage(connection.getResponseMessage());
            response.setConnection(connection);
        } catch (Exception exp) {
            KGLog.w("[sdk-log]", "KGHttp.doRequestJson Exception", exp);
            response.setCode(-2);
            response.setMessage(exp.toString());

        } finally {
            // finish runs here without closing any stream, because none was opened.
            response.finish();
        }
    }

    /**
     * application/octet-stream 字节流编码类型
     */
    private static void doPost2(KGRequest request) {
        KGResponse response = new KGResponse();
        response.setRequest(request);

        OutputStream outputStream = null;

        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url()).openConnection();
            connection.setReadTimeout(request.timeout);
            connection.setConnectTimeout(request.timeout);
            connection.setRequestMethod(request.requestMethod);
            connection.setRequestProperty("Charset", "UTF-8");
            // This sender also advertises deflate, while the other senders ask for gzip only.
            connection.setRequestProperty("Accept-Encoding", "gzip,deflate");
            connection.setRequestProperty("Connection", "keep-alive");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            // Content-Type comes from requestBody, not from the iReqBody that writes the bytes.
            connection.setRequestProperty("Content-Type", request.requestBody.contentType);
            connection.setInstanceFollowRedirects(true);
            addHeaders(connection, request.headers);

            outputStream = connection.getOutputStream();
            // The body object writes and flushes its own bytes; for KGFormBody that is the joined
            // form text.
            request.iReqBody.writeTo(outputStream);

            // 记录返回码
            response.setCode(connection.getResponseCode());
            response.setMessage(connection.getResponseMessage());

            response.setConnection(connection);
        } catch (Throwable throwable) {
            KGLog.w("[sdk-log-http]", "KGHttp::doPost2 > Exception", throwable);
            response.setCode(-2);
            response.setMessage(throwable.toString());

        } finally {
            KGTools.closeIO(outputStream);
            response.finish();
        }
    }

    /**
     * 解压 inputStream, 服务端开启 gzip 时,需要在读取流之前调用
     *
     * @param connection {@link HttpURLConnection}
     * @return 返回处理后的 inputStream
     */
    static InputStream unzipInputStream(HttpURLConnection connection) {
        InputStream originInputStream;
        try {
            // getInputStream throws on an HTTP error status such as 404 and on I/O failure; the
            // caller then gets null rather than an error stream.
            originInputStream = connection.getInputStream();

        } catch (Exception exp) {
            KGLog.d("[sdk-log-http]", "KGHttp::unzipInputStream > get input stream failed:", exp);
            return null;
        }

        // Content-Encoding is compared ignoring case; a missing header or any other value returns
        // the raw stream.
        String contentEncoding = connection.getContentEncoding();
        if ("gzip".equalsIgnoreCase(contentEncoding)) {
            KGLog.v("[sdk-log-http]","KGHttp::unzipInputStream > need unzip InputStream");
            try {
                // GZIPInputStream reads the gzip header when it is constructed, so a malformed or
                // empty body fails here and falls through to the raw stream.
                GZIPInputStream gzipInput = new GZIPInputStream(originInputStream);
                return gzipInput;

            } catch (Throwable throwable) {
                KGLog.d("[sdk-log-http]", "KGHttp::unzipInputStream > build gzip stream failed:", throwable);
            }
        } else if ("deflate".equalsIgnoreCase(contentEncoding)) {
            try {
                DeflaterInputStream deflaterInput = new DeflaterInputStream(originInputStream);
                return deflaterInput;

            } catch (Throwable t) {
                KGLog.d("[sdk-log-http]", "KGHttp::unzipInputStream > build deflate stream failed:", t);
            }
        }

        return originInputStream;
    }

    /**
     * 添加 header
     */
    private static void addHeaders(HttpURLConnection connection, ArrayList<String> headers) {
        // headers alternates name and value. setRequestProperty replaces an earlier value of the
        // same name, so a repeated name keeps its last value and caller headers override the
        // defaults set before this call.
        if (null != headers && !headers.isEmpty()) {
            for (int i = 0; i < headers.size(); i = i + 2) {
                connection.setRequestProperty(headers.get(i), headers.get(i + 1));
            }
        }
    }

}
