/*
 * Plain holder for one privacy document's content and dialog text: version, language, body, term
 * entries as JSON arrays or parsed PrivacyBean objects, button labels, confirm-dialog strings, a
 * centering flag and a prebuilt styled body.
 */
package com.lorlabex.privacy.data;

import android.text.SpannableString;

import java.util.List;

import org.json.JSONArray;

public class Data {
    public long version;
    public String content;
    public String lang;
    public String jpTipMessage;
    public JSONArray agreeArray;
    public JSONArray jpPrivacyArray;
    public PrivacyBean jpUseTerms; //使用规约
    public PrivacyBean jpPrivacyPolicy; //隐私政策
    public List<PrivacyBean> privacyBeanList;
    public String title;
    //更新界面上的内容
    public String btnAllAgreeText;
    public String btnAgreeText;
    public String btnDisagreeText;

    //提示跳转弹框
    public String confirmContent;
    public String confirmCancel;
    public String agreeThenConfirm;
    public String confirmDo;

    public boolean isCenter;

    public SpannableString contentSpan;
}
