/*
 * Static helpers for the gift store UI: countdown and count formatting, disk-cache lookup by
 * hashed key, device-info JSON, price summing, and placement of prop detail popups. The popup
 * helpers share one pattern. They read the anchor's or parent's position with getLocationInWindow
 * and turn it into coordinates for the popup. Then they build a detail view sized from a scaled
 * base width and either add it to a parent or show it through KGTools. Several first ask
 * KGWindowManager whether a detail window is already registered and return early when one is, so
 * those calls do not stack a second popup.
 */
package com.lorlabex.giftstore.utils;

import android.os.Build;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.data.ItemPropInfo;
import com.lorlabex.giftstore.impl.views.AccumulatedPopPropsView;
import com.lorlabex.giftstore.impl.views.FirstChargePopPropsView;
import com.lorlabex.giftstore.impl.views.PropDetailsView;
import com.lorlabex.giftstore.impl.views.PropPkgDetailsView;
import com.lorlabex.giftstore.views.PropTextView;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.UIUtil;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.json.JSONObject;

public class Util {


    /**
     * Shorthand for the four-argument form with supplement false, so zero or negative input
     * appends nothing.
     */
    public static void conversion(StringBuilder builder, int leave, int days) {

        conversion(builder, leave, days, false);
    }


    /**
     * Appends leave, in seconds, as an optional day part plus zero-padded hh:mm:ss, but only when
     * the day count is at most days; e.g. leave 90061 gives d 1, h 1, m 1, s 1, so days 1 appends
     * "1D 01:01:01" while days 0 appends nothing. The builder is left untouched in every skipped
     * case.
     */
    public static void conversion(StringBuilder builder, int leave, int days, boolean supplement) {

        // Non-positive input is dropped unless supplement is set, in which case it is treated as 0
        // and written as "00:00:00".
        if (leave < 1) {
            if (!supplement) return;
            leave = 0;
        }

        int d, h, m, s;

        // Each unit is taken from what remains after removing the larger units (86400 seconds per
        // day, 3600 per hour), so h stays below 24 and m and s below 60.
        d = leave / 60 / 60 / 24;
        h = (leave - d * 86400) / 60 / 60;
        m = (leave - d * 86400 - h * 3600) / 60;
        s = (leave - d * 86400 - h * 3600 - m * 60);

        // Countdowns longer than days are not written at all; the day prefix appears only when d
        // is positive.
        if (d <= days) {

            if (d > 0) {

                builder.append(d);
                builder.append('D');
                builder.append(' ');
            }

            //h:i:s
            if (h < 10) {

                // Single digits get a leading zero so each field is two characters wide.
                builder.append('0');
                builder.append(h);
                builder.append(':');

            } else {

                builder.append(h);
                builder.append(':');
            }

            if (m < 10) {

                builder.append('0');
                builder.append(m);
                builder.append(':');

            } else {

                builder.append(m);
                builder.append(':');
            }

            if (s < 10) {

                builder.append('0');
                builder.append(s);

            } else {

                builder.append(s);
            }
        }
    }


    /**
     * Groups gold's digits in threes with commas and puts prefix in front; e.g. "1234567" with
     * prefix "G" gives "G1,234,567". A value of at most three characters with an empty or null
     * prefix comes back unchanged, and gold must not be null since its length is read first.
     */
    public static String formatGold(String gold, String prefix) {

        if (gold.length() <= 3 && TextUtils.isEmpty(prefix)) return gold;

        StringBuilder builder = new StringBuilder();

        int length = StrUtil.length(gold);

        // The string is walked from its last character, appending a comma after every third one,
        // and the whole builder is reversed at the end; e.g. "123456" builds "654,321," and ends
        // as "123,456".
        if (length > 3) {                                       //5000

            for (int i = gold.length() - 1, j = 0; i >= 0; i--) {

                j++;

                builder.append(gold.charAt(i));

                if (j == 3) {

                    builder.append(',');
                    j = 0;
                }
            }

            // A comma is left dangling when the digit count is a multiple of three, and it would
            // become a leading comma after reversing.
            if (builder.charAt(builder.length() - 1) == ',')
                builder.setLength(builder.length() - 1);

            // The prefix is appended backwards so the final reverse restores its order in front of
            // the number.
            if (!TextUtils.isEmpty(prefix))
                for (int i = prefix.length() - 1; i >= 0; i--)
                    builder.append(prefix.charAt(i));

            return builder.reverse().toString();

        }
        // Values of three characters or fewer skip grouping and are only prefixed.
        builder.append(prefix).append(gold);

        return builder.toString();
    }


