/*
 * Chooses which pop-up view to build for a tab from its windowType and, for type 2, from its
 * activityType string, then tags the view with a fixed identifier and group. Type 1 builds a
 * gift-package view, type 4 a combination view, and type 2 picks among seven activity views. Any
 * other windowType or activity string yields null, which callers must handle.
 */
package com.lorlabex.giftstore.impl;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.impl.views.PopViewActivityAccumulatedSpendNVewImpl;
import com.lorlabex.giftstore.impl.views.PopViewActivityCumulativeVewImpl;
import com.lorlabex.giftstore.impl.views.PopViewActivityOptionalGiftVewImpl;
import com.lorlabex.giftstore.impl.views.PopViewBuyNSendMActivityImpl;
import com.lorlabex.giftstore.impl.views.PopViewFirstChargeViewImpl;
import com.lorlabex.giftstore.impl.views.PopViewGiftPkgImpl;
import com.lorlabex.giftstore.impl.views.PopViewSingleBuyNSendMViewImpl;
import com.lorlabex.giftstore.impl.views.PopViewSingleGiftPkgActivityImpl;
import com.lorlabex.giftstore.impl.views.combination.PopActivityOptionalViewImpl;
import com.lorlabex.giftstore.views.KGPopView;

public class KGPopViewUtils {

    public static KGPopView create(TabInfo tabInfo) {
        KGPopView popView = null;

        switch (tabInfo.windowType) {
            case 1: {
                popView = new PopViewGiftPkgImpl(tabInfo);
                break;
            }
            case 2: {
                // Type 2 tabs are cast to ActivityTabInfo, so any other TabInfo here throws
                // ClassCastException.
                ActivityTabInfo activityTabInfo = (ActivityTabInfo) tabInfo;
                // Matching uses the exact, case-sensitive string; an unknown value leaves popView
                // null.
                switch (activityTabInfo.activityType) {
                    case "pay_progress":
                        popView = new PopViewActivityCumulativeVewImpl(activityTabInfo);
                        break;
                    case "first_charge":
                        popView = new PopViewFirstChargeViewImpl(activityTabInfo);
                        break;
                    case "optional_package":
                        popView = new PopViewActivityOptionalGiftVewImpl(activityTabInfo);
                        break;
                    case "single_group_sales":
                        popView = new PopViewSingleGiftPkgActivityImpl(activityTabInfo);
                        break;
                    case "accumulated_spend_n":
                        popView = new PopViewActivityAccumulatedSpendNVewImpl(activityTabInfo);
                        break;
                    case "buy_n_send_m":
                        popView = new PopViewBuyNSendMActivityImpl(activityTabInfo);
                        break;
                    case "single_buy_n_send_m":
                        popView = new PopViewSingleBuyNSendMViewImpl(activityTabInfo);
                    default:
                        break;
                }
                break;
            }
            case 4: {
                popView = new PopActivityOptionalViewImpl(tabInfo);
                break;
            }
            default:
                break;
        }

        // Only a built view is tagged. Every view gets the same identifier and group, both taken
        // from class names, so all pop-ups made here share one window group.
        if (popView != null) {
            popView.setWindowIdentifier(KGPopView.class.getName());
            popView.setWindowGroup(KGGiftStore.class.getName());
        }

        return popView;
    }

}
