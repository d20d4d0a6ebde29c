/*
 * Holds the signed-in account: ids, ticket, login data, session key, new-user flag, and the fp id
 * list with the current fp id.
 */
package com.obterex.sdk.fpx.core.data;

import java.util.List;

public class FPXUserData {

    public boolean isNew;
    public String accountId; // 账号id
    public String userId; // 用户id
    public long userIdCreateTs;
    public String ticket;
    public String loginData; // SDK登录相关的数据
    public String sessionKey;

    public List<Long> fpIdList;
    public long currentFpId;

    /**
     * Copies every field except userIdCreateTs. fpIdList is taken by reference, so later changes
     * to the source list show here too.
     */
    void update(FPXUserData userInfo) {
        accountId = userInfo.accountId;
        userId = userInfo.userId;
        ticket = userInfo.ticket;
        loginData = userInfo.loginData;
        sessionKey = userInfo.sessionKey;
        isNew = userInfo.isNew;
        fpIdList = userInfo.fpIdList;
        currentFpId = userInfo.currentFpId;
    }
}
