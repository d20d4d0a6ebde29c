/*
 * Base class for privacy wrappers. Base parameters go through BaseCoreWrapper's init. Subclasses
 * implement the init that takes privacy parameters and a listener for the allow-all result.
 */
package com.obterex.sdk.fpx.core.wrapper.privacy;

import com.obterex.sdk.fpx.core.base.OnWrapperListener;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;

import java.util.Map;

public abstract class PrivacyBaseWrapper extends BaseCoreWrapper {

    @Override
    public void init(Map<String, String> baseParams, OnWrapperListener onWrapperListener) {
        super.init(baseParams, onWrapperListener);
    }

    public abstract void init(Map<String, String> privacyParam, OnPrivacyWrapperListener onPrivacyWrapperListener);
}
