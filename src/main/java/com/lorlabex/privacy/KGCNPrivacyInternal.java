/*
 * Shows the CN privacy consent dialog and records the user's choice. updatePrivacy fetches the
 * server config and caches its ret object. openLocalPrivacy compares that cached version and
 * timestamp with the last agreed values. It then shows either the first-time dialog or the update
 * dialog, or it reports "allowed" at once. Refusing opens a second confirmation dialog. Agreeing
 * in either dialog runs agreePrivacy, which reports code 0 and stores the version and the
 * agreement time. Results go to the PrivacyCallback saved by openLocalPrivacy, as JSON with code 0
 * for allowed or -1 for refused. Document titles in the text become blue clickable spans that open
 * the matching page.
 */
package com.lorlabex.privacy;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.privacy.data.PrivacyBean;
import com.lorlabex.privacy.impl.view.KGLocalPrivacyPopView;
import com.lorlabex.privacy.net.ApiManager;
import com.lorlabex.privacy.util.PrivacyWebUtils;
import com.lorlabex.privacy.util.SpanUtil;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGResponse;
import com.lorlabex.tools.widget.INativeWindow;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 国内隐私弹窗处理
 */
public enum KGCNPrivacyInternal {

    INSTANCE;

    /**
     * Set by each openLocalPrivacy call and read later by the button handlers. A second call made
     * before the user answers therefore sends the earlier dialog's result to the newer callback.
     */
    private PrivacyCallback privacyCallback;

    /**
     * 打开隐私弹窗
     */
    public void openLocalPrivacy(PrivacyCallback privacyCallback) {
        this.privacyCallback = privacyCallback;
        Activity activity = KGTools.getActivity();
        //读取缓存配置
        String configString = SPUtil.getStr(activity, Constant.PRIVACY_CONFIG_SP);

        // The -1 defaults stand for "no cached config". With those values, the update check below
        // fails whenever an agreement is already stored.
        long version = -1;
        long timestamp = -1;
        if (!TextUtils.isEmpty(configString)) {
            JSONObject jsonObject = JsonUtil.buildJSONObject(configString);
            // Read with optInt here but with optLong in openUpdatePrivacy; both are compared as
            // long.
            version = jsonObject.optInt("version", -1);
            timestamp = jsonObject.optLong("timestamp", -1);
        }
        //读取本地状态
        long lastVersion = SPUtil.getLong(activity, Constant.LAST_PRIVACY_VERSION_SP, -1);
        long lastTimestamp = SPUtil.getLong(activity, Constant.LAST_AGREE_TIMESTAMP_SP, -1);

        // The stored version defaults to -1 and is never below 1 once the first dialog is
        // accepted. Without a prior agreement, the first-time dialog is shown no matter what
        // config is cached.
        if (lastVersion <= 0) {
            openFirstPrivacy();
            return;
        }

        // Both values must be newer. For example, with a cached version of 2 and timestamp of 500,
        // and last agreed values of 1 and 400, the update dialog is shown. With a cached timestamp
        // of 300 the user is let through instead. agreePrivacy stores the timestamp in seconds, so
        // the config timestamp is compared in that unit.
        if (version > lastVersion && timestamp > lastTimestamp) {
            openUpdatePrivacy(configString);
            return;
        }
        // This path does not check for null, so openLocalPrivacy needs a non-null callback.
        privacyCallback.onPrivacyCallback(getResult(0, "allowed!"));
    }

