/*
 * Holds the settings for an image upload and derives the upload endpoint and an MD5 request
 * signature from them. Callback also carries a JSONObject of result data, beyond the success flag,
 * error code and message.
 */
package com.obterex.sdk.upload.image;

import com.milavia.sdk.base.utils.FunEncrypt;

import org.json.JSONObject;

public final class Image {

    public interface Callback {
        void onResult(boolean isSuccess, int errorCode, String message, JSONObject data);
    }

    public static class Config {

        public String baseUrl;
        public String appId;
        public String appKey;

        @Override
        public String toString() {
            return "Config{" +
                    "baseUrl='" + baseUrl + '\'' +
                    ", appId='" + appId + '\'' +
                    ", appKey='" + appKey + '\'' +
                    '}';
        }

        public String uploadImage() {
            StringBuilder uploadUrl = new StringBuilder(baseUrl);
            if (baseUrl != null && baseUrl.endsWith("/")) {
                uploadUrl.append("api/upload/img");
            } else {
                uploadUrl.append("/api/upload/img");
            }
            return uploadUrl.toString();
        }

        /**
         * MD5 over "app_id=...&timestamp=...&app_key=..."; the field order and separators are part
         * of the signature.
         */
        public String author(long timestamp) {
            return FunEncrypt.md5("app_id=" + appId + "&timestamp=" + timestamp + "&app_key=" + appKey);
        }
    }
}
