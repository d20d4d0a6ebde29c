/*
 * Drives a gift package purchase or claim from a tap to its outcome dialogs. clickBuy first
 * applies the diamond checks when diamond mode is on. startBuy then refuses a package whose end
 * time has passed. buy either claims a free package through one of four KGApi requests or, for a
 * paid one, picks a pay channel, asks the server whether the package changed and hands a pay event
 * to the store callback. The injected IBuyProcessView shows loading before server requests, each
 * outcome view hides it, and most dialogs reload store data when closed.
 */
package com.lorlabex.giftstore.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.lorlabex.common.view.impl.KGPayChannelView;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.giftstore.KGApi;
import com.lorlabex.giftstore.KGConfig;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.impl.views.CommonComponentView;
import com.lorlabex.giftstore.impl.views.KGHintView;
import com.lorlabex.giftstore.impl.views.PopViewCouponView;
import com.lorlabex.giftstore.impl.views.ToastView;
import com.lorlabex.giftstore.interfaces.IBuyProcessView;
import com.lorlabex.giftstore.interfaces.OnGiftStoreCallback;
import com.lorlabex.giftstore.views.KGTriggerView;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.widget.KGMaskView;
import com.lorlabex.tools.widget.OnKGViewClosedListener;

import kg.sdk.giftstore.R;

import org.json.JSONObject;

public final class BuyProcessUtil {
    /**
     * Host view that gets loading state and data-changed notices; it is set once in the
     * constructor and used by every step.
     */
    private IBuyProcessView buyProcessView;

    public BuyProcessUtil(IBuyProcessView buyProcessView) {
        this.buyProcessView = buyProcessView;
    }

    //领取免费礼包
    private void receiveFreeGiftPackage(PayParams payParams) {
        // Claims a free package that has no activity task id; loading stays up until one of the
        // outcome dialogs hides it.
        buyProcessView.showLoading();
        new KGApi().receiveFreePackage(payParams, new KGApi.LoadCallback<Integer>() {
            @Override
            public void onSucceed(Integer code) {
                // Result codes: 0 means success and lists the package items, 6 means finished, 20
                // means already collected. Any other code, and any request error, shows the
                // generic retry dialog.
                switch (code) {
                    case 0:
                        showReceiveFreePackageSuccess(payParams);
                        break;
                    case 6:
                        showFreeGiftPkgFinish();
                        break;
                    case 20:
                        showHasBeenCollectedFreeGiftPackage();
                        break;
                    default:
                        showReceiveFreeGiftPackageFailed();
                        break;
                }
            }

            @Override
            public void onError(String message) {
                showReceiveFreeGiftPackageFailed();
            }
        });
    }

    private void receiveActivityPackage(PayParams payParams) {
        // Same flow and code mapping as the free claim, but for free packages tied to an activity
        // task id.
        buyProcessView.showLoading();
        new KGApi().receiveActivityPackage(payParams, new KGApi.LoadCallback<Integer>() {
            @Override
            public void onSucceed(Integer code) {
                switch (code) {
                    case 0:
                        showReceiveFreePackageSuccess(payParams);
                        break;
                    case 6:
                        showFreeGiftPkgFinish();
                        break;
                    case 20:
                        showHasBeenCollectedFreeGiftPackage();
                        break;
                    default:
                        showReceiveFreeGiftPackageFailed();
                        break;
                }
            }

            @Override
            public void onError(String message) {
                showReceiveFreeGiftPackageFailed();
            }
        });
    }

    private void receiveSupply(PayParams payParams) {
        // Claims a supply package; unlike the two claims above, code 1 rather than 6 means
        // finished.
        buyProcessView.showLoading();
        new KGApi().receiveSupply(payParams, new KGApi.LoadCallback<Integer>() {
            @Override
            public void onSucceed(Integer code) {
                switch (code) {
                    case 0:
                        // true makes the success dialog list receivePkgItemInfos instead of the
                        // package's own items, and it shows no gold.
                        showReceiveFreePackageSuccess(payParams, true);
                        break;
                    case 1:
                        showFreeGiftPkgFinish();
                        break;
                    case 20:
                        showHasBeenCollectedFreeGiftPackage();
                        break;
                    default:
                        showReceiveFreeGiftPackageFailed();
                        break;
                }
            }

            @Override
            public void onError(String message) {
                showReceiveFreeGiftPackageFailed();
            }
        });
    }

