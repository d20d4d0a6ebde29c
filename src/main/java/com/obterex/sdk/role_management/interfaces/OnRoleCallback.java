/*
 * Role callback with three outcomes: a switch carrying role id and user, a cancel, or an account
 * switch.
 */
package com.obterex.sdk.role_management.interfaces;

import com.obterex.sdk.role_management.bean.FPUser;

public interface OnRoleCallback {
    void onSwitchRole(long roleId, FPUser user);
    void onCancel();
    void onSwitchAccount();
}
