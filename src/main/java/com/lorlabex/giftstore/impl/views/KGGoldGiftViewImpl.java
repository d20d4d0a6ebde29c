package com.lorlabex.giftstore.impl.views;

import com.lorlabex.giftstore.data.GoldPkgTabInfo;
import com.lorlabex.giftstore.views.KGGoldGiftView;

/**
 * Gold gift view whose lifecycle hooks all do nothing, so this view shows no content of its own.
 */
public class KGGoldGiftViewImpl extends KGGoldGiftView {
    public KGGoldGiftViewImpl(GoldPkgTabInfo tabInfo, String bgUrl, int tabTag) {
        super(tabInfo, bgUrl, tabTag);
    }

    @Override
    protected void initView() {
        //空实现
    }

    @Override
    public void updateData(GoldPkgTabInfo tabInfo) {
        //空实现
    }

    @Override
    public void updateView() {
        //空实现
    }
}
