/*
 * Marker interface with no members, implemented by VkPhoto.
 */
package com.obterex.sdk.social.vk.entities;

public interface Shareable {
}
