/*
 * Downloads resource zip packages, checks each against its MD5, unpacks them into a flat cache
 * directory, and records the newest complete package as the current resource version. It also
 * picks and shows the purchase-success dialog for a pay push, and routes a "go to pay" request to
 * a store tab or to the host callback. downloadResourceZipIfNeed starts one outcome per version,
 * either a cached hit or a KGApi download. Each outcome decrements a shared AtomicInteger. The
 * outcome that brings it to zero unzips every version in turn, then checkCurrentResourceVersion
 * saves the result, marks resources ready and prunes older zips.
 */
package com.lorlabex.giftstore.utils;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;

import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.giftstore.KGApi;
import com.lorlabex.giftstore.KGConfig;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.data.ResourceVersion;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.impl.views.KGHintView;
import com.lorlabex.giftstore.impl.views.PopBuyHintView;
import com.lorlabex.giftstore.impl.views.PopGoldHintView;
import com.lorlabex.giftstore.interfaces.IStartBuy;
import com.lorlabex.giftstore.interfaces.OnGiftStoreCallback;
import com.lorlabex.giftstore.views.KGGiftStoreView;
import com.lorlabex.giftstore.views.KGPopView;
import com.lorlabex.tools.FileUtil;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.NumberUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.widget.KGMaskView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kg.sdk.giftstore.R;

import org.json.JSONObject;

public final class KGHelper {

    /**
     * Null when built with the no-argument constructor; unzipResource and
     * checkCurrentResourceVersion then use the global config from KGGiftStore instead.
     */
    private final KGConfig config;


    public KGHelper() {
        config = null;
    }

    public KGHelper(KGConfig config) {
        this.config = config;
    }

    public void downloadResourceZipIfNeed(List<ResourceVersion> versions) {
        // A null or empty list skips downloading but still goes through
        // checkCurrentResourceVersion, which marks resources ready.
        if (versions == null || versions.isEmpty()) {
            checkCurrentResourceVersion(versions);
            return;
        }
        // The counter starts at the number of versions, and each version's outcome (cache hit,
        // download success or download error) decrements it once. With 3 versions, the third
        // outcome takes it from 1 to 0 and starts the unzip batch.
        AtomicInteger downloadingCount = new AtomicInteger(versions.size());
        KGApi api = new KGApi();
        Activity activity = KGTools.getActivity();
        // This is the same "kg_sdk_gift_tmp" directory that deleteUselessZip scans later.
        File cacheDir = FileUtil.getFilesCacheDir(activity, "kg_sdk_gift_tmp");

        for (ResourceVersion version : versions) {
            File zipFile = version.getLocalFile(cacheDir);
            if (FileUtil.isExistsFile(zipFile)) {
                String md5 = KGTools.md5(zipFile);
                // A cached zip whose MD5 matches is reused with no download and counts as one
                // finished outcome right away.
                if (md5.equals(version.md5)) {
                    version.localFile = zipFile;
                    version.isComplete = true;
                    startUnzipResourceIfDownloadComplete(versions, downloadingCount);
                } else {
                    // A mismatched file is deleted before the download is requested for the same
                    // version.
                    FileUtil.delete(zipFile);
                    api.downloadResourceZip(version, getDownloadZipCallback(versions, downloadingCount));
                    KGLog.w_F("[sdk-log-gift-store]", "[KGHelper|downloadResourceZipIfNeed]==> md5 error, cal: {0} & src: {1}", md5, version.md5);
                }
            } else {
                api.downloadResourceZip(version, getDownloadZipCallback(versions, downloadingCount));
            }
        }
    }

