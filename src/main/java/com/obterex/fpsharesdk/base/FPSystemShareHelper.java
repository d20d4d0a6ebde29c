/*
 * System share target: its null package name makes FPBaseShare open a chooser, and results report
 * the platform "system".
 */
package com.obterex.fpsharesdk.base;

public class FPSystemShareHelper extends FPBaseShare {
    @Override
    protected String getShareTypePackageName() {
        return null;
    }

    @Override
    protected String notInstallTip() {
        return null;
    }

    @Override
    public String getSocialType() {
        return "system";
    }
}
