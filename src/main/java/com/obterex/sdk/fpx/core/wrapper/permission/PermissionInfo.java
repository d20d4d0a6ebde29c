package com.obterex.sdk.fpx.core.wrapper.permission;

/**
 * A permission that a module asks for before its init (see WrapperConstant.permission's keys).
 */
public class PermissionInfo {
}
