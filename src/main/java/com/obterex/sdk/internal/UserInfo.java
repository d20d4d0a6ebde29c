/*
 * A mutable holder for the current user: platform uid, in-game profile, linked-account fields and
 * an avatar. Callers fill it piece by piece through the three update overloads and read it back
 * through getters, with no validation or synchronization. reset clears identity and profile fields
 * but leaves uidCreateTs, gameUserIdCreatedTs and gameUserAvatar untouched, so those carry over to
 * the next user unless they are overwritten.
 */
package com.obterex.sdk.internal;

public class UserInfo {
    private String uid;
    private String gameUserId;
    private String gameUserName;
    private String level;
    /**
     * Because this is a primitive, it starts as false and reset sets it to false rather than null.
     */
    private boolean isPaidUser;
    private String vipLevel;
    private String gameServerId;
    private String accountType;
    /**
     * Both timestamps are stored as the strings received and never parsed.
     */
    private String uidCreateTs;
    private String gameUserIdCreatedTs;
    private String socialId;
    private String email;
    /**
     * Changed only by setGameUserAvatar; no update overload and not reset touches it.
     */
    private String gameUserAvatar;

    public UserInfo() {
    }

    public UserInfo(String uid) {
        this.uid = uid;
    }

    /**
     * Replaces all seven game-profile fields together; a null argument overwrites the stored value
     * with null.
     */
    public void update(String gameServerId, String gameUserId, String gameUserName, String level, String vipLevel, boolean isPaidUser, String gameUserIdCreatedTs) {
        this.gameServerId = gameServerId;
        this.gameUserId = gameUserId;
        this.gameUserName = gameUserName;
        this.level = level;
        this.vipLevel = vipLevel;
        this.isPaidUser = isPaidUser;
        this.gameUserIdCreatedTs = gameUserIdCreatedTs;
    }

    /**
     * Unlike the four-argument overload, this leaves uidCreateTs as it was.
     */
    public void update(String accountType, String socialId, String email) {
        this.accountType = accountType;
        this.socialId = socialId;
        this.email = email;
    }

    public void update(String accountType, String socialId, String email, String uidCreateTs) {
        this.accountType = accountType;
        this.socialId = socialId;
        this.email = email;
        this.uidCreateTs = uidCreateTs;
    }

    /**
     * After this call, getUid returns null and isPaidUser returns false until setUid or an update
     * sets them again.
     */
    public void reset() {
        this.uid = null;
        this.gameServerId = null;
        this.gameUserId = null;
        this.gameUserName = null;
        this.level = null;
        this.vipLevel = null;
        this.isPaidUser = false;
        this.accountType = null;
        this.socialId = null;
        this.email = null;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGameServerId() {
        return this.gameServerId;
    }

    public String getGameUserId() {
        return this.gameUserId;
    }

    public String getGameUserName() {
        return this.gameUserName;
    }

    public boolean isPaidUser() {
        return this.isPaidUser;
    }

    public String getLevel() {
        return this.level;
    }

    public String getUid() {
        return this.uid;
    }

    public String getVipLevel() {
        return this.vipLevel;
    }

    public String getAccountType() {
        return this.accountType;
    }

    public String getSocialId() {
        return this.socialId;
    }

    public String getEmail() {
        return this.email;
    }

    public String getUidCreateTs() {
        return this.uidCreateTs;
    }

    public String getGameUserIdCreatedTs() {
        return this.gameUserIdCreatedTs;
    }

    public String getGameUserAvatar() {
        return this.gameUserAvatar;
    }

    public void setGameUserAvatar(String gameUserAvatar) {
        this.gameUserAvatar = gameUserAvatar;
    }
}
