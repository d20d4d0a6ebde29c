/*
 * Takes a package but adds no children and does nothing when positioned, so it stays an empty
 * group.
 */
package com.lorlabex.giftstore.impl.views;

import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.widget.KGViewGroup;

public class FirstChargePopPropsView extends KGViewGroup {

    public FirstChargePopPropsView(GiftPkgInfo giftPkgInfo) {
        super(KGTools.getActivity());
    }

    public void setLocationInWindow(int x, int top) {

    }
}
