package com.lorlabex.tools.imgloader;

import android.net.Uri;

import com.lorlabex.tools.imgloader.interfaces.ICache;
import com.lorlabex.tools.imgloader.interfaces.IDecoder;
import com.lorlabex.tools.imgloader.interfaces.IDownloader;
import com.lorlabex.tools.imgloader.interfaces.IWorker;
import com.lorlabex.tools.limiter.TaskLimiter;

public class ImgLoader {

    private static ImgLoader INSTANCE;
    private IWorker mWorker;
    private ICache mCache;
    private IDecoder mDecoder;
    private IDownloader mDownloader;
    private TaskLimiter mTaskLimiter;
    private TaskLimiter mDownloadTaskLimiter;

    private ImgLoader() {
        this.mWorker = new Worker();
        this.mCache = new DefCacheImpl();
        this.mDecoder = new Decoder();
        this.mDownloader = new Downloader();
        this.mTaskLimiter = new TaskLimiter(3);
        this.mDownloadTaskLimiter = new TaskLimiter(3);
    }

    /**
     * The second check inside the class lock stops two threads that arrive together from both
     * constructing an instance.
     */
    private static ImgLoader instance() {
        if (INSTANCE == null) {
            synchronized (ImgLoader.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ImgLoader();
                }
            }
        }
        return INSTANCE;
    }

    public static Request load(String imgPath) {
        if (imgPath != null && imgPath.startsWith("content://")) {
            return new Request(Uri.parse(imgPath));
        }
        return new Request(imgPath);
    }

    public static Request load(int res) {
        return new Request(res);
    }

    static void startLoad(Runnable runnable) {
        instance().mTaskLimiter.execute(runnable);
    }

    static void startDownload(Runnable runnable) {
        instance().mDownloadTaskLimiter.execute(runnable);
    }

    static IWorker getWorker() {
        return instance().mWorker;
    }

    static IDownloader getDownloader() {
        return instance().mDownloader;
    }

    public static ICache getCache() {
        return instance().mCache;
    }

    public static IDecoder getDecoder() {
        return instance().mDecoder;
    }
}