    /**
     * Looks up a previously stored image in GiftImgLoader's disk cache, keyed by the MD5 of the
     * URL; a miss returns whatever the cache returns for an absent file.
     */
    public static File getCacheFileByUrl(String url) {

        return GiftImgLoader.getCache().findFileFromDisk(KGTools.md5(url));
    }


    /**
     * Same lookup as getCacheFileByUrl, for entries cached under a key other than a URL; equal
     * strings map to the same file.
     */
    public static File getCacheFileByKey(String key) {

        return GiftImgLoader.getCache().findFileFromDisk(KGTools.md5(key));
    }


    /**
     * Shows a prop detail popup beside view at a scaled width of 280, through KGTools.showKGView.
     * The single-prop PropDetailsView is used when removeLink is set or the item has no item
     * props; otherwise PropPkgDetailsView is used.
     */
    public static void showPropDetailsViewNew(View view, GiftPkgItemInfo info, boolean removeLink) {

        // Returns without showing anything while either kind of detail window is registered, so
        // repeated taps do not stack popups.
        if (KGWindowManager.getNativeWindow(PropDetailsView.class.getName()) != null
            || KGWindowManager.getNativeWindow(PropPkgDetailsView.class.getName()) != null) return;

        int[] location = new int[2];
        int width = view.getWidth();

        view.getLocationInWindow(location);
        int dx = KGGiftStore.realSize(280);

        if (removeLink || info.getItemPropInfos().size() == 0) {

            PropDetailsView propDetailsView = new PropDetailsView(info, dx);
            // Opens to the right of the anchor when the space between its right edge and the
            // screen width exceeds dx, else to the left; e.g. screen 1080, anchor x 900 and width
            // 100 leave 80, so the popup starts at 900 - dx.
            if (UIUtil.scWidth() - (location[0] + width) > dx) {

                propDetailsView.setLocationInWindow(location[0] + width, location[1]);
                KGTools.showKGView(propDetailsView);
            } else {
                propDetailsView.setLocationInWindow(location[0] - dx, location[1]);
                KGTools.showKGView(propDetailsView);
            }
            return;
        }

        PropPkgDetailsView propPkgDetailsView = new PropPkgDetailsView(info, dx);
        if (UIUtil.scWidth() - (location[0] + width) > dx) {

            propPkgDetailsView.setLocationInWindow(location[0] + width, location[1]);
            KGTools.showKGView(propPkgDetailsView);
        } else {
            propPkgDetailsView.setLocationInWindow(location[0] - dx, location[1]);
            KGTools.showKGView(propPkgDetailsView);
        }
    }


    /**
     * Adds a PropTextView of scaled size 308 by 154 to parent, converting the window point
     * location into parent coordinates and placing the view dx to the left of and dy above that
     * point. The view is added with MATCH_PARENT (-1) in both directions.
     */
    public static void showPropTextView(ViewGroup parent, int[] location, SpannableString spanned) {

        int[] locationInWindow = new int[2];
        parent.getLocationInWindow(locationInWindow);

        int dx = KGGiftStore.realSize(308);
        int dy = KGGiftStore.realSize(154);

        PropTextView propTextView = new PropTextView(spanned, dx, dy);

        propTextView.setLocationInWindow(location[0] - locationInWindow[0] - dx, location[1] - locationInWindow[1] - dy);

        parent.addView(propTextView, new ViewGroup.LayoutParams(-1, -1));
    }