    /**
     * 打开首次隐私弹窗
     */
    private void openFirstPrivacy() {
        // All text comes from string resources. Each of the four known titles gets a click span
        // that opens its page and a blue color span.
        Activity activity = KGTools.getActivity();
        String title = UIUtil.getString(activity, "kg_privacy_policy_cn_title_new");
        String content = UIUtil.getString(activity, "kg_privacy_policy_cn_content_new");
        String rejectText = UIUtil.getString(activity, "kg_privacy_policy_cn_refuse");
        String confirmText = UIUtil.getString(activity, "kg_privacy_policy_cn_agree");

        SpannableString spannableString = new SpannableString(content);

        // In each handler, clearing the highlight color keeps the tapped title from staying shaded
        // after the click.
        SpanUtil.appendSpan(spannableString, Constant.USER_AGREEMENT, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), Constant.getUserAgreementUrl());
            }
        });
        SpanUtil.appendSpan(spannableString, Constant.USER_AGREEMENT, new ForegroundColorSpan(Color.parseColor("#4081cc")));

        SpanUtil.appendSpan(spannableString, Constant.PRIVACY_POLICY, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), Constant.getPrivacyPolicyUrl());
            }
        });
        SpanUtil.appendSpan(spannableString, Constant.PRIVACY_POLICY, new ForegroundColorSpan(Color.parseColor("#4081cc")));

        SpanUtil.appendSpan(spannableString, Constant.CHILD_PROTECTION, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), Constant.getChildProtectionUrl());
            }
        });
        SpanUtil.appendSpan(spannableString, Constant.CHILD_PROTECTION, new ForegroundColorSpan(Color.parseColor("#4081cc")));

        SpanUtil.appendSpan(spannableString, Constant.THIRD_CONTENT, new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), Constant.getThirdSdkUrl());
            }
        });

        SpanUtil.appendSpan(spannableString, Constant.THIRD_CONTENT, new ForegroundColorSpan(Color.parseColor("#4081cc")));

        // Version 1 is stored if the user agrees. Because it is above 0, the first-time dialog is
        // not shown again.
        showPrivacyView(title, spannableString, rejectText, confirmText, 1, getDefSecondConfirm(activity));
    }

    /**
     * 打开更新隐私弹窗
     */
    private void openUpdatePrivacy(String configString) {
        // Any failure here, such as a missing content field or unreadable JSON, falls through to
        // the catch below. The catch reports "allowed" rather than showing a dialog.
        try {
            Activity activity = KGTools.getActivity();
            JSONObject jsonObject = JsonUtil.buildJSONObject(configString);
            long version = jsonObject.optLong("version", -1);
            // getString throws when content is absent, unlike the opt* reads around it.
            String content = jsonObject.getString("content");
            SpannableString spannableString = new SpannableString(content);

            // Each entry supplies a title (value) found in content and the link it should open.
            // Entries with an empty value are skipped.
            JSONArray privacy = jsonObject.optJSONArray("privacy");
            if (privacy != null) {
                for (int i = 0; i < privacy.length(); i++) {
                    PrivacyBean privacyBean = new PrivacyBean(privacy.optJSONObject(i));
                    if (!TextUtils.isEmpty(privacyBean.getValue())) {

                        SpanUtil.appendSpan(spannableString, privacyBean.getValue(), new ClickableSpan() {

                            @Override
                            public void onClick(View widget) {
                                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                                // Each span captures the PrivacyBean of its own iteration, so
                                // every title opens its own link.
                                PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), privacyBean.getLink());
                            }
                        });

                        SpanUtil.appendSpan(spannableString, privacyBean.getValue(), new ForegroundColorSpan(Color.parseColor("#4081cc")));
                    }
                }
            }

            String title = UIUtil.getString(activity, "kg_privacy_policy_update_cn_title_new");
            String rejectText = UIUtil.getString(activity, "kg_privacy_policy_cn_refuse");
            String confirmText = UIUtil.getString(activity, "kg_privacy_policy_cn_agree");
            // optString gives "" when sub_content is absent. sub_content then stays null, and the
            // refusal dialog uses the default text.
            String subContent = jsonObject.optString("sub_content");
            SpannableString sub_content = null;
            if (!TextUtils.isEmpty(subContent)) {
                sub_content = new SpannableString(subContent);
                // New span objects are built for sub_content with the same titles and links as the
                // main content.
                if (privacy != null && privacy.length() > 0) {
                    for (int i = 0; i < privacy.length(); i++) {
                        PrivacyBean privacyBean = new PrivacyBean(privacy.optJSONObject(i));
                        if (!TextUtils.isEmpty(privacyBean.getValue())) {

                            SpanUtil.appendSpan(sub_content, privacyBean.getValue(), new ClickableSpan() {

                                @Override
                                public void onClick(View widget) {
                                    ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                                    PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), privacyBean.getLink());
                                }
                            });

                            SpanUtil.appendSpan(sub_content, privacyBean.getValue(), new ForegroundColorSpan(Color.parseColor("#4081cc")));
                        }
                    }
                }
            }
            // Passes the server version, so agreeing stores it. The check in openLocalPrivacy then
            // stays false until the config carries a higher version and a later timestamp.
            showPrivacyView(title, spannableString, rejectText, confirmText, version, sub_content);

        } catch (Exception e) {
            KGLog.e("[sdk-log-privacy]", "openUpdatePrivacy：" + e.toString());
            privacyCallback.onPrivacyCallback(getResult(0, "allow!"));
        }
    }

    /**
     * 展示隐私同意弹窗
     *
     * @param title                  必传
     * @param content                必传
     * @param firstText              必传
     * @param secondText             必传
     * @param privacyVersion         必传
     * @param secondConfirmContent   nullable
     */
    private void showPrivacyView(String title, CharSequence content, String firstText, String secondText, long privacyVersion, CharSequence secondConfirmContent) {
        // The first button refuses and the second agrees. The activity captured here is the one
        // later used to store the agreement.
        Activity activity = KGTools.getActivity();
        new KGLocalPrivacyPopView()
                .setWindowGroupId(KGPrivacy.class.getName())
                .setWindowId(KGLocalPrivacyPopView.class.getName())
                .setTitleText(title)
                .setFirstBtnBackground("android_asset://kg-common-view/sdk__pop_btn_3.png")
                .setFirstBtnText(firstText)
                .setSecondBtnBackground("android_asset://kg-common-view/sdk__pop_btn_2.png")
                .setSecondBtnText(secondText)
                .setMessage(content)
                .setFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView window, View view) {
                        // Closes this dialog, then opens the refusal confirmation with the same
                        // version and custom text.
                        window.closeCurrentWindow();
                        openSecondConfirm(privacyVersion, secondConfirmContent);
                    }
                })
                .setSecondBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView window, View view) {
                        window.closeCurrentWindow();
                        agreePrivacy(activity, privacyVersion);
                    }
                })
                .show();
    }

    /**
     * 拒绝二次确认弹窗
     *
     * @param privacyVersion       privacy 隐私版本
     * @param secondConfirmContent 二次弹窗自定义文案
     */
    private void openSecondConfirm(long privacyVersion, CharSequence secondConfirmContent) {
        Activity activity = KGTools.getActivity();

        // Null or empty custom text falls back to the resource-based default with its four links.
        CharSequence secondContent = TextUtils.isEmpty(secondConfirmContent) ? getDefSecondConfirm(activity) : secondConfirmContent;

        new KGLocalPrivacyPopView()
                .setWindowGroupId(KGPrivacy.class.getName())
                .setWindowId(KGLocalPrivacyPopView.class.getName())
                .setTitleText(UIUtil.getString(activity, "kg_privacy_policy_cn_tip"))
                .setMessage(secondContent)
                .setFirstBtnBackground("android_asset://kg-common-view/sdk__pop_btn_3.png")
                .setFirstBtnText(UIUtil.getString(activity, "kg_privacy_policy_cn_cancel"))
                .setSecondBtnBackground("android_asset://kg-common-view/sdk__pop_btn_2.png")
                .setSecondBtnText(UIUtil.getString(activity, "kg_privacy_policy_cn_ok"))
                .setFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView window, View view) {
                        window.closeCurrentWindow();
                        // The only path that reports -1. Nothing is stored, so the next
                        // openLocalPrivacy call asks again.
                        privacyCallback.onPrivacyCallback(getResult(-1, "disagree!"));
                    }
                })
                .setSecondBtnClickListener(new OnKGClickListener() {
                    @Override
                    public void onClick(INativeWindow window, View view) {
                        window.closeCurrentWindow();
                        agreePrivacy(activity, privacyVersion);
                    }
                })
                .show();
    }

    /**
     * 用户同意隐私条款
     *
     * @param privacyVersion 版本号
     */
    private void agreePrivacy(Activity activity, long privacyVersion) {
        // The callback is notified before the values are written.
        if (privacyCallback != null) {
            privacyCallback.onPrivacyCallback(getResult(0, "allowed!"));
        }

        // Written synchronously. Any stored value above 0 skips the first-time dialog from then
        // on.
        SPUtil.putSync(activity, Constant.LAST_PRIVACY_VERSION_SP, privacyVersion);
        // Seconds since the epoch, matching the unit compared against the config timestamp.
        long timestamp = System.currentTimeMillis() / 1000L;
        SPUtil.putSync(activity, Constant.LAST_AGREE_TIMESTAMP_SP, timestamp);
    }

    /**
     * For example, (0, "allowed!") yields {"code":0,"message":"allowed!"}. The key is message
     * here, where the account callbacks use msg.
     */
    protected String getResult(int code, String message) {
        JSONObject jsonObject = JsonUtil.put("code", code);
        JsonUtil.put(jsonObject, "message", message);
        return jsonObject.toString();
    }

    /**
     * 更新隐私配置
     *
     * @param sdkHost sdkHost
     */
    public void updatePrivacy(String sdkHost) {
        Activity activity = KGTools.getActivity();
        // The config is cached only when the server returns code 0. Any other code or an error
        // leaves the previous cache in place.
        ApiManager.updateCnPrivacy(new Callback() {
            @Override
            public void onResponse(KGResponse kgResponse) {
                try {
                    KGLog.d("[sdk-log-privacy]", "updateCnPrivacy onResponse:" + kgResponse.toString());
                    JSONObject jsonObject = kgResponse.toJSONObject();
                    int code = jsonObject.optInt("code", -1);
                    if (code == 0) {
                        // getJSONObject throws when ret is missing. The exception is caught below
                        // and only logged.
                        JSONObject ret = jsonObject.getJSONObject("ret");
                        SPUtil.putSync(activity, Constant.PRIVACY_CONFIG_SP, ret.toString());
                    }
                } catch (Exception e) {
                    KGLog.d("[sdk-log-privacy]", "updateCnPrivacy|exception:" + e.toString());
                }
            }

            @Override
            public void onError(KGResponse kgResponse) {
                KGLog.d("[sdk-log-privacy]", "updateCnPrivacy|onError:" + kgResponse.toString());
            }
        });
    }


    /**
     * Builds the default refusal text from a string resource. The same four titles are linked as
     * in the first-time dialog.
     */
    private static CharSequence getDefSecondConfirm(Activity activity) {
        String secondContent = UIUtil.getString(activity, "kg_privacy_policy_cn_second_content");

        SpannableString span = new SpannableString(secondContent);
        SpanUtil.appendSpan(span, Constant.THIRD_CONTENT, new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), Constant.getThirdSdkUrl());
            }
        });

        SpanUtil.appendSpan(span, Constant.USER_AGREEMENT, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), Constant.getUserAgreementUrl());
            }
        });
        SpanUtil.appendSpan(span, Constant.USER_AGREEMENT, new ForegroundColorSpan(Color.parseColor("#4081cc")));

        SpanUtil.appendSpan(span, Constant.PRIVACY_POLICY, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), Constant.getPrivacyPolicyUrl());
            }
        });
        SpanUtil.appendSpan(span, Constant.PRIVACY_POLICY, new ForegroundColorSpan(Color.parseColor("#4081cc")));

        SpanUtil.appendSpan(span, Constant.CHILD_PROTECTION, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), Constant.getChildProtectionUrl());
            }
        });
        SpanUtil.appendSpan(span, Constant.CHILD_PROTECTION, new ForegroundColorSpan(Color.parseColor("#4081cc")));

        // The third-party directory gets its color span here, separate from its click span added
        // at the top.
        SpanUtil.appendSpan(span, Constant.THIRD_CONTENT, new ForegroundColorSpan(Color.parseColor("#4081cc")));
        return span;
    }
}
