package com.obterex.sdk.fpx.cms;

/**
 * @desc 将config转换成实体类方便使用。
 */
public class Config {
    /**
     * Kept as a string, not a boolean, because it is sent as-is in the extParams string map.
     */
    String closeButtonForbid = "0";// 0允许关闭，1不允许关闭
}