    /**
     * Defaults to removeLink false and isCallback true.
     */
    public static void showPropDetailsView(ViewGroup parent, int[] location, GiftPkgItemInfo info) {

        showPropDetailsView(parent, location, info, false, true);
    }


    /**
     * Defaults isCallback to true.
     */
    public static void showPropDetailsView(ViewGroup parent, int[] location, GiftPkgItemInfo info, boolean removeLink) {

        showPropDetailsView(parent, location, info, removeLink, true);
    }

    /**
     * Adds a detail view to parent at location converted to parent coordinates. An alliance_gift
     * item with a non-empty alliance list, or any item with item props, gets the package view; all
     * others get the single-prop view.
     */
    public static void showPropDetailsView(ViewGroup parent, int[] location, GiftPkgItemInfo info, boolean removeLink, boolean isCallback) {

        // Skipped while a detail window is open, and, when isCallback is set, whenever
        // callbackTips returns true for the item.
        if (KGWindowManager.getNativeWindow(PropDetailsView.class.getName()) != null
            || KGWindowManager.getNativeWindow(PropPkgDetailsView.class.getName()) != null
            || (isCallback && KGGiftStore.get().callbackTips(info))) return;


        int[] locationInWindow = new int[2];
        parent.getLocationInWindow(locationInWindow);
        int dx = KGGiftStore.realSize(280);

        // The alliance check comes first, so an alliance gift opens the package view even when its
        // item prop list is empty.
        if ("alliance_gift".equals(info.type) && !info.getAlliance_gift().isEmpty()) {

            PropPkgDetailsView propPkgDetailsView = new PropPkgDetailsView(info, dx);
            propPkgDetailsView.setLocationInWindow(location[0] - locationInWindow[0], location[1] - locationInWindow[1]);
            parent.addView(propPkgDetailsView, new ViewGroup.LayoutParams(-1, -1));
            return;
        }

        if (info.getItemPropInfos().size() == 0) {

            PropDetailsView propDetailsView = new PropDetailsView(info, dx);
            propDetailsView.setLocationInWindow(location[0] - locationInWindow[0], location[1] - locationInWindow[1]);
            parent.addView(propDetailsView, new ViewGroup.LayoutParams(-1, -1));

        } else {

            PropPkgDetailsView propPkgDetailsView = new PropPkgDetailsView(info, dx);
            propPkgDetailsView.setLocationInWindow(location[0] - locationInWindow[0], location[1] - locationInWindow[1]);
            parent.addView(propPkgDetailsView, new ViewGroup.LayoutParams(-1, -1));
        }
    }


    /**
     * Same gating and placement as showPropDetailsView, but removeLink forces the single-prop
     * PropDetailsView even for alliance gifts or items with props.
     */
    public static void showPropDetailsTipView(ViewGroup parent, int[] location, GiftPkgItemInfo info, boolean removeLink, boolean isCallback) {

        if (KGWindowManager.getNativeWindow(PropDetailsView.class.getName()) != null
            || KGWindowManager.getNativeWindow(PropPkgDetailsView.class.getName()) != null
            || (isCallback && KGGiftStore.get().callbackTips(info))) return;


        int[] locationInWindow = new int[2];
        parent.getLocationInWindow(locationInWindow);
        int dx = KGGiftStore.realSize(280);

        if (!removeLink && "alliance_gift".equals(info.type) && !info.getAlliance_gift().isEmpty()) {

            PropPkgDetailsView propPkgDetailsView = new PropPkgDetailsView(info, dx);
            propPkgDetailsView.setLocationInWindow(location[0] - locationInWindow[0], location[1] - locationInWindow[1]);
            parent.addView(propPkgDetailsView, new ViewGroup.LayoutParams(-1, -1));

        } else if (!removeLink && info.getItemPropInfos().size() != 0) {

            PropPkgDetailsView propPkgDetailsView = new PropPkgDetailsView(info, dx);
            propPkgDetailsView.setLocationInWindow(location[0] - locationInWindow[0], location[1] - locationInWindow[1]);
            parent.addView(propPkgDetailsView, new ViewGroup.LayoutParams(-1, -1));

        } else {

            PropDetailsView propDetailsView = new PropDetailsView(info, dx);
            propDetailsView.setLocationInWindow(location[0] - locationInWindow[0], location[1] - locationInWindow[1]);
            parent.addView(propDetailsView, new ViewGroup.LayoutParams(-1, -1));
        }
    }


