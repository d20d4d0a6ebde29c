/*
 * Builds HTTP request bodies: each static factory returns an anonymous subclass that reports a
 * content type and length and streams its payload into a caller's OutputStream through writeTo.
 * The JSON and text bodies encode the string as UTF-8 once and reuse those bytes for both the
 * length and the write. The gzip bodies compress on each write, and the multipart bodies stream
 * each file between boundary lines. Both of those report a length of 0 instead of a computed size.
 * close does nothing here, and none of the factories override it.
 */
package com.milavia.sdk.base.http;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunChecker;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.milavia.sdk.base.utils.MediaFileUtil;
import com.milavia.sdk.base.walle.IFileInfo;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

/**
 * http请求包体
 */
public abstract class FunRequestBody implements Closeable {

    /**
     * Log template: {0} receives a label such as "[FunRequestBody] Json" and {1} the full payload,
     * on its own line between arrow markers.
     */
    protected static final String LOG_FORMAT = "{0}: ***************\n" +
            "----->\n {1} \n<-----";

    /**
     * Null json is rejected by FunChecker before any body exists, so the anonymous body can rely
     * on json being non-null.
     */
    public static FunRequestBody createJsonBody(final String json) {
        FunChecker.checkNotNull(json, "[FunRequestBody|createJsonBody] json is null");
        return new FunRequestBody() {

            // Cached UTF-8 encoding, filled by whichever of contentLength or writeTo runs first,
            // so the reported length always matches the bytes written; for example "é" gives a
            // length of 2, not 1.
            private byte[] bytes;

            @Override
            public long contentLength() {
                if (null == bytes) {
                    bytes = json.getBytes(FunIOUtil.UTF8_CHARSET);
                }
                return bytes.length;
            }

            @Override
            public String contentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public void writeTo(OutputStream bos) throws IOException {
                // The whole JSON text is logged on every write, before any byte is sent.
                FunLog.d(LOG_FORMAT, "[FunRequestBody] Json", json);
                if (null == bytes) {
                    bytes = json.getBytes(FunIOUtil.UTF8_CHARSET);
                }
                bos.write(bytes);
                bos.flush();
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

    /**
     * Compresses the UTF-8 bytes of input on every writeTo call; nothing is cached, so each write
     * produces a fresh gzip stream.
     */
    public static FunRequestBody createGzipBody(final String input) {
        FunChecker.checkNotNull(input, "[FunRequestBody|createGzipBody] input is null");
        return new FunRequestBody() {

            @Override
            public String contentType() {
                return "text/plain; charset=UTF-8";
            }

            @Override
            public void writeTo(OutputStream bos) throws IOException {
                // The gzip stream wraps the caller's stream directly; flush pushes out the
                // compressed data so far, and the gzip trailer is written only when the stream is
                // finished or closed, which is left to the FunIOUtil.close call.
                GZIPOutputStream gzip = new GZIPOutputStream(bos);
                gzip.write(input.getBytes(FunIOUtil.UTF8_CHARSET));
                gzip.flush();
                FunIOUtil.close(gzip);
            }

            @Override
            public long contentLength() {
                // The compressed size is only known after writing, so no length is reported.
                return 0;
            }

            @Override
            public String toString() {
                // Returns the uncompressed input, not the bytes that go on the wire.
                return input;
            }
        };
    }

    /**
     * Same as the String overload, but the array is compressed as it stands at the time writeTo
     * runs.
     */
    public static FunRequestBody createGzipBody(final byte[] bytes) {
        FunChecker.checkNotNull(bytes, "[FunRequestBody|createGzipBody] bytes is null");
        return new FunRequestBody() {

            @Override
            public String contentType() {
                return "text/plain; charset=UTF-8";
            }

            @Override
            public void writeTo(OutputStream bos) throws IOException {
                GZIPOutputStream gzip = new GZIPOutputStream(bos);
                gzip.write(bytes);
                gzip.flush();
                FunIOUtil.close(gzip);
            }

            @Override
            public long contentLength() {
                return 0;
            }

        };
    }


    /**
     * 创建文件请求包体
     */
    public static FunRequestBody createFileBody(final List<File> files) {
        // One random boundary per body; contentType and every delimiter line in writeTo must use
        // this same value, so a body has to be sent with its own contentType.
        final String boundary = UUID.randomUUID().toString();
        FunChecker.checkNotNull(files, "[FunRequestBody|createFileBody] filePath is null");
        return new FunRequestBody() {

            @Override
            public long contentLength() {
                return 0;
            }

            @Override
            public String contentType() {
                // The boundary travels in the header, so the receiver can split the parts.
                return "multipart/form-data;" + "charset=UTF-8;boundary=" + boundary;
            }

            @Override
            public void writeTo(OutputStream bos) throws IOException {
                // CRLF that ends each part's raw content, before the next delimiter line.
                byte[] end_data = ("\r\n").getBytes();//数据结束标志
                StringBuilder builder = new StringBuilder(1024);
                // For each file, writes one part: a "--boundary" line, Content-Disposition,
                // Content-Type, a blank line, the file bytes, then CRLF. With boundary B and two
                // files the stream reads "--B ... data\r\n--B ... data\r\n--B--\r\n".
                for (int i = 0, len = files.size(); i < len; i++) {
                    File file = files.get(i);
                    // Resetting the length to 0 reuses the 1024-char buffer for each part's
                    // header.
                    builder.setLength(0);//清空builder里内容，重复利用
                    builder.append("--");
                    builder.append(boundary);
                    builder.append("\r\n");
                    builder.append("Content-Disposition: form-data; ");
                    // Every part uses the same field name "infoList[]", so the receiver gets the
                    // files as an array.
                    builder.append("name=\"").append("infoList[]").append("\"; ");
                    builder.append("filename=").append('"').append(file.getName()).append('"');
                    builder.append("\r\n");
                    builder.append("Content-Type: ");
                    // Image and video files get the MIME type MediaFileUtil derives from the path;
                    // any other file is sent as application/octet-stream. Both branches then end
                    // with "; charset=UTF-8".
                    if (MediaFileUtil.isImageFileType(file.getPath()) ||
                            MediaFileUtil.isVideoFileType(file.getPath())) {
                        builder.append(MediaFileUtil.getFileMineType(file.getPath()));
                        builder.append("; charset=");
                    } else {
                        builder.append("application/octet-stream");
                        builder.append("; charset=");
                    }
                    builder.append("UTF-8");
                    builder.append("\r\n");
                    builder.append("\r\n");
                    FunLog.d("FunRequestBody.createFileBody: {0}", builder);
                    FunLog.d("FunRequestBody.createFileBody.file: {0}", file);
                    bos.write(builder.toString().getBytes());

                    // The file is copied in 1024-byte chunks, and only the count actually read is
                    // written; a 2500-byte file goes out as 1024, 1024 and 452 bytes before read
                    // returns -1.
                    FileInputStream fis = new FileInputStream(file);
                    //写入文件中文件内容
                    byte[] bytes = new byte[1024];
                    int length;
                    while ((length = fis.read(bytes)) != -1) {
                        bos.write(bytes, 0, length);
                    }
                    //文件内容结束写入回车、换行标志
                    bos.write(end_data);
                    FunIOUtil.close(fis);
                }
                //数据结束标志
                bos.write(("--" + boundary + "--\r\n").getBytes());
                // Flushes after the final "--boundary--" line, which closes the whole multipart
                // body.
                bos.flush();
            }

        };
    }

    /**
     * 创建文本请求包体
     */
    public static FunRequestBody createTextBody(final String text) {
        // Same lazy-encoding scheme as the JSON body, differing only in content type and log
        // label.
        FunChecker.checkNotNull(text, "[FunRequestBody|createTextBody] text is null");
        return new FunRequestBody() {
            // Filled by the first of contentLength or writeTo, so the text is encoded once.
            private byte[] bytes;

            @Override
            public long contentLength() {
                if (null == bytes) {
                    bytes = text.getBytes(FunIOUtil.UTF8_CHARSET);
                }
                return bytes.length;
            }

            @Override
            public String contentType() {
                return "text/plain; charset=utf-8";
            }

            @Override
            public void writeTo(OutputStream bos) throws IOException {
                FunLog.d(LOG_FORMAT, "[FunRequestBody] text", text);
                if (null == bytes) {
                    bytes = text.getBytes(FunIOUtil.UTF8_CHARSET);
                }
                bos.write(bytes);
                bos.flush();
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

    /**
     * Mode 0 selects the default field name "infoList[]".
     */
    public static FunRequestBody createFileInfoBody(List<IFileInfo> infoList) {
        return createFileInfoBody(infoList, 0);
    }

    /**
     * 用于MultiPart方式的文件上传, 默认的文件字段名为 <i><b>infoList[]</b></i>, <br/>
     * infoMode 为 1 时字段名为 <i><b>files[]</b></i>
     *
     * @param infoList   需要上传的文件列表
     * @param infoMode   上传字段名的模式
     * @return FunRequestBody
     */
    public static FunRequestBody createFileInfoBody(final List<IFileInfo> infoList, final int infoMode) {
        // Boundary shared by contentType and all delimiter lines of this body, exactly as in
        // createFileBody.
        final String boundary = UUID.randomUUID().toString();
        FunChecker.checkNotNull(infoList, "[FunRequestBody|createFileInfoBody] infoList is null");
        return new FunRequestBody() {

            @Override
            public long contentLength() {
                return 0;
            }

            @Override
            public String contentType() {
                return "multipart/form-data;" + "charset=UTF-8;boundary=" + boundary;
            }

            @Override
            public void writeTo(OutputStream bos) throws IOException {
                byte[] end_data = ("\r\n").getBytes();//数据结束标志
                StringBuilder builder = new StringBuilder(1024);
                for (int i = 0, len = infoList.size(); i < len; i++) {
                    String uploadName;
                    // Only infoMode 1 selects "files[]"; 0 and any other value give "infoList[]".
                    // The value is the same for every part.
                    if (infoMode == 1) {
                        uploadName = "files[]";
                    } else {
                        uploadName = "infoList[]";
                    }
                    IFileInfo fileInfo = infoList.get(i);
                    builder.setLength(0);//清空builder里内容，重复利用
                    builder.append("--");
                    builder.append(boundary);
                    builder.append("\r\n");
                    builder.append("Content-Disposition: form-data; ");
                    builder.append("name=\"").append(uploadName).append("\"; ");
                    builder.append("filename=").append('"').append(fileInfo.getName()).append('"');
                    builder.append("\r\n");
                    builder.append("Content-Type: ");
                    // The media test uses the file type reported by IFileInfo, and the MIME type
                    // comes from IFileInfo too, not from a file path.
                    if (MediaFileUtil.isImageFileType(fileInfo.getFileType()) ||
                            MediaFileUtil.isVideoFileType(fileInfo.getFileType())) {
                        builder.append(fileInfo.getMimeType());
                        builder.append("; charset=");
                    } else {
                        builder.append("application/octet-stream");
                        builder.append("; charset=");
                    }
                    builder.append("UTF-8");
                    builder.append("\r\n");
                    builder.append("\r\n");
                    FunLog.d("FunRequestBody.createFileInfoBody: {0}", builder);
                    FunLog.d("FunRequestBody.createFileInfoBody.file: {0}", fileInfo);
                    bos.write(builder.toString().getBytes());

                    // The content comes from the IFileInfo's own stream, which can be something
                    // other than a plain File.
                    InputStream fis = fileInfo.openInputStream();
                    //写入文件中文件内容
                    byte[] bytes = new byte[1024];
                    int length;
                    while ((length = fis.read(bytes)) != -1) {
                        bos.write(bytes, 0, length);
                    }
                    //文件内容结束写入回车、换行标志
                    bos.write(end_data);
                    // Both the stream and the IFileInfo are closed after each part, before the
                    // next file is opened.
                    FunIOUtil.close(fis, fileInfo);
                }
                //数据结束标志
                bos.write(("--" + boundary + "--\r\n").getBytes());
                bos.flush();
            }

        };
    }


    /**
     * The value is sent as the request's Content-Type; multipart bodies include their boundary
     * here.
     */
    public abstract String contentType();

    /**
     * A size in bytes, or 0 where a body cannot tell its size before writing.
     */
    public abstract long contentLength();

    /**
     * Writes the whole payload into bos; the factory bodies flush bos when they finish.
     */
    public abstract void writeTo(OutputStream bos) throws IOException;

    /**
     * No-op default; bodies in this file hold no resource between calls.
     */
    @Override
    public void close() {

    }
}
