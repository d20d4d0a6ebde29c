// Stand-in for the VK SDK (android-sdk-core/api), which no registry serves.
package com.vk.api.sdk.exceptions;

public class VKAuthException extends Exception {
    private final int authError;

    public VKAuthException(int authError, String message) {
        super(message);
        this.authError = authError;
    }

    public int getAuthError() {
        return authError;
    }
}