    /**
     * Shows a single-prop detail for one package entry by passing its quality, image, chip image,
     * default quality image, color, name and description straight to PropDetailsView; it does not
     * check for an open detail window first.
     */
    public static void showPropInfoItemTipView(ViewGroup parent, int[] location, ItemPropInfo info) {

        int[] locationInWindow = new int[2];
        parent.getLocationInWindow(locationInWindow);
        int dx = KGGiftStore.realSize(280);

        PropDetailsView propDetailsView = new PropDetailsView(info.getImage_quality()
            , info.getImage(), info.getImage_chip(), info.defQualityImg(), info.getQualityColor(), info.getName(), info.getDesc(), dx);

        propDetailsView.setLocationInWindow(location[0] - locationInWindow[0], location[1] - locationInWindow[1]);
        parent.addView(propDetailsView, new ViewGroup.LayoutParams(-1, -1));
    }


    /**
     * 弹出累计充值礼包奖励预览 view
     */
    public static void showPropDetailsViewAtTop(View view, GiftPkgInfo info) {

        // Does nothing while an AccumulatedPopPropsView is registered; otherwise the preview is
        // added to the activity content view rather than to a caller-supplied parent.
        if (KGWindowManager.getNativeWindow(AccumulatedPopPropsView.class.getName()) != null) return;

        ViewGroup decorView = KGTools.getActivityContentView(KGTools.getActivity());
        int[] location = new int[2];

        //获取累计购买按钮位置
        view.getLocationInWindow(location);
        // Moves the anchor point to the horizontal center of the button, while y stays at the
        // button's top edge.
        location[0] += view.getWidth() / 2;
        //获取 decorView 位置
        int[] decorViewLocation = new int[2];
        decorView.getLocationInWindow(decorViewLocation);


        int width = KGGiftStore.realSize(189);

        AccumulatedPopPropsView accumulatedPopPropsView = new AccumulatedPopPropsView(info, width);
        // Subtracting the content view's window position turns window coordinates into coordinates
        // inside decorView, which is the view the popup is added to.
        accumulatedPopPropsView.setLocationInWindow(location[0] - decorViewLocation[0], location[1] - decorViewLocation[1]);
        decorView.addView(accumulatedPopPropsView, new ViewGroup.LayoutParams(-1, -1));
    }


    /**
     * 弹出首充礼包奖励预览 view
     */
    public static void showFirstChargeBoxDetails(View view, GiftPkgInfo info) {

        if (KGWindowManager.getNativeWindow(AccumulatedPopPropsView.class.getName()) != null) return;

        // Uses the same content-view placement as showPropDetailsViewAtTop;
        // FirstChargePopPropsView takes no width argument.
        ViewGroup decorView = KGTools.getActivityContentView(KGTools.getActivity());
        int[] location = new int[2];

        //获取按钮位置
        view.getLocationInWindow(location);
        location[0] += view.getWidth() / 2;
        //获取 decorView 位置
        int[] decorViewLocation = new int[2];
        decorView.getLocationInWindow(decorViewLocation);

        FirstChargePopPropsView firstChargePopPropsView = new FirstChargePopPropsView(info);
        firstChargePopPropsView.setLocationInWindow(location[0] - decorViewLocation[0], location[1] - decorViewLocation[1]);
        decorView.addView(firstChargePopPropsView, new ViewGroup.LayoutParams(-1, -1));
    }


