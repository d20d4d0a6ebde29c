/*
 * Picks an image from one of two PictureActivity sources, saves an image to the system album, and
 * manages a temporary picture folder. selectPicture and camera register a result callback under a
 * fixed key, then start PictureActivity with a source type and the requested output size.
 * savePicture works off the caller's thread and checks write permission before saving. The folder
 * is kept in a static field that getCacheDir fills and empties on first use.
 */
package com.obterex.sdk.tool;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obterex.sdk.tool.activity.PictureActivity;
import com.milavia.sdk.base.interfaces.Callback;
import com.obterex.sdk.tool.callback.PermissionCallback;
import com.obterex.sdk.tool.thread.ThreadUtil;
import com.obterex.sdk.tool.util.FunFileUtil;
import com.obterex.sdk.tool.util.FunJson;
import com.obterex.sdk.tool.util.PermissionUtils;

import java.io.File;

import org.json.JSONObject;

public class FPPictureSelector {

    public static final String TAG = FPConstant.TAG + " PictureSelector ";
    //缓存目录
    private static File cacheDir;

    /**
     * Returns without any callback when activity or callback is null, so the caller gets no error
     * in that case.
     */
    public static void selectPicture(Activity activity, int outputWidth, int outputHeight, Callback<String> callback) {
        if (activity == null || callback == null) {
            return;
        }
        // Called only to create and empty the temporary folder on first use; the returned File is
        // not used here.
        getCacheDir(activity);
        // The result comes back through the registry key "select_picture", not through
        // startActivity. The wrapper passes on the file's absolute path and unregisters itself
        // after success or failure.
        PictureActivity.registerSelectCallback("select_picture", new Callback<File>() {
            @Override
            public void callback(File data) {
                callback.callback(data.getAbsolutePath());
                PictureActivity.unregisterCallback("select_picture");
            }

            @Override
            public void onFail(int code, String message) {
                callback.onFail(code, message);
                PictureActivity.unregisterCallback("select_picture");
            }
        });

        Intent intent = new Intent(activity, PictureActivity.class);
        // Type 0 here and 1 in camera tell PictureActivity which of its two flows to run; width
        // and height are passed through unchanged.
        intent.putExtra("image_from_type", 0);
        intent.putExtra("output_width", outputWidth);
        intent.putExtra("output_height", outputHeight);
        activity.startActivity(intent);
    }

    public static void camera(Activity activity, int outputWidth, int outputHeight, Callback<String> callback) {
        if (activity == null || callback == null) {
            return;
        }
        getCacheDir(activity);
        // Same flow as selectPicture under its own key, so the two requests keep separate
        // callbacks.
        PictureActivity.registerSelectCallback("camera_picture", new Callback<File>() {
            @Override
            public void callback(File data) {
                callback.callback(data.getAbsolutePath());
                PictureActivity.unregisterCallback("camera_picture");
            }

            @Override
            public void onFail(int code, String message) {
                callback.onFail(code, message);
                PictureActivity.unregisterCallback("camera_picture");
            }
        });

        Intent intent = new Intent(activity, PictureActivity.class);
        intent.putExtra("image_from_type", 1);
        intent.putExtra("output_width", outputWidth);
        intent.putExtra("output_height", outputHeight);
        activity.startActivity(intent);
    }

    public static void savePicture(Activity activity, String param, byte[] imgByte, int width, Callback<String> callback) {
        ThreadUtil.exec(() -> {
            File imgFile = null;
            // Non-empty bytes take precedence and are first written to an image file; otherwise
            // param is used as a file path. With neither, the caller gets "param error!" only
            // after permission is granted.
            if (imgByte != null && imgByte.length != 0) {
                imgFile = FunFileUtil.bytesToImageFile(activity, imgByte);
            } else if (!TextUtils.isEmpty(param)) {
                imgFile = new File(param);
            }
            final File finalImgFile = imgFile;
            String[] permissions = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            PermissionUtils.checkOrRequestPermissions(activity, permissions, new PermissionCallback() {
                @Override
                public void onResult(int code, String message) {
                    // Code 0 means granted, matching FPConstant.CODE_OK; saving is then posted to
                    // the activity's UI thread.
                    if (code == 0) {
                        activity.runOnUiThread(()->{
                            if (finalImgFile != null) {
                                boolean suc = FunFileUtil.saveImageToSystemAlbum(activity, finalImgFile);
                                if (suc) {
                                    // Success returns JSON text with code 1 and message "save
                                    // success", while every failure path calls onFail with code 0.
                                    JSONObject result = FunJson.put(null, "code", 1);
                                    FunJson.put(result, "message", "save success");
                                    callback.callback(result.toString());
                                } else {
                                    callback.onFail(0, "save picture fail!");
                                }
                            } else {
                                callback.onFail(0, "param error!");
                            }
                        });
                    } else {
                        callback.onFail(0, "no permission");
                    }
                }
            });
        });
    }

    /**
     * Deletes the folder with its contents and recreates it empty. It does nothing until
     * getCacheDir has set the folder, and any exception is swallowed.
     */
    public static void clearCache() {
        if (cacheDir != null) {
            try {
                FunFileUtil.deleteFolder(cacheDir);
                cacheDir.mkdirs();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * Synchronized so that concurrent first calls set and clear the folder only once. The
     * "tmp_picture" folder is emptied the first time it is resolved while the class is loaded,
     * which removes leftover files. A null context returns null and leaves the field unset.
     */
    public static synchronized File getCacheDir(Context context) {
        if(context == null) {
            return null;
        }
        if(cacheDir == null) {
            cacheDir = FunFileUtil.getFilesCacheDir(context, "tmp_picture");
            clearCache();
        }
        return cacheDir;
    }
}
