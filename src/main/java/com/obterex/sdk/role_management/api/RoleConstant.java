/*
 * Holds request paths for the role-management API.
 */
package com.obterex.sdk.role_management.api;

public class RoleConstant {
    /**
     * 获取用户绑定角色列表
     */
    public static final String ROLE_LIST = "/rolesapi/get_dw_bind_list";
}
