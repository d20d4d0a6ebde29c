/*
 * Builds a loading overlay: a translucent background with a KGLoading spinner sized to its content
 * and centred by a RelativeLayout rule. Cancelable is switched off once the spinner is added.
 */
package com.lorlabex.tools.widget;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import kg.sdk.tools.R;

@Deprecated
public class KGLoadingView extends KGViewGroup {

    public KGLoadingView(Activity context) {
        super(context);

        setBackgroundColor(getResources().getColor(R.color.kg_tools__translucent));
        KGLoading loading = new KGLoading(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(loading, params);
        setCancelable(false);
    }
}
