// Stand-in for the VK SDK (android-sdk-core/api), which no registry serves.
package com.vk.api.sdk;

public class VKApiConfig {
    /**
     * Fixed here; VK's config returns its set version.
     */
    public String getVersion() {
        return "5.131";
    }
}
