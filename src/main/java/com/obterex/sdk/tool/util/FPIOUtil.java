/*
 * Stream helpers for copying and reading bytes that report failure as false, an empty result or a
 * log line instead of throwing, and close the streams they are given. copyUriToFile opens a
 * content Uri and hands it to copyStreamToFile; readString and toByteArray both drain a stream
 * through readFrom.
 */
package com.obterex.sdk.tool.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.milavia.sdk.base.log.FunLog;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * io util
 */
public class FPIOUtil {
    // UTF-8 charset.
    public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    /**
     * checks if uri has the content scheme.
     */
    public static boolean uriIsContext(Uri uri) {
        return uri != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme());
    }

    /**
     * copy uri to file.
     *
     * @return boolean
     */
    public static boolean copyUriToFile(Context context, Uri uri, OutputStream dest) {
        if (context == null || uri == null || dest == null) {
            // dest is closed even when the copy is refused, so the caller gives up the stream on
            // every path.
            close(dest);
            return false;
        }
        boolean success;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            InputStream input = contentResolver.openInputStream(uri);
            // copyStreamToFile closes both streams itself, so nothing is closed here on the normal
            // path.
            success = copyStreamToFile(input, dest);
        } catch (Exception e) {
            close(dest);
            success = false;
        }
        return success;
    }

    /**
     * copy input stream to output stream.
     *
     * @return boolean
     */
    public static boolean copyStreamToFile(InputStream input, OutputStream output) {
        if (input == null || output == null) {
            close(input, output);
            return false;
        }
        try {
            // Data moves in 2048-byte chunks, each flushed: 5000 bytes go as 2048, 2048 and 904.
            byte[] buffer = new byte[2048];
            int readCount;
            while ((readCount = input.read(buffer)) != -1) {
                output.write(buffer, 0, readCount);
                output.flush();
            }
        } catch (Exception e) {
            // A read or write error returns false, but bytes already written stay in output.
            return false;
        } finally {
            close(input, output);
        }
        return true;
    }

    /**
     * close stream.
     */
    public static void close(Closeable... closeable) {
        if (closeable == null) {
            return;
        }
        for (Closeable c : closeable) {
            // Each stream gets its own try, so one failing close does not stop the rest.
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    // ignored
                }
            }
        }
    }

    /**
     * read the contents from the stream to bytes.
     *
     * @return ByteArrayOutputStream
     */
    public static ByteArrayOutputStream readFrom(InputStream inputStream) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            byte[] buff = new byte[4096];
            int i;
            // A null stream or read error is caught and logged, and the bytes read so far are
            // still returned.
            while ((i = inputStream.read(buff)) != -1) {
                output.write(buff, 0, i);
            }
            output.flush();
        } catch (Exception e) {
            FunLog.w("[FunIOUtil|readFrom] read failed", e);
        } finally {
            close(inputStream);
        }
        return output;
    }

    /**
     * read contents as string.
     *
     * @return String
     */
    public static String readString(InputStream inputStream) {
        ByteArrayOutputStream out = readFrom(inputStream);
        String result;
        try {
            // Bytes are decoded as UTF-8; a decoding failure yields an empty string.
            result = out.toString(UTF8_CHARSET.name());
        } catch (Exception e) {
            result = "";
            FunLog.w("[FunIOUtil|readString] read string failed:", e);
        } finally {
            close(out);
        }
        return result;
    }

    /**
     * read input stream to byte[]
     *
     * @return byte[]
     */
    public static byte[] toByteArray(InputStream inputStream) {
        ByteArrayOutputStream out = readFrom(inputStream);
        byte[] result = out.toByteArray();
        close(out);
        return result;
    }
}
