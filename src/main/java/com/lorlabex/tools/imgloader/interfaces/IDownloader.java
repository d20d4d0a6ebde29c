/*
 * Declares downloading a request's file and handing the finished file to a SimpleTarget callback.
 */
package com.lorlabex.tools.imgloader.interfaces;

import com.lorlabex.tools.imgloader.Request;

import java.io.File;

public interface IDownloader {

    void download(Request request, SimpleTarget<File> callBack);

    void downloadFileComplete(Request request, File file, SimpleTarget<File> callBack);
}
