// Stand-in for the VK SDK (android-sdk-core/api), which no registry serves.
package com.vk.api.sdk.auth;

public enum VKScope {
    FRIENDS, WALL, EMAIL, PHONE, OFFLINE
}
