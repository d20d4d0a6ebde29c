/*
 * Builds a locally defined tab (type code 1 in `TabInfo`) whose `init` fills fixed values instead
 * of parsing JSON. Its chain lists start empty so entries can be added later.
 */
package com.lorlabex.giftstore.data;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;

import java.util.ArrayList;

public class GiftPkgTabInfo extends TabInfo {

    public GiftPkgTabInfo() {
        super(1);
    }

    public void init() {
        windowId = "-1000";
        windowKey = "";
        // The title resource is looked up by name, not by generated id.
        title = UIUtil.getString(KGTools.getActivity(), "kg_gift_store__virtual_window_title");
        packageTpl = 1;
        isRecommend = 1;
        dot = false;
        giftPkgChainInfos = new ArrayList<>();
        growthFundPkgChainInfos = new ArrayList<>();
    }

}
