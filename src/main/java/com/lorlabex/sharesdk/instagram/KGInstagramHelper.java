/*
 * Pins the shared share flow to the package com.instagram.android, reporting type "instagram" and
 * its own not-installed toast text.
 */
package com.lorlabex.sharesdk.instagram;

import com.lorlabex.sharesdk.base.KGBaseShare;

public class KGInstagramHelper extends KGBaseShare
{
    @Override
    protected String getShareTypePackageName()
    {
        return "com.instagram.android";
    }

    @Override
    protected String notInstallTip()
    {
        return "Instagram not installed!";
    }

    @Override
    public String getSocialType()
    {
        return "instagram";
    }
}
