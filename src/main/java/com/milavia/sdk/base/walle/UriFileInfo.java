/*
 * Describes content behind a Uri, with its name and media type supplied by the caller rather than
 * read from the content; streams open through a custom opener or the app's content resolver.
 */
package com.milavia.sdk.base.walle;

import android.net.Uri;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.MediaFileUtil;

import java.io.IOException;
import java.io.InputStream;

public class UriFileInfo implements IFileInfo {

    private final String name;
    private final Uri uri;
    private MediaFileUtil.MediaFileType fileType;
    private IFileInfoInputStream stream;

    public UriFileInfo(Uri uri, String name, MediaFileUtil.MediaFileType fileType) {
        this.uri = uri;
        // Must be non-null: both type getters dereference it without a check.
        this.fileType = fileType;
        this.name = name;
    }

    @Override
    public String getStringPath() {
        // Returns the Uri string, not a filesystem path.
        return uri.toString();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getMimeType() {
        return this.fileType.getMimeType();
    }

    @Override
    public int getFileType() {
        return this.fileType.getFileType();
    }


    public Uri getUri() {
        return uri;
    }

    @Override
    public InputStream openInputStream() throws IOException {
        // An opener set through setStream takes precedence; without one and without an app context
        // this returns null.
        if (stream != null) {
            return stream.openInputStream(this);
        } else if (FunSdk.getAppContext() != null) {
            return FunSdk.getAppContext().getContentResolver().openInputStream(uri);
        }
        return null;
    }

    public void setStream(IFileInfoInputStream fileInfoInputStream) {
        stream = fileInfoInputStream;
    }

    /**
     * Nothing to release here; each opened stream is closed by whoever opened it.
     */
    @Override
    public void close() throws IOException {
    }


}
