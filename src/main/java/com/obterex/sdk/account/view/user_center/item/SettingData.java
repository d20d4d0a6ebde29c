/*
 * Plain holder for one settings row's text and icon; the constructor takes title, then subtitle,
 * then icon.
 */
package com.obterex.sdk.account.view.user_center.item;

public class SettingData {

    public String icon;
    public String title;
    public String subtitle;

    public SettingData(String title, String subtitle, String icon) {
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
    }
}
