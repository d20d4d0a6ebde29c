/*
 * Request bodies that know their own content type and length and write themselves to an output
 * stream. Three static factories build JSON, gzip-compressed text and plain text variants as
 * anonymous subclasses. The JSON and text bodies encode their string once with the platform
 * default charset and cache the bytes. As a result, the reported length and the written bytes
 * agree whichever of contentLength and writeTo is called first.
 */
package com.lorlabex.tools.http;

import com.lorlabex.tools.KGTools;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public abstract class KGReqBody implements Closeable {

    public static KGReqBody createJsonBody(String json) {
        return new KGReqBody() {

            // Filled on the first call to contentLength or writeTo. The length counts encoded
            // bytes, not characters: with a UTF-8 default, the 4-character string "café" gives 5.
            private byte[] bytes;

            @Override
            public long contentLength() {
                if (bytes == null) {
                    bytes = json.getBytes();
                }
                return bytes.length;
            }

            @Override
            public String contentType() {
                return "application/json";
            }

            @Override
            public void writeTo(OutputStream outputStream) throws IOException {
                if (bytes == null) {
                    bytes = json.getBytes();
                }
                outputStream.write(bytes);
                outputStream.flush();
            }

            @Override
            public String toString() {
                return "JsonBody{" +
                        "json=" + json +
                        ", contentType=" + contentType() +
                        '}';
            }
        };
    }

    public static KGReqBody createGzipBody(String str) {
        return new KGReqBody() {

            @Override
            public String contentType() {
                return "text/plain";
            }

            @Override
            public void writeTo(OutputStream outputStream) throws IOException {
                // A new gzip wrapper is opened around the caller's stream on every write, so the
                // compressed bytes are produced while writing rather than cached like the other
                // bodies.
                GZIPOutputStream os = new GZIPOutputStream(outputStream);
                os.write(str.getBytes());
                os.flush();
                KGTools.closeIO(os);
            }

            @Override
            public String toString() {
                return "GzipBody{" +
                        str +
                        '}';
            }

            @Override
            public long contentLength() {
                // The compressed size is known only after writeTo has run, and this body reports 0
                // instead of a length.
                return 0;
            }
        };
    }

    public static KGReqBody createTextBody(String text) {
        return new KGReqBody() {

            private byte[] bytes;

            @Override
            public long contentLength() {
                if (bytes == null) {
                    bytes = text.getBytes();
                }
                return bytes.length;
            }

            @Override
            public String contentType() {
                return "text/plain";
            }

            @Override
            public void writeTo(OutputStream outputStream) throws IOException {
                if (bytes == null) {
                    bytes = text.getBytes();
                }
                outputStream.write(bytes);
                outputStream.flush();
            }

            @Override
            public String toString() {
                return "TextBody{" +
                        "text=" + text +
                        ", contentType=" + contentType() +
                        '}';
            }
        };
    }

    public abstract long contentLength();

    public abstract String contentType();

    public abstract void writeTo(OutputStream outputStream) throws IOException;

    /**
     * None of the bodies hold a resource of their own, so closing does nothing.
     */
    @Override
    public void close() {

    }

}
