/*
 * Implements the CMS notice template on top of FPCmsSDK. attachBaseContext reads closeButtonForbid
 * from the plugin's config entry, cmsInit starts the SDK, and cmsOpenUrl and cmsClose open and
 * close the notice view on the UI thread. Events from the SDK and its H5 page are relayed to the
 * game through BaseWrapperManager.wrapperCallback under the "cms" module with status 1.
 * attachBaseContext must run before cmsOpenUrl, because the open path reads mCmsConfig, which is
 * null until then.
 */
package com.obterex.sdk.fpx.cms;

import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.fpx.core.base.ActivityStackManager;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.notice.FPCmsCallback;
import com.obterex.sdk.notice.FPCmsSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class CmsPocker extends CmsTemplate {
    /**
     * Assigned in attachBaseContext; its close-button flag is passed to every notice opened by
     * cmsOpenUrl.
     */
    private Config mCmsConfig;
    private final static CmsPocker sInstance = new CmsPocker();

    public static CmsPocker getInstance() {
        FunLog.v("---------- CmsNotice  ----------");
        return sInstance;
    }

    @Override
    public String getName() {
        return "cms notice";
    }

    @Override
    public String getVersion() {
        return "0.0.1";
    }

    @Override
    public void attachBaseContext(Context context, String config) {
        FunLog.v("---------- CmsNotice | attachBaseContext ----------");

        mCmsConfig = new Config();

        // closeButtonForbid is read from the entry's "extr" object, with "0" as the fallback when
        // the key is absent.
        JSONObject extr = FunJson.optJObject(FunJson.toJObject(config), "extr");
        mCmsConfig.closeButtonForbid = FunJson.optString(extr, "closeButtonForbid", "0");
    }

    @Override
    public void init() {
        super.init();
        FunLog.v("---------- CmsNotice | init ----------");
    }

    public void cmsInit(Map<String, Object> params) {
        FunLog.v("---------- CmsNotice | cmsInit ----------");
        // Takes the application context of the game activity tracked by ActivityStackManager, so a
        // game activity must already be registered when this runs.
        Context context = ActivityStackManager.getInstance().getGameActivity().getApplicationContext();

        // Whatever data the SDK returns from init is forwarded to the game as the "cmsInit"
        // result.
        FPCmsSDK.getInstance().init(context, params, data -> {
            BaseWrapperManager.getInstance()
                    .wrapperCallback("cms", "cmsInit", 1, "from CMS H5", data);
        });

    }


    @Override
    public void open(Map<String, Object> params) {
        FunLog.v("---------- ObterexNotice | open ----------");
    }

    public void cmsOpenUrl(Map<String, Object> params) {
        FunLog.v("---------- ObterexNotice | cmsOpenUrl ----------");

        // Params are read and the view is built on the UI thread. A non-String "url" value fails
        // the cast at that point, not in the caller.
        ThreadUtil.runOnUI(() -> {
            String url = (String) params.get("url");
            Map<String, String> extParams = new HashMap<>();
            extParams.put("closeButtonForbid", mCmsConfig.closeButtonForbid);
            Context context = ActivityStackManager.getInstance().getGameActivity().getApplicationContext();

            FPCmsSDK.getInstance().openNotice(context, extParams, url, new FPCmsCallback() {
                @Override
                public void onJavaScriptCallback(String func, Map<String, String> info) {
                    // Each JavaScript call becomes one JSON object: the function name under
                    // "fp_func" plus every entry of info, sent as "callNativeAPIForCommon".
                    JSONObject data = new JSONObject();
                    FunJson.put(data, "fp_func", func);
                    for (Map.Entry<String, String> value : info.entrySet()) {
                        FunJson.put(data, value.getKey(), value.getValue());
                    }
                    BaseWrapperManager.getInstance()
                            .wrapperCallback("cms", "callNativeAPIForCommon", 1, "from CMS H5", data);
                }

                @Override
                public void onClosed() {
                    // Closing the page sends "H5ViewDidClose" with null data, so the game learns
                    // that the view is gone.
                    BaseWrapperManager.getInstance()
                            .wrapperCallback("cms", "H5ViewDidClose", 1, "from CMS H5", null);
                }
            });
        });
    }

    /**
     * params is not read; the close request goes to the FPCmsSDK singleton.
     */
    public void cmsClose(Map<String, Object> params) {
        FunLog.v("---------- ObterexNotice | cmsOpenUrl ----------");
        // close on the UI thread
        ThreadUtil.runOnUI(() -> FPCmsSDK.getInstance().closeCms());
    }
}