    private void receiveFund(PayParams payParams) {
        // Growth fund claim, with the same code mapping as receiveSupply.
        buyProcessView.showLoading();
        // The get click goes to BiUtil before the request, so it is counted even when the claim
        // later fails.
        BiUtil.get().clickGet(payParams);
        new KGApi().receiveFund(payParams, new KGApi.LoadCallback<Integer>() {
            @Override
            public void onSucceed(Integer code) {
                switch (code) {
                    case 0:
                        // false shows the package's own items and, when set, its gold.
                        showReceiveFreePackageSuccess(payParams, false);
                        break;
                    case 1:
                        showFreeGiftPkgFinish();
                        break;
                    case 20:
                        showHasBeenCollectedFreeGiftPackage();
                        break;
                    default:
                        showReceiveFreeGiftPackageFailed();
                        break;
                }
            }

            @Override
            public void onError(String message) {
                showReceiveFreeGiftPackageFailed();
            }
        });
    }

    /**
     * Entry point for a buy tap; toast is used only if the package turns out to have ended. In
     * diamond mode a price above config.diamond, for example 120 against a balance of 100, opens
     * the recharge view, and the purchase goes on only through its Runnable.
     */
    public void clickBuy(PayParams payParams, String toast) {
        KGConfig config = KGGiftStore.get().getConfig();
        Activity activity = KGTools.getActivity();
        if (config.isUseDiamond()) {
            if (payParams.giftPkgInfo().diamond(false) > config.diamond) {
                CommonComponentView.showDiamondRecharge(activity, new Runnable() {
                    @Override
                    public void run() {
                        startBuy(payParams, toast);
                    }
                });
                return;
            } else {
                // When showDiamondWarning returns true it has taken over, and startBuy runs only
                // from its Runnable; false lets the purchase go on at once.
                if (CommonComponentView.showDiamondWarning(activity, payParams, new Runnable() {
                    @Override
                    public void run() {
                        startBuy(payParams, toast);
                    }
                })) {
                    return;
                }
            }
        }
        startBuy(payParams, toast);
    }

    private void startBuy(PayParams payParams, String toast) {
        // An expired package starts a reload instead of a buy.
        if (checkRequestInitIfNeed(payParams, toast)) {
            return;
        }
        buy(payParams);
    }

    private boolean checkRequestInitIfNeed(PayParams payParams, String toast) {
        // Returns true when the package has expired and a reload was started. An endTime of 0 or
        // less means no end. Otherwise the buy proceeds while endTime is ahead of the synced
        // server time: endTime 1000 with server time 900 leaves 100 and proceeds, while server
        // time 1000 leaves 0 and takes the expired path.
        if (payParams.endTime() <= 0 ||
                payParams.endTime() - KGGiftStore.get().getConfig().syncServerTime() > 0) {
            return false;
        } else {
            // Loading is shown here and is left for the reload to clear.
            buyProcessView.showLoading();
            Activity activity = KGTools.getActivity();
            ToastView.show(activity, toast, UIUtil.getDrawableId(activity, "sdk__toast_bg"));
            // Trigger packages close the trigger window and re-request trigger data; all others
            // reload the whole store.
            if (payParams.isTrigger()) {
                KGWindowManager.closeWindow(KGTriggerView.class);
                KGGiftStore.get().requestInitTrigger(null, false);
            } else {
                KGGiftStore.get().requestInit(false, "event");
            }
            // Reports the expired status "end" to BiUtil.
            BiUtil.get().checkGiftPkgStatus(payParams, "end");

            return true;
        }
    }

