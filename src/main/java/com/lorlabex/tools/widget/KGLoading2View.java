/*
 * A container whose only added child is a KGLoading2 spinner, sized to its content and centred
 * with a RelativeLayout CENTER_IN_PARENT rule.
 */
package com.lorlabex.tools.widget;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

@Deprecated
public class KGLoading2View extends KGViewGroup {

    public KGLoading2View(Activity context) {
        super(context);

        KGLoading2 loading = new KGLoading2(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(loading, params);
    }
}
