package com.obterex.popupuniversal.interfaces;

import com.obterex.sdk.notice.FPCmsCallback;

/**
 * A popup page's calls and close, as for a notice page, plus the end of its loading.
 */
public interface FPNoticeCallback extends FPCmsCallback {
    /**
     * Called when the popup page's loading ends.
     */
    void onLoadOver();
}
