package com.lorlabex.giftstore.utils;

import java.math.BigDecimal;

public class ComputingUtil {
    /**
     * Returns gold × ratio / 100 rounded half up, e.g. "500" and "150" give 750. Null or
     * bad numbers give 0.
     */
    public static long calPkgOriginalPrice(String gold, String ratio) {
        try {
            BigDecimal decimal1 = new BigDecimal(gold);
            BigDecimal decimal2 = new BigDecimal(ratio);
            BigDecimal decimal3 = new BigDecimal("100");

            // Rounded half up at the scale of the product; longValue then drops the fraction.
            BigDecimal decimalTax = decimal1.multiply(decimal2).divide(decimal3, BigDecimal.ROUND_HALF_UP);
            return decimalTax.longValue();
        } catch (Exception e) {
            return 0;
        }

    }
}