    /**
     * Routes a package to a claim or to payment. When called directly it skips the diamond and
     * end-time checks that clickBuy does.
     */
    public void buy(PayParams payParams) {
        // Free packages are routed by activity type first; only the remaining ones are split by
        // whether they carry an activity task id.
        if (payParams.giftPkgInfo().isFree()) {
            if ("supply_package".equals(payParams.activityType())) {
                receiveSupply(payParams);
            } else if ("growth_fund".equals(payParams.activityType())) {
                receiveFund(payParams);
            } else if (TextUtils.isEmpty(payParams.activity_task_id()))
                receiveFreeGiftPackage(payParams);
            else
                receiveActivityPackage(payParams);
        } else if ("growth_fund".equals(payParams.activityType())) {
            // Paid growth funds go to payment without looking at times.
            checkIsShowPayChannelSelectView(payParams);
        } else if (payParams.giftPkgInfo().times == 0) {
            // times of 0 means no purchases are left: the code shows a toast and reports "none" to
            // BiUtil, with no server call.
            Activity activity = KGTools.getActivity();
            ToastView.show(activity, UIUtil.getString(activity, R.string.kg_gift_store__not_more), UIUtil.getDrawableId(activity, "sdk__toast_bg"));
            BiUtil.get().checkGiftPkgStatus(payParams, "none");
        } else if (payParams.giftPkgInfo().times > 0 || payParams.giftPkgInfo().times == -1) {
            // times above 0, or exactly -1, goes on to payment; any other negative value falls
            // through and nothing happens.
            checkIsShowPayChannelSelectView(payParams);
        }

    }

    private void checkIsShowPayChannelSelectView(PayParams payParams) {
        KGConfig config = KGGiftStore.get().getConfig();
        // The channel picker is skipped when the config lists no channels or diamond mode is on,
        // and the server check then runs with "default".
        if (config.supportPayChannel == null || config.supportPayChannel.isEmpty() || config.isUseDiamond()) {
            buyProcessView.showLoading();
            checkGiftPkgChange(payParams, "default");
        } else {
            showPayChannelSelectView(payParams);
        }
    }

    private void checkGiftPkgChange(PayParams payParams, String payChannel) {
        // Asks the server whether the package still matches before paying. The result code chooses
        // between paying, warning and reloading.
        new KGApi().checkGiftPackageChange(payParams, new KGApi.LoadCallback<Integer>() {
            @Override
            public void onSucceed(Integer code) {
                if (code == 0) {
                    callbackPayEvent(payParams, payChannel);
                } else if (code == 3) {
                    buyProcessView.notifyUIDataChanged();
                    showGiftPkgChangedView(payParams, payChannel);
                } else if (code == 4) {//无档位
                    showGiftPkgNotAvailableView();
                } else if (code == 6) {//活动结束
                    showActivityFinishView();
                } else if (code == 7) {
                    // 7 hides loading and opens a coupon popup built from couponInfoJson; tapping
                    // it pays with the same channel.
                    buyProcessView.hideLoading();
                    PopViewCouponView view = new PopViewCouponView(KGTools.getActivity());
                    view.updateData(payParams.couponInfoJson);
                    view.setOnClick(view1 -> callbackPayEvent(payParams, payChannel));
                    KGTools.showKGView(view);
                } else if (!(code == 21 || code == 22 || code == 23 || code == 20)) {
                    callbackPayEvent(payParams, payChannel);
                } else {
                    showGrowthFundErrorView(code);
                }
            }

            @Override
            public void onError(String message) {
                // A failed check still goes on to pay, so a request error here does not stop the
                // purchase.
                callbackPayEvent(payParams, payChannel);
            }
        });
    }

    private void showPayChannelSelectView(PayParams payParams) {
        // The picker passes the chosen channel as the closed object, which is cast to String. Its
        // window is closed before loading shows and the server check starts.
        new KGPayChannelView(KGGiftStore.SCALE).setPayChannel(KGGiftStore.get().getConfig().supportPayChannel)
                .setOnClickItemListener(new OnKGViewClosedListener() {
                    @Override
                    public void onClosed(Object closableView) {
                        KGWindowManager.closeWindow(KGPayChannelView.class);
                        buyProcessView.showLoading();
                        checkGiftPkgChange(payParams, (String) closableView);
                    }
                }).show();
    }

