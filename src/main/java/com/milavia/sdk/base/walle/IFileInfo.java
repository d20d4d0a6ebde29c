/*
 * Common view of a readable file source that is closed when its owner is done with it.
 */
package com.milavia.sdk.base.walle;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public interface IFileInfo extends Closeable {

    /**
     * Pluggable opener that builds a stream for a given file info.
     */
    interface IFileInfoInputStream {
        InputStream openInputStream(IFileInfo fileInfo) throws IOException;
    }

    InputStream openInputStream() throws IOException;

    String getStringPath();

    String getName();

    String getMimeType();

    int getFileType();
}
