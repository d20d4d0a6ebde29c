package com.obterex.sdk.upload.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.obterex.sdk.upload.FunUploadSDK;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks images above the upload builder's maxSize before they are sent: the pixels are sampled
 * down until the image fits, and files are written again as JPEG in the cache directory.
 */
public final class ImageFactory {

    private ImageFactory() {
    }

    /**
     * Returns the path of a compressed JPEG copy in the cache directory, or the given path when
     * the file already fits maxSize or cannot be decoded.
     */
    public static String compressImage(String path) {
        File src = new File(path);
        long maxSize = FunUploadSDK.getInstance().getBuilder().maxSize;
        // A maxSize of 0 or less turns compression off, and a file already within the limit is
        // sent as it is.
        if (maxSize <= 0 || src.length() <= maxSize) {
            return path;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // File bytes are compared, not pixels, so the result only roughly fits. Example: 5 MB
        // against 1 MB gives 4, so 1/16 of the pixels.
        options.inSampleSize = sampleSize(src.length(), maxSize);
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            FunLog.w("[ImageFactory|compressImage] can't decode " + path);
            return path;
        }
        Context context = FunUploadSDK.getInstance().getContext();
        // The timestamp and the source name keep copies apart; ".jpg" follows the original
        // extension.
        File out = new File(context.getCacheDir(), "upload_" + System.currentTimeMillis() + "_" + src.getName() + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            // Quality 80. JPEG keeps no transparency.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            return out.getAbsolutePath();
        } catch (Exception e) {
            FunLog.w("[ImageFactory|compressImage] write failed: " + out, e);
            return path;
        } finally {
            FunIOUtil.close(fos);
            // The bitmap is recycled on every path, since nothing uses it after the write.
            bitmap.recycle();
        }
    }

    /**
     * Decodes the image of a content descriptor sampled down so that it fits maxSize.
     */
    public static Bitmap compressImage(AssetFileDescriptor descriptor) throws IOException {
        long maxSize = FunUploadSDK.getInstance().getBuilder().maxSize;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With maxSize 0 or less the sample is 1, so the image decodes at full size.
        options.inSampleSize = sampleSize(descriptor.getParcelFileDescriptor().getStatSize(), maxSize);
        FileInputStream in = descriptor.createInputStream();
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            FunIOUtil.close(in);
        }
    }

    /** The power of two whose square, the pixel ratio it divides by, reaches size / maxSize. */
    private static int sampleSize(long size, long maxSize) {
        int sample = 1;
        // Long arithmetic keeps sample * sample * maxSize from overflowing int. Example: size 5,
        // maxSize 1 goes 1, 2, 4.
        while (maxSize > 0 && (long) sample * sample * maxSize < size) {
            sample *= 2;
        }
        return sample;
    }
}
