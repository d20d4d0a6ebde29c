/*
 * Declares four download overloads: by Request with or without an OnDownloadComplete callback,
 * into an OutputStream with a boolean result, and into a File reported through IFileReady.
 */
package com.obterex.sdk.img_loader.interfaces;

import com.obterex.sdk.img_loader.Request;

import java.io.File;
import java.io.OutputStream;

public interface IDownloader {
    public void download(Request request);

    void download(Request request, OnDownloadComplete onDownloadComplete);

    boolean download(String urlStr, OutputStream outputStream);

    void download(String urlStr, File file, IFileReady fileReady);
}
