/*
 * Single entry point that begins a purchase from a PayParams object.
 */
package com.lorlabex.giftstore.interfaces;

import com.lorlabex.giftstore.data.PayParams;

public interface IStartBuy {
    /**
     * Start purchase method
     */
    void startBuy(PayParams payParams);
}
