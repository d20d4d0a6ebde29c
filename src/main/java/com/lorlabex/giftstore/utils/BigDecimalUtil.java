/*
 * Rounds a BigDecimal away from zero into whole-number plain text; null gives "0".
 */
package com.lorlabex.giftstore.utils;

import java.math.BigDecimal;

public class BigDecimalUtil {

    public static String toUpLongString(BigDecimal bigDecimal) {
        return bigDecimal != null ? bigDecimal.setScale(0, BigDecimal.ROUND_UP).toPlainString() : "0";
    }

}
