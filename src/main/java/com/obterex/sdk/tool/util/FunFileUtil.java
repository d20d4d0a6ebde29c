/*
 * File helpers for reading assets, making directories and files, copying files and publishing an
 * image into the device's DCIM album. saveImageToSystemAlbum names the image with
 * createPictureName, then either copies it with copyFile and has the media scanner index the copy,
 * or, from Android Q, writes it through MediaStore. Errors mostly become false, null, an empty
 * string or a log line rather than exceptions.
 */
package com.obterex.sdk.tool.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.milavia.sdk.base.log.FunLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * file util.
 */
public final class FunFileUtil {
    // buffer size
    private static final int sBufferSize = 512 * 1024;

    /**
     * get local assets content.
     *
     * @return string
     */
    public static String getAssetsFileContent(Context context, String fileName) {
        // An empty string is returned when the asset cannot be opened; FPIOUtil.readString closes
        // the stream it reads.
        String result = "";
        try {
            InputStream is = context.getAssets().open(fileName);
            result = FPIOUtil.readString(is);
        } catch (IOException e) {
            FunLog.w("[FileUtil|getAssetsFileContent] read file failed", e);
        }
        return result;
    }

    /**
     * delete folder
     */
    public static void deleteFolder(File file) {
        try {
            // listFiles gives null when the path is not a directory or cannot be listed, which
            // ends the call early.
            File[] listFiles = file.listFiles();
            if (listFiles == null) {
                FunLog.i("[FileUtil|deleteFolder] {0} is empty", file);
                return;
            }
            // Only files are deleted; subdirectories are emptied recursively, but they and the top
            // folder stay in place.
            for (File file1 : listFiles) {
                if (file1.isDirectory()) {
                    deleteFolder(file1);
                } else if (!file1.delete()) {
                    FunLog.w("[FileUtil|deleteFolder] failed to delete file: {0}", file1);
                }
            }
        } catch (Throwable throwable) {
            FunLog.w("[FileUtil|deleteFolder] delete folder failed", throwable);
        }
    }

