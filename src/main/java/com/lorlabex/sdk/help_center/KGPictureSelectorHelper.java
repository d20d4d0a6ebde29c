/*
 * Static helpers that open the device album through PhotoHelper with a media filter, and upload
 * chosen files by URI through FunUploadSDK; the two share no state.
 */
package com.lorlabex.sdk.help_center;

import android.app.Activity;

import com.obterex.sdk.upload.FunUploadListener;
import com.obterex.sdk.upload.FunUploadSDK;
import com.lorlabex.tools.photo_picker.PhotoHelper;

import java.util.List;

public class KGPictureSelectorHelper {
    public static void openAlbum(Activity context, int maxNum, int albumType, PhotoHelper.ICallback<List<PhotoHelper.MediaInfo>> callback){
        PhotoHelper.Config config = new PhotoHelper.Config();
        // Maps albumType 0, 1 and 2 to all media, images or videos, each capped at maxNum; any
        // other value leaves the config untouched.
        switch (albumType) {
            case 0:
                config.ofAll(maxNum);
                break;
            case 1:
                config.ofImage(maxNum);
                break;
            case 2:
                config.ofVideo(maxNum);
                break;
        }
        PhotoHelper.openAlbum(context, config, callback);
    }

    public static void uploadFile(List<String> uris, FunUploadListener funUploadListener){
        FunUploadSDK.getInstance().uploadFilesByUri(uris, funUploadListener);
    }
}
