package com.obterex.sdk.payment.fpiap;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.payment.BaseStoreHelper;

/**
 * Payments through the Obterex IAP store (module config "fpiap").
 */
public class ObterexFpiapHelper extends BaseStoreHelper {

    /**
     * It adds no methods; it is a named Delegate type for this store's callers.
     */
    public interface ObterexIapListener extends Delegate {
    }

    private static final ObterexFpiapHelper INSTANCE = new ObterexFpiapHelper();

    public static ObterexFpiapHelper getInstance() {
        return INSTANCE;
    }

    private ObterexFpiapHelper() {
        // This store shares the generic IAB error codes with the FpCoin, Huawei and Mg helpers.
        super("fpiap", ObterexError.InitIabFailed, ObterexError.IabFailToPay, ObterexError.IabUserCanceled);
    }

    /**
     * The store prices the product itself, so name and price only travel with the call.
     */
    public void buy(String productId, String productName, String productPrice, String payload) {
        buy(productId, payload);
    }
}