    /**
     * get files dir for the sub dir, external when storage is mounted, created if missing.
     *
     * @return File
     */
    public static File getFilesCacheDir(Context context, String dir) {
        File cacheFile;
        // With external storage mounted the app-specific external dir is used, else a subfolder of
        // the internal files dir; a null from getExternalFilesDir is returned as is.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheFile = context.getExternalFilesDir(dir);
        } else {
            File parent = context.getFilesDir();
            cacheFile = new File(parent, dir);
        }
        if (cacheFile != null && (!cacheFile.exists() || !cacheFile.isDirectory())) {
            cacheFile.mkdirs();
        }
        return cacheFile;
    }

    /**
     * create or exists dir.
     *
     * @return boolean
     */
    public static boolean createOrExistsDir(File file) {
        // True when the path already is a directory or mkdirs made it; an existing regular file at
        // that path gives false.
        return file != null && (file.exists() ? file.isDirectory() : file.mkdirs());
    }

    /**
     * create or exists file.
     *
     * @return boolean
     */
    public static boolean createOrExistsFile(File file) {
        if (file == null) {
            return false;
        }
        // An existing path counts as success only if it is a regular file, so a directory of that
        // name gives false.
        if (file.exists()) {
            return file.isFile();
        }
        // Parents are made first; a bare relative name has no parent, so getParentFile is null and
        // the result is false.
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
     * copy file
     */
    public static boolean copyFile(File srcPath, File destPath) {
        // The destination is created first, then opened for writing, which truncates any earlier
        // content before the copy.
        if (createOrExistsFile(destPath)) {
            BufferedOutputStream outputStream = null;
            BufferedInputStream inputStream = null;
            try {
                inputStream = new BufferedInputStream(new FileInputStream(srcPath));
                // Both the output buffer and the read chunk are 512 KiB, i.e. 524288 bytes.
                outputStream = new BufferedOutputStream(new FileOutputStream(destPath), sBufferSize);
                byte[] buffer = new byte[sBufferSize];
                int size = 0;
                while ((size = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, size);
                }
                outputStream.flush();
                return true;
            } catch (Exception e) {
                return false;
            } finally {
                closeIO(inputStream, outputStream);
            }
        }
        return false;
    }

    /**
     * scan file
     */
    public static void scanFileToSystemDcim(final Context context, final File path,
                                            final MediaScannerConnection.MediaScannerConnectionClient client) {
        // The MIME type is fixed to image/jpeg whatever the file holds.
        MediaScannerConnection.scanFile(context, new String[]{path.getPath()},
                new String[]{"image/jpeg"}, client);
    }

    /**
     * save image to system album.
     *
     * @return true(success)
     */
    public static boolean saveImageToSystemAlbum(Activity activity, File srcPath) {
        String pictureName = createPictureName(activity);
        // Below Android Q (API 29) the file is copied straight into public DCIM and then scanned
        // so it shows in the gallery; the empty client ignores the scan result.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            File picture = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File pictureFile = new File(picture, pictureName);
            boolean success = copyFile(srcPath, pictureFile);
            if (success) {
                scanFileToSystemDcim(activity, pictureFile, new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onMediaScannerConnected() {
                        // empty
                    }

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        // empty
                    }
                });
            }
            return success;
        } else {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, pictureName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
            // The external images table is used when storage is mounted, otherwise the internal
            // one.
            Uri external = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.INTERNAL_CONTENT_URI;
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
            // IS_PENDING 1 hides the new row from other apps while bytes are written; it is reset
            // to 0 below to publish the image.
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);

            Uri uri = activity.getContentResolver().insert(external, values);
            if (uri == null) {
                return false;
            }
            InputStream srcInputStream = null;
            OutputStream outputStream = null;
            try {
                srcInputStream = new FileInputStream(srcPath);
                outputStream = activity.getContentResolver().openOutputStream(uri);
                byte[] buffer = new byte[sBufferSize];
                int length = 0;
                while ((length = srcInputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
                outputStream.flush();

                values.clear();
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                activity.getContentResolver().update(uri, values, null, null);
                return true;
            } catch (Exception e) {
                // On any failure the half-written MediaStore row is deleted, so no empty entry
                // stays in the album.
                activity.getContentResolver().delete(uri, null, null);
                return false;
            } finally {
                closeIO(srcInputStream, outputStream);
            }
        }
    }

    /**
     * convert bytes to image file.
     */
    public static synchronized File bytesToImageFile(Context context, byte[] bytes) {
        // Synchronized because every call writes the same share/1.png, so each call overwrites the
        // previous image and two calls must not write at once.
        File file = null;
        try {
            String localPath = context.getFilesDir() + "/share/";
            // 拼接图片名字
            String fileName = "1.png";
            // 新建目录
            File dir = new File(localPath);
            if (!dir.exists()) {
                // mkdir is enough here because the internal files dir, the parent of share, is the
                // one getFilesDir returns.
                if (!dir.mkdir()) {
                    return null;
                }
            }
            // The File is assigned before writing, so a write failure still returns it rather than
            // null.
            file = new File(localPath + fileName);
            FileOutputStream outputStream = new FileOutputStream(file);
            outputStream.write(bytes, 0, bytes.length);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * create a picture name.
     * packageName-timestamp.jpg
     */
    public static String createPictureName(Context context) {
        // For package a.b at millisecond 12345 this gives a.b-12345.jpg; two calls in the same
        // millisecond give the same name.
        return context.getPackageName() + '-' + System.currentTimeMillis() + ".jpg";
    }

    /**
     * close the stream.
     */
    public static void closeIO(Closeable... closeable) {
        try {
            if (closeable != null) {
                for (Closeable cl : closeable) {
                    if (cl != null) {
                        cl.close();
                    }
                }
            }
        } catch (IOException e) {
            FunLog.w("[FunFileUtil|closeIO]==> close stream failed", e);
        }
    }
}
