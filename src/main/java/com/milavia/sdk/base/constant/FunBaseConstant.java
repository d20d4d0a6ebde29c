/*
 * Integer result codes shared across the SDK: zero for success, and distinct negative values for
 * failure, cancellation and denied permission.
 */
package com.milavia.sdk.base.constant;

public final class FunBaseConstant {
    /**
     * 操作成功码
     */
    public static final int CODE_OK = 0;
    /**
     * 取消操作码
     */
    public static final int CODE_CANCEL = -2;
    /**
     * 操作失败码
     */
    public static final int CODE_FAIL = -1;

    /**
     * 权限不足
     */
    public static final int CODE_PERMISSION_DENIED = -3;
}
