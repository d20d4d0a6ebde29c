/*
 * Defines the contract a CMS plugin class must meet for WrapperInternal to load it: a name, a
 * version, a config attach and open. init has a default that logs the name and version. Because it
 * extends WrapperLifecycleTemplate, CmsWrapper can return a loaded plugin as its lifecycle
 * template.
 */
package com.obterex.sdk.fpx.cms;

import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;

import java.util.Map;

public abstract class CmsTemplate extends WrapperLifecycleTemplate {

    public abstract String getName();

    public abstract String getVersion();

    public abstract void attachBaseContext(Context baseContext, String config);

    public void init() {
        FunLog.v("init notice name:[{0}], version:[{1}]", getName(), getVersion());
    }

    public abstract void open(Map<String, Object> params);
}
