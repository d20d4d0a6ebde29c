/*
 * Holds the outcome of one attempt of a KGRequest and decides what happens next. setRequest must
 * come before setConnection, which reads the body at once unless the request calls back on a work
 * thread. Reading disconnects, and the text is cached in streamToString for string, toByteArray,
 * getOutputStream and toString. finish then delivers success, re-queues the request for a retry or
 * the next backup URL, or reports the error. Callbacks run on the UI thread unless backOnThread
 * was chosen.
 */
package com.lorlabex.tools.http;

import android.text.TextUtils;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

import org.json.JSONObject;

public class KGResponse {

    private KGRequest request;

    private HttpURLConnection connection;

    /**
     * -1 means no status was recorded; -2 is set when reading the body fails.
     */
    private int code = -1;
    private String message;

    private String streamToString;

    KGResponse() {

    }

    void setCode(int code) {
        this.code = code;
    }

    public int code() {
        return this.code;
    }

    void setMessage(String message) {
        this.message = message;
    }

    public String message() {
        return this.message;
    }

    void setConnection(HttpURLConnection connection) {
        this.connection = connection;
        if (request.isOnWorkThread) {
            return;
        }
        // Reading here disconnects before any callback is posted to the UI thread. In work-thread
        // mode, the connection stays open so getInputStream can stream it.
        streamToString = getStringFromConnection(connection);
    }

    private String getStringFromConnection(HttpURLConnection conn) {
        ByteArrayOutputStream baos = toByteArrayOutputStream(conn);
        if (baos == null) {
            return null;
        }
        String res = null;
        try {
            // Decoding is always UTF-8, whatever charset the server declared.
            res = baos.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            KGLog.e("[sdk-log]", "[KGResponse|getStringFromConnection]==> outputStream to string failed", e);
        } finally {
            KGTools.closeIO(baos);
        }
        return res;
    }

    private ByteArrayOutputStream toByteArrayOutputStream(HttpURLConnection conn) {
        InputStream is = KGHttp.unzipInputStream(conn);
        if (is == null) {
            return null;
        }
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            byte[] buffers = new byte[1024];
            int len;
            // A read error drops the bytes read so far and marks the response as failed, so a
            // partial body is never returned.
            while ((len = is.read(buffers)) != -1) {
                baos.write(buffers, 0, len);
            }
            baos.flush();
        } catch (Exception e) {
            KGLog.w("[sdk-log-http]", "[KGResponse|toByteArrayOutputStream]==> to ByteArrayOutputStream failed:", e);
            KGTools.closeIO(baos);
            baos = null;
            code = -2;
        } finally {
            // Runs on success too, so the network stream can be read only once; later accessors
            // rely on the cached string.
            disconnect();
        }
        KGTools.closeIO(is);
        return baos;
    }

    public byte[] toByteArray() {
        if (streamToString == null) {
            streamToString = getStringFromConnection(connection);
        }
        if (streamToString != null) {
            try {
                // The bytes are re-encoded from the decoded string with the platform default
                // charset, so they can differ from the raw bytes received, as with binary data
                // that is not valid UTF-8.
                return streamToString.getBytes();
            } catch (Throwable t) {
                KGLog.w("[sdk-log]", "[KGResponse|toByteArray]==> streamToString to bytes failed", t);
            }
        }
        return new byte[0];
    }

    public ByteArrayOutputStream getOutputStream() {
        if (streamToString == null) {
            streamToString = getStringFromConnection(connection);
        }
        if (streamToString == null) {
            return null;
        }
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            baos.write(streamToString.getBytes());
            baos.flush();
        } catch (IOException e) {
            KGLog.e("[sdk-log]", "[KGResponse|getOutputStream]", e);
        }
        return baos;
    }

    public InputStream getInputStream() {
        // The connection is non-null only in work-thread mode, and only until something reads the
        // body or finish disconnects. This therefore has to be called inside the synchronous
        // onResponse.
        if (this.connection == null) {
            throw new NullPointerException("Connection is null, this method must be set to 'KGRequest.backOnThread' to be used");
        }
        InputStream inputStream = null;
        try {
            inputStream = this.connection.getInputStream();
        } catch (IOException e) {
            KGLog.w("[sdk-log]", "[KGResponse|getInputStream]==> get inputStream failed", e);
        }
        return inputStream;
    }

    void setRequest(KGRequest request) {
        this.request = request;
    }

    public KGRequest request() {
        return request;
    }

    public String string() {
        if (streamToString == null) {
            streamToString = getStringFromConnection(connection);
        }
        return streamToString;
    }

    public JSONObject toJSONObject() {
        return JsonUtil.buildJSONObject(this.string());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("url--> ").append(request.url()).append(' ');
        // Calling string here may trigger the network read, and the disconnect with it, if the
        // body was not read yet.
        if (code != 200 || TextUtils.isEmpty(string())) {
            sb.append("KGResponse:{\"code\":")
                    .append(code)
                    .append(",\"message\":\"").append(message).append("\"}");
        } else {
            sb.append("KGResponse:").append(string());
        }
        return sb.toString();
    }

    void finish() {
        if (request == null) {
            return;
        }
        if (code == 200) {
            if (request.callback != null) {
                if (request.isOnWorkThread) {
                    // In work-thread mode, the callback runs synchronously, before the disconnect
                    // at the end of this method.
                    request.callback.onResponse(this);
                } else {
                    ThreadUtil.runOnUI(() -> request.callback.onResponse(this));
                }
            }
        } else if (request.maxRetryCount > 0) {
            request.maxRetryCount--;
            // revert cur time status code.
            code = -1;
            message = null;
            streamToString = null;
            KGLog.i("[sdk-log-http]", "[KGResponse|finish]==> retryCount = ", request.maxRetryCount);
            if (request.retryInterval > 0) {
                // A positive interval delays the re-send by that many milliseconds through
                // ThreadUtil.runOnUI.
                ThreadUtil.runOnUI(() -> KGHttp.add(request), request.retryInterval);
            } else {
                KGHttp.add(request);
            }
        } else if (request.hasEffectiveBackupUrl()) {
            request.toNextBackupUrl();
            request.isUseBackupUrl = true;
            code = -1;
            message = null;
            streamToString = null;
            KGLog.i("[sdk-log-http]", "[KGResponse|finish]==> hasEffectiveBackupUrl = ", request.getCurBackupUrl());
            KGHttp.add(request);
        } else if (request.callback != null) {
            if (request.isOnWorkThread) {
                request.callback.onError(this);
            } else {
                ThreadUtil.runOnUI(() -> request.callback.onError(this));
            }
        }
        disconnect();
    }

    private void disconnect() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

}
