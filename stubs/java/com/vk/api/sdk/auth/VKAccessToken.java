// Stand-in for the VK SDK (android-sdk-core/api), which no registry serves.
package com.vk.api.sdk.auth;

import android.text.TextUtils;

public class VKAccessToken {
    private final int userId;
    private final String accessToken;
    private final String email;

    public VKAccessToken(int userId, String accessToken, String email) {
        this.userId = userId;
        this.accessToken = accessToken;
        this.email = email;
    }

    public int getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getEmail() {
        return email;
    }

    /**
     * No expiry check here, unlike VK's token.
     */
    public boolean isValid() {
        return userId > 0 && !TextUtils.isEmpty(accessToken);
    }

    @Override
    public String toString() {
        return "VKAccessToken{userId=" + userId + "}";
    }
}
