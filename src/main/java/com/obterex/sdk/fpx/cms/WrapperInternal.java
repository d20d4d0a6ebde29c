/*
 * Loads the CMS plugin named in the module config and forwards init and open to it.
 * attachBaseContext walks the "sdk_list" array and instantiates each "plugin_class_name" that
 * ClassUtils accepts as a CmsTemplate. Each plugin is attached with its own entry as config. init
 * and open do nothing while no plugin has been loaded.
 */
package com.obterex.sdk.fpx.cms;

import android.app.Application;
import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.milavia.sdk.base.utils.FunJson;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WrapperInternal {

    private CmsTemplate mImpl;

    void attachBaseContext(Application context, Context baseContext, String config) {
        JSONObject jsonObject = FunJson.toJObject(config);
        if (null == jsonObject) {
            FunLog.e("notice module init failed, please check config file");
            return;
        }
        JSONArray sdkList = jsonObject.optJSONArray("sdk_list");

        if (null == sdkList || sdkList.length() == 0) {
            FunLog.e("notice module init failed, please check config file");
            return;
        }
        // Entries that are not JSON objects are skipped. When several entries load, each one is
        // attached, but the last one becomes mImpl.
        for (int i = 0; i < sdkList.length(); i++) {
            JSONObject sdkElem = sdkList.optJSONObject(i);
            if (null == sdkElem) {
                continue;
            }
            String pluginClassName = sdkElem.optString("plugin_class_name");
            CmsTemplate tempImp = null;
            // Instantiation is tried only after checkClass accepts the name against CmsTemplate. A
            // null result leaves any previously loaded mImpl in place.
            if (ClassUtils.checkClass(pluginClassName, CmsTemplate.class)) {
                tempImp = ClassUtils.getInstance(pluginClassName, CmsTemplate.class);
            }

            if (null != tempImp) {
                // The plugin receives only its own sdk_list entry as JSON text, not the whole
                // module config, which is why CmsPocker reads "extr" from that entry.
                tempImp.attachBaseContext(baseContext, sdkElem.toString());
                mImpl = tempImp;
            }
        }
    }

    void appOnCreate(Context context) {
    }

    /**
     * params and listener are not passed on; only the plugin's no-argument init runs.
     */
    void init(Map<String, String> params, OnWrapperListener listener) {
        if (null != mImpl) {
            mImpl.init();
        }
    }

    public CmsTemplate getTemplateImpl() {
        return mImpl;
    }

    public void open(Map<String, Object> params) {
        if (null != mImpl) {
            mImpl.open(params);
        }
    }
}
