/*
 * Pins the shared share flow to the package com.facebook.katana, reporting type "facebook" and its
 * own not-installed toast text.
 */
package com.lorlabex.sharesdk.facebook;

import com.lorlabex.sharesdk.base.KGBaseShare;

public final class KGFacebookHelper extends KGBaseShare
{
    @Override
    protected String getShareTypePackageName()
    {
        return "com.facebook.katana";
    }

    @Override
    protected String notInstallTip()
    {
        return "Facebook not installed!";
    }

    @Override
    public String getSocialType()
    {
        return "facebook";
    }
}
