/*
 * Resolves a payment type string to a BasePayment, caching reflection-built implementations by
 * type and falling back to DefaultPayImpl when no class is known or loading fails; KGPay uses it
 * at init and on each pay.
 */
package com.lorlabex.payment;

import android.text.TextUtils;
import android.util.Log;

import com.lorlabex.tools.KGLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

class KGPayImpl {

    private Map<String, BasePayment> payImplMap;

    /**
     * Empties the cache but keeps the map, so later lookups build new instances.
     */
    void reset() {
        if (payImplMap != null) {
            payImplMap.clear();
        }
    }

    Map<String, BasePayment> getAllPayImpl() {
        if (payImplMap == null) {
            payImplMap = new HashMap<>();
        }
        return payImplMap;
    }

    BasePayment getPayImpl(String type) {
        Log.d(KGPay._TAG, "[KGPayImpl | getPayImpl] ==> get pay impl type: " + type);
        if (payImplMap == null) {
            payImplMap = new HashMap<>();
        }

        BasePayment basePayment = payImplMap.get(type);
        if (basePayment == null) {
            String className = null;
            // All three web types map to one class, but each is cached under its own key, so they
            // get separate instances.
            if ("web_pay".equals(type) || "webpay".equals(type) || "web_pay_vn".equals(type)) {
                className = "com.lorlabex.payment.webpay.KGWebPayImpl";
            }
            if (!TextUtils.isEmpty(className)) {
                try {
                    // The class is loaded by name and needs a no-argument constructor; any
                    // reflection failure is logged and leaves basePayment null.
                    @SuppressWarnings("unchecked") Class<BasePayment> cls = (Class<BasePayment>) Class.forName(className);
                    Constructor<BasePayment> constructor = cls.getDeclaredConstructor();
                    basePayment = constructor.newInstance();
                    payImplMap.put(type, basePayment);
                } catch (ClassNotFoundException e) {
                    KGLog.w(KGPay._TAG, "[KGPayImpl|getPayImpl|ClassNotFoundException]", e);
                } catch (IllegalAccessException e) {
                    KGLog.w(KGPay._TAG, "[KGPayImpl|getPayImpl|IllegalAccessException]", e);
                } catch (NoSuchMethodException e) {
                    KGLog.w(KGPay._TAG, "[KGPayImpl|getPayImpl|NoSuchMethodException]", e);
                } catch (InvocationTargetException e) {
                    KGLog.w(KGPay._TAG, "[KGPayImpl|getPayImpl|InvocationTargetException]", e);
                } catch (InstantiationException e) {
                    KGLog.w(KGPay._TAG, "[KGPayImpl|getPayImpl|InstantiationException]", e);
                }
            }
            // must not be null, fall back to the default implementation
            if (basePayment == null) {
                // The fallback is not put in the map, so unknown types get a new DefaultPayImpl on
                // every call and are not reached by getAllPayImpl broadcasts.
                basePayment = new DefaultPayImpl();
            }
        }

        KGLog.i(KGPay._TAG, "[KGPayImpl|getPayImpl]==> " + basePayment.getClass().getSimpleName());
        return basePayment;
    }

}
