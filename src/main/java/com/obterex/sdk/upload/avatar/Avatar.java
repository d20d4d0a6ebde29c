/*
 * Holds the settings for an avatar upload and turns them into request parts: the endpoint URL from
 * baseUrl, an MD5 signature from appId, a caller-supplied timestamp and appKey, and a JSON payload
 * string. Callback reports the outcome as a success flag, an error code and a message.
 */
package com.obterex.sdk.upload.avatar;

import android.text.TextUtils;

import com.milavia.sdk.base.utils.FunEncrypt;
import com.milavia.sdk.base.utils.FunJson;

import org.json.JSONObject;

public final class Avatar {

    public interface Callback {
        void onResult(boolean isSuccess, int errorCode, String message);
    }

    public static class Config {

        public String baseUrl;
        public String appId;
        public String appKey;
        public String accountId;
        public String channelId;
        public String roleId;
        public String serverId;
        public String payload;
        public int level;
        public double payment;
        public boolean isManualReview;

        @Override
        public String toString() {
            return "Config{" +
                    "baseUrl='" + baseUrl + '\'' +
                    ", appId='" + appId + '\'' +
                    ", appKey='" + appKey + '\'' +
                    ", accountId='" + accountId + '\'' +
                    ", channelId='" + channelId + '\'' +
                    ", roleId='" + roleId + '\'' +
                    ", serverId='" + serverId + '\'' +
                    ", payload='" + payload + '\'' +
                    ", level=" + level +
                    ", payment=" + payment +
                    ", isManualReview=" + isManualReview +
                    '}';
        }

        public String uploadAvatar() {
            // baseUrl must be non-null, because StringBuilder(String) throws on null before the
            // check below runs.
            StringBuilder uploadUrl = new StringBuilder(baseUrl);
            if (baseUrl != null && baseUrl.endsWith("/")) {
                uploadUrl.append("api/upload/avatar");
            } else {
                uploadUrl.append("/api/upload/avatar");
            }
            return uploadUrl.toString();
        }

        /**
         * Signature is the MD5 of "app_id=...&timestamp=...&app_key=..." in this fixed order;
         * changing the order or separators changes the digest.
         */
        public String author(long timestamp) {
            return FunEncrypt.md5("app_id=" + appId + "&timestamp=" + timestamp + "&app_key=" + appKey);
        }

        /**
         * 审核的情况下才会上报level和payment
         */
        public String payload() {
            // json stays null until some key needs it, so the two blocks below decide together
            // whether an object exists.
            JSONObject json = null;
            if (isManualReview) {
                json = new JSONObject();
                FunJson.put(json,"level", level);
                // The cast truncates toward zero, so a payment of 9.99 is sent as 9.
                FunJson.put(json,"payment", (int) payment);
            }
            // A null or empty payload adds no game_data key.
            if (!TextUtils.isEmpty(payload)) {
                if (json == null) {
                    json = new JSONObject();
                }
                FunJson.put(json,"game_data", payload);
            }
            if (json != null) {
                return json.toString();
            }
            // With review off and no payload, the result is the literal "{}", never null.
            return "{}";
        }


    }
}
