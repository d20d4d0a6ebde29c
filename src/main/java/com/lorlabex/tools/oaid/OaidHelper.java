/*
 * Obtains the device OAID, caches it in a static field and reports it through an OaidCallback. At
 * application start, ApplicationInit loads the native library and the certificate for
 * MdidSdkHelper. getOaid answers from the cache if it can. Otherwise it uses AdvertisingIdClient
 * when a resource flag enables it, or else calls MdidSdkHelper.InitSdk inside ThreadUtil.start and
 * waits for the listener. Static flags make init, certificate loading and the resource check
 * happen at most once, and they remember a failed lookup.
 */
package com.lorlabex.tools.oaid;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.huawei.hms.ads.identifier.AdvertisingIdClient;
import com.lorlabex.tools.AssetUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.oaid.internal.OaidCallback;

public class OaidHelper {

    private static final String LOG_TAG = "sdk-log-oaid";

    private static String oaid;
    
    // 适配2.1.0
    private static boolean isInit2_1_0;
    /**
     * Set when InitSdk or getOAID throws. After that, getOaid fails at once unless a value is
     * cached or the AdvertisingIdClient path is chosen.
     */
    private static boolean isGetOaidException;
    private static boolean isLoadedCert;

    /**
     * Has three states: 0 means not yet checked, 1 means use AdvertisingIdClient, and -1 means do
     * not.
     */
    private static int useHuaweiOaid;

    public static void ApplicationInit(Context ctx) {
        oaid2_1_0ApplicationInit(ctx);
    }

    private static void oaid2_1_0ApplicationInit(Context ctx) {
        if (isInit2_1_0) {
            return;
        }
        try {
            KGTools.setContext(ctx);

            System.loadLibrary("msaoaidsec");

            initCert(ctx);

            isInit2_1_0 = true;

        } catch (Throwable e) {
            Log.w("[sdk-log]", "OaidHelper.oaid2_1_0ApplicationInit error", e);
            // Marked done even on failure, so the library load and certificate step is tried only
            // once.
            isInit2_1_0 = true;
        }
    }

    private static void initCert(Context ctx) {
        try {
            if (!isLoadedCert) {
                // The certificate is read from an asset named after the package plus ".cert.pem".
                final String cert = AssetUtil.getAssetsJsonConfig(ctx, ctx.getPackageName() + ".cert.pem");
                if (TextUtils.isEmpty(cert)) {
                    Log.w(LOG_TAG, "OaidHelper.initCert: oaid 签名文件为空, 低版本");
                    // An empty or missing certificate still counts as loaded, so later calls skip
                    // the read.
                    isLoadedCert = true;
                    return;
                }
                Log.d(LOG_TAG, "OaidHelper.initCert -> MdidSdkHelper.InitCert:" + MdidSdkHelper.InitCert(ctx, cert));
                isLoadedCert = true;
            }
        } catch (Throwable e) {
            Log.w(LOG_TAG, "OaidHelper.InitCert error", e);
            isLoadedCert = true;
        }
    }

