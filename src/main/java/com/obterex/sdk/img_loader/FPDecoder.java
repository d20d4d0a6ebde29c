/*
 * Decodes bitmaps from file descriptors, assets, resources and content URIs, grabs a frame from
 * videos, and builds nine-patch drawables from plain bitmaps. The image decoders share one
 * two-pass pattern. A bounds-only decode fills outWidth and outHeight, calInSampleSize turns those
 * into a sample factor for the requested size, and a second decode produces the pixels. Decoding
 * failures are logged and give null instead of an exception.
 */
package com.obterex.sdk.img_loader;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunIOUtil;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class FPDecoder {
    public static Bitmap decodeFD(FileDescriptor fd, Bitmap.Config config, int width, int height) {
        try {
            BitmapFactory.Options ops = new BitmapFactory.Options();
            ops.inPreferredConfig = config;
            // With inJustDecodeBounds set, BitmapFactory only reads the image size into the
            // options and allocates no pixels.
            ops.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fd, null, ops);
            ops.inSampleSize = calInSampleSize(ops, width, height);
            ops.inJustDecodeBounds = false;
            return BitmapFactory.decodeFileDescriptor(fd, null, ops);
        } catch (Exception e) {
            FunLog.w("[Decoder|decodeFD] decode failed", e);
        }

        return null;
    }

    public static Bitmap decodeFromAssets(String fileName, Bitmap.Config config, int width, int height) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inJustDecodeBounds = true;
        InputStream in = null;
        InputStream sizeSetStream = null;
        try {
            in = FunSdk.getAppContext().getAssets().open(fileName, AssetManager.ACCESS_RANDOM);
            if (in.markSupported()) {
                // The read limit equals the stream's available bytes, so reset can rewind to the
                // start after the bounds pass.
                in.mark(in.available());
            } else {
                // 不支持mark时使用单独一个stream用于解码
                sizeSetStream = FunSdk.getAppContext().getAssets().open(fileName);
            }

            // Bounds-only pass: it returns no bitmap but fills ops with the image size.
            BitmapFactory.decodeStream(in, null, ops);
            ops.inSampleSize = calInSampleSize(ops, width, height);
            ops.inPreferredConfig = config;
            ops.inJustDecodeBounds = false;
            if (in.markSupported()) {
                in.reset();
                return BitmapFactory.decodeStream(in, null, ops);
            } else {
                return BitmapFactory.decodeStream(sizeSetStream, null, ops);
            }
        } catch (Exception e) {
            FunLog.w("[Decoder|decodeFromAssets] decode stream failed", e);
        } finally {
            FunIOUtil.close(in, sizeSetStream);
        }

        return null;
    }

    public static Bitmap decodeFromRes(int resId, Bitmap.Config config, int width, int height) {
        // Android never assigns resource id 0, so it is rejected up front.
        if (resId == 0) {
            return null;
        }

        try {
            BitmapFactory.Options ops = new BitmapFactory.Options();
            ops.inJustDecodeBounds = true;
            Resources resources = FunSdk.getAppContext().getResources();
            BitmapFactory.decodeResource(resources, resId, ops);
            ops.inSampleSize = calInSampleSize(ops, width, height);
            ops.inPreferredConfig = config;
            ops.inJustDecodeBounds = false;
            return BitmapFactory.decodeResource(resources, resId, ops);
        } catch (Exception e) {
            FunLog.w("[Decoder|decodeFromRes] decode failed", e);
        }

        return null;
    }

    public static Bitmap decodeVideoFromUri(Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(FunSdk.getAppContext(), uri);
            // With no argument the retriever picks a representative frame and returns it at the
            // video's own size, with no sampling.
            return retriever.getFrameAtTime();
        } catch (Exception e) {
            FunLog.w("FPDecoder::decodeVideoFromUri > error", e);
        } finally {
            try {
                // MediaMetadataRetriever is closeable from API 29 (Q); earlier versions free its
                // native resources with release().
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    retriever.close();
                } else {
                    retriever.release();
                }
            } catch (IOException e) {
                FunLog.w("FPDecoder::decodeVideoFromUri > close fail", e);
            }
        }
        return null;
    }

    public static Bitmap decodeVideoFromUri(String uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Takes a path or URL string instead of a content URI, so no context is needed.
            retriever.setDataSource(uri);
            return retriever.getFrameAtTime();
        } catch (Exception e) {
            FunLog.w("FPDecoder::decodeVideoFromUri > error", e);
        } finally {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    retriever.close();
                } else {
                    retriever.release();
                }
            } catch (IOException e) {
                FunLog.w("FPDecoder::decodeVideoFromUri > close fail", e);
            }
        }
        return null;
    }

    public static Bitmap decodeFromUri(Uri uri, Bitmap.Config config, int width, int height) {
        Bitmap liveBgBmp;
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            // Opens the URI read-only through the content resolver; the descriptor is closed in
            // finally, only after decodeFD has finished with it.
            parcelFileDescriptor =
                FunSdk.getAppContext().getContentResolver().openFileDescriptor(uri, "r");
            if (parcelFileDescriptor != null) {
                FileDescriptor fd = parcelFileDescriptor.getFileDescriptor();
                // decodeFD gives null on a decode failure, and that null is passed straight back.
                liveBgBmp = decodeFD(fd, config, width, height);
            } else {
                FunLog.w("F+Sdk", "[Decoder|decodeFromUri]==> pfd is null");
                return null;
            }

        } catch (Exception e) {
            FunLog.w("F+Sdk", "[Decoder|decodeFromUri]==> decode failed", e);
            return null;
        } finally {
            FunIOUtil.close(parcelFileDescriptor);
        }
        return liveBgBmp;
    }

    /**
     * Builds a NinePatchDrawable by serialising the nine-patch chunk that the framework otherwise
     * reads from compiled .9.png resources. xDivs and yDivs give the stretchable pixel ranges as
     * start/end pairs, and pad gives the content padding.
     */
    public static Drawable to9Patch(Resources res, Bitmap bm, int[] xDivs, int[] yDivs, Rect pad) {
        // The size is a 32-byte header (four bytes plus seven ints) plus four bytes for each div
        // and each color. With two xDivs and two yDivs that is 32 + 8 + 8 + 36 = 84 bytes.
        ByteBuffer buffer = ByteBuffer
                .allocate(32 + (xDivs.length * 4) + (yDivs.length * 4) + (9 * 4))
                .order(ByteOrder.nativeOrder());

        // Header bytes: a leading 1, the two div counts, then the color count, fixed at 9.
        buffer.put((byte) 1);
        buffer.put((byte) xDivs.length);
        buffer.put((byte) yDivs.length);
        buffer.put((byte) 9);
        buffer.putInt(0);
        buffer.putInt(0);
        if (pad == null) {
            buffer.putInt(0);
            buffer.putInt(0);
            buffer.putInt(0);
            buffer.putInt(0);
            // A null pad is replaced by an empty Rect, so the drawable receives the same zero
            // padding that was written into the chunk.
            pad = new Rect(0, 0, 0, 0);
        } else {
            buffer.putInt(pad.left);
            buffer.putInt(pad.right);
            buffer.putInt(pad.top);
            buffer.putInt(pad.bottom);
        }
        // One more zero int closes the header before the div arrays.
        buffer.putInt(0);
        for (int val : xDivs) {
            buffer.putInt(val);
        }
        for (int val : yDivs) {
            buffer.putInt(val);
        }
        // Nine color entries match the count written in the header, each holding 1.
        for (int i = 0; i < 9; i++) {
            buffer.putInt(1);
        }
        byte[] data = buffer.array();

        return new NinePatchDrawable(res, bm, data, pad, null);
    }

    /**
     * Example: a 1000x800 image requested at 300x300 gives ratios 3.33 and 2.67. The smaller one,
     * truncated to 2, decodes at 500x400, still at least the request on both sides. An image no
     * larger than the request on either axis gets 1.
     */
    private static int calInSampleSize(BitmapFactory.Options ops, int reqWidth, int reqHeight) {
        final int rawWidth = ops.outWidth;
        final int rawHeight = ops.outHeight;
        if (rawWidth > reqWidth || rawHeight > reqHeight) {
            float percentW = ((float) rawWidth) / reqWidth;
            float percentH = ((float) rawHeight) / reqHeight;
            return (int) Math.min(percentW, percentH);
        }

        return 1;
    }
}
