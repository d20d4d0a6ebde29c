/*
 * Stream plumbing shared by the other utilities: closing with logged errors, draining an
 * InputStream into memory, and copying streams into files or other streams. readFrom is the core
 * of readString and toByteArray and closes the input it drains. The copy overloads differ in
 * ownership: writeTo with a File closes only its own file stream and leaves the caller's
 * InputStream open, while writeTo with an OutputStream closes both streams.
 */
package com.milavia.sdk.base.utils;

import com.milavia.sdk.base.log.FunLog;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public final class FunIOUtil {

    /**
     * FunEncrypt uses this for all its conversions between strings and bytes.
     */
    public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    /**
     * 关闭流
     *
     * @param c 待关闭的流
     */
    public static void close(Closeable c) {
        // Null-safe, so finally blocks can pass a stream that was never opened.
        if (c == null) return;

        try {
            c.close();

        } catch (IOException e) {
            FunLog.w("[FunIOUtil|close] close stream failed", e);
        }

    }

    public static void close(Closeable... c) {
        if (c == null) return;

        try {
            for (Closeable closeable : c) {
                if (closeable != null) {
                    closeable.close();
                }
            }
        } catch (IOException e) {
            FunLog.w("[FunIOUtil|close] close stream array failed", e);
        }
    }

    public static ByteArrayOutputStream readFrom(InputStream is) {
        ByteArrayOutputStream boutStream = new ByteArrayOutputStream();
        try {
            // Reads 4 KiB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[1024 * 4];
            int len;
            while ((len = is.read(buffer)) != -1) {
                boutStream.write(buffer, 0, len);

            }
            boutStream.flush();
        } catch (Exception e) {
            FunLog.w("[FunIOUtil|readFrom] read failed", e);
        } finally {
            // Closes is even after a read failure. The bytes read before the failure are still
            // returned.
            close(is);
        }

        return boutStream;
    }

    public static String readString(InputStream is) {
        ByteArrayOutputStream boutStream = FunIOUtil.readFrom(is);
        String inputStream = "";
        try {
            // Decodes as UTF-8. An incomplete multibyte sequence at the end, as a failed read can
            // leave, becomes a replacement character.
            inputStream = boutStream.toString("UTF-8");

        } catch (Exception e) {
            FunLog.w("[FunIOUtil|readString] read string failed:", e);

        } finally {
            close(boutStream);
        }
        return inputStream;
    }


    /**
     * 把输入流转换为字节数组
     *
     * @param is 输入流
     * @return 字节数组
     */
    public static byte[] toByteArray(InputStream is) {
        ByteArrayOutputStream boutStream = FunIOUtil.readFrom(is);

        byte[] buff = boutStream.toByteArray();

        // Closing a ByteArrayOutputStream has no effect, and buff is already a separate copy.
        close(boutStream);

        return buff;
    }

    public static void writeTo(InputStream is, String filePth) {
        try {
            File file = new File(filePth);
            // Delegates to the File overload, which catches Throwable itself, so this catch only
            // sees what escapes that call.
            writeTo(is, file);
        } catch (Throwable e) {
            FunLog.e("[FunIOUtil.writeTo] write to file fail: {0}", filePth, e);
        }

    }


    public static void writeTo(InputStream is, File file) {
        FileOutputStream fos = null;
        try {
            // Opening without append truncates an existing file. is stays open for the caller to
            // close.
            fos = new FileOutputStream(file);
            byte[] b = new byte[1024 * 8];
            int len;
            while ((len = is.read(b)) != -1) {
                fos.write(b, 0, len);
            }
        } catch (Throwable e) {
            FunLog.e("[FunIOUtil.writeTo] write to file fail: {0}", file, e);
        } finally {
            close(fos);
        }
    }

    public static boolean writeTo(InputStream ins, OutputStream ous) {
        if (ins == null || ous == null) {
            // When one side is null the other is still closed, so every call takes ownership of
            // both streams.
            close(ins, ous);
            return false;
        }
        try {
            byte[] buf = new byte[2048];
            int len;
            while ((len = ins.read(buf)) != -1) {
                ous.write(buf, 0, len);
                // Flushing after each 2 KiB chunk pushes data downstream as it is copied rather
                // than only at close.
                ous.flush();
            }
            return true;
        } catch (Exception e) {

            FunLog.e("[FunIOUtil.writeTo] write to output fail:", e);
            return false;
        } finally {
            close(ins, ous);

        }
    }
}
