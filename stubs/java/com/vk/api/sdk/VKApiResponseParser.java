// Stand-in for the VK SDK (android-sdk-core/api), which no registry serves.
package com.vk.api.sdk;

public interface VKApiResponseParser<T> {
    T parse(String response);
}
