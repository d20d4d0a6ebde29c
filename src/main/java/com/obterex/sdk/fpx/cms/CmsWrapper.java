/*
 * Exposes the CMS module to the FPX core as a singleton wrapper. Each lifecycle step goes first to
 * BaseCoreWrapper and then to WrapperInternal, which holds the loaded CmsTemplate plugin. Function
 * calls send "open" straight to the plugin and resolve every other name by reflection through
 * ClassUtils.invoke under "cms".
 */
package com.obterex.sdk.fpx.cms;

import android.app.Application;
import android.content.Context;

import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;

import java.util.Map;

public class CmsWrapper extends BaseCoreWrapper {
    private final WrapperInternal mInternal;
    private final static CmsWrapper sInstance = new CmsWrapper();

    public static CmsWrapper getInstance() {
        return sInstance;
    }

    private CmsWrapper() {
        mInternal = new WrapperInternal();
    }

    @Override
    public void attachBaseContext(Application context, Context baseContext, String config) {
        super.attachBaseContext(context, baseContext, config);
        mInternal.attachBaseContext(context, baseContext, config);
    }

    @Override
    public void appOnCreate(Context context) {
        super.appOnCreate(context);
        mInternal.appOnCreate(context);
    }

    @Override
    public void init(Map<String, String> params, OnWrapperListener listener) {
        super.init(params, listener);
        mInternal.init(params, listener);
    }

    @Override
    public String getWrapperName() {
        // Returns the fully qualified class name, so the reported name changes if the class is
        // moved or renamed.
        return this.getClass().getName();
    }

    @Override
    public String getWrapperVersion() {
        return "0.0.1";
    }

    @Override
    public Object callFunction(String func, Map<String, Object> params) {

        // "open" goes through WrapperInternal, which does nothing when no plugin is loaded, and
        // always returns null.
        if ("open".equals(func)){
            mInternal.open(params);
            return null;
        }

        // Other names, such as cmsInit, cmsOpenUrl or cmsClose, are looked up on the plugin. The
        // target is null when attachBaseContext loaded no plugin.
        return ClassUtils.invoke(mInternal.getTemplateImpl(), "cms", func, params);
    }

    @Override
    public WrapperLifecycleTemplate getWrapperLifecycleTemplate() {
        // Returns null when no plugin was loaded from the config.
        return mInternal.getTemplateImpl();
    }
}
