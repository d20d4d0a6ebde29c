/*
 * Social account kinds that SocialUserData entries are keyed by and looked up with.
 */
package com.lorlabex.ui.account.user;

public enum SocialType {
    Facebook,
    GameCenter,
    Google,
    VK,
    Wechat,
    LorlaBex,
}
