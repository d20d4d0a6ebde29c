/*
 * Holds the SDK's process-wide context in static fields: game ID and key, the current Activity,
 * the user, the domain, a foreground flag, and the session ID with its timestamps. initialize must
 * run before startSession or the user update methods, since they dereference the UserInfo it
 * creates. reset sets that user back to null, so initialize is needed again after each reset.
 * Session IDs combine game ID, user ID and start time, and user updates also save server ID, level
 * and VIP level to local storage under the KEY_RECENTLY keys.
 */
package com.obterex.sdk.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.obterex.sdk.internal.UserInfo;
import com.lorlabex.tools.KGLog;

import java.util.Map;

/**
 * 上下文工具类
 */
public class ContextUtils {

    private static final String TAG = "sdk-log-core";
    public static final String KEY_RECENTLY_SERVERID = "CONTEXT_UTILS_RECENTLY_SERVERID";
    public static final String KEY_RECENTLY_USERID = "CONTEXT_UTILS_RECENTLY_USERID";
    public static final String KEY_RECENTLY_LEVEL = "CONTEXT_UTILS_RECENTLY_LEVEL";
    public static final String KEY_RECENTLY_VIPLEVEL = "CONTEXT_UTILS_RECENTLY_VIPLEVEL";
    public static final String KEY_RECENTLY_GAMEID = "CONTEXT_UTILS_RECENTLY_GAMEID";
    public static final String KEY_BI_APP_TAG = "CONTEXT_UTILS_BI_APP_TAG";
    public static String gameId;
    private static String gameKey;
    private static String sessionId;
    private static Activity currentActivity;
    private static long sessionStartTs;
    private static long sessionEndTs;
    private static UserInfo currentUser;
    private static String externalIp;
    private static String domain;
    private static boolean isAppInForeground;
    private static String phantomFpid;

    /**
     * currentActivity and isAppInForeground are left untouched.
     */
    public static void reset() {
        gameId = null;
        gameKey = null;
        sessionId = null;
        sessionStartTs = 0;
        sessionEndTs = 0;
        currentUser = null;
        externalIp = null;
        domain = null;
        phantomFpid = null;
    }

    /**
     * Game ID and key are replaced only when both are non-null, so a null in either keeps the
     * previous pair. An existing UserInfo is kept across repeated calls.
     */
    public static void initialize(Activity activity, String gameId, String gameKey) {
        currentActivity = activity;
        if (null == currentUser) {
            currentUser = new UserInfo();
        }

        if (gameId != null && gameKey != null) {
            ContextUtils.gameId = gameId;
            ContextUtils.gameKey = gameKey;
            LocalStorageUtils.save(KEY_RECENTLY_GAMEID,gameId);
        }
    }

    public static String getGameId() {
        return gameId;
    }

    public static String getGameKey() {
        return gameKey;
    }

    public static boolean getIsAppInForeground() {
        return isAppInForeground;
    }

    public static void setIsAppInForeground(boolean isAppInForeground) {
        ContextUtils.isAppInForeground = isAppInForeground;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity currentActivity) {
        ContextUtils.currentActivity = currentActivity;
    }

    public static UserInfo getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(UserInfo currentUser) {
        ContextUtils.currentUser = currentUser;
    }

    @Deprecated
    public static String getExternalIp() {
        return externalIp;
    }

    @Deprecated
    public static void setExternalIp(String ip) {
        ContextUtils.externalIp = ip;
    }

    public static String getPhantomFpid() {
        return phantomFpid;
    }

