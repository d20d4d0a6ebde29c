/*
 * Base for share platforms: subclasses supply their type name and config handling, while share and
 * auth do nothing unless overridden, and share reports through ShareCallback.
 */
package com.obterex.fpsharesdk.base;

import java.util.Map;

import org.json.JSONObject;

public abstract class BaseSocial {

    public abstract String getSocialType();

    public abstract void initWithConfig(JSONObject jsonObject);

    public void share(Map<String, Object> params, BaseSocial.ShareCallback callback){}

    public void auth(Map<String,String> param){}

    public interface ShareCallback {
        /**
         * @param code 为1表示成功，否则表示失败
         */
        void onResult(String platform, int code);
    }
}