    private void callbackPayEvent(PayParams payParams, String payChannel) {
        // Final step of a paid purchase. It hides loading, shows a non-cancelable mask with 60L as
        // its auto-close argument unless a mask is already open, and sends the pay event.
        buyProcessView.hideLoading();
        if (KGWindowManager.getNativeWindow(KGMaskView.class) == null) {
            KGMaskView mask = new KGMaskView(KGTools.getActivity());
            mask.setCancelable(false);
            mask.showAndAutoClose(60L);
        }

        GiftPkgInfo pkgInfo = payParams.giftPkgInfo();
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        // With no callback registered, the mask still appears, but nothing is sent, logged or
        // reported.
        if (callback == null) return;
        // A null channel is sent as "default", matching the value used when no picker is shown.
        if (payChannel == null) {
            payChannel = "default";
        }
        // The payload is {code: 0, message: "ok", data: {...}}, where data has type "pay" and the
        // package, trigger, window, activity and channel fields.
        JSONObject root = new JSONObject();
        JsonUtil.put(root, "code", 0);
        JsonUtil.put(root, "message", "ok");

        JSONObject data = new JSONObject();
        JsonUtil.put(data, "type", "pay");
        JsonUtil.put(data, "mall_action", payParams.getMallAction());
        JsonUtil.put(data, "iapId", pkgInfo.packageId);
        JsonUtil.put(data, "trigger_id", payParams.triggerId());
        JsonUtil.put(data, "productId", pkgInfo.productId);
        JsonUtil.put(data, "mallGroup", pkgInfo.mallGroup);
        JsonUtil.put(data, "activityTaskId", payParams.activity_task_id());
        JsonUtil.put(data, "packageGroupId", pkgInfo.pkgGroupId);
        JsonUtil.put(data, "payChannel", payChannel);
        JsonUtil.put(data, "windowId", payParams.windowId());
        JsonUtil.put(data, "windowKey", payParams.windowKey());
        JsonUtil.put(data, "windowType", payParams.windowType());
        JsonUtil.put(data, "activityId", payParams.activityId());
        JsonUtil.put(data, "activityType", payParams.activityType());
        JsonUtil.put(data, "isUseDiamond", KGGiftStore.get().getConfig().getIsUseDiamond());

        JsonUtil.put(root, "data", data);
        callback.onGiftStoreCallback(root);

        // After the callback runs, the PayParams JSON is saved under "buy_gift_pkg_log", keyed by
        // the package's packageId.
        JSONObject buyJson = JsonUtil.buildJSONObject(SPUtil.getStr(KGTools.getActivity(), "buy_gift_pkg_log"));
        JsonUtil.put(buyJson, pkgInfo.packageId, payParams.toJsonObject());
        SPUtil.putStr(KGTools.getActivity(), "buy_gift_pkg_log", buyJson.toString());


        // The pay click is reported last, only when a callback exists.
        BiUtil.get().clickPay(payParams);
    }

