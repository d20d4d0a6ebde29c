package com.lorlabex.tools.widget;

import android.content.Context;

/**
 * The spinner under the name that the web views and KGLoadingView use: KGLoading2's view.
 */
public class KGLoading extends KGLoading2 {

    /**
     * Adds nothing to KGLoading2; only the name differs.
     */
    public KGLoading(Context context) {
        super(context);
    }
}
