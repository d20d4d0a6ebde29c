package com.obterex.sdk.payment;

import android.util.Log;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.utils.ReflectionUtils;
import com.lorlabex.tools.KGLog;

import dw.sdk.payment.Version;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The "payment" module: initializes the store helpers listed under "adapters", each with the
 * config object of the same name, and forwards the lifecycle to them.
 */
public class ObterexPayment extends BaseModule {

    private static final String LOG_TAG = "sdk-log-pay";
    private static final ObterexPayment instance = new ObterexPayment();

    private final Map<String, BasePaymentHelper> paymentHelpers = new HashMap<>();

    public static ObterexPayment getInstance() {
        return instance;
    }

    private ObterexPayment() {
        Version.print();
    }

    @Override
    public void initialize(JSONObject config) throws Exception {
        // Repeat calls are ignored once initialized; setModuleInitialized(false) makes the next
        // call load the helpers again.
        if (isModuleInitialized()) {
            return;
        }
        JSONArray adapters = config.optJSONArray("adapters");
        if (adapters != null) {
            // One failing helper is logged and skipped; the others still load.
            for (int i = 0; i < adapters.length(); i++) {
                try {
                    // Names are lowercased for the class, the config key and the map key, so
                    // isHelperEnabled matches only lowercase names.
                    String helperName = adapters.getString(i).toLowerCase();
                    BasePaymentHelper helper = getHelper(helperName);
                    // A missing config object of that name throws, so the helper is skipped and
                    // never enters the map.
                    helper.initialize(config.getJSONObject(helperName));
                    paymentHelpers.put(helperName, helper);
                } catch (Throwable e) {
                    KGLog.w(LOG_TAG, "ObterexPayment.initialize helper failed", e);
                }
            }
        }
        KGLog.i(LOG_TAG, "ObterexPayment.initialize # Enabled helpers: ", paymentHelpers.keySet());
        // The module counts as initialized even when no helper loaded.
        this.moduleConfig = config;
        moduleInitialized = true;
    }

    /**
     * For "googleiab" this is com.obterex.sdk.payment.googleiab.ObterexGoogleiabHelper.
     */
    private BasePaymentHelper getHelper(String helperName) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // For "huaweiiab" this gives com.obterex.sdk.payment.huaweiiab.ObterexHuaweiiabHelper. An
        // empty name throws at charAt(0), and initialize's catch skips it.
        String className = String.format("com.obterex.sdk.payment.%s.Obterex%c%sHelper", helperName, Character.toUpperCase(helperName.charAt(0)), helperName.substring(1));
        return (BasePaymentHelper) ReflectionUtils.invokeStaticMethod(className, "getInstance", null);
    }

    @Override
    public void setModuleInitialized(boolean initialized) {
        try {
            super.setModuleInitialized(initialized);
            // Helpers stay in the map and only lose their initialized flag, so isHelperEnabled
            // reports false until they initialize again.
            if (!initialized) {
                for (BasePaymentHelper helper : paymentHelpers.values()) {
                    helper.setInitialized(false);
                }
            }
        } catch (Throwable throwable) {
            Log.w(LOG_TAG, "ObterexPayment.setModuleInitialized error", throwable);
        }
    }

    @Override
    public boolean isHelperEnabled(String helperName) {
        BasePaymentHelper helper = paymentHelpers.get(helperName);
        // All three must hold: the module is initialized, the helper loaded, and the helper itself
        // initialized.
        return isModuleInitialized() && helper != null && helper.isHelperInitialized();
    }

    @Override
    public void onStart() {
        for (BasePaymentHelper helper : paymentHelpers.values()) {
            helper.onStart();
        }
    }

    @Override
    public void onStop() {
        for (BasePaymentHelper helper : paymentHelpers.values()) {
            helper.onStop();
        }
    }

    @Override
    public void onPause() {
        for (BasePaymentHelper helper : paymentHelpers.values()) {
            helper.onPause();
        }
    }

    @Override
    public void onResume() {
        for (BasePaymentHelper helper : paymentHelpers.values()) {
            helper.onResume();
        }
    }

    @Override
    public void onDestroy() {
        for (BasePaymentHelper helper : paymentHelpers.values()) {
            helper.onDestroy();
        }
    }
}
