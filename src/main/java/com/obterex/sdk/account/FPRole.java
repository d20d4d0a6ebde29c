/*
 * Plain holder for a game role's nickname and avatar, passed to FPAccountSDK.bind and printed
 * there through toString.
 */
package com.obterex.sdk.account;

@SuppressWarnings("WeakerAccess")
public class FPRole {
    /**
     * 角色昵称
     */
    public String nickName;

    /**
     * 角色头像
     */
    public String avatar;

    @Override
    public String toString() {
        return "FPRole{" +
                "nickName='" + nickName + '\'' +
                ", avatar='" + avatar + '\'' +
                '}';
    }
}
