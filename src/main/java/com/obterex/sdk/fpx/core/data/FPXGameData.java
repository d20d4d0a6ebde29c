/*
 * Holds the player's current game context: server, role, vip level, session and language. All
 * start as empty strings except lang, which starts as "en", and fpId, which stays null.
 */
package com.obterex.sdk.fpx.core.data;

public class FPXGameData {

    public String serverId;
    public String serverName;
    public String roleId;
    public String roleName;      //角色昵称
    public String roleLevel;     //角色等级
    public String createTimeTs;  //角色创建时间
    public String vipLevel;      //vip等级
    public String fpId;
    public String sessionId;     //game_session_id
    public String lang;

    public FPXGameData() {
        serverId = "";
        serverName = "";
        roleId = "";
        roleName = "";
        roleLevel = "";
        createTimeTs = "";
        vipLevel = "";
        sessionId = "";
        lang = "en";
    }

    /**
     * Copies every field except lang, so the stored language is kept. Null fields in gameInfo
     * overwrite the empty defaults.
     */
    void update(FPXGameData gameInfo) {
        roleId = gameInfo.roleId;
        roleName = gameInfo.roleName;
        roleLevel = gameInfo.roleLevel;
        createTimeTs = gameInfo.createTimeTs;
        vipLevel = gameInfo.vipLevel;
        serverId = gameInfo.serverId;
        serverName = gameInfo.serverName;
        sessionId = gameInfo.sessionId;
        fpId = gameInfo.fpId;
    }

}
