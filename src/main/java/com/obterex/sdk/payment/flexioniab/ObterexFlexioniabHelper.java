package com.obterex.sdk.payment.flexioniab;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.payment.BaseStoreHelper;

/**
 * Payments through Flexion's in-app billing (module config "flexioniab").
 */
public class ObterexFlexioniabHelper extends BaseStoreHelper {

    private static final ObterexFlexioniabHelper INSTANCE = new ObterexFlexioniabHelper();

    public static ObterexFlexioniabHelper getInstance() {
        return INSTANCE;
    }

    private ObterexFlexioniabHelper() {
        // Unlike the other stores, failures report the Flexion-specific error codes.
        super("flexioniab", ObterexError.InitFlexionIabFailed, ObterexError.FlexionIabFailToPay, ObterexError.FlexionIabUserCanceled);
    }
}
