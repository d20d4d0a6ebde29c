/*
 * Callback that receives a finished download's Request and its resulting File.
 */
package com.obterex.sdk.img_loader.interfaces;

import com.obterex.sdk.img_loader.Request;

import java.io.File;

public interface OnDownloadComplete {

    public void complete(Request request,File file);
}