    private KGApi.LoadCallback<ResourceVersion> getDownloadZipCallback(List<ResourceVersion> versions, AtomicInteger downloadingCount) {
        return new KGApi.LoadCallback<ResourceVersion>() {
            @Override
            public void onSucceed(ResourceVersion data) {
                // Each downloaded file is verified here. On a mismatch, localFile is cleared so
                // unzipResource later skips this version and marks it incomplete. The analytics
                // report carries "md5||name".
                String md5 = KGTools.md5(data.localFile);
                if (!md5.equals(data.md5)) {
                    data.isComplete = false;
                    FileUtil.delete(data.localFile);
                    data.localFile = null;

                    StringBuilder params_md5_tips = new StringBuilder(data.md5).append("||")
                            .append(data.name);
                    BiUtil.get().downloadResourceFailed("md5", params_md5_tips.toString());
                    KGLog.w_F("[sdk-log-gift-store]", "[KGHelper|getDownloadZipCallback]==> md5 error, cal: {0} & src: {1}", md5, data.md5);
                }
                startUnzipResourceIfDownloadComplete(versions, downloadingCount);
            }

            @Override
            public void onError(String error) {
                // An error still counts down, so one failed download cannot block unzipping of the
                // other versions.
                startUnzipResourceIfDownloadComplete(versions, downloadingCount);
            }
        };
    }

    private void startUnzipResourceIfDownloadComplete(List<ResourceVersion> folders, AtomicInteger downloadingCount) {
        // Only the decrement that reaches zero runs the batch. It runs on whichever thread
        // delivered that last outcome.
        if (downloadingCount.decrementAndGet() == 0) {
            long start = SystemClock.elapsedRealtime();
            for (final ResourceVersion version : folders) {
                unzipResource(version);
            }
            KGLog.d_F("[sdk-log-gift-store]", "[KGHelper|startUnzipResourceIfDownloadComplete]==> time_diff: {0} & zipCount: {1}", SystemClock.elapsedRealtime() - start, folders.size());
            checkCurrentResourceVersion(folders);
        }
    }

