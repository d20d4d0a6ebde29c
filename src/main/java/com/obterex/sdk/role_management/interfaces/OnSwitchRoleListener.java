/*
 * Listener told either which role id was chosen or that the choice was cancelled.
 */
package com.obterex.sdk.role_management.interfaces;

public interface OnSwitchRoleListener {

    void onSwitchRole(long roleId);
    void onCancel();
}
