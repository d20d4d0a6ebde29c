/*
 * Callback with no arguments, signalling that permission handling has finished.
 */
package com.obterex.sdk.fpx.core.wrapper.permission;

public interface OnPermissionWrapperListener {
    void onComplete();
}
