/*
 * Holds one process-wide stats wrapper that reports itself by class name and a fixed version. init
 * runs the base init and then the helper's own init. callFunction sends the "stats" command
 * straight to the helper's trace and returns null. Any other command goes to ClassUtils.invoke
 * together with the helper and the "stats" label, and its result is returned.
 */
package com.obterex.sdk.fpx.core.wrapper.stats;

import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.utils.ClassUtils;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;

import java.util.Map;

public class StatsWrapper extends BaseCoreWrapper {

    private static final StatsWrapper sInstance = new StatsWrapper();

    public static StatsWrapper getInstance() {
        return sInstance;
    }

    private final WrapperInternal mInternal = new WrapperInternal();

    @Override
    public String getWrapperName() {
        // Uses the runtime class, so a subclass would report its own name.
        return this.getClass().getName();
    }

    @Override
    public String getWrapperVersion() {
        return "1.0.0";
    }

    @Override
    public void init(Map<String, String> baseParams, OnWrapperListener onWrapperListener) {
        super.init(baseParams, onWrapperListener);
        mInternal.init();
    }

    @Override
    public Object callFunction(String cmd, Map<String, Object> param) {
        if (cmd.equals("stats")) {
            mInternal.trace(param);
            return null;
        }
        return ClassUtils.invoke(mInternal, "stats", cmd, param);
    }

    @Override
    public WrapperLifecycleTemplate getWrapperLifecycleTemplate() {
        return null;
    }
}
