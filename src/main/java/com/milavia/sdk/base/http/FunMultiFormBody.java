/*
 * Turns text fields and files or content Uris into a multipart/form-data body and writes it
 * straight onto an output stream. The Builder gathers text pairs in a flat list and file entries
 * as FileInfo objects, and the constructor copies both into arrays and picks a random UUID
 * boundary. writeTo writes a leading CRLF, then every text part, then every file part in the order
 * it was added, then the closing boundary, adding each written byte count to reqContentLength. A
 * file or Uri read failure is stored in writeError, and writeTo throws it right after that part,
 * so no later part is written.
 */
package com.milavia.sdk.base.http;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunChecker;
import com.milavia.sdk.base.utils.FunIOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * multipart/form-data
 */
public final class FunMultiFormBody extends FunRequestBody {

    private final String prefix = "--";
    private final String endLine = "\r\n";

    /**
     * Byte total added up by writeTo and returned by contentLength; it stays 0 until writeTo has
     * run.
     */
    private long reqContentLength;
    /**
     * Passes a read failure from fileWriteTo or uriWriteTo back to writeTo, which clears it before
     * throwing so the same error is not thrown twice.
     */
    private IOException writeError;
    private final String boundary;
    private final byte[] endLineBytes;
    /**
     * Keys sit at even indexes and values at the odd index that follows; Builder.add always
     * appends both, so the length is always even.
     */
    private final String[] keysAndValues;
    /**
     * Each entry wraps a File or a Uri; writeTo writes nothing for an entry that is neither.
     */
    private final FileInfo[] fileArray;

    public enum FileContentType {
        WILDCARD("*/*"),
        IMAGE("image/*"),
        IMAGE_PNG("image/png"),
        IMAGE_JPG("image/jpeg"),
        OCTET_STREAM("application/octet-stream"),;

        private final String content;

        FileContentType(String content) {
            this.content = content;
        }
    }

    private FunMultiFormBody(Builder builder) {
        reqContentLength = 0;
        keysAndValues = new String[builder.keysAndValues.size()];
        builder.keysAndValues.toArray(keysAndValues);
        fileArray = new FileInfo[builder.fileList.size()];
        builder.fileList.toArray(fileArray);
        // Fixed for the life of this body, so the header from contentType and the delimiters
        // written by writeTo always use the same boundary.
        boundary = UUID.randomUUID().toString();
        endLineBytes = endLine.getBytes();
    }

    @Override
    public long contentLength() {
        return reqContentLength;
    }

    @Override
    public String contentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public void writeTo(OutputStream os) throws IOException {
        // A CRLF before the first boundary is treated by multipart parsers as preamble, so the
        // first part is still found.
        os.write(endLineBytes);
        reqContentLength += endLineBytes.length;

        StringBuilder sb = new StringBuilder(512);

        // Steps by two so that keysAndValues[i] is the name and keysAndValues[i + 1] is its value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String key = keysAndValues[i];
            String value = keysAndValues[i + 1];
            // The builder is shared across parts, so it must be emptied or the previous part's
            // header would be written again.
            sb.setLength(0);
            strWriteTo(key, value, os, sb);
        }

        for (FileInfo fileInfo : fileArray) {
            sb.setLength(0);
            if (fileInfo.isFile()) {
                fileWriteTo(fileInfo, os, sb);
            } else if (fileInfo.obj instanceof Uri) {
                uriWriteTo(fileInfo, os, sb);
            }
            // Checked after each file part; text parts never set writeError, so a failure there
            // does not stop the body.
            if (writeError != null) {
                IOException error = writeError;
                writeError = null;
                throw error;
            }
        }

