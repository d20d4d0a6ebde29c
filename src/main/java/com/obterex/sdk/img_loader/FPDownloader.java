/*
 * Fetches remote files over HTTP, for the image loader and for direct callers. Each public
 * download overload runs its work as a task on ImgLoader's download limiter, except the stream
 * overload, which works on the calling thread and which the file overload calls. The request
 * overloads check the request's disk cache first and go to the network only when the disk has no
 * file. The stream overload opens a configured GET connection, copies the body and reports whether
 * the whole body arrived.
 */
package com.obterex.sdk.img_loader;

import android.os.Build;

import androidx.annotation.NonNull;

import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.obterex.sdk.img_loader.interfaces.IDownloader;
import com.obterex.sdk.img_loader.interfaces.IFileReady;
import com.obterex.sdk.img_loader.interfaces.OnDownloadComplete;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public final class FPDownloader implements IDownloader
{
    private final String mUserAgent;	// Android/v<api level>/<model>

    FPDownloader()
    {
        // Locale.ENGLISH keeps the %d level in ASCII digits whatever the device locale is, so the
        // header is the same on every device.
        this.mUserAgent = String.format(Locale.ENGLISH, "Android/v%d/%s", Build.VERSION.SDK_INT, Build.MODEL);
    }

    @Override
    public void download(@NonNull final Request request)
    {
        // The disk lookup and any network fetch both run as a download-limiter task, never on the
        // caller's thread, and the file is handed back through the request's own onFileReady.
        ImgLoader.startDownload(() -> {
            // 从磁盘加载
            final String path = request.sourceKey();
            final File file = request.cache().getFileFromDisk(path);
            if (file == null) {         // 磁盘未找到图片, 从网络加载
                // 下载完成后返回 onReady
                request.cache().getFileFromNet(path, request.setOnDownloadComplete(Request::onFileReady));
            } else {    // 磁盘找到图片
                // A disk hit is delivered straight away on the download thread, with no network
                // request.
                request.onFileReady(file);
            }
        });
    }

    // 从网络下载文件并返回给外部
    @Override
    public void download(@NonNull final Request request, final OnDownloadComplete listener)
    {
        ImgLoader.startDownload(() -> {
            // 从磁盘加载
            final String path = request.sourceKey();
            final File file = request.cache().getFileFromDisk(path);
            if (file == null) {         // 磁盘未找到图片, 从网络加载
                // The caller's listener is passed to setOnDownloadComplete, so the same listener
                // serves a network download that this task starts.
                request.cache().getFileFromNet(path, request.setOnDownloadComplete(listener));
            } else {    // 磁盘找到图片
                if (listener != null) {
                    // A null listener is allowed: the disk hit is then simply dropped.
                    listener.complete(request, file);
                }
            }
        });
    }

    // 从网络下载文件并返回上下文
    @Override
    public void download(@NonNull String url, @NonNull File file, IFileReady listener)
    {
        ImgLoader.startDownload(() -> {
            try {
                // The listener fires here only when the stream download returns true. A false
                // result with no exception calls nothing, while any exception below, including one
                // from opening the file, still calls onReady with the same file and url.
                if (this.download(url, new FileOutputStream(file)) && listener != null) {      // 文件下载完成
                    listener.onReady(file, url);
                }
            } catch (Exception e) {
                FunLog.w("[FPDownloader] download failed: {0}#{1}", url, file, e);
                if (listener != null) {
                    listener.onReady(file, url);
                }
            }
        });
    }

    // download url stream to output, return true if download complete, otherwise it's false
    @Override
    public boolean download(@NonNull String url, @NonNull OutputStream output)
    {
        HttpURLConnection connection = null;
        InputStream input = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        long length;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // setConnection sends the request through connect(), so the connection is open before
            // getInputStream reads the response.
            this.setConnection(connection);

            input = connection.getInputStream();
            // The status check comes after getInputStream, so only responses that reach this line
            // unexceptionally are tested here. Any status other than 200 returns false before a
            // single byte is written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {    // 请求不成功
                return false;
            }

            // A negative length means unknown, and the return expression then accepts any byte
            // count.
            length = FunHttpHelper.responseContentLength(connection);
            bis = new BufferedInputStream(input, 4096);
            bos = new BufferedOutputStream(output, 4096);
            long total = 0;
            byte[] buffer = new byte[2048];
            int len;
            // Each read adds its byte count to total, which is compared with the reported length
            // at the end.
            while ((len = bis.read(buffer)) != -1) {    // download stream
                total += len;
                bos.write(buffer, 0, len);
            }
            bos.flush(); /* flush the buffer to the file. */
            // Complete when the length is unknown or the byte count matches the reported length:
            // 10240 reported and 8192 read returns false.
            return length < 0 || length == total;
        } catch (IOException e) {
            // Any I/O failure, while connecting or in the middle of copying, gives false, so a
            // partial write is reported as incomplete.
            FunLog.w("[BaseCache|getStreamFromUrl] download failed: {0}", url , e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // The caller's output stream goes to the close helper together with the buffered
            // wrappers and the input, so callers hand that stream over to this method.
            FunIOUtil.close(bis, bos, output, input);       // 关闭资源
        }
    }

    // 设置连接属性
    private void setConnection(HttpURLConnection connection) throws IOException
    {
        // Every property must be set before connect() below, because HttpURLConnection rejects
        // changes once it is connected. Connect and read timeouts are each 7000 ms.
        connection.setRequestMethod("GET");
        connection.setReadTimeout(7000);
        connection.setConnectTimeout(7000);
        connection.setRequestProperty("Charset", "UTF-8");
        connection.setRequestProperty("connection", "keep-alive");
        connection.setUseCaches(false);
        connection.setInstanceFollowRedirects(true);
        connection.setRequestProperty("User-Agent", mUserAgent);
        connection.connect();
    }
}
