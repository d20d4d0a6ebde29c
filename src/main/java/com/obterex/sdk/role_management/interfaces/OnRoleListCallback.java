/*
 * Single-call result carrying a status code, an error text and the list of RoleData found.
 */
package com.obterex.sdk.role_management.interfaces;

import com.obterex.sdk.role_management.bean.RoleData;

import java.util.List;

public interface OnRoleListCallback {
    void onResult(int code, String err, List<RoleData> roleData);
}
