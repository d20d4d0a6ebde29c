/*
 * Singleton enum that reports a CMS popup as read. setPopupIsRead builds a GET URL from the shared
 * KGCMS config's user info and SDK version, sends it through KGRequest, and only logs the outcome
 * on success or on error. The URL is assembled at call time, so the user fields must already be
 * set on the config.
 */
package com.lorlabex.cms;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGHttp;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGResponse;

public enum ApiManager {
    INSTANCE;
    
    /**
     * 设置弹窗已被读取
     */
    public void setPopupIsRead(final String id) {
        // Nothing is returned to the caller; the response is only written to the log.
        new KGRequest()
            .url(getPopupIsReadUrl(id))
            .get()
            .callback(new Callback() {
                @Override
                public void onResponse(KGResponse response) {
                    KGLog.w("[sdk-log-cms]", "setPopupIsRead|onResponse ==> " + response.toString());
                }
                
                @Override
                public void onError(KGResponse response) {
                    KGLog.w("[sdk-log-cms]", "setPopupIsRead|onError ==> " + response.toString());
                }
            })
            .start();
    }
    
    /**
     * The query matches getInitCmsUrl without device_info and with popup_id added. Only the popup
     * id is URL-encoded; the other fields are appended as stored, and a null field becomes the
     * text "null".
     */
    private String getPopupIsReadUrl(String id) {
        KGCMSConfig config = KGCMS.getInstance().getConfig();
        KGCMSConfig.UserInfo userInfo = config.userInfo;
        return config.cmsBaseUrl + "/api/cms/setPopupIsRead"
               + "?gameid=" + userInfo.gameId
               + "&king=" + userInfo.serverId
               + "&lang=" + userInfo.lang
               + "&uid=" + userInfo.gameUid
               + "&fpid=" + userInfo.fpid
               + "&city_level=" + userInfo.cityLevel
               + "&platform=android"
               + "&pkg_channel=" + userInfo.pkgChannel
               + "&game_token=" + userInfo.gameToken
               + "&sdk=" + config.sdkVersion
               + "&popup_id=" + KGHttp.encode(id);
    }
}
