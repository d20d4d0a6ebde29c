/*
 * Maps single characters to picture assets and scaled widths, so a caller can show digits, a few
 * lowercase letters, 'D', 'K', 'M', '.' and '%' as a row of images. getTextWidth gives how wide
 * each character's picture is laid out, and getTextPath gives the asset URI of that picture. Both
 * switch on the same set of characters, and a caller building the row uses both for each
 * character.
 */
package com.lorlabex.giftstore.impl.util;

import android.widget.ImageView;

import com.lorlabex.giftstore.utils.ScaleHelper;

import java.util.List;

public class ImageTextUtil {
    private String[] mTextSrc = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "d", "h", "i", "m", "n", "big_D", "big_K", "big_M", "dot", "percent"};
    public static List<ImageView> mImageTextList;


    /**
     * Each base width is passed through ScaleHelper.realSize. A character with no matching case
     * keeps 0 and so adds no width. Narrow glyphs such as 'i' and '.' use 6, and wide ones such as
     * 'm', 'M' and '%' use 18.
     */
    public static int getTextWidth(char text){
        int textWidth = 0;
        switch (text){
            case '0':
                textWidth = ScaleHelper.realSize(13.200001F);
                break;
            case '1':
                textWidth = ScaleHelper.realSize(8.400001F);
                break;
            case '2':
                textWidth = ScaleHelper.realSize(12);
                break;
            case '3':
                textWidth = ScaleHelper.realSize(10.8f);
                break;
            case '4':
                textWidth = ScaleHelper.realSize(13.200001F);
                break;
            case '5':
                textWidth = ScaleHelper.realSize(10.8f);
                break;
            case '6':
                textWidth = ScaleHelper.realSize(12);
                break;
            // '7', '8' and '9' fall through to share the width of 12.
            case '7':
            case '8':
            case '9':
                textWidth = ScaleHelper.realSize(12);
                break;
            case 'a':
                textWidth = ScaleHelper.realSize(10.8f);
                break;
            case 'd':
                textWidth = ScaleHelper.realSize(12);
                break;
            case 'h':
                textWidth = ScaleHelper.realSize(12);
                break;
            case 'i':
                textWidth = ScaleHelper.realSize(6);
                break;
            case 'm':
                textWidth = ScaleHelper.realSize(18);
                break;
            case 'n':
                textWidth = ScaleHelper.realSize(12);
                break;
            case 'D':
                textWidth = ScaleHelper.realSize(14.400001F);
                break;
            case 'K':
                textWidth = ScaleHelper.realSize(13.200001F);
                break;
            case 'M':
                textWidth = ScaleHelper.realSize(18);
                break;
            case '%':
                textWidth = ScaleHelper.realSize(18);
                break;
            case '.':
                textWidth = ScaleHelper.realSize(6);
                break;
            case 'y':
                textWidth = ScaleHelper.realSize(13.200001F);
                break;
        }
        return textWidth;
    }

    public static String getTextPath(char text) {
        String textSrc = "";
        switch (text) {
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
            case 'a':
            case 'd':
            case 'y':
            case 'h':
            case 'i':
            case 'm':
            case 'n':
                // Digits and lowercase letters use the character itself as the name; text + ""
                // turns the char into a one-letter String.
                textSrc = text + "";
                break;
            // Uppercase letters map to big_ names, so 'D' and 'd' resolve to different files.
            case 'D':
                textSrc = "big_D";
                break;
            case 'K':
                textSrc = "big_K";
                break;
            case 'M':
                textSrc = "big_M";
                break;
            case '%':
                textSrc = "percent";
                break;
            case '.':
                textSrc = "dot";
                break;
        }

        return "android_asset://kg-gift-store/sdk__icon_" + textSrc + ".png";
    }
}
