/*
 * Opens CMS notice pages as in-app H5 views through one shared instance, which holds the init
 * builder, the last context, the active callback and the blur flag. init stores the builder and
 * then starts the FPCmsApi request, which reads that builder back through getBuilder. Each
 * openNotice overload records its callback on the UI thread and calls showView, and closeCms
 * removes every view in the "cms" group.
 */
package com.obterex.sdk.notice;

import android.content.Context;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.fpsharesdk.view.FPLoadingView;
import com.obterex.sdk.h5.FunH5SDK;
import com.obterex.sdk.notice.api.FPCmsApi;
import com.obterex.sdk.notice.view.CMSH5Activity;
import com.obterex.sdk.notice.view.FPH5View;

import java.util.Map;

public final class FPCmsSDK {
    private static final String TAG = "FPCmsSDK";
    public static final String VERSION = "1.0.5";
    /**
     * Set by init and by the openNotice overloads that take a context; the overloads without one
     * reuse whatever was stored last.
     */
    private Context mContext;
    private static FPCmsSDK instance;

    /**
     * Config map given to init; FPCmsApi reads its "url" and "parameter" entries. It stays null
     * until init runs.
     */
    private Map<String, Object> builder;

    /**
     * Set only by the opts-only openNotice overload; the other overloads leave the previous value
     * in place.
     */
    public boolean isBackgroundBlur = false;

    /**
     * Replaced on the UI thread by each openNotice call and handed to FPH5View.create.
     */
    public FPCmsCallback cmsCallback;

    public static FPCmsSDK getInstance() {
        if (instance == null) {
            instance = new FPCmsSDK();
        }
        return instance;
    }

    /**
     * The builder must be stored before the request is sent, because askRequiredNotice reads it
     * through getBuilder. A non-null callback receives the parsed response or an error object with
     * code -1000.
     */
    public void init(Context context, Map<String, Object> builder, final FPCmsInitCallback callback) {
        this.builder = builder;
        this.mContext = context;
        FunLog.d(TAG, "start init  version:" + VERSION);
        FunH5SDK.getInstance().init(context);
        new FPCmsApi().askRequiredNotice(jsonObject -> {
            if (callback != null) {
                callback.onInitComplete(jsonObject);
            }
        });
    }

    public Map<String, Object> getBuilder() {
        return builder;
    }

    /**
     * A null context is still stored, then the call logs and returns; otherwise the view opens
     * with its close button enabled.
     */
    public void openNotice(final Context context, final String src, final FPCmsCallback cmsCallback) {
        this.mContext = context;
        FunLog.d(TAG, "start init  version:" + VERSION);
        if (mContext == null) {
            FunLog.d(TAG, "open fail: mContext == null");
            return;
        }
        FunH5SDK.getInstance().init(context);
        // cmsCallback is assigned inside the UI-thread task just before showView reads it, so the
        // view gets the callback from this call.
        ThreadUtil.runOnUI(() -> {
            this.cmsCallback = cmsCallback;
            showView(false, mContext, src, true);
        });
    }

    //opts: closeButtonForbid //是否隐藏关闭按钮
    public void openNotice(final Context context, Map<String, String> opts, final String src, final FPCmsCallback cmsCallback) {
        // opts must not be null. {"closeButtonForbid":"1"} gives closeable false; any other value,
        // or a missing or null entry, keeps it true.
        this.mContext = context;
        FunLog.d(TAG, "start init  version:" + VERSION);
        if (mContext == null) {
            FunLog.d(TAG, "open fail: mContext == null");
            return;
        }
        FunH5SDK.getInstance().init(context);
        ThreadUtil.runOnUI(() -> {
            this.cmsCallback = cmsCallback;
            if (opts.containsKey("closeButtonForbid") && opts.get("closeButtonForbid") != null) {
                boolean close = !opts.get("closeButtonForbid").equals("1");
                showView(false, mContext, src, close);
            } else {
                showView(false, mContext, src, true);
            }
        });
    }

    /**
     * Relies on a context stored by an earlier call and does not initialise the H5 layer.
     */
    public void openNotice(final String src, final FPCmsCallback cmsCallback) {
        if (mContext == null) {
            FunLog.d(TAG, "open fail: mContext == null");
            return;
        }
        ThreadUtil.runOnUI(() -> {
            this.cmsCallback = cmsCallback;
            showView(false, mContext, src, true);
        });
    }

    //opts: closeButtonForbid //是否隐藏关闭按钮  background_blur  背景模糊
    public void openNotice(Map<String, String> opts, final String src, final FPCmsCallback cmsCallback) {
        // Uses the stored context and also sets isBackgroundBlur, which is true only when
        // background_blur is exactly "1".
        if (mContext == null) {
            FunLog.d(TAG, "open fail: mContext == null");
            return;
        }
        ThreadUtil.runOnUI(() -> {
            this.cmsCallback = cmsCallback;
            if (opts.containsKey("background_blur") && opts.get("background_blur") != null && opts.get("background_blur").equals("1")) {
                isBackgroundBlur = true;
            } else {
                isBackgroundBlur = false;
            }

            if (opts.containsKey("closeButtonForbid") && opts.get("closeButtonForbid") != null) {
                boolean close = !opts.get("closeButtonForbid").equals("1");
                showView(false, mContext, src, close);
            } else {
                showView(false, mContext, src, true);
            }
        });
    }

    /**
     * closeable drives both the close button and setCancelable. The view is tagged with group
     * "cms" so that closeCms can remove it, and then the loading indicator is shown.
     */
    private void showView(boolean isActivity, Context context, String src, boolean closeable) {
        if (isActivity) {
            CMSH5Activity.showClass(FunSdk.getActivity(), src, closeable);
        } else {
            FunViewManager.showView((FPH5View) FPH5View.create(context, src, closeable, cmsCallback)
                    .setGroupAndViewId("cms", "notice-h5").setCancelable(closeable));
            FPLoadingView.showView();
        }
    }

    public void closeCms() {
        FunViewManager.closeAllView("cms");
    }
}
