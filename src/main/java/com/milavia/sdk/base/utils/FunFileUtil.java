/*
 * File and directory helpers built on Context storage and java.io. Reads go through FunIOUtil,
 * which also closes the input streams it drains. The storage-location helpers prefer app-specific
 * external storage when it is mounted, fall back to internal storage, and create the directory
 * before returning it. The methods with try blocks log errors or report them as "", null or false
 * instead of throwing.
 */
package com.milavia.sdk.base.utils;

import android.content.Context;
import android.os.Environment;

import com.milavia.sdk.base.log.FunLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

public final class FunFileUtil {

    /**
     * 获取资源文件中的文本内容
     *
     * @param context 上下文
     * @param name    文件名
     * @return 文件内容
     */
    public static String getAssetsFileContent(Context context, String name) {
        String content = "";
        try {
            // readString closes is on every path, so no close is needed here. A missing asset
            // throws IOException, and the method returns "".
            InputStream is = context.getAssets().open(name);
            content = FunIOUtil.readString(is);

        } catch (IOException e) {
            FunLog.w("[FileUtil|getAssetsFileContent] read file failed", e);
        }

        return content;
    }

    /**
     * 删除文件夹
     *
     * @param path 需执行删除的文件夹路径
     */
    public static void deleteFolder(File path) {
        try {
            // listFiles returns null when path is not a directory or cannot be read. An empty
            // directory gives an empty array and skips the loop.
            File[] files = path.listFiles();

            if (files == null) {
                FunLog.i("[FileUtil|deleteFolder] {0} is empty", path);
                return;
            }

            // Only files are deleted. Subdirectories are emptied by the recursive call but, like
            // path itself, are left in place.
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteFolder(file);
                } else if (!file.delete()) {
                    FunLog.w("[FileUtil|deleteFolder] failed to delete file: {0}", file);
                }
            }

        } catch (Throwable e) {
            FunLog.w("[FileUtil|deleteFolder] delete folder failed", e);
        }

    }


    public static void mkDirs(File file) {
        // An existing directory returns early. An existing regular file reaches mkdirs, which then
        // creates nothing.
        if (file.exists() && !file.isFile()) {
            return;
        }
        file.mkdirs();
    }


    public static File getFilesCacheDir(Context context, String dirName) {
        context = context.getApplicationContext();
        File dir;
        //优先存放到Android/data目录中
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // getExternalFilesDir can return null, and the check below passes that null through to
            // the caller.
            dir = context.getExternalFilesDir(dirName);
        } else {
            dir = new File(context.getFilesDir(), dirName);
        }
        if (dir != null) {
            if (!dir.exists() || !dir.isDirectory()) {
                dir.mkdirs();
            }
        }
        return dir;
    }

    /**
     * Same shape as getFilesCacheDir, but under the cache directories instead of the files
     * directories.
     */
    public static File getAppCacheDir(Context context, String dirName) {
        context = context.getApplicationContext();
        File dir;
        //存放到默认的Android/data/&app name&/cache目录中
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = new File(context.getExternalCacheDir(), dirName);
        } else {
            dir = new File(context.getCacheDir(), dirName);
        }
        if (dir.exists() && dir.isDirectory()) {
            return dir;
        } else {
            dir.mkdirs();
            return dir;
        }
    }


    public static String readFile(File fileLocation) {
        if (fileLocation == null) {
            return null;
        }
        if (fileLocation.exists()) {
            try {
                // A file that cannot be opened gives null. Read errors are swallowed inside
                // FunIOUtil and yield partial or "" content instead.
                return FunIOUtil.readString(new FileInputStream(fileLocation));
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }


    public static boolean writeFile(File fileLocation, String content) {
        if (fileLocation == null) {
            return false;
        }
        FileWriter fs = null;
        try {
            fileLocation.getParentFile().mkdirs();
            // FileWriter without append truncates an existing file, and on Android its default
            // charset is UTF-8.
            fs = new FileWriter(fileLocation);
            fs.write(content);
            fs.flush();

        } catch (Exception e) {
            return false;
        } finally {
            // The finally block runs on both paths. A close failure is only logged, so true can
            // still be returned.
            FunIOUtil.close(fs);
        }
        return true;
    }


}
