/*
 * Turns images from file descriptors, assets, resources and content URIs into Bitmaps, takes one
 * frame from a video source, and can wrap a bitmap as a nine-patch drawable. Each image source is
 * decoded twice. A bounds-only pass fills outWidth and outHeight, calInSampleSize picks a
 * downscale factor against the requested size, and a second pass decodes the pixels with that
 * factor and the requested config. decodeFromUri delegates to decodeFD. Failures are logged or
 * printed and come back as a null result instead of being thrown.
 */
package com.lorlabex.tools.imgloader;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.imgloader.interfaces.IDecoder;

import java.io.FileDescriptor;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Decoder implements IDecoder {

    @Override
    public Bitmap decodeFD(FileDescriptor fd, Bitmap.Config cfg, int defWidth, int defHeight) {
        Bitmap bmp = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = cfg;
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this call only fills the size fields and returns no
            // bitmap, so bmp is only meaningful after the second call.
            bmp = BitmapFactory.decodeFileDescriptor(fd, null, options);
            // The factor is computed from the outWidth and outHeight that the bounds pass just
            // filled.
            options.inSampleSize = calInSampleSize(options, defWidth, defHeight);
            options.inJustDecodeBounds = false;
            bmp = BitmapFactory.decodeFileDescriptor(fd, null, options);
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[Decoder|decodeFD]==> decode failed", e);
        }
        return bmp;
    }

    @Override
    public Bitmap decodeFromAssets(final String assPath, Bitmap.Config cfg, int defWidth, int defHeight) {
        // A null or empty asset path returns null without opening anything.
        if (TextUtils.isEmpty(assPath)) {
            return null;
        }
        Bitmap bitmap = null;
        InputStream is = null;
        InputStream is2 = null;
        try {
            BitmapFactory.Options options;
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            is = KGTools.getActivity().getAssets().open(assPath, AssetManager.ACCESS_RANDOM);
            // If the stream supports mark, marking with its available byte count as the read limit
            // lets the pixel pass rewind to the start instead of reopening the asset. Otherwise a
            // second, independent stream is opened up front for that pass.
            if (is.markSupported()) {
                is.mark(is.available());
            } else {
                is2 = KGTools.getActivity().getAssets().open(assPath);
            }
            BitmapFactory.decodeStream(is, null, options);
            options.inSampleSize = calInSampleSize(options, defWidth, defHeight);
            options.inPreferredConfig = cfg;
            options.inJustDecodeBounds = false;
            if (is.markSupported()) {
                is.reset();
                bitmap = BitmapFactory.decodeStream(is, null, options);
            } else {
                bitmap = BitmapFactory.decodeStream(is2, null, options);
            }
        } catch (Exception e) {
            KGLog.w("[sdk-log-tools]", "[Decoder|decodeFromAssets]==> decode stream failed", e);
        } finally {
            // Both streams are closed here whichever branch ran; is2 stays null when mark was
            // supported.
            KGTools.closeIO(is, is2);
        }
        if (bitmap == null) {
            KGLog.v("[sdk-log-tools]", "[Decoder|decodeFromAssets]==> bitmap is null");
        } else if (KGLog.isLogV()) {
            KGLog.v("[sdk-log-tools]", "[Decoder|decodeFromAssets]==> bmpByteCount(kb) = ", bitmap.getByteCount() / 1024);
        }
        return bitmap;
    }

    @Override
    public Bitmap decodeFromRes(int res, Bitmap.Config cfg, int defWidth, int defHeight) {
        // A resource id of 0 is treated as no resource and yields null.
        if (res == 0) {
            return null;
        }

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            Resources resources = KGTools.getActivity().getResources();
            BitmapFactory.decodeResource(resources, res, options);
            options.inSampleSize = calInSampleSize(options, defWidth, defHeight);
            options.inPreferredConfig = cfg;
            options.inJustDecodeBounds = false;
            Bitmap bmp = BitmapFactory.decodeResource(resources, res, options);
            if (bmp != null && KGLog.isLogV()) {
                KGLog.v("[sdk-log-tools]", "[Decoder|decodeFromRes]==> bmpByteCount(kb) = ", bmp.getByteCount() / 1024);
            }
            return bmp;
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[Decoder|decodeFromRes]==> decode failed", e);
        }

        return null;
    }

    @Override
    public Bitmap decodeFromUri(Uri uri, Bitmap.Config cfg, int defWidth, int defHeight) {
        ParcelFileDescriptor pfd = null;
        try {
            // The URI is opened read-only, and a null descriptor from the resolver is logged and
            // returned as null.
            pfd = KGTools.getAppContext().getContentResolver().openFileDescriptor(uri, "r");
            if (pfd == null) {
                KGLog.w("[sdk-log]", "[Decoder|decodeFromUri]==> pfd is null");
                return null;
            }
            FileDescriptor fd = pfd.getFileDescriptor();
            // The finally block closes the descriptor only after decodeFD has returned, so both
            // decode passes run on an open descriptor.
            return decodeFD(fd, cfg, defWidth, defHeight);
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[Decoder|decodeFromUri]==> decode failed", e);
        } finally {
            KGTools.closeIO(pfd);
        }
        return null;
    }

    @Override
    public Bitmap decodeVideoFromUri(Uri videoPath) {
        // The frame is whichever one the retriever picks. The result is null if the source can't
        // be set or read, and the retriever is released in every case with any release error
        // ignored.
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            media.setDataSource(KGTools.getAppContext(), videoPath);
            bitmap = media.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                media.release();
            } catch (Exception e) {
            }
        }
        return bitmap;
    }

    @Override
    public Bitmap decodeVideoFromUri(String videoPath) {
        // Same steps as the Uri overload, but the source is given as a path string and needs no
        // context.
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            media.setDataSource(videoPath);
            bitmap = media.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                media.release();
            } catch (Exception e) {
            }
        }
        return bitmap;
    }

    @Override
    public Drawable to9Patch(Resources res, Bitmap bmp, int[] xDivs, int[] yDivs, Rect padding) {
        Rect value;
        // Builds the serialized nine-patch chunk in native byte order. The 68 fixed bytes are 4
        // header bytes, two offset ints, four padding ints, one colors-offset int and nine color
        // ints (4+8+16+4+36), plus 4 bytes per divider; for example, 2 x and 2 y dividers give 84
        // bytes.
        ByteBuffer buffer = ByteBuffer.allocate(68 + 4 * xDivs.length + 4 * yDivs.length).order(ByteOrder.nativeOrder());
        // A leading flag byte comes first, then the x and y divider counts as single bytes (so
        // each count must fit in a byte), then the color count 9.
        buffer.put((byte) 0x01);

        buffer.put((byte) xDivs.length);
        buffer.put((byte) yDivs.length);
        buffer.put((byte) 9);

        buffer.putInt(0);
        buffer.putInt(0);

        // Null padding writes zeros and passes an empty Rect, so the drawable always receives a
        // non-null padding.
        if (null == padding) {
            buffer.putInt(0);
            buffer.putInt(0);
            buffer.putInt(0);
            buffer.putInt(0);
            value = new Rect(0, 0, 0, 0);
        } else {
            // The chunk stores padding as left, right, top, bottom, which is not the Rect field
            // order.
            buffer.putInt(padding.left);
            buffer.putInt(padding.right);
            buffer.putInt(padding.top);
            buffer.putInt(padding.bottom);
            value = padding;
        }
        buffer.putInt(0);

        // Divider positions are written x first and then y, matching the counts in the header.
        for (int div : xDivs) {
            buffer.putInt(div);
        }
        for (int div : yDivs) {
            buffer.putInt(div);
        }

        // Each of the nine color slots, one per cell of the 3x3 grid, holds 1, the chunk format's
        // marker for a region with no single solid color.
        for (int i = 0; i < 9; ++i) {
            buffer.putInt(1);
        }
        byte[] array = buffer.array();
        return new NinePatchDrawable(res, bmp, array, value, null);
    }

    /**
     * Takes the smaller of the width and height ratios, truncates it, and never goes below 1, so
     * the decoded image stays at least as large as the target on one axis. For example, 1000x800
     * into 200x400 gives ratios 5 and 2, so the factor is 2 and the decode is 500x400. For 300x100
     * into 200x200 the ratios are 1.5 and 0.5, which clamps to 1. BitmapFactory may further round
     * the factor down to a power of two.
     */
    private int calInSampleSize(BitmapFactory.Options options, int defWidth, int defHeight) {
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        //若imageView大于图片原始大小,不做缩放
        if (outWidth <= defWidth && outHeight <= defHeight) {
            return 1;
        } else {
            float v1 = outWidth / (float) defWidth;
            float v2 = outHeight / (float) defHeight;
            return (int) Math.max(Math.min(v1, v2), 1f);
        }
    }
}