    /**
     * Unit suffixes indexed by how many times a count was divided by 1000; index 0 means no suffix
     * and index 3, B, is the largest.
     */
    private static final String RULES[] = {"", "k", "M", "B"};

    /**
     * Shortens a count string for display. Null gives "0", and text containing a decimal point is
     * returned as it is. Up to three digits are kept, four or five digits get one comma ("12345"
     * becomes "12,345"), and longer values are abbreviated. A leading minus sign is removed before
     * these rules and put back on the result.
     */
    public static String formatPropsCount(String source) {

        if (source == null) return "0";
        if (source.contains(".")) return source;

        boolean negative = false;
        if (source.startsWith("-")) {
            source = source.substring(1);
            negative = true;
        }

        int position;
        BigDecimal temp;

        int length = source.length();
        if (length <= 3)                                    //100 不带单位
            return (negative ? "-" : "") + source;

        if (length <= 5) {                                  //1,200 带 ,

            position = length - 3;
            return (negative ? "-" : "") + source.substring(0, position) + "," + source.substring(position);
        }

        //六位及以上按 k/M/B 缩写，保留至多两位小数
        int th = 0;
        // Six or more characters are parsed as a BigDecimal, which throws NumberFormatException
        // for text that is not a number.
        temp = new BigDecimal(source);
        BigDecimal div = new BigDecimal(1000);

        // Divides by 1000, keeping two decimals with truncation, at most three times. For example,
        // "1234567" gives 1234.56 and then 1.23, so "1.23M", while "100000" gives 100.00, shown as
        // "100k". Beyond billions the suffix stays B, so "5000000000000" becomes "5000B".
        while (temp.compareTo(div) >= 0 && th < 3) {
            temp = temp.divide(div, 2, RoundingMode.DOWN);
            th++;
        }

        // stripTrailingZeros drops zero decimals and toPlainString avoids exponent form such as
        // 1E+2.
        return (negative ? "-" : "") + temp.stripTrailingZeros().toPlainString() + RULES[th];
    }

    /**
     * Builds a JSON string with device_type (manufacturer and model joined by a space), device_os
     * fixed to "android", and device_system_version from the OS release string.
     */
    public static String getDeviceInfo() {

        String deviceType = Build.MANUFACTURER + " " + Build.MODEL;
        String sysVersion = Build.VERSION.RELEASE;
        JSONObject json = JsonUtil.put("device_type", deviceType);

        JsonUtil.put(json, "device_os", "android");
        JsonUtil.put(json, "device_system_version", sysVersion);

        return json.toString();
    }


    /**
     * Sums the price field (index 1) of each gift's product info, rounds half up to two decimals,
     * and prefixes the symbol field (index 2) of the first gift; e.g. prices "1.5" and "2.255" sum
     * to 3.755 and give the first symbol followed by "3.76". A null or empty list gives "0".
     */
    public static String sumPkgGold(List<GiftPkgInfo> gifts) {

        if (gifts == null
            || gifts.size() == 0) return "0";

        BigDecimal[] d = new BigDecimal[]{new BigDecimal(0)};
        final String[] symbol = new String[]{""};
        // Any failure, such as a short product-info array or a price that is not a number, makes
        // the whole result "0" rather than a partial sum.
        try {
            for (int i = 0; i < gifts.size(); i++) {

                String[] s = gifts.get(i).getProductInfo();

                d[0] = d[0].add(new BigDecimal(s[1]));

                if (i == 0) symbol[0] = s[2];
            }

        } catch (Exception e) {
            return "0";
        }

        return symbol[0] + d[0].setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

}
