/*
 * Builds the diamond shortage dialog. Its first button closes the dialog and hands off to the
 * store's pay callback. On a non-PC diamond setup a second button turns diamond payment off,
 * reloads whichever store window is open and then runs the caller's runnable. On a PC diamond
 * setup only one button is shown.
 */
package com.lorlabex.giftstore.impl.views;

import android.app.Activity;
import android.view.Gravity;

import com.lorlabex.giftstore.KGConfig;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.views.KGGiftStoreView;
import com.lorlabex.giftstore.views.KGPopView;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.UIUtil;

import kg.sdk.giftstore.R;

/**
 * 专门封装一些全局通用的弹框视图
 */
public class CommonComponentView {

    /**
     * runnable may be null, and it only runs from the direct purchase button.
     */
    public static void showDiamondRecharge(Activity activity, final Runnable runnable) {

        KGConfig config = KGGiftStore.get().getConfig();
        KGNewHintView hintView = new KGNewHintView(activity);
        hintView.setTitle(UIUtil.getString(activity, R.string.kg_gift_store__popuo_title_note))
                .setFirstBtnText(UIUtil.getString(activity, R.string.kg_gift_store__diamond_alert_buy_diamond))
                .setFirstBtnBackground("android_asset://kg-gift-store/sdk__small_btn_blue_2.png")
                .setOnFirstBtnClickListener((view, button) -> {
                    view.closeCurrentWindow();
                    KGGiftStore.get().callbackOpenObterexPay();
                });

        if (!config.isPCDiamond) {
            hintView.setSecondBtnBackground("android_asset://kg-gift-store/sdk__small_btn_yellow_2.png")
                    .setMessage(UIUtil.getString(activity, R.string.kg_gift_store__diamond_alert_warning), Gravity.CENTER)
                    .setSecondBtnText(UIUtil.getString(activity, R.string.kg_gift_store__diamond_alert_direct_purchase))
                    .setOnSecondBtnClickListener((hitview, button) -> {
                        // Clears the diamond flag and passes the read-back value to switchPayType,
                        // so the pay mode is changed before the reload request goes out.
                        config.setIsUseDiamond(0);
                        hitview.closeCurrentWindow();
                        config.switchPayType(config.getIsUseDiamond());
                        KGGiftStoreView giftStoreView = KGWindowManager.getNativeWindow(KGGiftStoreView.class);
                        // The full store window takes priority over the pop view. If neither is
                        // open, only the config changes and no init request is sent.
                        if (giftStoreView != null) {
                            giftStoreView.showLoading();
                            KGGiftStore.get().requestInit(false, "web");
                        } else {
                            KGPopView popView = KGWindowManager.getNativeWindow(KGPopView.class);
                            if (popView != null) {
                                popView.showLoading();
                                KGGiftStore.get().requestInit(false, "web");
                            }
                        }

                        // Runs right after the reload call returns, whether or not a store window
                        // was found.
                        if (runnable != null) {
                            runnable.run();
                        }
                    });
        } else {
            // PC diamond setups get a single button and their own message, so the dialog offers no
            // way to switch off diamond pay there.
            hintView.setOnlyOneButton()
                    .setMessage(UIUtil.getString(activity, R.string.kg_gift_store__diamond_alert_warning_pc), Gravity.CENTER);
        }

        hintView.show();
    }

    public static boolean showDiamondWarning(Activity activity, PayParams payParams, final Runnable runnable) {
        return false;
    }
}
