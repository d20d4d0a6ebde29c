/*
 * Shared string pieces for log messages; each lifecycle name is padded with one space on each
 * side.
 */
package com.obterex.sdk.fpx.core.base;

/**
 * 输出Log的一些通用常量
 */
public class LogConstant {
    public static final String INIT = "init";

    public static final String SPACE = " ";

    public static final String LIFE_ATTACH_BASE_CONTEXT = SPACE + "attachBaseContext" + SPACE;
    public static final String LIFE_APP_ON_CREATE = SPACE + "appOnCreate" + SPACE;
}
