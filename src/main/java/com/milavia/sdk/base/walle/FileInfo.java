/*
 * Describes a local file as an IFileInfo, resolving its media type lazily from the absolute path
 * and deleting the file on close when marked to.
 */
package com.milavia.sdk.base.walle;

import com.milavia.sdk.base.utils.MediaFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileInfo implements IFileInfo {

    private final File file;
    private MediaFileUtil.MediaFileType fileType = null;
    private boolean needDelete = false;

    public FileInfo(File file) {
        this.file = file;
    }


    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public InputStream openInputStream() throws IOException {
        // Each call opens a new stream the caller must close.
        return new FileInputStream(file);
    }


    @Override
    public String getStringPath() {
        return file.getAbsolutePath();
    }

    @Override
    public int getFileType() {
        // Cached after the first successful lookup; a null result is retried on each call. Unknown
        // types yield -1.
        if (fileType == null) {
            fileType = MediaFileUtil.getFileType(file.getAbsolutePath());
        }
        return fileType != null ? fileType.getFileType() : -1;
    }

    @Override
    public String getMimeType() {
        // Called for its side effect of filling fileType.
        getFileType();
        if (fileType != null) {
            return fileType.getMimeType();
        }
        return "unknown";
    }

    @Override
    public void close() throws IOException {
        // Deletes only when marked; the result of delete is ignored.
        if (file != null && needDelete) {
            file.delete();
        }
    }

    /**
     * 返回当前的文件是否需要删除
     *
     * @return 当前文件是否需要删除
     */
    public boolean isNeedDelete() {
        return needDelete;
    }

    /**
     * 设置当前文件是否需要删除
     *
     * @param needDelete 需要删除
     */
    public void setNeedDelete(boolean needDelete) {
        this.needDelete = needDelete;
    }

}
