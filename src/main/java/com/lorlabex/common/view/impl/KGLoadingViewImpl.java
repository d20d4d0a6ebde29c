/*
 * Wraps a single loading spinner, created through KGLoading.create with the given scale, and
 * centers it at its own measured size inside this layout.
 */
package com.lorlabex.common.view.impl;

import android.widget.RelativeLayout;

import com.lorlabex.common.view.KGLoading;
import com.lorlabex.common.view.KGLoadingView;

public final class KGLoadingViewImpl extends KGLoadingView {

    public KGLoadingViewImpl(float scale) {
        super(scale);
    }

    @Override
    protected void initView(float scale) {
        final KGLoading kgLoading = KGLoading.create(scale);
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(kgLoading, layoutParams);
    }
}
