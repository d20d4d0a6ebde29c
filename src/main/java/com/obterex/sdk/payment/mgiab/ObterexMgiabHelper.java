package com.obterex.sdk.payment.mgiab;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.payment.BaseStoreHelper;

/**
 * Payments through the Mg store's in-app purchases (module config "mgiab").
 */
public class ObterexMgiabHelper extends BaseStoreHelper {

    private static final ObterexMgiabHelper INSTANCE = new ObterexMgiabHelper();

    public static ObterexMgiabHelper getInstance() {
        return INSTANCE;
    }

    private ObterexMgiabHelper() {
        // This store shares the generic IAB error codes with the FpCoin, Huawei and Fpiap helpers.
        super("mgiab", ObterexError.InitIabFailed, ObterexError.IabFailToPay, ObterexError.IabUserCanceled);
    }
}
