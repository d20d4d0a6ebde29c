/*
 * Supplies KGBaseShare with VK's values: app package name, not-installed tip and the "vk" social
 * type key.
 */
package com.lorlabex.sharesdk.vk;

import com.lorlabex.sharesdk.base.KGBaseShare;

public class KGVKHelper extends KGBaseShare {

    @Override
    protected String getShareTypePackageName() {
        return "com.vkontakte.android";
    }

    @Override
    protected String notInstallTip() {
        return "VK not installed!";
    }

    @Override
    public String getSocialType() {
        return "vk";
    }
}
