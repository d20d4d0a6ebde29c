/*
 * Re-encodes an image stream as JPEG at falling quality until it fits a byte limit, and writes the
 * result to a file named by the current time in milliseconds inside the "tmp" directory from
 * FileUtil.getSdCardDir.
 */
package com.lorlabex.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class KGCompressUtil {
    private KGCompressUtil() {
    }

    public static File compressQuality(InputStream is, long maxImgSize) {
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int level = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, level, baos);
        // Quality drops by 10 from 90 down to 10, then by 1 down to 0, so at most 19 encodings are
        // tried; if even quality 0 is too large, that last result is written anyway.
        while (baos.toByteArray().length > maxImgSize && level > 0) {
            baos.reset();
            if (10 < level) {
                level -= 10;
            } else {
                -- level;
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, level, baos);
        }
        File tempDir = FileUtil.getSdCardDir(KGTools.getAppContext(), "tmp");
        File file = new File(tempDir, Long.toString(System.currentTimeMillis()));
        FileUtil.createOrExistsFile(file);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(baos.toByteArray());
            fos.flush();
        } catch (IOException e) {
            KGLog.w("[sdk-log]", "[KGCompressUtil|compressQuality] output file failed", e);
        } finally {
            KGTools.closeIO(fos, baos);
        }
        // The file is returned whether or not the write succeeded.
        return file;
    }
}
