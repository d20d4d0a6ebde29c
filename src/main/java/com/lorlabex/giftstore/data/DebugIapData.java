/*
 * Holds one row of in-app-purchase package-group statistics read from JSON and renders it as
 * display text. The constructor copies each key into a field. showJson then builds the text. The
 * ratio fields pass through format so they appear as percentages, while the D-day ratios, IDs and
 * the count are printed as read.
 */
package com.lorlabex.giftstore.data;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONObject;

public class DebugIapData {
    private String CURRENT_PERIOD_PAY_RATIO;
    private String CURRENT_PERIOD_REVENUE_RATIO;
    private String D15_RATIO;
    private String D30_RATIO;
    private String D3_RATIO;
    private String D45_RATIO;
    private String D60_RATIO;
    private String D75_RATIO;
    private String D7_RATIO;
    private String D90_RATIO;
    private String GAMESERVER_ID;
    private String IAP_PACKAGE_GROUP_ID;
    public String IAP_PACKAGE_GROUP_NAME;
    private String LAST_FULL_PERIOD_PAY_RATIO;
    private String LAST_FULL_PERIOD_REVENUE_RATIO;
    private String LAST_PERIOD_PAY_RATIO;
    private String LAST_PERIOD_REVENUE_RATIO;
    /**
     * Read with optInt, so a missing or non-numeric value becomes 0, while the string fields fall
     * back to an empty string.
     */
    private int TOTAL_FIRST_PAY_FPID_CNT;
    private String TOTAL_FIRST_PAY_RATIO;
    private String TOTAL_REVENUE_RATIO;

    public String showJson(){
        // Each entry is a label and its value followed by a blank line. A value sent to format
        // that fails to parse appears exactly as stored.
        String s = "服务器ID : " + GAMESERVER_ID + "\n\n礼包组ID : " + IAP_PACKAGE_GROUP_ID + "\n\n礼包组 : " + IAP_PACKAGE_GROUP_NAME + "\n\n当前运营周期收入占比 : " + format(CURRENT_PERIOD_REVENUE_RATIO) + "\n\n上个运营周期同期收入占比 : " + format(LAST_PERIOD_REVENUE_RATIO) + "\n\n上个运营周期完整收入占比 : " + format(LAST_FULL_PERIOD_REVENUE_RATIO) + "\n\n当前运营周期付费率 : " + format(CURRENT_PERIOD_PAY_RATIO) + "\n\n上个运营周期同期付费率 : " + format(LAST_PERIOD_PAY_RATIO) + "\n\n上个运营周期完整付费率 : " + format(LAST_FULL_PERIOD_PAY_RATIO) + "\n\n累计收入占比 : " + format(TOTAL_REVENUE_RATIO) + "\n\nD3累计收入系数 : " + D3_RATIO + "\n\nD7累计收入系数 : " + D7_RATIO + "\n\nD15累计收入系数 : " + D15_RATIO + "\n\nD30累计收入系数 : " + D30_RATIO + "\n\nD45累计收入系数 : " + D45_RATIO + "\n\nD60累计收入系数 : " + D60_RATIO + "\n\nD75累计收入系数 : " + D75_RATIO + "\n\nD90累计收入系数 : " + D90_RATIO + "\n\n累计破冰付费人数 : " + TOTAL_FIRST_PAY_FPID_CNT + "\n\n累计付费破冰率 : " + format(TOTAL_FIRST_PAY_RATIO) + "\n\n" ;
        return s;
    }

    public String format(String str){
        try {
            // Scales a fraction to a percent rounded half-up to four places, e.g. "0.123456789"
            // becomes 12.3456789 and then "12.3457%". toPlainString keeps exponent notation out.
            // Non-numeric input, such as a missing key's value, throws here and the original text
            // is returned unchanged.
            str = new BigDecimal(str).multiply(new BigDecimal(100)).setScale(4, RoundingMode.HALF_UP).toPlainString()+"%";
        }catch (Exception ignored){
        }
        return str;
    }

    /**
     * optString gives an empty string for an absent key, so no key is required and no string field
     * is left null.
     */
    public DebugIapData(JSONObject json){
        CURRENT_PERIOD_PAY_RATIO = json.optString("CURRENT_PERIOD_PAY_RATIO");
        CURRENT_PERIOD_REVENUE_RATIO = json.optString("CURRENT_PERIOD_REVENUE_RATIO");
        D15_RATIO = json.optString("D15_RATIO");
        D30_RATIO = json.optString("D30_RATIO");
        D3_RATIO = json.optString("D3_RATIO");
        D45_RATIO = json.optString("D45_RATIO");
        D60_RATIO = json.optString("D60_RATIO");
        D75_RATIO = json.optString("D75_RATIO");
        D7_RATIO = json.optString("D7_RATIO");
        D90_RATIO = json.optString("D90_RATIO");
        GAMESERVER_ID = json.optString("GAMESERVER_ID");
        IAP_PACKAGE_GROUP_ID = json.optString("IAP_PACKAGE_GROUP_ID");
        IAP_PACKAGE_GROUP_NAME = json.optString("IAP_PACKAGE_GROUP_NAME");
        LAST_FULL_PERIOD_PAY_RATIO = json.optString("LAST_FULL_PERIOD_PAY_RATIO");
        LAST_FULL_PERIOD_REVENUE_RATIO = json.optString("LAST_FULL_PERIOD_REVENUE_RATIO");
        LAST_PERIOD_PAY_RATIO = json.optString("LAST_PERIOD_PAY_RATIO");
        LAST_PERIOD_REVENUE_RATIO = json.optString("LAST_PERIOD_REVENUE_RATIO");
        TOTAL_FIRST_PAY_FPID_CNT = json.optInt("TOTAL_FIRST_PAY_FPID_CNT");
        TOTAL_FIRST_PAY_RATIO = json.optString("TOTAL_FIRST_PAY_RATIO");
        TOTAL_REVENUE_RATIO = json.optString("TOTAL_REVENUE_RATIO");
    }
}
