/*
 * Holds a user's role list with its uid and role count, creates the list on first read, and can be
 * cleared or checked for emptiness.
 */
package com.lorlabex.ui.account.user;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class CurrentRoleListData {

    private String uid;
    private String roleNum;
    private List<RoleData> roleList;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRoleNum() {
        // A count of "3" reads "3/6", and a null count gives "null/6".
        return roleNum + "/6";
    }

    public void setRoleNum(String roleNum) {
        this.roleNum = roleNum;
    }

    public List<RoleData> getRoleList() {
        if (roleList == null)
            roleList = new ArrayList<>();
        return roleList;
    }

    public void setRoleList(List<RoleData> roleList) {
        this.roleList = roleList;
    }

    public void clear() {
        uid = null;
        roleNum = null;
        // Emptied in place, so anyone still holding the list from getRoleList sees it cleared.
        if (roleList != null)
            roleList.clear();
    }

    public boolean isEmpty() {
        // True only when the uid, the count and the list are all empty.
        return TextUtils.isEmpty(uid) && TextUtils.isEmpty(roleNum) && (roleList == null || roleList.isEmpty());
    }
}
