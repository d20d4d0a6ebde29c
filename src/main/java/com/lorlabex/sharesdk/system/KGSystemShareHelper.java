/*
 * Returns no package and no tip, so the base share flow skips targeting and install checks and
 * goes straight to the system chooser as type "system".
 */
package com.lorlabex.sharesdk.system;

import com.lorlabex.sharesdk.base.KGBaseShare;

/**
 * @Description: 直接调起系统分享面板
 */
public class KGSystemShareHelper extends KGBaseShare
{

    @Override
    public String getSocialType()
    {
        return "system";
    }

    @Override
    protected String getShareTypePackageName()
    {
        return null;
    }

    @Override
    protected String notInstallTip()
    {
        return null;
    }
}
