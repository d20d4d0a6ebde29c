/*
 * Keeps one routing flag in a lazily created, synchronized singleton. On the user-center side,
 * verify maps to unBind and auth maps to bind. showUserCenter falls back to the legacy
 * WindowManager window. ObterexFpHelper.initialize runs only when the flag is true, so that helper
 * is configured before any call is routed to it.
 */
package com.obterex.sdk.account;

import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.views.WindowManager;
import com.lorlabex.tools.KGLog;

import org.json.JSONObject;

/**
 * Chooses between the user-center flow (ObterexFpHelper) and the legacy LorlaBex web flow, based
 * on the "useUserCenter" option.
 */
public class ObterexLoginHelp {
    private boolean useUserCenter;
    private static ObterexLoginHelp helper;

    public static synchronized ObterexLoginHelp getInstance() {
        if (helper == null) {
            helper = new ObterexLoginHelp();
        }
        return helper;
    }

    private ObterexLoginHelp() {
    }

    /**
     * Null or empty options force the legacy path. Non-empty options without "useUserCenter" also
     * give false, because optBoolean defaults to false. Repeated calls re-enter initialize, which
     * returns early when its key fields are unchanged.
     */
    public void init(JSONObject options) {
        if (null != options && options.length() > 0) {
            useUserCenter = options.optBoolean("useUserCenter");
            KGLog.i("sdk-log-account","ObterexLoginHelp.init: useUserCenter: ", useUserCenter);
            if (useUserCenter) {
                ObterexFpHelper.getInstance().initialize(options);
            }
        } else {
            useUserCenter = false;
        }
    }

    /**
     * Returns useUserCenter as last set by init and does not reload the options.
     */
    public boolean useOldLorlaBex() {
        return useUserCenter;
    }

    public void auth(String authType, ObterexCallback callback) {
        // Every entry point reloads the options first, so a change to ObterexSdk.fpUserCenter
        // takes effect on the next call.
        init(ObterexSdk.fpUserCenter);

        if(useUserCenter){
            ObterexFpHelper.getInstance().bind(authType, callback);
        } else {
            ObterexLorlaBexHelper.getInstance().auth(authType, callback);
        }
    }

    public void login(ObterexCallback callback) {
        init(ObterexSdk.fpUserCenter);

        if(useUserCenter){
            ObterexFpHelper.getInstance().login(callback);
        } else {
            ObterexLorlaBexHelper.getInstance().login(callback);
        }
    }

    public void verify(String authType, ObterexCallback callback) {
        init(ObterexSdk.fpUserCenter);

        if(useUserCenter){
            ObterexFpHelper.getInstance().unBind(authType, callback);
        } else {
            ObterexLorlaBexHelper.getInstance().verify(authType, callback);
        }
    }

    public void showUserCenter() {
        init(ObterexSdk.fpUserCenter);

        if(useUserCenter){
            ObterexFpHelper.getInstance().openUserCenter();
        } else {
            WindowManager.getInstance().showUserCenter();
        }
    }
}