    private void showGiftPkgChangedView(PayParams payParams, String payChannel) {
        // Continue does not re-check the package; it pays at once with the channel chosen earlier.
        buyProcessView.hideLoading();
        Activity activity = KGTools.getActivity();
        new KGHintView()
                .setOnlyOneButton()
                .setTitleText(UIUtil.getString(activity, R.string.kg_gift_store__note))
                .setMessage(UIUtil.getString(activity, R.string.kg_gift_store__gift_pkg_adjusted_hint))
                .setFirstBtnText(UIUtil.getString(activity, R.string.kg_gift_store__continue))
                .setFirstBtnBackground("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                .setPropsData(payParams.giftPkgInfo().giftPkgItemInfos)
                .setOnFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView view, View v) {
                        view.closeCurrentWindow();
                        callbackPayEvent(payParams, payChannel);
                    }
                })
                .show();
    }

    private void showGiftPkgNotAvailableView() {
        // Shown for code 4. Closing it shows loading and reloads the store with "pay".
        buyProcessView.hideLoading();
        Activity activity = KGTools.getActivity();
        new KGHintView()
                .setTitleText(UIUtil.getString(activity, R.string.kg_gift_store__note))
                .setMessage(UIUtil.getString(activity, R.string.kg_gift_store__optional_shelves))
                .setFirstBtnText(UIUtil.getString(activity, R.string.kg_gift_store__confirm))
                .setFirstBtnBackground("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                .setOnlyOneButton()
                .setOnFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView view, View v) {
                        view.closeCurrentWindow();
                    }
                })
                .setOnClosedListener(new OnKGViewClosedListener() {
                    @Override
                    public void onClosed(Object closableView) {
                        buyProcessView.showLoading();
                        KGGiftStore.get().requestInit(false, "pay");
                    }
                })
                .show();
    }

    private void showActivityFinishView() {
        // Shown for code 6 from the server check; closing reloads the store the same way as
        // showGiftPkgNotAvailableView.
        buyProcessView.hideLoading();
        Activity activity = KGTools.getActivity();
        new KGHintView()
                .setOnlyOneButton()
                .setTitleText(UIUtil.getString(activity, R.string.kg_gift_store__note))
                .setMessage(UIUtil.getString(activity, R.string.kg_gift_store__activity_finish))
                .setFirstBtnText(UIUtil.getString(activity, R.string.kg_gift_store__confirm))
                .setFirstBtnBackground("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                .setOnFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView view, View v) {
                        view.closeCurrentWindow();
                    }
                })
                .setOnClosedListener(new OnKGViewClosedListener() {
                    @Override
                    public void onClosed(Object closableView) {
                        buyProcessView.showLoading();
                        KGGiftStore.get().requestInit(false, "pay");
                    }
                })
                .show();
    }

    //有券
    private boolean showCouponChangeView(JSONObject couponInfoJson) {
        return true;
    }

    private void showGrowthFundErrorView(int code) {
        // Only codes 20 to 23 reach here, so msg always gets one of the four fixed texts. Closing
        // reloads with "event" rather than "pay".
        buyProcessView.hideLoading();
        Activity activity = KGTools.getActivity();
        String msg = "";
        switch (code) {
            case 21:
                msg = "已经购买";
                break;
            case 20:
                msg = "已经领取";
                break;
            case 22:
                msg = "玩家VIP等级不够";
                break;
            case 23:
                msg = "玩家城堡等级不够";
                break;
        }
        new KGHintView()
                .setOnlyOneButton()
                .setTitleText(UIUtil.getString(activity, R.string.kg_gift_store__note))
                .setMessage(msg)
                .setFirstBtnText(UIUtil.getString(activity, R.string.kg_gift_store__confirm))
                .setFirstBtnBackground("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                .setOnFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView view, View v) {
                        view.closeCurrentWindow();
                    }
                })
                .setOnClosedListener(new OnKGViewClosedListener() {
                    @Override
                    public void onClosed(Object closableView) {
                        buyProcessView.showLoading();
                        KGGiftStore.get().requestInit(false, "event");
                    }
                })
                .show();
    }

    private void showReceiveFreePackageSuccess(PayParams payParams) {
        // Claim success that lists the package's own items and gold.
        showReceiveFreePackageSuccess(payParams, false);
    }

    private void showReceiveFreePackageSuccess(PayParams payParams, boolean showReceive) {
        // showReceive picks the listed items: receivePkgItemInfos for supply claims,
        // giftPkgItemInfos otherwise. Closing reports "submit" to BiUtil and reloads the store for
        // this window id.
        buyProcessView.hideLoading();
        Activity activity = KGTools.getActivity();
        KGHintView hint = new KGHintView()
                .setOnlyOneButton()
                .setTitleText(UIUtil.getString(activity, R.string.kg_gift_store__optional_get_success))
                .setMessage("")
                .setFirstBtnText(UIUtil.getString(activity, R.string.kg_gift_store__confirm))
                .setFirstBtnBackground("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                .setOnFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView view, View v) {
                        view.closeCurrentWindow();
                    }
                })
                .setOnClosedListener(new OnKGViewClosedListener() {
                    @Override
                    public void onClosed(Object closableView) {
                        buyProcessView.showLoading();
                        BiUtil.get().payResultClick(payParams, "submit");
                        KGGiftStore.get().requestInit(false, payParams.windowId(), "pay");
                    }
                });
        GiftPkgInfo giftPkgInfo = payParams.giftPkgInfo();

        hint.setPropsData(showReceive ? giftPkgInfo.receivePkgItemInfos : giftPkgInfo.giftPkgItemInfos);
        // Gold is added only when showReceive is false and gold is neither empty nor "0": for
        // example, "500" is shown and "0" is not.
        if (!showReceive && !TextUtils.isEmpty(payParams.giftPkgInfo().gold) && !"0".equals(payParams.giftPkgInfo().gold)) {
            hint.setGoldCount(payParams.giftPkgInfo().gold);
        }
        hint.show();
    }

    private void showHasBeenCollectedFreeGiftPackage() {
        // Shown for code 20 from any claim; closing reloads the store with "pay".
        buyProcessView.hideLoading();
        Activity activity = KGTools.getActivity();
        new KGHintView()
                .setOnlyOneButton()
                .setTitleText(UIUtil.getString(activity, R.string.kg_gift_store__note))
                .setMessage(UIUtil.getString(activity, R.string.kg_gift_store__accumulated_only_claim_once))
                .setFirstBtnText(UIUtil.getString(activity, R.string.kg_gift_store__confirm))
                .setFirstBtnBackground("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                .setOnFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView view, View v) {
                        view.closeCurrentWindow();
                    }
                })
                .setOnClosedListener(new OnKGViewClosedListener() {
                    @Override
                    public void onClosed(Object closableView) {
                        buyProcessView.showLoading();
                        KGGiftStore.get().requestInit(false, "pay");
                    }
                })
                .show();
    }

    private void showFreeGiftPkgFinish() {
        // Shown for the finished code, which is 6 for free and activity claims and 1 for supply
        // and fund claims; closing reloads the store.
        buyProcessView.hideLoading();
        Activity activity = KGTools.getActivity();
        new KGHintView()
                .setOnlyOneButton()
                .setTitleText(UIUtil.getString(activity, R.string.kg_gift_store__note))
                .setMessage(UIUtil.getString(activity, R.string.kg_gift_store__get_failure_and_activity_finish))
                .setFirstBtnText(UIUtil.getString(activity, R.string.kg_gift_store__confirm))
                .setFirstBtnBackground("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                .setOnFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView view, View v) {
                        view.closeCurrentWindow();
                    }
                })
                .setOnClosedListener(new OnKGViewClosedListener() {
                    @Override
                    public void onClosed(Object closableView) {
                        buyProcessView.showLoading();
                        KGGiftStore.get().requestInit(false, "pay");
                    }
                })
                .show();
    }

    private void showReceiveFreeGiftPackageFailed() {
        // Unlike the other outcome dialogs, closing this one does not reload the store.
        buyProcessView.hideLoading();
        Activity activity = KGTools.getActivity();
        new KGHintView()
                .setOnlyOneButton()
                .setTitleText(UIUtil.getString(activity, R.string.kg_gift_store__note))
                .setMessage(UIUtil.getString(activity, R.string.kg_gift_store__data_error_please_try_again))
                .setFirstBtnText(UIUtil.getString(activity, R.string.kg_gift_store__confirm))
                .setFirstBtnBackground("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                .setOnFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView view, View v) {
                        view.closeCurrentWindow();
                    }
                })
                .show();
    }
}
