/*
 * Callback that receives the downloaded file for a finished request.
 */
package com.lorlabex.tools.imgloader.interfaces;

import com.lorlabex.tools.imgloader.Request;

import java.io.File;

public interface OnDownloadComplete {
    void complete(Request request, File file);
}
