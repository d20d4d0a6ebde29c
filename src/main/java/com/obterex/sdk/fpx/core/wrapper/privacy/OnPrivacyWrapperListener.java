/*
 * Callback that carries a single allow-all flag so the flow can continue.
 */
package com.obterex.sdk.fpx.core.wrapper.privacy;

public interface OnPrivacyWrapperListener {
    void onNext(boolean allowAll);
}
