/*
 * Plain mutable holder for one signed-in account: a session key, an account name and avatar, a
 * user id and the id of the role last logged in with, each read and written through its own getter
 * and setter.
 */
package com.obterex.sdk.role_management.bean;

public class FPUser {

    private String sessionKey;
    private String accountName;
    private String accountAvatar;
    /**
     * Starts at -1, so a reader can tell this id was never set apart from one that was;
     * loggedRoleId has no such marker and starts at 0.
     */
    private long fpUid = -1;
    private long loggedRoleId;

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountAvatar() {
        return accountAvatar;
    }

    public void setAccountAvatar(String accountAvatar) {
        this.accountAvatar = accountAvatar;
    }

    public long getFpUid() {
        return fpUid;
    }

    public void setFpUid(long fpUid) {
        this.fpUid = fpUid;
    }

    public long getLoggedRoleId() {
        return loggedRoleId;
    }

    public void setLoggedRoleId(long loggedRoleId) {
        this.loggedRoleId = loggedRoleId;
    }

}