    public static void getOaid(OaidCallback oaidCallback) {
        if (oaidCallback == null) {
            return;
        }

        // A cached non-empty value is answered at once, on the caller's thread.
        if (!TextUtils.isEmpty(oaid)) {
            oaidCallback.onSuccess(oaid);
            return;
        }

        if (isUseHuaweiOaid() == 1) {
            getHuaweiOaid(oaidCallback);
            return;
        }

        if (isGetOaidException) {
            oaidCallback.onFail("get oaid fail!");
        } else {
            // Loads the certificate if ApplicationInit has not; once isLoadedCert is set, this
            // does nothing.
            initCert(KGTools.getActivity());
            ThreadUtil.start(() -> {
                final int code;
                try {
                    code = MdidSdkHelper.InitSdk(KGTools.getActivity(), true, new IIdentifierListener() {
                        // 同时实现新旧两个版本的回调方法

                        public void onSupport(IdSupplier idSupplier) {
                            // A null supplier returns without calling either callback method.
                            if (idSupplier == null) {
                                return;
                            }
                            try {
                                // The value is stored even when empty, but an empty value does not
                                // pass the cache check, so later calls query again.
                                oaid = idSupplier.getOAID();

                                KGLog.i(LOG_TAG, "OaidHelper.getOaid: ", oaid);
                                if (!TextUtils.isEmpty(oaid)) {
                                    oaidCallback.onSuccess(oaid);
                                } else {
                                    oaidCallback.onFail("getOaid fail!");
                                }

                            } catch (Throwable e) {
                                // Here the flag is set and this request fails.
                                KGLog.w(LOG_TAG, "OaidHelper.getOaid.OnSupport idSupplier.getOAID failed", e);
                                isGetOaidException = true;
                                oaidCallback.onFail("getOaid fail!");
                            }
                        }

                        // Handled the same way as onSupport; the isSupport argument is ignored.
                        public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                            if (idSupplier == null) {
                                return;
                            }
                            try {
                                oaid = idSupplier.getOAID();
                                KGLog.i(LOG_TAG, "OaidHelper.getOaid: ", oaid);
                                if (!TextUtils.isEmpty(oaid)) {
                                    oaidCallback.onSuccess(oaid);
                                } else {
                                    oaidCallback.onFail("getOaid fail!");
                                }
                            } catch (Throwable e) {
                                KGLog.w(LOG_TAG, "OaidHelper.getOaid.OnSupport idSupplier.getOAID failed", e);
                                isGetOaidException = true;
                                oaidCallback.onFail("getOaid fail!");
                            }
                        }
                    });
                    // For these two codes the answer comes through the listener; any other code
                    // fails this request now.
                    if (code == 1008610 || code == 1008614) {
                        // 等待onSupport回调
                    } else {
                        oaidCallback.onFail("oaid error; code = " + code);
                    }
                } catch (Throwable e) {
                    KGLog.w(LOG_TAG, "OaidHelper.getOaid: MdidSdkHelper.InitSdk error", e);
                    // An InitSdk exception fails this request, and every later call then fails at
                    // once.
                    isGetOaidException = true;
                    oaidCallback.onFail("get oaid fail!");
                }
            });
        }
    }

    private static int isUseHuaweiOaid() {
        try {
            // Checked once, and the result is kept for later calls.
            if (useHuaweiOaid == 0) {
                boolean use = UIUtil.getBool(KGTools.getActivity(), "kg_tool_use_huawei_oaid");
                if (use) {
                    // Throws if the AdvertisingIdClient class is absent, and the catch turns that
                    // into -1.
                    Class.forName("com.huawei.hms.ads.identifier.AdvertisingIdClient");
                }
                useHuaweiOaid = use ? 1 : -1;
            }
        } catch (Throwable e) {
            KGLog.d("[sdk-log]", "isUseHuaweiOaid catch", e);
            useHuaweiOaid = -1;
        }

        KGLog.d("[sdk-log]", "isUseHuaweiOaid = " + useHuaweiOaid);
        return useHuaweiOaid;
    }

    private static void getHuaweiOaid(OaidCallback oaidCallback) {
        ThreadUtil.start(() -> {
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(KGTools.getActivity());
                KGLog.d("[sdk-log]", "getHuaweiOaid " + (info == null ? "" : info.getId()));
                if (info != null && !TextUtils.isEmpty(info.getId())) {
                    // Only a non-empty id is cached, so after a failure the next call tries again.
                    oaid = info.getId();
                    oaidCallback.onSuccess(oaid);
                } else {
                    oaidCallback.onFail("info.getId is null");
                }
            } catch (Throwable e) {
                // Any throwable fails this request but sets no flag, unlike the MdidSdkHelper
                // path.
                oaidCallback.onFail("no support huawei oaid");
            }
        });
    }
}
