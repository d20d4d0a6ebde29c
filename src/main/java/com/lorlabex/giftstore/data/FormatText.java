/*
 * Carries a text template, a color and parameter values parsed from JSON, and turns them into a
 * Spannable. parseObject fills the fields. toSpannable then wraps the content as plain spannable
 * text, or, when param_num is positive, passes content, color, generated placeholders and the
 * parameter values to StrUtil.format.
 */
package com.lorlabex.giftstore.data;

import android.text.Spannable;
import android.text.SpannableString;

import com.lorlabex.tools.StrUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class FormatText {

    private String[] param;
    private String content, color;
    private int param_num;

    public String getContent() {
        return content;
    }

    public String[] getParam() {
        return param;
    }

    public int getParam_num() {
        return param_num;
    }

    public String getColor() {
        return color;
    }

    public Spannable toSpannable() {
        Spannable span = new SpannableString(content);
        // Placeholders are numbered from zero, so param_num 3 yields {0}, {1} and {2}. A zero or
        // negative param_num returns the content without formatting.
        if (param_num > 0) {
            String[] s = new String[param_num];
            for (int j = 0; j < param_num; j++) {
                s[j] = "{" + j + "}";
            }
            span = StrUtil.format(content, color, s, param);
        }
        return span;
    }

    public static FormatText parseObject(JSONObject json) {
        try {
            FormatText ft = new FormatText();
            ft.content = json.optString("content");
            JSONArray param_array = json.optJSONArray("param");
            // param stays null when the array is absent or empty.
            if (param_array != null && param_array.length() != 0) {
                String[] s = new String[param_array.length()];
                for (int i = 0; i < param_array.length(); i++) {
                    s[i] = param_array.getString(i);
                }
                ft.param = s;
            }
            ft.param_num = json.optInt("param_num");
            ft.color = json.optString("color");
            return ft;
        } catch (Exception e) {
            return null;
        }
    }

}
