/*
 * Collects files from plain paths, MediaStore Uris or mixed strings, compresses images where
 * required, and passes the list to FunUploadApi. Each entry point does its collecting inside
 * ThreadUtil.exec. If nothing usable remains, it reports "Not found upload file" through
 * listener.onFail; otherwise it calls the api with the same listener. State is read from the
 * FunUploadSDK singleton: its Context for resolving content Uris and its Builder's maxSize as the
 * compression threshold.
 */
package com.obterex.sdk.upload.imp;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.milavia.sdk.base.utils.MediaFileUtil;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.walle.FileInfo;
import com.milavia.sdk.base.walle.IFileInfo;
import com.milavia.sdk.base.walle.UriFileInfo;
import com.obterex.sdk.upload.FunUploadListener;
import com.obterex.sdk.upload.FunUploadSDK;
import com.obterex.sdk.upload.api.FunUploadApi;
import com.obterex.sdk.upload.utils.ImageFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FunUploadSDKImpl {

    /**
     * 上传文件
     *
     * @param api      FunUploadApi
     * @param files    文件集合
     * @param listener listener
     */
    public void upload(final FunUploadApi api, final List<String> files, final FunUploadListener listener) {
        // Both the file preparation and the api.upload call run inside the ThreadUtil.exec task.
        ThreadUtil.exec(() -> {
            List<File> fileList = new ArrayList<>();
            for (String filePath : files) {
                // Images are replaced by the path ImageFactory.compressImage returns, videos are
                // kept as they are, and any other type is logged and dropped.
                if (MediaFileUtil.isImageFileType(filePath)) {
                    String file = ImageFactory.compressImage(filePath);
                    fileList.add(new File(file));
                } else if (MediaFileUtil.isVideoFileType(filePath)) {
                    fileList.add(new File(filePath));
                } else {
                    FunLog.e("[FunUploadSDKImpl | upload] filePath:" + filePath + " file type error type:" + MediaFileUtil.getFileMineType(filePath));
                }
            }
            // An empty list ends here with a failure, and the api is not called. The listener may
            // be null at this point.
            if (fileList.isEmpty()) {
                if (listener != null) {
                    listener.onFail("error:Not found upload file(请导入正确格式的文件类型)");
                }
                return;
            }
            api.upload(fileList, listener);
        });
    }
    
    
    /**
     * 通过Uri上传
     *
     * @param api      上传模块Api
     * @param mUriList Uri集合
     * @param listener 回调监听
     */
    @Deprecated
    public void uploadUri(FunUploadApi api, List<Uri> mUriList, FunUploadListener listener) {
        // Follows the same flow as upload, but first resolves each Uri to a file path through
        // MediaStore.
        ThreadUtil.exec(() -> {
            List<File> fileList = new ArrayList<>();
            for (Uri uri : mUriList) {
                // Only proj[0], the DATA column, is read below.
                String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Video.Media.DATA};
                Context context = FunUploadSDK.getInstance().getContext();
                // A Uri that cannot be resolved or processed is skipped, and the cursor is closed
                // either way.
                try (Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null)) {
                cursor.moveToFirst();
                // A null cursor, an empty cursor or a missing column makes these calls throw, and
                // the catch below turns that into a skipped Uri.
                String filePath = cursor.getString(cursor.getColumnIndex(proj[0]));
                if (MediaFileUtil.isImageFileType(filePath)) {
                    String file = ImageFactory.compressImage(filePath);
                    fileList.add(new File(file));
                } else if (MediaFileUtil.isVideoFileType(filePath)) {
                    fileList.add(new File(filePath));
                } else {
                    FunLog.e("[FunUploadSDKImpl | upload] filePath:" + filePath + " file type error type:" + MediaFileUtil.getFileMineType(filePath));
                }
                cursor.close();
                } catch (Exception ex) {
                    // entries whose path can't be resolved are skipped
                }
            }
            if (fileList.isEmpty()) {
                if (listener != null) {
                    listener.onFail("error:Not found upload file(请导入正确格式的文件类型)");
                }
                return;
            }
            api.upload(fileList, listener);
        });
    }
    
    
    public void uploadUriList(FunUploadApi api, List<String> uriList, FunUploadListener listener, int uploadType) {
        // This check runs before the task starts, and it calls listener without the null check
        // used later.
        if (uriList == null || uriList.isEmpty()) {
            listener.onFail("list is empty");
            return;
        }
        
        ThreadUtil.exec(() -> {
            List<IFileInfo> fileList = new ArrayList<>(uriList.size());
            FunUploadSDK.Builder builder = FunUploadSDK.getInstance().getBuilder();
            // A stream provider attached only to content-Uri entries, which is why the cast to
            // UriFileInfo holds. When invoked, it opens the Uri read-only through the
            // ContentResolver.
            IFileInfo.IFileInfoInputStream ifis = fileInfo -> {
                final long maxSize = builder.maxSize;
                AssetFileDescriptor descriptor = FunUploadSDK.getInstance().getContext().getContentResolver().openAssetFileDescriptor(((UriFileInfo) fileInfo).getUri(), "r");
                // All four conditions must hold for recompression. For example, with maxSize
                // 1000000, a 3 MB image on API 26 is recompressed, while the same image on API 23,
                // or a video, is streamed raw.
                if (maxSize > 0
                        && MediaFileUtil.isImageFileType(fileInfo.getFileType())
                        && descriptor.getParcelFileDescriptor().getStatSize() > maxSize
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ByteArrayOutputStream baos = null;
                    try {
                        Bitmap bitmap = ImageFactory.compressImage(descriptor);
                        baos = new ByteArrayOutputStream();
                        // The reduced bitmap is re-encoded as JPEG at quality 100 and held
                        // entirely in memory. The ByteArrayInputStream keeps the copy made by
                        // toByteArray, so closing baos afterwards does no harm.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        return new ByteArrayInputStream(baos.toByteArray());
                    } finally {
                        FunIOUtil.close(baos);
                    }
                }
                return descriptor.createInputStream();
            };
            for (String uriStr : uriList) {
                // Null or empty strings are skipped without any report.
                if(TextUtils.isEmpty(uriStr)){
                    continue;
                }
                // For content strings, the DATA path only supplies the name and type. The bytes
                // are later read from the Uri through ifis.
                if (uriStr.startsWith("content://")) {

                    String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Video.Media.DATA};
                    
                    Uri uri = Uri.parse(uriStr);
                    try (Cursor cursor = FunUploadSDK.getInstance().getContext().getContentResolver().query(uri, proj, null, null, null)) {
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(proj[0]);
                        String filePath = cursor.getString(columnIndex);
                        UriFileInfo fi = new UriFileInfo(uri, new File(filePath).getName(), MediaFileUtil.getFileType(filePath));
                        fi.setStream(ifis);
                        fileList.add(fi);
                    } catch (Exception ex) {
                        // entries whose path can't be resolved are skipped
                    }
                } else {
                    // Any other string is treated as a filesystem path, and a path that does not
                    // exist is skipped.
                    File f = new File(uriStr);
                    if (!f.exists()) {
                        continue;
                    }
                    FileInfo fi;
                    // Unlike the content branch, this size test checks neither the file type nor
                    // the API level. For example, with maxSize 2000000, a 5 MB file goes through
                    // compressImage.
                    if (builder.maxSize > 0 && f.length() > builder.maxSize) {
                        String absPath = f.getAbsolutePath();
                        String file = ImageFactory.compressImage(absPath);
                        fi = new FileInfo(new File(file));
                        // needDelete is set only when compressImage produced a different file, so
                        // the caller's original file is never flagged.
                        if (!absPath.equals(file)) {
                            fi.setNeedDelete(true);
                        }
                    } else {
                        fi = new FileInfo(f);
                    }
                    fileList.add(fi);
                }
            }
            
            if (fileList.isEmpty()) {
                if (listener != null) {
                    listener.onFail("error:Not found upload file(请导入正确格式的文件类型)");
                }
                return;
            }
            
            // A uploadType of 0 selects the overload without a type, and any other value is passed
            // on.
            if (uploadType == 0) {
                api.uploadByFileInfo(fileList, listener);
            } else {
                api.uploadByFileInfo(fileList, listener, uploadType);
            }
        });
    }
    
    /**
     * Shorthand for uploadType 0, which uses the api overload without a type.
     */
    public void uploadUriList(FunUploadApi api, List<String> uriList, FunUploadListener listener) {
        uploadUriList(api, uriList, listener, 0);
    }
    
}