    public static void setPhantomFpid(String fpid) {
        phantomFpid = fpid;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static long getSessionStartTs() {
        return sessionStartTs;
    }

    public static long getSessionEndTs() {
        return sessionEndTs;
    }

    /**
     * Also stamps sessionEndTs with the current time. With no session started the start is 0, so
     * the result is the current epoch time in milliseconds.
     */
    public static long getSessionLength() {
        sessionEndTs = System.currentTimeMillis();
        return sessionEndTs - sessionStartTs;
    }

    public static void setDomain(String domain) {
        ContextUtils.domain = domain;
    }

    public static String getDomain() {
        // Falls back to funsdk when the domain is null or empty; config requests send this value
        // as their domain.
        return TextUtils.isEmpty(domain) ? "funsdk" : domain;
    }

    public static void startSession(String userId) {
        KGLog.d(TAG, "ContextUtils.startSession");
        currentUser.setUid(userId);
        createSessionId();
    }

    /**
     * Without a user ID no session ID is made and sessionStartTs stays unchanged. The game ID is
     * left-padded with zeros to six characters and the user ID to twelve, then the start time is
     * appended. Game 123, user 45678 and start 1700000000000 give a000123000000045678 followed by
     * 1700000000000. Longer values are not cut, and spaces inside a value also become zeros.
     */
    public static void createSessionId() {
        if (null == currentUser || null == currentUser.getUid()) {
            return;
        }

        KGLog.d(TAG, "ContextUtils.createSessionId: Session id created");
        sessionStartTs = System.currentTimeMillis();

        sessionId = String.format("a%s%s%d",
                String.format("%6s", gameId).replace(' ', '0'),
                String.format("%12s", currentUser.getUid()).replace(' ', '0'),
                sessionStartTs);
    }

    /**
     * Full replacement: keys that are absent reach update as null, and isPaidUser is true only for
     * the exact string true. Only non-null server ID, level and VIP level are saved.
     */
    public static void onUserInfoUpdate(Map<String, String> params) {
        String serverId = params.get("serverId");
        String userId = params.get("userId");
        String userName = params.get("userName");
        String level = params.get("userLevel");
        String vipLevel = params.get("userVipLevel");
        String avatar = params.get("avatar");

        boolean isPaidUser = params.containsKey("isPaidUser") && params.get("isPaidUser").equals("true");
        if (serverId != null) {
            LocalStorageUtils.save(KEY_RECENTLY_SERVERID, serverId);
        }
        if (level != null) {
            LocalStorageUtils.save(KEY_RECENTLY_LEVEL, level);
        }
        if (vipLevel != null) {
            LocalStorageUtils.save(KEY_RECENTLY_VIPLEVEL, vipLevel);
        }

        String userIdCreateTs = null;
        if (params.containsKey("gameUserIdCreatedTs")) {
            userIdCreateTs = params.get("gameUserIdCreatedTs");
        }
        currentUser.update(serverId, userId, userName, level, vipLevel, isPaidUser, userIdCreateTs);
        currentUser.setGameUserAvatar(avatar);
        KGLog.i(TAG, "ContextUtils.onUserInfoUpdate: User information updated");
    }

    /**
     * Merges into the current user: missing or empty values keep the current ones, and serverId
     * falls back to gameServerId. isPaidUser can be switched to true, but a missing or other value
     * keeps the current flag and never clears it.
     */
    public static void onUserInfoIncrementalUpdate(Map<String, String> params) {
        String serverId = params.get("serverId");
        if (TextUtils.isEmpty(serverId)) {
            serverId = params.get("gameServerId");
        }
        String userId = params.get("userId");
        String userName = params.get("userName");
        String level = params.get("userLevel");
        String vipLevel = params.get("userVipLevel");
        String avatar = params.get("avatar");
        boolean isPaidUser = params.containsKey("isPaidUser") && params.get("isPaidUser").equals("true") ? true : currentUser.isPaidUser();
        if (serverId != null) {
            LocalStorageUtils.save(KEY_RECENTLY_SERVERID, serverId);
        }
        if (level != null) {
            LocalStorageUtils.save(KEY_RECENTLY_LEVEL, level);
        }
        if (vipLevel != null) {
            LocalStorageUtils.save(KEY_RECENTLY_VIPLEVEL, vipLevel);
        }

        String userIdCreateTs = null;
        if (params.containsKey("gameUserIdCreatedTs")) {
            userIdCreateTs = params.get("gameUserIdCreatedTs");
        }

        // Saving above used the incoming values before these fallbacks, so storage changes only
        // for the fields the caller sent.
        serverId = TextUtils.isEmpty(serverId) ? currentUser.getGameServerId() : serverId;
        userId = TextUtils.isEmpty(userId) ? currentUser.getGameUserId() : userId;
        userName = TextUtils.isEmpty(userName) ? currentUser.getGameUserName() : userName;
        level = TextUtils.isEmpty(level) ? currentUser.getLevel() : level;
        vipLevel = TextUtils.isEmpty(vipLevel) ? currentUser.getVipLevel() : vipLevel;
        userIdCreateTs = TextUtils.isEmpty(userIdCreateTs) ? currentUser.getGameUserIdCreatedTs() : userIdCreateTs;
        avatar = TextUtils.isEmpty(avatar) ? currentUser.getGameUserAvatar() : avatar;

        currentUser.update(serverId, userId, userName, level, vipLevel, isPaidUser, userIdCreateTs);
        currentUser.setGameUserAvatar(avatar);
        KGLog.i(TAG, "ContextUtils.onUserInfoIncrementalUpdate: User information incremental updated");
    }

    public static void clearSessionId() {
        KGLog.i(TAG, "ContextUtils.clearSessionId");
        sessionId = null;
    }

    /**
     * Session timestamps stay as they are, so getSessionStartTs keeps returning the old start
     * until createSessionId runs again.
     */
    public static void endSession() {
        KGLog.i(TAG, "ContextUtils.endSession");
        externalIp = null;
        // 结束会话时不清理 userInfo
        clearSessionId();
    }
}
