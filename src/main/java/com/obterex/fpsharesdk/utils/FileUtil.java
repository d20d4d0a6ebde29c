/*
 * Static helpers for app-private, cache and external storage directories, for creating, copying,
 * deleting and reading files, and for publishing images to the system gallery. Image saving
 * branches on API level: below 29 it copies the source into the public DCIM folder with copyFile
 * and then asks the media scanner to index it; from 29 it inserts a pending MediaStore row,
 * streams the bytes into it, then clears the pending flag or deletes the row when writing fails.
 * Both save paths and getPackageName depend on FunSdk.getActivity(), so they fail or degrade when
 * no activity is available. Streams opened here are closed through closeIO, and many failures are
 * logged or turned into false or empty results rather than thrown.
 */
package com.obterex.fpsharesdk.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.obterex.fpsharesdk.interfaces.ShareFileProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtil {

    private static final String TAG = "[sdk-log]";
    private static final String TAG_TOOLS = "[sdk-log-tools]";

    /**
     * Used as the BufferedOutputStream size and read buffer in copyFile and as the write buffer in
     * the boolean saveImageToSystemAlbum; the callback variant uses its own 102400-byte buffer
     * instead.
     */
    private static final int sBufferSize = 524288; //缓冲区大小 512KB

    /*///////////////////////////////////////////////////////////////////////////
                                内部私有目录
    //////////////////////////////////////////////////////////////////////////*/
    public static File getAppFilesDir(Context context, String path) {
        // Only resolves the path under the internal files directory; nothing is created and
        // existence is not checked.
        return new File(context.getFilesDir(), path);
    }

    /**
     * 获取外部存储中应用专属目录
     *
     * @param dirName dirName
     * @return 目录，不可用时为 null
     */
    public static File getSdCardDir(Context context, String dirName) {
        // Callers get null both when external storage is not mounted and when getExternalFilesDir
        // itself returns null, so the result must be null-checked.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dir = context.getExternalFilesDir(dirName);
            if (dir != null) {
                return dir;
            }
        }
        return null;
    }

    @Deprecated
    public static String getSystemDcim() {
        File fileDcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM); // api 29 后 Deprecated
        return fileDcim.getPath();
    }

    /**
     * 扫描到系统图片
     *
     * @param context 上下文
     * @param destFile     目标文件
     * @param client  接口
     */
    public static void scanFileToSystemDcim(Context context, File destFile, MediaScannerConnection.MediaScannerConnectionClient client) {
        // The MIME type is fixed to image/jpeg whatever the file's real format, and exactly one
        // path is scanned; the client receives the scanner callbacks.
        MediaScannerConnection.scanFile(context, new String[]{destFile.getPath()}, new String[]{"image/jpeg"}, client);
    }

    /**
     * 判断文件是否存在
     *
     * @param destFile 文件
     */
    public static boolean isExistsFile(final File destFile) {
        // Returns false for a missing path and also for a directory with that name.
        return destFile.exists() && destFile.isFile();
    }

    /**
     * 生成图片名字
     *
     * @return 名字
     */
    public static String buildPictureName() {
        // For a package "com.example.app" at millis 12345 this yields "com.example.app_12345.jpg";
        // two calls in the same millisecond produce the same name.
        String packTime = System.currentTimeMillis() + "";
        return getPackageName() + "_" + packTime + ".jpg";
    }

    /**
     * Parent directories are made first because createNewFile throws IOException when the parent
     * is missing; the mkdirs result is ignored and only the create failure is logged.
     */
    public static void createFile(File file) {
        if (!file.exists()) {
            File file2 = file.getParentFile();
            if (file2 != null && !file2.exists()) {
                file2.mkdirs();
            }
            try {
                file.createNewFile();
            } catch (IOException e) {
                FunLog.e(TAG_TOOLS, "[FileUtil|createFile-2]==> create new file failed: " + file.getPath(), e);
            }
        } else if (!file.isFile()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                FunLog.e(TAG_TOOLS, "[FileUtil|createFile-1]==> create new file failed: " + file.getPath(), e);
            }
        }
    }

    /**
     * 创建或确保目录存在
     *
     * @param dir 目录
     * @return {@code true}: 存在或创建成功<br>{@code false}: 不存在或创建失败
     */
    public static boolean createOrExistsDir(final File dir) {
        // Null gives false; an existing path counts only if it is a directory, so a regular file
        // in the way yields false rather than being replaced, while mkdirs also creates any
        // missing ancestors.
        return dir != null && (dir.exists() ? dir.isDirectory() : dir.mkdirs());
    }

    /**
     * 创建或确保文件存在
     *
     * @param file 文件
     * @return {@code true}: 存在或创建成功<br>{@code false}: 不存在或创建失败
     */
    public static boolean createOrExistsFile(final File file) {
        if (file == null) return false;
        // An existing directory at this path returns false, so copyFile refuses to write onto a
        // directory.
        if (file.exists()) return file.isFile();
        // getParentFile is null for a bare relative name, which createOrExistsDir turns into
        // false, so such a path is never created here.
        if (!createOrExistsDir(file.getParentFile())) return false;
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 创建文件
     *
     * @param parentDir 父目录
     * @param file 文件
     */
    public static void createFile(File parentDir, File file) {
        // Any exception, including a null argument, is caught and logged with the parent and file
        // as message arguments; parentDir is used as given and is not checked to be the file's
        // real parent.
        try {
            if (file.isFile() && file.exists()) {

            } else {
                if (parentDir.isFile() || !parentDir.exists()) {
                    parentDir.mkdirs();
                }
                file.createNewFile();
            }
        } catch (Exception e) {
            FunLog.e(TAG, "[FileUtil|createFile]==> create new file failed: parent={0} file={1}", parentDir, file);
        }
    }

    /**
     * 创建目录
     *
     * @param folder 目录
     */
    public static void createFolder(File folder) {
        // The mkdirs result is ignored, so callers cannot tell whether the folder was actually
        // created.
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    /**
     * 通过FileProvider创建一个content类型的Uri
     *
     * @param context     上下文
     * @param pictureFile 图片文件
     * @return 内容Uri
     */
    public static Uri getUriForFile(Context context, File pictureFile) {
        FunLog.i(TAG_TOOLS, "[FileUtil|getUriForFile]==> file: ", pictureFile.getPath());
        // From API 24 a content Uri is produced through ShareFileProvider with the authority
        // "<application package>.chat.fileprovider"; older versions get a plain file Uri from
        // Uri.fromFile.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority and the provider call both use the application context, so an activity
            // context passed in yields the same result.
            Context applicationContext = context.getApplicationContext();
            Uri dataUri = ShareFileProvider.getUriForFile(applicationContext,
                    applicationContext.getPackageName() + ".chat.fileprovider",
                    pictureFile);
            FunLog.i(TAG_TOOLS, "[FileUtil|getUriForFile]==> uri: ", dataUri);
            return dataUri;
        } else {
            Uri dataUri = Uri.fromFile(pictureFile);
            FunLog.i(TAG_TOOLS, "[FileUtil|getUriForFile]==> uri: ", dataUri);
            return dataUri;
        }
    }

    public static void clearFolder(File folder, int expireDay) {

    }

    /**
     * 清空文件夹
     *
     * @param folder 文件夹
     */
    public static void clearFolder(File folder) {
        if (folder == null) {
            return;
        }
        // listFiles returns null when the folder is not a directory or cannot be read, and that
        // case returns silently.
        File[] files = folder.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        try {
            // Only direct child files are deleted; subdirectories, their contents and the folder
            // itself remain, and each delete result is ignored.
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
            FunLog.i(TAG_TOOLS, "[FileUtil|clearFolder]==> clear folder succeed: ", folder);
        } catch (Exception e){
            FunLog.w(TAG_TOOLS, "[FileUtil|clearFolder]==> clear folder failed: " + folder, e);
        }
    }

    /**
     * Delete files or folders
     *
     * @param file File
     */
    public static void delete(File file) {
        // Recursion is depth-first: children are removed before their parent because File.delete
        // fails on a non-empty directory; a null argument throws, and a missing path just ends in
        // a failed delete.
        if (file.isFile() == true) {
            file.delete();
            return;
        }
        File[] listFiles = file.listFiles();
        if (listFiles == null || listFiles.length == 0) {
            file.delete();
            return;
        }
        for (File f : listFiles) {
            delete(f);
        }
        file.delete();
    }

    /**
     * 获取应用下的一级缓存路径
     *
     * @param context    上下文
     * @param cacheName cacheName
     * @return 路径
     */
    public static File getAppCacheDir(Context context, String cacheName) {
        String cachePath;
        // External cache is preferred when storage is mounted and getExternalCacheDir is non-null;
        // otherwise the internal cache is used. For cacheName "share" the result is "<cache
        // root>/share".
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File externalCacheDir = context.getExternalCacheDir();
            if (externalCacheDir == null) {
                File current = context.getCacheDir();
                cachePath = current.getPath();
            } else {
                cachePath = externalCacheDir.getPath();
            }
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        File appDir = new File(cachePath, cacheName);
        // The mkdirs result is ignored, so the returned directory may still not exist.
        if (!appDir.exists() || !appDir.isDirectory()) {
            appDir.mkdirs();
        }
        return appDir;
    }

    /**
     * 获取files下二级缓存目录
     *
     * @param context 上下文
     * @param cacheName cacheName
     * @return 目录，可能为 null
     */
    public static File getFilesCacheDir(Context context, String cacheName) {
        File current;
        // When mounted, getExternalFilesDir(cacheName) is used and may return null; otherwise the
        // folder is files/cacheName on internal storage.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            current = context.getExternalFilesDir(cacheName);
        } else {
            File filesDir = context.getFilesDir();
            current = new File(filesDir, cacheName);
        }
        // The null guard matters only for the external branch, and the method can still return
        // null.
        if (current != null && (!current.exists() || !current.isDirectory())) {
            current.mkdirs();
        }
        return current;
    }

    /**
     * 文件读取为二进制数组
     *
     * @param f 文件
     * @return 二进制数组
     */
    public static byte[] toByteArray(File f) {
        // 2147483647 equals Integer.MAX_VALUE, the largest possible Java array length, so the int
        // cast below cannot overflow; larger files return an empty array.
        long OneGB = 2147483647l;
        long fileSize = f.length();
        if (fileSize > OneGB) {
            FunLog.e(TAG, "[FileUtil|toByteArray]==> file too big, unable to read: " + f.getAbsolutePath());
            return new byte[0];
        }

        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(f);
            byte[] b = new byte[(int) fileSize];
            // A single read fills the buffer; a negative count is only logged and the full-size
            // allocated array is still returned.
            int lens = inputStream.read(b, 0, b.length);
            if (lens < 0) {
                FunLog.e(TAG, "[FileUtil|toByteArray]==> read file failed, size:{0}, path:{1}", lens, f.getAbsoluteFile());
            }
            return b;
        } catch (Exception e) {
            // Any failure, such as a missing file, returns an empty array, which looks the same as
            // reading an empty file.
            return new byte[0];
        } finally {
            closeIO(inputStream);
        }
    }

    /**
     * 保存图片到系统相册
     *
     * @param src  源文件
     * @return 是否成功
     */
    public static boolean saveImageToSystemAlbum(File src) {
        Activity activity = FunSdk.getActivity();
        if (activity == null) return false;
        String newName = buildPictureName();
        boolean isSuccess = false;
        // Below API 29 success is reported as soon as copyFile finishes; the scan runs afterwards
        // and its no-op client ignores the outcome.
        if (Build.VERSION.SDK_INT < 29) {
            File dirFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM); // api 29 后 Deprecated
            File destFile = new File(dirFile, newName);
            isSuccess = copyFile(src, destFile);
            if (isSuccess) {
                scanFileToSystemDcim(activity, destFile, new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onMediaScannerConnected() {
                    }
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
            }
        } else { // api 29 后
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, newName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
            Uri uriExternal;
            // Writes to the external volume when storage is mounted, otherwise to the internal
            // volume.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                uriExternal = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else {
                uriExternal = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
            }
            // The image is filed under DCIM/<package>, e.g. "DCIM/com.example.app".
            String relativeLocation = Environment.DIRECTORY_DCIM + "/" + getPackageName();
            values.put(MediaStore.Images.Media.RELATIVE_PATH, relativeLocation);
            // 增加IS_PENDING标识，写入完成前其他应用不可访问
            values.put(MediaStore.Images.Media.IS_PENDING, 1);
            Uri insertUri = activity.getContentResolver().insert(uriExternal, values);
            if (insertUri == null) {
                return false;
            }
            FileInputStream fis = null;
            OutputStream os = null;
            try {
                fis = new FileInputStream(src);
                // openOutputStream may return null here; the write then throws, which is caught
                // below and deletes the inserted row.
                os = activity.getContentResolver().openOutputStream(insertUri);
                byte[] buff = new byte[FileUtil.sBufferSize];
                int len;
                while ((len = fis.read(buff)) != -1) {
                    os.write(buff, 0, len);
                }
                os.flush();

                // 标记着当前文件已经写入完毕，在其他地方获取就有了可读性。
                values.clear();
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                activity.getContentResolver().update(insertUri, values, null, null);
                isSuccess = true;
            } catch (Exception e) {
                // 写入异常时删除该uri数据指向的文件
                activity.getContentResolver().delete(insertUri, null, null);
            } finally {
                closeIO(fis, os);
            }
        }
        return isSuccess;
    }

    /**
     * 关闭 IO
     *
     * @param closeables closeable
     */
    public static void closeIO(final Closeable... closeables) {
        // A null varargs array returns immediately; null entries are skipped and closing follows
        // argument order, so closeIO(fis, os) closes the input first.
        if (closeables == null) return;
        try {
            for (Closeable closeable : closeables) {
                if (closeable != null) {
                    closeable.close();
                }
            }
        } catch (IOException e) {
            FunLog.w(TAG_TOOLS, "[KGTools|closeIO]==> close stream failed", e);
        }
    }

    /**
     * 保存图片到系统相册
     *
     * @param src  源文件
     */
    public static void saveImageToSystemAlbum(File src, final FileWriteCallback listener) {
        // The listener may be null; otherwise each path either calls onFail or calls onSuccess.
        Activity activity = FunSdk.getActivity();
        if (activity == null) {
            if (listener != null) {
                listener.onFail("failed");
            }
            return;
        }
        String newName = buildPictureName();
        if (Build.VERSION.SDK_INT < 29) {
            File dirFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM); // api 29 后 Deprecated
            File destFile = new File(dirFile, newName);
            boolean isSuccess = copyFile(src, destFile);
            // On success onSuccess fires only once the scanner reports completion, not when the
            // copy ends.
            if (isSuccess) {
                scanFileToSystemDcim(activity, destFile, new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onMediaScannerConnected() {
                    }
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                });
            } else {
                if (listener != null) {
                    listener.onFail("failed");
                }
            }
        } else { // api 29 后
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, newName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "");
            values.put(MediaStore.Images.Media.IS_PENDING, 1);
            Uri uriExternal;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                uriExternal = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else {
                uriExternal = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
            }
            Uri insertUri = activity.getContentResolver().insert(uriExternal, values);
            if (insertUri == null) {
                if (listener != null) {
                    listener.onFail("insert uri failed");
                }
                return;
            }
            FileInputStream fis = null;
            OutputStream os = null;
            try {
                fis = new FileInputStream(src);
                os = activity.getContentResolver().openOutputStream(insertUri);
                // When no stream can be opened, the callback fails and returns; the finally block
                // still closes the input stream.
                if (os == null) {
                    if (listener != null) {
                        listener.onFail("openOutputStream failed");
                    }
                    return;
                }
                // Uses a 102400-byte buffer rather than sBufferSize.
                byte[] buff = new byte[102400];
                int len;
                while ((len = fis.read(buff)) != -1) {
                    os.write(buff, 0, len);
                }
                os.flush();
                values.clear();
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                activity.getContentResolver().update(insertUri, values, null, null);
                // From API 29 onSuccess runs synchronously on the calling thread after the pending
                // flag is cleared.
                if (listener != null) {
                    listener.onSuccess();
                }
            } catch (Exception e) {
                activity.getContentResolver().delete(insertUri, null, null);
                if (listener != null) {
                    // The message forwarded is the exception's localized message, which can be
                    // null.
                    listener.onFail(e.getLocalizedMessage());
                }
            } finally {
                FileUtil.closeIO(fis, os);
            }
        }
    }

    /**
     * Creates the destination and its parents first, so a directory at destFile gives false; an
     * existing file is truncated by FileOutputStream and overwritten.
     */
    public static boolean copyFile(final File srcFile, final File destFile) {
        if (!FileUtil.createOrExistsFile(destFile)) {
            return false;
        }
        BufferedInputStream is = null;
        BufferedOutputStream os = null;
        try {
            is = new BufferedInputStream(new FileInputStream(srcFile));
            os = new BufferedOutputStream(new FileOutputStream(destFile), FileUtil.sBufferSize);
            byte[] buff = new byte[FileUtil.sBufferSize];
            int len;
            while ((len = is.read(buff)) != -1) {
                os.write(buff, 0, len);
            }
            os.flush();
            return true;
        } catch (Exception e) {
            // Any I/O failure returns false, and whatever was already written to destFile stays in
            // place.
            return false;
        } finally {
            closeIO(is, os);
        }
    }

    public static String getPackageName() {
        Activity activity = FunSdk.getActivity();
        // Falls back to an empty string when no activity is available, which also removes the
        // package prefix from names built by buildPictureName.
        return activity != null ? activity.getPackageName() : "";
    }

    public static void saveBitmap2File(Bitmap bitmap, File file) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Always compresses as JPEG at quality 100, whatever the file extension, and the
            // compress result is not checked.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            FunLog.i(TAG_TOOLS, "[FileUtil|saveBitmap2File]==> save file path: ", file);
        } catch (IOException e) {
            FunLog.e(TAG_TOOLS, "[FileUtil|saveBitmap2File]==> save bitmap to local failed", e);
        } finally {
            closeIO(fos);
        }
    }

    /**
     * Results of the callback variant of saveImageToSystemAlbum, with onFail carrying a short
     * reason or an exception message.
     */
    public interface FileWriteCallback {

        void onSuccess();

        void onFail(String fail);
    }
}
