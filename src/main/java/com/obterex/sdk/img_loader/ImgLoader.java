/*
 * Static entry point that builds load requests and gives the loader classes one shared downloader
 * and two task limiters. A single instance, created when the class is initialised, holds a load
 * limiter, a download limiter and an FPDownloader; FPWorker queues decoding through
 * startLoadImage, while FPDownloader queues its work through startDownload. The load factories
 * choose a Request constructor from the kind of source.
 */
package com.obterex.sdk.img_loader;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.Keep;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.utils.thread.limiter.FunTaskLimiter;
import com.obterex.sdk.img_loader.interfaces.IDownloader;
import com.obterex.sdk.img_loader.interfaces.IFileReady;

import java.io.File;
import java.io.OutputStream;

// 加载器
@Keep
public final class ImgLoader
{
    private final FunTaskLimiter mTaskLimiter;
    private final FunTaskLimiter mDownloadTaskLimiter;
    private final IDownloader mDownloader;

    static {
        FunLog.logVersion("fp.img-loader", "26.7.1", "26.9.2", "210e8b47c59dc8dcf8b8b834df1b446918c5aaa4");
    }

    private final static ImgLoader INSTANCE = new ImgLoader();

    private ImgLoader()
    {
        // Loads and downloads use separate limiters, each built with 3, over the same ThreadUtil
        // executor.
        this.mTaskLimiter = new FunTaskLimiter(3, ThreadUtil.executor());
        this.mDownloadTaskLimiter = new FunTaskLimiter(3, ThreadUtil.executor());
        this.mDownloader = new FPDownloader();
    }

    public static Request load(String url)
    {
        if (url != null && url.startsWith("content://")) {
            return new Request(Uri.parse(url));
        }
        return new Request(url);
    }

    public static Request loadByAsset(String url)
    {
        return ImgLoader.load(ImgLoader.getAssetPath(url));
    }

    public static Request load(@DrawableRes int id)
    {
        return new Request(id);
    }

    public static void download(String url, File file, IFileReady listener)
    {
        ImgLoader.INSTANCE.mDownloader.download(url, file, listener);
    }

    public static boolean download(String url, OutputStream output)
    {
        return ImgLoader.INSTANCE.mDownloader.download(url, output);
    }

    public static String getAssetPath(String assetName)
    {
        if (TextUtils.isEmpty(assetName)) {
            return assetName;
        }
        return "android_asset://" + assetName;
    }

    static void startLoadImage(Runnable task)
    {
        ImgLoader.INSTANCE.mTaskLimiter.exec(task);
    }

    static IDownloader downloaderImpl()
    {
        return ImgLoader.INSTANCE.mDownloader;
    }

    static void startDownload(Runnable task)
    {
        ImgLoader.INSTANCE.mDownloadTaskLimiter.exec(task);
    }
}
