/*
 * Callbacks a purchase flow uses to show or hide loading and refresh its displayed data.
 */
package com.lorlabex.giftstore.interfaces;

public interface IBuyProcessView {

    void showLoading();
    void hideLoading();
    void notifyUIDataChanged();
}
