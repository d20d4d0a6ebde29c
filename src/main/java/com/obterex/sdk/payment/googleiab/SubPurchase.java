package com.obterex.sdk.payment.googleiab;

import java.io.Serializable;

/**
 * A subscription order already sent for verification, stored in the local list that
 * ObterexGoogleiabHelper keeps under google_purchase_subscription_list.
 */
public class SubPurchase implements Serializable {

    /**
     * Kept fixed, so stored lists still deserialize after compatible field changes; changing it
     * makes stored lists unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String orderId;
    private String productId;
    private long purchaseDate;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public long getPurchaseDate() {
        return purchaseDate;
    }

    public void setPurchaseDate(long purchaseDate) {
        this.purchaseDate = purchaseDate;
    }
}
