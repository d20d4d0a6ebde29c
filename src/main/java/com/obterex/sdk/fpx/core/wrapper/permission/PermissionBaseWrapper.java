/*
 * Base class for permission wrappers. The map-based init is passed straight to BaseCoreWrapper.
 * Subclasses supply the init that takes a list of PermissionInfo entries and a completion
 * listener.
 */
package com.obterex.sdk.fpx.core.wrapper.permission;

import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;

import java.util.List;
import java.util.Map;

public abstract class PermissionBaseWrapper extends BaseCoreWrapper {
    @Override
    public void init(Map<String, String> baseParams, OnWrapperListener onWrapperListener) {
        super.init(baseParams, onWrapperListener);
    }

    public abstract void init(List<PermissionInfo> permissions, OnPermissionWrapperListener onPermissionWrapperListener);

    /**
     * This base version always returns false, so permissions count as not ready unless a subclass
     * overrides this method.
     */
    public boolean checkPermission(Map<String, Object> params){
        // 需要等权限完全就绪后，再调用SDK进行后续初始化
        // 需要实现权限检测逻辑，然后返回，如果权限已就绪，返回true，没有检测权限或权限未就绪，返回false
        return false;
    }
}
