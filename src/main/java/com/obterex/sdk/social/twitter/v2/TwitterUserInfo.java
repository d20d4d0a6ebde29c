package com.obterex.sdk.social.twitter.v2;

/**
 * The signed-in user of Twitter's OAuth 2.0 sign-in, from users/me.
 */
public class TwitterUserInfo {
    private final String socialId;
    private final String socialName;

    /**
     * Both come from the id and name of users/me's data; missing ones are empty strings.
     */
    public TwitterUserInfo(String socialId, String socialName) {
        this.socialId = socialId;
        this.socialName = socialName;
    }

    public String getSocialId() {
        return socialId;
    }

    public String getSocialName() {
        return socialName;
    }
}
