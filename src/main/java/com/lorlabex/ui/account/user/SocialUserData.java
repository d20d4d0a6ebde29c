/*
 * Binding state for one social account kind: the kind is fixed at construction, and an entry
 * counts as bound whenever its id is non-empty.
 */
package com.lorlabex.ui.account.user;

import android.text.TextUtils;

public class SocialUserData {

    private final SocialType type;
    private String socialId;
    private String socialName;

    public SocialUserData(SocialType type) {
        this.type = type;
    }

    public String getSocialId() {
        return socialId;
    }

    public String getSocialName() {
        return socialName;
    }


    public SocialType getType() {
        return type;
    }

    public void update(String socialId, String socialName) {
        this.socialId = socialId;
        this.socialName = socialName;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    public boolean isBinding() {
        // The name plays no part, so calling update with an id but no name still binds.
        return !TextUtils.isEmpty(socialId);
    }

    public void reset() {
        // Clears both fields, which unbinds the entry.
        socialId = null;
        socialName = null;
    }
}
