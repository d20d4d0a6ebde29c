package com.obterex.sdk.tool.callback;

/**
 * Result of a permission request made through PermissionUtils: code 0 granted, 1 any denied,
 * 2 no intent.
 */
public interface PermissionCallback {

    /**
     * code is 0, 1 or 2, as listed above.
     */
    void onResult(int code, String msg);
}
