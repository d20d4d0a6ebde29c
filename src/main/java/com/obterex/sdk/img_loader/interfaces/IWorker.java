/*
 * Declares a worker's steps for a Request: start work, load the image, report completion with the
 * Bitmap, then update the UI with it.
 */
package com.obterex.sdk.img_loader.interfaces;

import android.graphics.Bitmap;

import com.obterex.sdk.img_loader.Request;

public interface IWorker {
    void startWork(Request request);

    void loadImage(Request request);

    /**
     * 工作完成
     *
     * @param request
     * @param bitmap
     */
    void loadImageComplete(Request request, Bitmap bitmap);

    void updateUI(Request request, Bitmap bitmap);
}
