/*
 * Wraps the response side of an HttpURLConnection. The content type and length are taken at
 * construction. With forceReadAllBytes the whole body is read at once and kept in memory, so it
 * can be read any number of times. Otherwise string, bytes and byteStream share a one-read rule
 * enforced by checkParsedAndSet. Reads go through InputStreamWrapper, which picks the normal or
 * error stream, unzips gzip content, and disconnects the connection when closed.
 */
package com.milavia.sdk.base.http;

import com.milavia.sdk.base.exceptions.FunIllegalCallApiException;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.IFunResponseBody;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunIOUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

/**
 * 响应内容
 */

public final class FunResponseBody implements IFunResponseBody {

    private final HttpURLConnection conn;

    private final String contentType;
    private final long contentLength;

    private final byte[] bytes;
    private boolean isParsed;

    /**
     * The type and length are read before bytes() runs; during that call the final bytes field is
     * still null, so bytes() reads the connection and sets isParsed.
     */
    private FunResponseBody(HttpURLConnection conn, boolean forceReadAllBytes) {
        this.conn = conn;
        this.contentType = conn.getContentType();
        this.contentLength = FunHttpHelper.responseContentLength(conn);
        this.bytes = forceReadAllBytes ? bytes() : null;
    }

    @Override
    public long contentLength() {
        return contentLength;
    }

    @Override
    public String contentType() {
        return contentType;
    }

    @Override
    public String string() {
        // Buffered bytes are decoded as UTF-8 on every call, so a buffered body can be read
        // repeatedly.
        if (bytes != null) {
            return new String(this.bytes, FunIOUtil.UTF8_CHARSET);
        }
        checkParsedAndSet();
        return FunIOUtil.readString(new InputStreamWrapper(this));
    }

    @Override
    public byte[] bytes() {
        if (bytes != null) {
            return bytes;
        }
        checkParsedAndSet();
        return FunIOUtil.toByteArray(new InputStreamWrapper(this));
    }

    @Override
    public InputStream byteStream() {
        if (bytes != null) {
            return new ByteArrayInputStream(bytes);
        }
        checkParsedAndSet();
        return new InputStreamWrapper(this);
    }

    /**
     * The first call sets the flag and the second throws, so string(), bytes() and byteStream()
     * together allow one streamed read.
     */
    void checkParsedAndSet() {
        if (isParsed) {
            throw new FunIllegalCallApiException("[FunResponseBody] Disallow repeated parsing");
        }
        isParsed = true;
    }

    @Override
    public String toString() {
        return super.toString() +
                "{" +
                "contentType='" + contentType + '\'' +
                ", contentLength=" + contentLength +
                '}';
    }

    /**
     * 在 InputStream.close 或者 response.close时 会被自动调用
     */
    @Override
    public void close() {
        FunLog.v("********** FunResponseBody # close # {0} **********", this);
        // Exceptions from disconnect are logged, not thrown, so close never fails.
        if (conn == null) return;
        try {
            conn.disconnect();
        } catch (Throwable e) {
            FunLog.w("[FunResponseBody|close] close connection failed", e);
        }
    }

    /**
     * Delegates every call to the decoded stream; closing it also closes the owning body, which
     * disconnects the connection.
     */
    private static class InputStreamWrapper extends InputStream {

        private final FunResponseBody mBody;
        private InputStream mInputStream;

        private InputStreamWrapper(FunResponseBody body) {
            mBody = body;

            InputStream originStream;
            try {
                // getInputStream throws for error statuses such as 404, so the error stream is
                // used to still read the server's reply.
                originStream = body.conn.getInputStream();
            } catch (Exception ignore) {
                originStream = body.conn.getErrorStream();
            }

            // Locale.ENGLISH keeps the lowercase comparison independent of the device locale. If
            // the gzip header cannot be read, mInputStream stays null.
            String contentEncoding = body.conn.getContentEncoding();
            if (originStream != null && contentEncoding != null
                    && "gzip".equals(contentEncoding.toLowerCase(Locale.ENGLISH))) {
                try {
                    mInputStream = new GZIPInputStream(originStream);
                } catch (Exception e) {
                    FunLog.w("[FunResponseBody|InputStreamWrapper] unzip stream failed");
                }
            } else {
                mInputStream = originStream;
            }

            // Falls back to an empty stream, so reads return -1 instead of failing on null.
            if (null == mInputStream) {
                mInputStream = new ByteArrayInputStream(new byte[0]);
            }
        }

        @Override
        public int read() throws IOException {
            return mInputStream.read();
        }

        @Override
        public int read(byte[] b) throws IOException {
            return mInputStream.read(b);
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            return mInputStream.read(b, off, len);
        }

        @Override
        public long skip(long n) throws IOException {
            return mInputStream.skip(n);
        }

        @Override
        public int available() throws IOException {
            return mInputStream.available();
        }

        @Override
        public void close() {
            FunIOUtil.close(mInputStream, mBody);
        }

        @Override
        public synchronized void mark(int readlimit) {
            mInputStream.mark(readlimit);
        }

        @Override
        public synchronized void reset() throws IOException {
            mInputStream.reset();
        }

        @Override
        public boolean markSupported() {
            return mInputStream.markSupported();
        }
    }

    /**
     * forceReadAllBytes reads the full body during construction.
     */
    public static FunResponseBody create(HttpURLConnection conn, boolean forceReadAllBytes) {
        return new FunResponseBody(conn, forceReadAllBytes);
    }
}