    private void unzipResource(ResourceVersion version) {
        // Versions whose zip was never obtained or failed verification end here as incomplete.
        if (version.localFile == null) {
            KGLog.w_F("[sdk-log-gift-store]", "[KGHelper|unzipResource]==> not found local zip file: {0}", version.name);
            version.isComplete = false;
            return;
        }

        File cacheDir = GiftImgLoader.getCache().getDiskCacheDir();
        // config.cacheDir replaces the image-loader disk cache only when it is set and already
        // exists on disk.
        if (config != null && config.cacheDir != null && config.cacheDir.exists()) {
            cacheDir = config.cacheDir;
        }

        ZipInputStream zis = null;
        byte[] buffer = null;
        try {
            zis = new ZipInputStream(new FileInputStream(version.localFile));
            buffer = new byte[4 * 1024];

            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                // Every entry is written flat under the MD5 of its entry name, so nested paths all
                // land in one directory. A directory entry yields an empty file.
                String key = KGTools.md5(entry.getName());
                File ext = new File(cacheDir, key);
                FileOutputStream fos = new FileOutputStream(ext);

                int size;
                while ((size = zis.read(buffer)) != -1) {
                    fos.write(buffer, 0, size);
                }
                fos.flush();
                KGTools.closeIO(fos);
            }
            // Set only after every entry has been written. Any exception leaves the version
            // incomplete.
            version.isComplete = true;
            KGLog.i("[sdk-log-gift-store]", "[KGHelper|unzipResource]==> unzip success: ", version.name);
        } catch (Exception e) {
            KGLog.w("[sdk-log-gift-store]", "[KGHelper|unzipResource]==> unzip failed: " + version.localFile, e);
            version.isComplete = false;
        } finally {
            KGTools.closeIO(zis);
            // The zip is deleted whether unzipping succeeded or not, so a failed package must be
            // downloaded again on a later run.
            FileUtil.delete(version.localFile);
        }

    }

    /**
     * The last complete entry in list order wins. If none is complete, the stored version and
     * package id are saved back unchanged. For example, with [v1 complete, v2 failed], v1 is
     * saved.
     */
    private void checkCurrentResourceVersion(List<ResourceVersion> versions) {
        if (versions == null || versions.isEmpty()) {
            KGLog.i("[sdk-log-gift-store]", "[KGHelper|checkCurrentResourceVersion]==> no new resources need to be download");
            KGGiftStore.get().getConfig().setResourceReady();
            return;
        }

        String maxVersion = KGGiftStore.get().getConfig().currentResourceVersion;
        String currentPkgId = KGGiftStore.get().getConfig().currentPackageId;
        for (int i = versions.size() - 1; i >= 0; i--) {
            ResourceVersion version = versions.get(i);
            if (version.isComplete) {
                maxVersion = version.version;
                currentPkgId = version.id;
                break;
            }
        }

        // Saving uses this.config when present, while setResourceReady below always targets the
        // global config.
        KGConfig giftStoreCfg = config;
        if (config == null) {
            KGLog.i("[sdk-log-gift-store]", "[KGHelper|checkCurrentResourceVersion]==> this.config is null");
            giftStoreCfg = KGGiftStore.get().getConfig();
        }
        giftStoreCfg.saveCurrentResourceInfo(maxVersion, currentPkgId);
        KGLog.i("[sdk-log-gift-store]", "[KGHelper|checkCurrentResourceVersion]==> newVersion: ", maxVersion);
        KGGiftStore.get().getConfig().setResourceReady();
        deleteUselessZip(maxVersion);
    }

    private void deleteUselessZip(String maxVersion) {
        try {
            Activity activity = KGTools.getActivity();
            File cacheDir = FileUtil.getFilesCacheDir(activity, "kg_sdk_gift_tmp");
            String[] items = cacheDir.list();
            if (items == null || items.length == 0) return;

            // Each file name is read as a number before its first "_". Files whose number is below
            // the chosen version are deleted. With max 13, "12_x" is removed and "13_x" is kept.
            // Any exception is logged and ends the scan.
            long max = NumberUtil.toLong(maxVersion);
            for (String item : items) {
                int start = 0;
                int end = item.indexOf("_");
                String version_str = item.substring(start, end);
                long version_long = NumberUtil.toLong(version_str);
                if (version_long < max) {
                    File local = new File(cacheDir, item);
                    FileUtil.delete(local);
                }
            }
        } catch (Exception e) {
            KGLog.e("[sdk-log-gift-store]", "[deleteUselessZip] error", e);
        }
    }

    /**
     * First clears the mask window and the external IAP view, then picks a dialog by payType. Type
     * "1" shows a plain success message. Types "10"/"11" show the gold amount from cached pay
     * info. Any other type shows a reward dialog, which offers "purchase again" only when the
     * offer can still be bought and a store or pop view is open.
     */
    public void handlePaySucceedPush(String payType, String orderId, double basicPrice) {
        KGWindowManager.closeWindow(KGMaskView.class);
        closeFpIapView();

        if ("1".equals(payType)) {
            Activity activity = KGTools.getActivity();
            new KGHintView().setOnlyOneButton()
                    .setTitleText(UIUtil.getString(activity, R.string.kg_gift_store__purchase_success))
                    .setMessage(UIUtil.getString(activity, R.string.kg_gift_store__purchase_success_hint))
                    .setFirstBtnText(UIUtil.getString(activity, R.string.kg_gift_store__confirm))
                    .setFirstBtnBackground("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                    .setOnFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                        @Override
                        public void onClick(KGHintView view1, View v) {
                            view1.closeCurrentWindow();
                        }
                    }).show();
            return;
        }

        if ("10".equals(payType) || "11".equals(payType)) {
            PayParams params = KGGiftStore.get().getConfig().findAndRemovePayInfoOnCache(orderId);
            // Without cached pay info for this order, no dialog is shown.
            if (params == null) return;
            Activity activity = KGTools.getActivity();
            new PopGoldHintView().setOnlyOneButton()
                    .setTitleText(UIUtil.getString(activity, R.string.kg_gift_store__purchase_success))
                    .setGoldCount(params.giftPkgInfo().gold)
                    .setFirstBtnText(UIUtil.getString(activity, R.string.kg_gift_store__confirm))
                    .setFirstBtnBackground("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                    .setOnFirstBtnClickListener(new OnKGClickListener<PopGoldHintView>() {
                        @Override
                        public void onClick(PopGoldHintView view1, View v) {
                            view1.closeCurrentWindow();
                        }
                    }).show();
            return;
        }

        final PayParams cache = KGGiftStore.get().getConfig().findAndRemovePayInfoOnCache(orderId);
        if (cache == null) return;
        final PayParams current = KGGiftStore.get().getConfig().findPayInfoOnCurrent(cache);
        // No current matching offer, or zero times left, means only the single confirm button is
        // offered.
        if (current == null || current.giftPkgInfo().times == 0) {
            Activity activity = KGTools.getActivity();
            PopBuyHintView view = new PopBuyHintView()
                    .setAmountMultiple(basicPrice)
                    .setOnlyOneButton()
                    .setTitleText(UIUtil.getString(activity, R.string.kg_gift_store__purchase_success))
                    .setMessage(UIUtil.getString(activity, R.string.kg_gift_store__reward))
                    .setFirstBtnText(UIUtil.getString(activity, R.string.kg_gift_store__confirm))
                    .setFirstBtnBackground("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                    .setOnFirstBtnClickListener(new OnKGClickListener<PopBuyHintView>() {
                        @Override
                        public void onClick(final PopBuyHintView view_hint, View v) {
                            view_hint.closeCurrentWindow();
                            BiUtil.get().payResultClick(cache, "none");
                        }
                    });
            if (cache != null) {
                view.setGoldCount(cache.giftPkgInfo().gold);
                view.setPropsData(cache.giftPkgInfo().giftPkgItemInfos);
                view.setBigBanner(cache.bigBanner());
            }
            view.show();
            return;
        }

        IStartBuy startBuy;
        KGGiftStoreView giftStoreView = KGWindowManager.getNativeWindow(KGGiftStoreView.class);
        KGPopView popView = KGWindowManager.getNativeWindow(KGPopView.class);
        // With no store or pop view open, there is nothing to start a repeat purchase from, so the
        // single-button dialog is used.
        if ((giftStoreView == null && popView == null)) {
            Activity activity = KGTools.getActivity();
            PopBuyHintView view = new PopBuyHintView()
                    .setAmountMultiple(basicPrice)
                    .setOnlyOneButton()
                    .setTitleText(UIUtil.getString(activity, R.string.kg_gift_store__purchase_success))
                    .setMessage(UIUtil.getString(activity, R.string.kg_gift_store__reward))
                    .setFirstBtnText(UIUtil.getString(activity, R.string.kg_gift_store__confirm))
                    .setFirstBtnBackground("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                    .setOnFirstBtnClickListener(new OnKGClickListener<PopBuyHintView>() {
                        @Override
                        public void onClick(final PopBuyHintView view_hint, View v) {
                            view_hint.closeCurrentWindow();
                            BiUtil.get().payResultClick(cache, "none");
                        }
                    });

            if (cache != null) {
                view.setGoldCount(cache.giftPkgInfo().gold);
                view.setPropsData(cache.giftPkgInfo().giftPkgItemInfos);
                view.setBigBanner(cache.bigBanner());
            }
            view.show();
            return;
        }

        // The full store view takes precedence over the pop view when both are open.
        if (giftStoreView != null) {
            startBuy = giftStoreView;
        } else {
            startBuy = popView;
        }
        Activity activity = KGTools.getActivity();
        PopBuyHintView view = new PopBuyHintView()
                .setAmountMultiple(basicPrice)
                .setTitleText(UIUtil.getString(activity, R.string.kg_gift_store__purchase_success))
                .setMessage(UIUtil.getString(activity, R.string.kg_gift_store__reward))
                .setFirstBtnText(UIUtil.getString(activity, R.string.kg_gift_store__purchase_again))
                .setFirstBtnBackground("android_asset://kg-gift-store/sdk__small_btn_yellow.png")
                .setSecondBtnText(UIUtil.getString(activity, R.string.kg_gift_store__confirm))
                .setSecondBtnBackground("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                .setOnFirstBtnClickListener(new OnKGClickListener<PopBuyHintView>() {
                    @Override
                    public void onClick(PopBuyHintView view, View v) {
                        view.closeCurrentWindow();
                        // Tags the repeat purchase as coming from this popup before handing it to
                        // the open view.
                        current.extendData = "again_popup";
                        startBuy.startBuy(current);
                        // The three button paths report "none", "again" or "submit" so the chosen
                        // action can be told apart.
                        BiUtil.get().payResultClick(cache, "again");
                    }
                })
                .setOnSecondBtnClickListener(new OnKGClickListener<PopBuyHintView>() {
                    @Override
                    public void onClick(PopBuyHintView view, View v) {
                        view.closeCurrentWindow();
                        BiUtil.get().payResultClick(cache, "submit");
                    }
                });
        if (cache != null) {
            view.setGoldCount(cache.giftPkgInfo().gold);
            view.setPropsData(cache.giftPkgInfo().giftPkgItemInfos);
            view.setBigBanner(cache.bigBanner());
        }
        view.show();
    }

    // Closes the ObteRex IAP view via reflection when that SDK is present
    private void closeFpIapView() {
        try {
            // Looked up by name and invoked as a static method; any Throwable, including the class
            // being absent, is swallowed, so this is a no-op when the class is not there.
            final Class<?> clazz = Class.forName("com.obterex.sdk.payment.obterex_iap.view.FPIAPView");
            Method method = clazz.getMethod("closeView");
            method.invoke(null);
        } catch (Throwable ignore) {
            // ignore
        }
    }

    /**
     * Opens the store at the first tab that is either windowType 1, or windowType 2 with an
     * activityType other than "accumulated_spend_n". If no tab qualifies, it closes both store
     * windows and asks the host, through the callback, to open its own IAP UI.
     */
    public void gotoPay() {
        List<TabInfo> infos = KGGiftStore.get().getConfig().tabInfos();
        for (int i = 0; i < infos.size(); i++) {
            TabInfo info = infos.get(i);
            if (info.windowType == 1 ||
                    (info.windowType == 2 && !"accumulated_spend_n".equals(((ActivityTabInfo) info).activityType))) {
                KGPopView popView = KGWindowManager.getNativeWindow(KGPopView.class);
                if (popView != null) {
                    // The pop view is closed with its game-close flag cleared, while a newly
                    // created store view gets the flag set.
                    popView.isSendGameClose = false;
                    popView.closeCurrentWindow();
                }
                KGGiftStoreView view = KGWindowManager.getNativeWindow(KGGiftStoreView.class);
                if (view == null) {
                    view = KGGiftStoreView.create(KGGiftStore.get().getConfig().safeWidthRate);
                    view.isSendGameClose = true;
                    KGTools.showKGView(view);
                }
                // The loop index i is the tab position passed to the store view.
                view.switchTabInfo(i);
                return;
            }
        }

        KGGiftStoreView view = KGWindowManager.getNativeWindow(KGGiftStoreView.class);
        if (view != null) view.closeCurrentWindow();
        KGPopView popView = KGWindowManager.getNativeWindow(KGPopView.class);
        if (popView != null) popView.closeCurrentWindow();

        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (callback != null) {
            JSONObject result = new JSONObject();
            JsonUtil.put(result, "code", 0);
            JsonUtil.put(result, "message", "ok");
            // This builds a new object holding "type"; the final payload is {code:0, message:"ok",
            // data:{type:"openGameUI", event:"open_iap_window"}}.
            JSONObject data = JsonUtil.put("type", "openGameUI");
            JsonUtil.put(data, "event", "open_iap_window");
            JsonUtil.put(result, "data", data);
            callback.onGiftStoreCallback(result);
        }
    }
}
