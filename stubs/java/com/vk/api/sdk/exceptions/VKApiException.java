// Stand-in for the VK SDK (android-sdk-core/api), which no registry serves.
package com.vk.api.sdk.exceptions;

public class VKApiException extends Exception {
    public VKApiException(String message) {
        super(message);
    }
}
