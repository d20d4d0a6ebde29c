/*
 * Declares the stages of loading a request: start, load the source image on a thread, then two
 * completion callbacks.
 */
package com.lorlabex.tools.imgloader.interfaces;

import android.graphics.Bitmap;

import com.lorlabex.tools.imgloader.Request;

public interface IWorker {

    void startWork(Request request);

    void loadSrcImageOnThread(Request request);

    void loadSrcImageComplete(Request request, Bitmap bitmap);

    void loadBitmapComplete(Request request, Bitmap bitmap);
}
