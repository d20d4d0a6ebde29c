/*
 * Receiver for share SDK events, such as the share result JSON.
 */
package com.lorlabex.sharesdk;

import org.json.JSONObject;

/**
 * 针对外部分享提供的Call,主要用于回调分享中的一些事件,
 * 例如分享结果。
 */
public interface OnShareSDKCallback {
    void onShareSDKCallback(JSONObject message);
}
