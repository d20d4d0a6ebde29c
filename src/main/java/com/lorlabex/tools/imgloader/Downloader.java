/*
 * Fetches a request's image as a file on the download task limiter. It looks up the request's
 * source key in the request's cache and, on a miss, starts a network load whose completion
 * callback feeds the same finish step as a hit. The finish step re-runs the whole download once
 * when the request is flagged for retry. Otherwise it hands the file, possibly null, and the
 * request's image path to the target.
 */
package com.lorlabex.tools.imgloader;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.imgloader.interfaces.IDownloader;
import com.lorlabex.tools.imgloader.interfaces.OnDownloadComplete;
import com.lorlabex.tools.imgloader.interfaces.SimpleTarget;

import java.io.File;

public class Downloader implements IDownloader {

    @Override
    public void download(final Request request, final SimpleTarget<File> simpleTarget) {
        ImgLoader.startDownload(new Runnable() {
            @Override
            public void run() {
                String key = request.sourceKey();
                File file = request.cache().findFileFromDisk(key);
                if (file == null) {
                    request.cache().loadFileFromNet(request.setOnDownloadComplete(new OnDownloadComplete() {
                        @Override
                        public void complete(Request request, File file) {
                            downloadFileComplete(request, file, simpleTarget);
                        }
                    }), key);
                } else {
                    downloadFileComplete(request, file, simpleTarget);
                }
            }
        });
    }

    /**
     * Clears the flag before re-issuing through the shared downloader, so a request goes around
     * again only once per time the flag is set. Returning true tells the caller to drop this
     * result.
     */
    private boolean checkIsNeedRetry(Request request, SimpleTarget<File> simpleTarget) {
        if (request.mNeedRetry) {
            request.mNeedRetry = false;
            ImgLoader.getDownloader().download(request, simpleTarget);
            return true;
        }
        return false;
    }

    @Override
    public void downloadFileComplete(Request request, File file, SimpleTarget<File> simpleTarget) {
        if (checkIsNeedRetry(request, simpleTarget)) {
            return;
        }
        // Invalid sources get no warning, but they still reach the target with a null file.
        if (file == null && request.isValidSource()) {
            KGLog.w("[sdk-log]", "[Downloader|downloadFileComplete]==> download file failed: " + request.mImgPath);
        }
        if (simpleTarget != null) {
            simpleTarget.onReady(file, request.mImgPath);
        }
    }
}
