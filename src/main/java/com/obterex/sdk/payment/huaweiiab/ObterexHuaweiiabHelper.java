package com.obterex.sdk.payment.huaweiiab;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.payment.BaseStoreHelper;

/**
 * Payments through Huawei's in-app purchases (module config "huaweiiab").
 */
public class ObterexHuaweiiabHelper extends BaseStoreHelper {

    private static final ObterexHuaweiiabHelper INSTANCE = new ObterexHuaweiiabHelper();

    public static ObterexHuaweiiabHelper getInstance() {
        return INSTANCE;
    }

    /**
     * This store shares the generic IAB error codes with the FpCoin, Mg and Fpiap helpers.
     */
    private ObterexHuaweiiabHelper() {
        super("huaweiiab", ObterexError.InitIabFailed, ObterexError.IabFailToPay, ObterexError.IabUserCanceled);
    }
}
