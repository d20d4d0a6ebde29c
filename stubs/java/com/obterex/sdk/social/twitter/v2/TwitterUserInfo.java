// Stand-in for the Twitter OAuth 2.0 sign-in (see KGTwitterAuthHelper): the users/me answer.
package com.obterex.sdk.social.twitter.v2;

public class TwitterUserInfo {
    private final String socialId;
    private final String socialName;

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
