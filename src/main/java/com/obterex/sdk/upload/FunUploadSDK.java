/*
 * Provides the upload entry point: a lazily created shared instance holds the Context and Builder
 * given to init and forwards each upload request, together with its own FunUploadApi, to
 * FunUploadSDKImpl. FunUploadApi reads the server URL, ids and signing key from
 * getInstance().getBuilder(), so init must be called on the instance returned by getInstance
 * before any upload. FunUploadApi's entry methods log and return without calling the listener
 * while that builder is null. Builder is a holder of public fields whose setters return the same
 * Builder for chaining.
 */
package com.obterex.sdk.upload;

import android.content.Context;
import android.net.Uri;

import com.obterex.sdk.file_upload.Version;
import com.obterex.sdk.upload.api.FunUploadApi;
import com.obterex.sdk.upload.imp.FunUploadSDKImpl;

import java.util.List;

/**
 * 文件上传的SDK  入口
 *
 * @see Builder
 */
public class FunUploadSDK {
    public static final String VERSION = "1.0.0";
    private final FunUploadApi api;
    private Context mContext;
    private Builder builder;
    private static FunUploadSDK instance;
    private final FunUploadSDKImpl impl;

    /**
     * Created on the first call; every later call returns that same object.
     */
    public static FunUploadSDK getInstance() {
        if (instance == null) {
            instance = new FunUploadSDK();
        }
        return instance;
    }

    /**
     * Prints the version and creates the API and the implementation once per instance; neither
     * depends on init, so both exist before any Builder is set.
     */
    public FunUploadSDK() {
        Version.print();
        api = new FunUploadApi();
        impl = new FunUploadSDKImpl();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Only stores both references, with no validation; a later call replaces the previous Context
     * and Builder.
     */
    public void init(Context context, Builder builder) {
        this.mContext = context;
        this.builder = builder;
    }

    public Builder getBuilder() {
        return builder;
    }

    public void uploadFiles(List<String> filePaths, FunUploadListener listener) {
        impl.upload(api, filePaths, listener);
    }

    /**
     * 使用 content uri:`content://xxxx` 上传文件
     *
     * @param uriList   本地多个图片Uri  `content://xxx`
     * @param listener  图片上传后的状态回调，成功与失败都会回调
     */
    @Deprecated
    public void uploadUriFiles(List<Uri> uriList, FunUploadListener listener){
        impl.uploadUri(api, uriList, listener);
    }

    /**
     * 上传多个图片
     *
     * @param uriList    本地多个图片Uri  `content://xxx`
     * @param listener  图片上传后的状态回调，成功与失败都会回调
     */
    public void uploadFilesByUri(List<String> uriList, FunUploadListener listener){
        impl.uploadUriList(api, uriList, listener);
    }

    /**
     * 上传多个图片
     *
     * @param uriList    本地多个图片Uri  `content://xxx`
     * @param listener  图片上传后的状态回调，成功与失败都会回调
     * @param type      上传类型
     */
    public void uploadFilesByUri(List<String> uriList, FunUploadListener listener, int type){
        // The type goes to FunUploadSDKImpl with the api; in FunUploadApi.uploadByFileInfo, a type
        // of 1 selects the share_img endpoint and any other value selects api/storage/put.
        impl.uploadUriList(api, uriList, listener, type);
    }

    /**
     * 构建需要的参数使用
     */
    public static class Builder {
        /**
         * Default of 1024 * 1024 = 1048576; setMaxSize replaces it.
         */
        public long maxSize = 1024 * 1024;
        /**
         * FunUploadApi appends /api/storage/put or /share_img directly to this value, so a
         * trailing slash here produces a double slash in the URL.
         */
        public String mServerUrl;
        public String mFpId;
        public String mAppId;
        /**
         * Key for the HMAC-SHA256 AUTH header in FunUploadApi; unlike the other fields, it is
         * never sent as a header itself.
         */
        public String mApiKey;
        /**
         * appId, storage, channel and lang are sent in both header sets; userId, gameId, fpId and
         * serverId are sent only on storage/put uploads.
         */
        public String mStorage;
        public String mUserId;
        public String mServerId;
        public String mGameId;
        public String mChannel;
        public String mLang;

        public Builder setServerUrl(String mServerUrl) {
            this.mServerUrl = mServerUrl;
            return this;
        }

        public Builder setFpId(String mFpId) {
            this.mFpId = mFpId;
            return this;
        }

        public Builder setAppId(String mAppId) {
            this.mAppId = mAppId;
            return this;
        }

        public Builder setApiKey(String mApiKey) {
            this.mApiKey = mApiKey;
            return this;
        }

        public Builder setStorage(String mStorage) {
            this.mStorage = mStorage;
            return this;
        }

        public Builder setUserId(String mUserId) {
            this.mUserId = mUserId;
            return this;
        }

        public Builder setServerId(String mServerId) {
            this.mServerId = mServerId;
            return this;
        }

        public Builder setGameId(String mGameId) {
            this.mGameId = mGameId;
            return this;
        }

        public Builder setChannel(String mChannel) {
            this.mChannel = mChannel;
            return this;
        }

        public Builder setLang(String mLang) {
            this.mLang = mLang;
            return this;
        }

        public Builder setMaxSize(long maxSize) {
            this.maxSize = maxSize;
            return this;
        }
    }
}
