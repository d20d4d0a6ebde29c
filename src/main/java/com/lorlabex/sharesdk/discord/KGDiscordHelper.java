/*
 * Pins the shared share flow to the package com.discord, reporting type "discord" and its own
 * not-installed toast text.
 */
package com.lorlabex.sharesdk.discord;

import com.lorlabex.sharesdk.base.KGBaseShare;

public class KGDiscordHelper extends KGBaseShare
{
    @Override
    protected String getShareTypePackageName()
    {
        return "com.discord";
    }

    @Override
    protected String notInstallTip()
    {
        return "Discord not installed!";
    }

    @Override
    public String getSocialType()
    {
        return "discord";
    }
}
