/*
 * Pins the shared share flow to the package com.kakao.story, reporting type "kakaostory" and its
 * own not-installed toast text.
 */
package com.lorlabex.sharesdk.kakaostory;

import com.lorlabex.sharesdk.base.KGBaseShare;

public final class KGKakaoStoryHelper extends KGBaseShare
{
    @Override
    public String getSocialType()
    {
        return "kakaostory";
    }

    @Override
    protected String getShareTypePackageName()
    {
        return "com.kakao.story";
    }

    @Override
    protected String notInstallTip()
    {
        return "KakaoStory not installed!";
    }
}
