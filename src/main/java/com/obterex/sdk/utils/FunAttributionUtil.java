/*
 * Builds and caches a JSON string describing the app's attribution channel. It combines fields
 * from a bundled asset file with a channel code read at runtime.
 */
package com.obterex.sdk.utils;

import android.text.TextUtils;

import com.milavia.sdk.base.utils.FunChannelReader;
import com.obterex.sdk.ObterexSdkUtils;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;

import java.io.File;

import org.json.JSONObject;

public class FunAttributionUtil {
    private static final String TAG = "sdk-log-core";
    private static boolean isRead = false;
    private static String attrChannel = null;

    /**
     * Once the asset has been read, isRead stays true. After an empty asset or a later parse
     * error, further calls return the cached attrChannel, which is null, rather than the empty
     * string the first call returned.
     */
    public static String getFunAttributionConfig() {
        try {
            if (TextUtils.isEmpty(attrChannel) && !isRead) {
                String path = "ObteRexLocalModule" + File.separator + "attribution.json";
                String assetsConfig = ObterexSdkUtils.getAssetsConfig(path);
                isRead = true;
                if (TextUtils.isEmpty(assetsConfig)) {
                    return "";
                }

                JSONObject attrConfig = JsonUtil.buildJSONObject(assetsConfig);
                String pkgId = attrConfig.optString("package_id");
                JSONObject cfg = new JSONObject();
                JsonUtil.put(cfg, "channel_id", attrConfig.optString("channel_id"));
                JsonUtil.put(cfg, "sub_channel_id", attrConfig.optString("sub_channel_id"));
                JsonUtil.put(cfg, "package_id", pkgId);
                String channelCode = FunChannelReader.getSubChannelCode();
                if (TextUtils.isEmpty(channelCode)) {
                    channelCode = FunChannelReader.getTTChannelCode();
                }
                // The sub-channel code takes priority over the TT code. With neither available,
                // package p1 gives p1.00000000.
                JsonUtil.put(cfg, "sub_channel_code", pkgId + "." + (TextUtils.isEmpty(channelCode) ? "00000000" : channelCode));
                attrChannel = cfg.toString();
                return attrChannel;
            } else {
                return attrChannel;
            }
        } catch (Throwable e) {
            KGLog.w(TAG, "FunAttributionUtil.getFunAttributionConfig ==> " + e.getMessage());
            return "";
        }
    }
}
