/*
 * Holds the data for one account row: the title and subtitle texts and the icon address that
 * AccountItemView.setData shows and loads.
 */
package com.obterex.sdk.account.view.user_center.item;

public class AccountData {
    public String title;
    public String subtitle;
    public String icon;

    public AccountData(String title, String subtitle, String icon) {
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
    }
}
