package com.obterex.sdk.account;

/**
 * 游戏区域
 */
public enum FPAccountAreaEnum {
    /**
     * 游戏为 国际版
     */
    GLOBAL,
    /**
     * 游戏为 国内版
     */
    CN,

}
