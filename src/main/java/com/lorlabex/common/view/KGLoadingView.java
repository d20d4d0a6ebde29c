/*
 * Abstract loading window created over the current activity from KGTools; every instance gets the
 * same window identifier, the class name, and the subclass builds itself from size in initView.
 */
package com.lorlabex.common.view;

import com.lorlabex.common.view.impl.KGLoadingViewImpl;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.widget.KGViewGroup;

import kg.sdk.common.view.Version;

public abstract class KGLoadingView extends KGViewGroup {

    static {
        Version.print();
    }


    public static KGLoadingView create(float size) {
        return new KGLoadingViewImpl(size);
    }

    protected KGLoadingView(float size) {
        super(KGTools.getActivity());
        setWindowIdentifier(KGLoadingView.class.getName());
        initView(size);
    }

    protected abstract void initView(float size);
}
