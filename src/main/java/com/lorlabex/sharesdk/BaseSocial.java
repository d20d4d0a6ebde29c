/*
 * Base type for each share platform: a type key, JSON configuration, and optional auth and share
 * hooks.
 */
package com.lorlabex.sharesdk;

import java.util.Map;

import org.json.JSONObject;

/**
 * 所有分享平台的基类
 */
public abstract class BaseSocial {

    public abstract String getSocialType();

    public abstract void initWithConfig(JSONObject config) ;

    public void auth(Map<String, String> params) {}

    /**
     * The default does nothing and never calls back.
     */
    public void share(Map<String, Object> params, BaseSocial.ShareCallback callback) {}

    public interface ShareCallback {
        void onResult(String social_type, int status_code);
    }

}