        sb.setLength(0);
        // Closing delimiter, e.g. "--" + boundary + "--" + CRLF, which tells the server no parts
        // follow.
        sb.append(prefix).append(boundary).append(prefix).append(endLine);
        byte[] bytes = sb.toString().getBytes();
        reqContentLength += bytes.length;
        os.write(bytes);
        os.flush();
    }

    /**
     * Writes one text part: the boundary line, a Content-Disposition header with the field name, a
     * blank line, the value and a CRLF. If the write fails it is only logged, the length is not
     * increased, and writeTo carries on.
     */
    private void strWriteTo(String key, String value, OutputStream os, StringBuilder pending) {
        pending.append(prefix);
        pending.append(boundary);
        pending.append(endLine);
        pending.append("Content-Disposition:form-data; name=\"");
        pending.append(key);
        pending.append('\"');
        pending.append(endLine);
        pending.append(endLine);
        pending.append(value);
        pending.append(endLine);
        byte[] bytes = pending.toString().getBytes();

        try {
            os.write(bytes);
            reqContentLength += bytes.length;
        } catch (IOException e) {
            Log.w("F+Sdk", "FunMultiFormBody.strWriteTo os write error", e);
        }
    }

    /**
     * Writes the part header with File.getName as the filename and the stored content type, copies
     * the file in 1024-byte chunks, then ends the part with a CRLF.
     */
    private void fileWriteTo(FileInfo fileInfo, OutputStream os, StringBuilder pending) {
        File f = fileInfo.file();

        pending.append(prefix);
        pending.append(boundary);
        pending.append(endLine);
        pending.append("Content-Disposition:form-data; name=\"");
        pending.append(fileInfo.key);
        pending.append("\"; filename=\"");
        pending.append(f.getName());
        pending.append('\"');
        pending.append(endLine);

        pending.append("Content-Type:");
        pending.append(fileInfo.contentType);
        pending.append(endLine);
        pending.append(endLine);
        // Header bytes come from getBytes with the platform default charset, so non-ASCII names
        // are encoded in that charset.
        byte[] bytes = pending.toString().getBytes();

        try {
            os.write(bytes);
            reqContentLength += bytes.length;
        } catch (IOException e) {
            Log.w("F+Sdk", "FunMultiFormBody.fileWriteTo os write error", e);
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            byte[] buffer = new byte[1024];

            int len = -1;
            while ((len = fis.read(buffer)) != -1) {
                os.write(buffer, 0, len);
                reqContentLength += len;
            }
            // The trailing CRLF is written only if the whole file was copied; if reading fails
            // midway, the error is handed back to writeTo, which throws it.
            os.write(endLineBytes);
            reqContentLength += endLineBytes.length;
        } catch (Exception e) {
            Log.w("F+Sdk", "FunMultiFormBody.uriWriteTo error:" + f, e);
            writeError = e instanceof IOException ? (IOException) e : new IOException(e);
        } finally {
            FunIOUtil.close(fis);
        }
    }

    /**
     * Same part layout as fileWriteTo, but the filename is the Uri's last path segment and the
     * bytes are read through the app context's ContentResolver.
     */
    private void uriWriteTo(FileInfo uriInfo, OutputStream os, StringBuilder pending) {
        Uri uri = uriInfo.uri();

        pending.append(prefix);
        pending.append(boundary);
        pending.append(endLine);
        pending.append("Content-Disposition:form-data; name=\"");
        pending.append(uriInfo.key);
        pending.append("\"; filename=\"");
        pending.append(uri.getLastPathSegment());
        pending.append('\"');
        pending.append(endLine);

        pending.append("Content-Type:");
        pending.append(uriInfo.contentType);
        pending.append(endLine);
        pending.append(endLine);
        byte[] bytes = pending.toString().getBytes();

        try {
            os.write(bytes);
            reqContentLength += bytes.length;
        } catch (IOException e) {
            Log.w("F+Sdk", "FunMultiFormBody.uriWriteTo os write error", e);
        }

        ContentResolver cResolver = FunSdk.getAppContext().getContentResolver();
        ParcelFileDescriptor pfd = null;
        FileInputStream fis = null;
        try {
            // Opened read-only; the descriptor and the stream over it are both released in the
            // finally block whether or not the copy finishes.
            pfd = cResolver.openFileDescriptor(uri, "r");
            fis = new FileInputStream(pfd.getFileDescriptor());
            byte[] buffer = new byte[1024];

            int len = -1;
            while ((len = fis.read(buffer)) != -1) {
                os.write(buffer, 0, len);
                reqContentLength += len;
            }
            os.write(endLineBytes);
            reqContentLength += endLineBytes.length;
        } catch (IOException e) {
            Log.w("F+Sdk", "FunMultiFormBody.uriWriteTo error:" + uri, e);
            writeError = e;
        } finally {
            FunIOUtil.close(pfd, fis);
        }
    }

    public final static class Builder {

        private final List<String> keysAndValues = new ArrayList<>();
        private final List<FileInfo> fileList = new ArrayList<>();

        public Builder add(String key, String value) {
            FunChecker.checkNotEmpty(key, "[FunMultiFormBody.Builder.add] key must not empty");
            // A null value is sent as an empty field instead of being rejected, and a debug log
            // line records the key.
            value = fixValueNull(key, value);
            keysAndValues.add(key);
            keysAndValues.add(value);
            return this;
        }

        public Builder addFile(String key, File file) {
            FunChecker.checkNotEmpty(key, "[FunMultiFormBody.Builder.addFile] key must not empty");
            fileList.add(new FileInfo(key, file, FileContentType.WILDCARD.content));
            return this;
        }

        public Builder addFile(String key, File file, FileContentType contentType) {
            FunChecker.checkNotEmpty(key, "[FunMultiFormBody.Builder.addFile] key must not empty");
            fileList.add(new FileInfo(key, file, contentType.content));
            return this;
        }

        public Builder addUri(String key, Uri uri) {
            FunChecker.checkNotEmpty(key, "[FunMultiFormBody.Builder.addUri] key must not empty");
            fileList.add(new FileInfo(key, uri, FileContentType.WILDCARD.content));
            return this;
        }

        public Builder addUri(String key, Uri uri, FileContentType contentType) {
            FunChecker.checkNotEmpty(key, "[FunMultiFormBody.Builder.addUri] key must not empty");
            fileList.add(new FileInfo(key, uri, contentType.content));
            return this;
        }

        private String fixValueNull(String key, String value) {
            if (value == null) {
                FunLog.d("[FunMultiFormBody.Builder.fixValueNull] {0} is null", key);
                return "";
            }
            return value;
        }

        public FunMultiFormBody build() {
            return new FunMultiFormBody(this);
        }
    }

    /**
     * Holds one file part: the form field name, a File or Uri, and the Content-Type text for the
     * part header.
     */
    private static class FileInfo {
        private final String key;
        private final Object obj;
        private final String contentType;

        FileInfo(String key, Object obj, String contentType) {
            this.key = key;
            this.obj = obj;
            this.contentType = contentType;
        }

        boolean isFile() {
            return obj instanceof File;
        }

        boolean isUri() {
            return obj instanceof Uri;
        }

        File file() {
            return (File) obj;
        }

        Uri uri() {
            return (Uri) obj;
        }

        String contentType() {
            return contentType;
        }
    }
}
