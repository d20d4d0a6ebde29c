/*
 * Maps a numeric file-type code onto a PhotoHelper album configuration and opens the album,
 * passing the chosen media to the callback.
 */
package com.lorlabex.sdk_community;

import android.app.Activity;

import com.lorlabex.tools.photo_picker.PhotoHelper;

import java.util.List;

public class KGPictureSelectorHelper {

    public static void openAlbum(Activity act, int maxSelectNum, int fileType, PhotoHelper.ICallback<List<PhotoHelper.MediaInfo>> callback) {
        PhotoHelper.Config config = new PhotoHelper.Config();
        // 0 selects all media, 1 images and 2 videos; any other value passes the default Config
        // unchanged.
        switch (fileType) {
            case 0:
                config.ofAll(maxSelectNum);
                break;
            case 1:
                config.ofImage(maxSelectNum);
                break;
            case 2:
                config.ofVideo(maxSelectNum);
                break;
        }
        PhotoHelper.openAlbum(act, config, callback);
    }
}
