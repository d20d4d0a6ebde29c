package com.obterex.sdk.img_loader.interfaces;

import java.io.File;

/**
 * Callback for a file that has been fetched from the network and written to disk.
 */
public interface IFileReady {

    /**
     * 网络读取文件后的回调
     *
     * @param file
     * @param url  原始图片的key
     */
    void onReady(File file, String url);
}
