/*
 * Wraps java.io and Android storage APIs for the SDK. It resolves app-private, external and cache
 * directories, creating most of them on demand, and creates, copies, deletes and reads files. It
 * also writes bitmaps as JPEG or PNG and exports an image into the public photo album. Helpers
 * build on each other: copyFile needs createOrExistsFile, which needs createOrExistsDir, and
 * sdkCacheFile goes through sdkCacheDir and createFolder. The album export either copies straight
 * into DCIM and runs a media scan, below Android 10, or inserts a MediaStore row, streams into it
 * and then clears its pending flag. Most failures are logged through KGLog and returned as null,
 * empty or false instead of being thrown.
 */
package com.lorlabex.tools;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.lorlabex.tools.support.KGFileProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtil {

    /**
     * Only builds the path under the internal files directory; nothing is created on disk, so
     * callers must make the file or folder themselves.
     */
    public static File getAppFilesDir(Context context, String str) {
        return new File(context.getFilesDir(), str);
    }

    /**
     * Returns a directory only when external storage reports "mounted" and the platform gives a
     * non-null app-specific directory for this subfolder; in every other case it logs a warning
     * and returns null, so callers must null-check.
     */
    public static File getSdCardDir(Context context, String str) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            File externalFilesDir = context.getExternalFilesDir(str);
            if (externalFilesDir != null) {
                return externalFilesDir;
            }
        }
        KGLog.w("[sdk-log-tools]", "[FileUtil|getSdCardDir]==> not found sdcard");
        return null;
    }

    /**
     * @deprecated {@link android.os.Environment#getExternalStoragePublicDirectory}
     */
    @Deprecated
    public static String getSystemDcim() {
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        return path.getPath();
    }

    /**
     * Always declares the file as JPEG, whatever its extension; the client gets the asynchronous
     * connect and scan-completed callbacks.
     */
    public static void scanFileToSystemDcim(Context context, File file, MediaScannerConnection.MediaScannerConnectionClient client) {
        String[] paths = {
                file.getPath()
        };

        String[] mimeTypes = {
                "image/jpeg"
        };
        MediaScannerConnection.scanFile(context, paths, mimeTypes, client);
    }

    public static boolean isExistsFile(File file) {
        return file.exists() && file.isFile();
    }

    /**
     * For a missing path, the parent folders are made first so createNewFile can succeed; mkdirs'
     * result is not checked, and a later IOException is only logged under the tag createFile-2.
     */
    public static void createFile(File file) {
        if (!file.exists()) {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try {
                file.createNewFile();
            } catch (IOException e) {
                KGLog.e("[sdk-log-tools]", "[FileUtil|createFile-2]==> create new file failed: " + file.getPath(), e);
            }
        } else if (!file.isFile()) {
            try {
                file.createNewFile();
            } catch (IOException e2) {
                KGLog.e("[sdk-log-tools]", "[FileUtil|createFile-1]==> create new file failed: " + file.getPath(), e2);
            }
        }
    }

    /**
     * A null input gives false; an existing path counts only if it is a directory, otherwise the
     * mkdirs result decides, and mkdirs also makes any missing ancestors.
     */
    public static boolean createOrExistsDir(File file) {
        return file != null && (file.exists() ? file.isDirectory() : file.mkdirs());
    }

    /**
     * True when a regular file already exists or was just created; false for null, an existing
     * directory, a parent folder that cannot be made, or an IOException.
     */
    public static boolean createOrExistsFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return file.isFile();
        }
        if (!createOrExistsDir(file.getParentFile())) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Any exception from mkdirs or createNewFile is caught and logged with both paths; the caller
     * gets no result and must check the file afterwards if it needs to know.
     */
    public static void createFile(File parent, File file) {
        try {
            if (!file.isFile() || !file.exists()) {
                if (parent.isFile() || !parent.exists()) {
                    parent.mkdirs();
                }
                file.createNewFile();
            }
        } catch (Exception e) {
            KGLog.e_F("[sdk-log]", "[FileUtil|createFile]==> create new file failed: parent={0} file={1}", parent, file);
        }
    }

    /**
     * Does nothing when the path exists, even if it is a regular file rather than a folder.
     */
    public static void createFolder(File folder) {
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    public static Uri getUriForFile(Context context, File file) {
        KGLog.i("[sdk-log-tools]", "[FileUtil|getUriForFile]==> file: ", file.getPath());
        Uri uri;
        // From API 24 the URI comes from KGFileProvider with the authority "<package
        // name>.kg.tools.fileprovider", built from the application context so any passed Context
        // gives the same authority; older versions get a plain file URI.
        if (Build.VERSION.SDK_INT >= 24) {
            context = context.getApplicationContext();
            uri = KGFileProvider.getUriForFile(context, context.getPackageName() + ".kg.tools.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        KGLog.i("[sdk-log-tools]", "[FileUtil|getUriForFile]==> uri: ", uri);
        return uri;
    }

    public static void saveBitmap2File(Bitmap bitmap, File file) {
        FileOutputStream out = null;
        try {
            // Opening the stream truncates any existing file; success is judged only by the
            // absence of an IOException, and closeIO in finally also runs when out is still null.
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            KGLog.i("[sdk-log-tools]", "[FileUtil|saveBitmap2File]==> save file path: ", file);
        } catch (IOException e) {
            KGLog.e("[sdk-log-tools]", "[FileUtil|saveBitmap2File]==> save bitmap to local failed", e);
        } finally {
            KGTools.closeIO(out);
        }
    }

    public static void saveBitmap2File_PNG(Bitmap bitmap, File file) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Same flow as saveBitmap2File; for PNG the quality value 100 is ignored because the
            // format is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            KGLog.i("[sdk-log-tools]", "[FileUtil|saveBitmap2File_PNG]==> save file path: ", file);
        } catch (IOException e) {
            KGLog.e("[sdk-log-tools]", "[FileUtil|saveBitmap2File_PNG]==> save bitmap to local failed", e);
        } finally {
            KGTools.closeIO(out);
        }
    }


    /**
     * Removes only regular files directly inside the folder; subfolders and their contents stay.
     * Null, a non-directory or an empty folder returns early. Single delete results are not
     * checked, so the success log is written regardless.
     */
    public static void clearFolder(File file) {
        if (file == null) {
            return;
        }
        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        try {
            for (File f : files) {
                if (f.isFile()) {
                    f.delete();
                }
            }
            KGLog.i("[sdk-log-tools]", "[FileUtil|clearFolder]==> clear folder succeed: ", file);
        } catch (Exception e) {
            KGLog.w("[sdk-log-tools]", "[FileUtil|clearFolder]==> clear folder failed: " + file, e);
        }
    }

    public static void clearFolder(File file, int afterDays) {

    }

    /**
     * Deletes depth-first because File.delete removes only empty directories; a folder a holding
     * b.txt and c/d.txt loses b.txt, d.txt and c before a itself.
     */
    public static void delete(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }
        File[] files = file.listFiles();
        // listFiles gives null for a missing path or a read error; an empty or unreadable folder
        // is just deleted directly.
        if (files == null || files.length == 0) {
            file.delete();
            return;
        }
        for (File f : files) {
            delete(f);
        }
        file.delete();
    }

    public static File getAppCacheDir(Context context, String albumName) {
        String cachePath;
        // Prefers the external cache when storage is mounted and the platform returns one, and
        // otherwise falls back to the internal cache; the albumName subfolder is then made with an
        // unchecked mkdirs.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File externalCacheDir = context.getExternalCacheDir();
            if (externalCacheDir == null) {
                cachePath = context.getCacheDir().getPath();
            } else {
                cachePath = externalCacheDir.getPath();
            }
        } else {
            cachePath = context.getCacheDir().getPath();
        }


        File file = new File(cachePath, albumName);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getFilesCacheDir(Context context, String albumName) {
        File directory;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // In the mounted branch the platform supplies, and may return null for, the
            // app-specific external folder; that null passes straight back to the caller.
            directory = context.getExternalFilesDir(albumName);

        } else {
            File cacheDirectory = context.getFilesDir();
            directory = new File(cacheDirectory, albumName);
        }

        if (directory != null && (!directory.exists() || !directory.isDirectory())) {
            directory.mkdirs();
        }
        return directory;
    }

    public static byte[] toByteArray(File file) {
        // The array is sized from length(), so anything above Integer.MAX_VALUE is refused with an
        // empty array.
        long size = file.length();
        if (size > Integer.MAX_VALUE) {
            KGLog.e("[sdk-log]", "[FileUtil|toByteArray]==> file too big, unable to read: " + file.getAbsolutePath());
            return new byte[0];
        }
        FileInputStream stream = null;
        try {
            byte[] bytes;
            try {
                stream = new FileInputStream(file);
                bytes = new byte[(int) size];
                // A single read call of up to size bytes fills the array; a negative count is only
                // logged and the zero-filled array is still returned, while any exception yields
                // an empty array.
                int read = stream.read(bytes, 0, (int) size);
                if (read < 0) {
                    KGLog.e_F("[sdk-log]", "[FileUtil|toByteArray]==> read file failed, size:{0}, path:{1}", read, file.getAbsoluteFile());
                }
            } catch (Exception e) {
                bytes = new byte[0];
            }
            return bytes;
        } finally {
            KGTools.closeIO(stream);
        }
    }


    /**
     * Needs a current Activity from KGTools. Below Android 10 the result is the copy result,
     * returned without waiting for the media scan; from Android 10 it is true only after the bytes
     * are written and the pending flag is cleared.
     */
    public static boolean saveImageToSystemAlbum(File srcFile) {
        Activity activity = KGTools.getActivity();
        String fileName = buildPictureName();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            File dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            // The generated name lands directly in the public DCIM root, not in a subfolder.
            File file = new File(dcimPath, fileName);
            boolean result = copyFile(srcFile, file);
            if (result) {
                scanFileToSystemDcim(activity, file, new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onMediaScannerConnected() {

                    }

                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
            }
            return result;
        } else {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
            Uri insertUri;
            // Uses the external images collection when storage is mounted, otherwise the internal
            // one.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                insertUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else {
                insertUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
            }
            // Places the entry under DCIM/<KGTools.pkgName> in the shared storage layout.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + KGTools.pkgName);
            //设置标记为pending, 其它应用可以看到, 但是不能打开文件, 等复制完成修改为0
            values.put(MediaStore.Images.Media.IS_PENDING, 1);
            Uri uri = activity.getContentResolver().insert(insertUri, values);
            // A null row means nothing was inserted, so there is nothing to clean up before
            // returning false.
            if (uri == null) {
                return false;
            }
            FileInputStream in = null;
            OutputStream out = null;

            try {
                in = new FileInputStream(srcFile);
                out = activity.getContentResolver().openOutputStream(uri);
                final int bufferSize = 1024 * 512;
                byte[] bytes = new byte[bufferSize];
                for (int len; (len = in.read(bytes)) != -1; ) {
                    out.write(bytes, 0, len);
                }
                out.flush();

                // Values are reused, so they are cleared first; the update then changes only
                // IS_PENDING and leaves the inserted name, type and path as they were.
                values.clear();
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                activity.getContentResolver().update(uri, values, null, null);
                return true;
            } catch (Exception e) {
                // Any failure while copying removes the inserted row, so no placeholder entry
                // remains; control then falls through to return false.
                activity.getContentResolver().delete(uri, null, null);
            } finally {
                KGTools.closeIO(in, out);
            }
        }
        return false;
    }

    /**
     * Reports the outcome of the callback overload of saveImageToSystemAlbum. Below Android 10,
     * onSuccess comes from the media scanner's onScanCompleted, so it can arrive after the export
     * call has returned.
     */
    public interface FileWriteCallback {

        /**
         * 文件写入成功的回调
         */
        void onSuccess();

        /**
         * 文件写入失败的回调
         *
         * @param msg 写入失败的信息
         */
        void onFail(String msg);
    }

    /**
     * Same flow as the boolean overload, but it reports through the callback, which may be null.
     * Below Android 10 success is signalled only once the scan completes, and a failed copy
     * reports "failed".
     */
    public static void saveImageToSystemAlbum(File srcFile, FileWriteCallback callback) {
        Activity activity = KGTools.getActivity();
        String fileName = buildPictureName();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            File dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File file = new File(dcimPath, fileName);
            boolean result = copyFile(srcFile, file);
            if (result) {
                scanFileToSystemDcim(activity, file, new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onMediaScannerConnected() {

                    }

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        // Success is reported after indexing, so a listener sees the image only
                        // once the gallery can find it.
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                });
            } else if (callback != null) {
                callback.onFail("failed");
            }
        } else {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "");
            //设置标记为pending, 其它应用可以看到, 但是不能打开文件, 等复制完成修改为0
            values.put(MediaStore.Images.Media.IS_PENDING, 1);
            Uri insertUri;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                insertUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else {
                insertUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
            }
            ContentResolver contentResolver = activity.getContentResolver();
            // A null row is reported as "insert uri failed"; nothing was written, so there is
            // nothing to delete.
            Uri uri = contentResolver.insert(insertUri, values);
            if (uri == null) {
                if (callback != null) {
                    callback.onFail("insert uri failed");
                }
                return;
            }
            FileInputStream in = null;
            OutputStream out = null;
            try {
                in = new FileInputStream(srcFile);
                out = contentResolver.openOutputStream(uri);
                // When the resolver gives no stream, the failure is reported and the method
                // returns; finally still closes the input stream that is already open.
                if (out == null) {
                    if (callback != null) {
                        callback.onFail("openOutputStream failed");
                    }
                    return;
                }
                // Copies in 100 KiB chunks here, against 512 KiB in the boolean overload and in
                // copyFile.
                byte[] bytes = new byte[100 * 1024];
                for (int len; (len = in.read(bytes)) != -1; ) {
                    out.write(bytes, 0, len);
                }
                out.flush();

                values.clear();
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                contentResolver.update(uri, values, null, null);
                if (callback != null) {
                    callback.onSuccess();
                }
            } catch (Exception e) {
                // The pending row is deleted before onFail, and the message passed on is the
                // exception's localized message, which may be null.
                contentResolver.delete(uri, null, null);
                if (callback != null) {
                    callback.onFail(e.getLocalizedMessage());
                }
            } finally {
                KGTools.closeIO(in, out);
            }
        }
    }

    /**
     * createOrExistsFile makes sure the destination and its parent folders exist; the content is
     * then overwritten in 512 KiB chunks. Any exception, including a missing source, returns
     * false.
     */
    public static boolean copyFile(File srcFile, File destFile) {
        if (!createOrExistsFile(destFile)) return false;
        final int bufferSize = 1024 * 512;
        BufferedInputStream is = null;
        BufferedOutputStream os = null;
        try {
            is = new BufferedInputStream(new FileInputStream(srcFile));
            os = new BufferedOutputStream(new FileOutputStream(destFile), bufferSize);
            byte[] buffer = new byte[bufferSize];
            for (int len; (len = is.read(buffer)) != -1; ) {
                os.write(buffer, 0, len);
            }
            os.flush();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            KGTools.closeIO(is, os);
        }
    }

    /**
     * Ensures <cache dir>/sdk exists and returns it; sdkCacheFile depends on this folder.
     */
    public static File sdkCacheDir(Context context) {
        File cacheDir = context.getCacheDir();
        File sdkDir = new File(cacheDir, "sdk");
        createFolder(sdkDir);
        return sdkDir;
    }

    public static File sdkCacheDir(Context context, String dirName) {
        File cacheDir = context.getCacheDir();
        File sdkDir = new File(cacheDir, "sdk");
        // createFolder uses mkdirs, so the sdk folder is created together with the subfolder.
        File newDir = new File(sdkDir, dirName);
        createFolder(newDir);
        return newDir;
    }

    public static File sdkCacheFile(Context context, String fileName) {
        // Only the sdk folder is ensured; the file itself is not created.
        return new File(sdkCacheDir(context), fileName);
    }

    private static final int sBufferSize = 1024 * 512;

    public static String buildPictureName() {
        // With pkgName "demo" at time 12345 this gives "demo_12345.jpg"; two calls in the same
        // millisecond give the same name.
        return KGTools.pkgName + "_" + System.currentTimeMillis() + ".jpg";
    }

    public static String buildFileNameFromUrl(String url) {
        try {
            // The name is the KGTools.md5 result of the whole URL plus everything from its last
            // '.'; a URL ending in "/photo.png" gives that result plus ".png".
            String fileName = KGTools.md5(url);
            int dis = url.lastIndexOf('.');
            // With no '.' at all, lastIndexOf returns -1 and substring throws; the catch logs it
            // and the method returns "".
            fileName += url.substring(dis, url.length());
            return fileName;
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[FileUtil|buildFileNameFromUrl]==> url: " + url, e);
        }
        return "";
    }
}
