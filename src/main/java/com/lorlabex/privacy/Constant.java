/*
 * Holds shared settings for the CN privacy flow. It defines the SharedPreferences keys under which
 * the cached privacy config and the last agreed version and time are stored. It also defines the
 * bracketed document titles that KGCNPrivacyInternal turns into links inside dialog text. Four
 * getters return a document address. Each getter reads a string resource from the current activity
 * and falls back to a built-in address when that resource is empty.
 */
package com.lorlabex.privacy;

import android.text.TextUtils;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;

public class Constant {

    /**
     * 默认版本
     */
    public final static int DEFAULT_PRIVACY_VERSION = 1;

    /**
     * 全球默认版本
     */
    public final static int GLOBAL_DEFAULT_PRIVACY_VERSION = 0;

    /**
     * Key name kept beside the other preference keys; KGCNPrivacyInternal reads and writes only
     * the three keys below it.
     */
    public final static String SP_CN_PRIVACY_STATES = "SP_CN_PRIVACY_STATES";

    /**
     * 国内隐私信息缓存
     */
    public final static String PRIVACY_CONFIG_SP = "privacy_config";

    /**
     * 国内隐私上次弹窗同意 version
     */
    public final static String LAST_PRIVACY_VERSION_SP = "last_privacy_version";

    /**
     * 国内隐私上次同意 timestamp
     */
    public final static String LAST_AGREE_TIMESTAMP_SP = "last_agree_timestamp";

    /**
     * 全球 privacy 页版本缓存
     */
    public final static String GLOBAL_PRIVACY_VERSION_SP = "last_global_privacy_version";

    /**
     * 用户协议H5地址
     */
    private final static String USER_AGREEMENT_URL = "http://compliance.example/compliance/userAgreement.html";

    /**
     * 隐私政策h5地址
     */
    private final static String PRIVACY_POLICY_URL = "http://compliance.example/compliance/privacyAgreement.html";

    /**
     * 儿童隐私协议h5地址
     */
    private final static String CHILD_PROTECTION_URL = "http://compliance.example/compliance/children.html";

    /**
     * 三方sdk中列表
     */
    private final static String THIRD_SDK_URL = "https://compliance.example/compliance/SDKServer.html";

    /**
     * cn 隐私页 html
     */
    public final static String CN_PRIVACY = "http://privacy-cdn.example/regist-rules_files/regist-rule.html";

    /**
     * A non-empty string resource named kg_sdk_cn_user_agreement_url replaces the built-in
     * address. TextUtils.isEmpty treats null and "" alike, so a missing resource also falls back.
     */
    public static String getUserAgreementUrl() {
        // Resolved against KGTools.getActivity() on each call, so the value follows whatever
        // activity is current when the link is clicked.
        String url = UIUtil.getString(KGTools.getActivity(), "kg_sdk_cn_user_agreement_url");
        return TextUtils.isEmpty(url) ? USER_AGREEMENT_URL : url;
    }

    public static String getPrivacyPolicyUrl() {
        String url = UIUtil.getString(KGTools.getActivity(), "kg_sdk_cn_privacy_policy_url");
        return TextUtils.isEmpty(url) ? PRIVACY_POLICY_URL : url;
    }

    public static String getChildProtectionUrl() {
        String url = UIUtil.getString(KGTools.getActivity(), "kg_sdk_cn_child_protection_url");
        return TextUtils.isEmpty(url) ? CHILD_PROTECTION_URL : url;
    }

    /**
     * Same override-or-fallback rule as the other three getters, keyed on kg_sdk_cn_third_sdk_url.
     */
    public static String getThirdSdkUrl() {
        String url = UIUtil.getString(KGTools.getActivity(), "kg_sdk_cn_third_sdk_url");
        return TextUtils.isEmpty(url) ? THIRD_SDK_URL : url;
    }

    /**
     * Plain identifier keys, unlike the bracketed display titles that follow.
     */
    public static final String PRIVACY_POLICY_KEY = "PRIVACY_POLICY";
    public static final String TERMS_OF_USE = "TERMS_OF_USE";
    /**
     * KGCNPrivacyInternal passes these exact titles to SpanUtil.appendSpan together with the
     * dialog text, so they must match the wording used in the content string resources for the
     * link styling to attach to them.
     */
    public static final String USER_AGREEMENT = "《用户协议》";
    public static final String PRIVACY_POLICY = "《隐私条款》";
    public static final String CHILD_PROTECTION = "《儿童隐私保护指引》";
    public static final String THIRD_CONTENT = "《SDK第三方服务商目录》";
    public static final String SPECIFIED_COMMERCIAL_TRANSACTION_LAW = "SPECIFIED_COMMERCIAL_TRANSACTION_LAW";
    public static final String FUND_SETTLEMENT_METHOD = "FUND_SETTLEMENT_METHOD";
}
