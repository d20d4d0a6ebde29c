/*
 * Singleton entry point for the privacy features. It keeps the host's PrivacyCallback and the
 * current KGConfig, shows the local consent dialog, sends the agree request and opens term pages
 * in a web window. It passes CN, global and account-deletion work to internal singletons. Results
 * reach the host as JSON strings built by getResult. The loading view and the consent dialog both
 * join the window group named after this class, so closing that group removes them together.
 * initCallback must run before any method that calls privacyCallback without a null check.
 */
package com.lorlabex.privacy;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.common.view.KGLoadingView;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.privacy.data.PrivacyBean;
import com.lorlabex.privacy.impl.view.KGLocalPrivacyPopView;
import com.lorlabex.privacy.net.ApiManager;
import com.lorlabex.privacy.util.PrivacyWebUtils;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGResponse;

import kg.sdk.privacy.Version;

import org.json.JSONObject;

/**
 * 隐私框架以及部分对外方法集合
 */
public class KGPrivacy {

    /**
     * Only getInstance assigns this, creating the object on its first call and returning that same
     * object afterwards.
     */
    private static KGPrivacy instance;
    /**
     * Set only by initCallback. agreePrivacy, openLocalPrivacy and their button handlers call it
     * without checking for null, so it must be set first.
     */
    private PrivacyCallback privacyCallback;
    public static final String TAG ="[sdk-log-privacy]";

    private KGPrivacy() {
        // Runs once, when the singleton is first built.
        Version.print();
    }

    public static KGPrivacy getInstance() {
        if (instance == null) {
            instance = new KGPrivacy();
        }
        return instance;
    }

    /**
     * 初始化回调函数
     */
    public void initCallback(PrivacyCallback callback) {
        this.privacyCallback = callback;
    }

    /**
     * 获取隐私回调函数对象
     */
    public PrivacyCallback getPrivacyCallback() {
        return privacyCallback;
    }


    /**
     * 打开隐私条款web
     *
     * @param pkey 条款key
     */
    public void openPrivacyWeb(String pkey) {
        // Reads the config through getConfig, so an empty config is used before updatePrivacy
        // has set mConfig.
        PrivacyBean privacyBean = getConfig().getPrivacyBean(pkey);
        // A missing bean or an empty link only logs an error; no window opens and no callback
        // fires.
        if (privacyBean != null && !TextUtils.isEmpty(privacyBean.getLink())) {
            String link = privacyBean.getLink();
            PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), link);
        } else {
            KGLog.e(TAG,"openPrivacyWeb ==> privacyBean为空");
        }
    }

    /**
     * 隐私条款同意
     */
    public void agreePrivacy() {
        // The loader is shown first. Both response paths hide it and then close every window in
        // this class's group, which also holds the consent dialog.
        showLoading();
        ApiManager.agreePrivacy(new Callback() {
            @Override
            public void onResponse(KGResponse response) {
                hideLoading();
                JSONObject jsonObject = response.toJSONObject();
                KGLog.d(TAG,"[ApiManager|agreePrivacy|onResponse]==> " + response.toString());
                KGWindowManager.closeWindowsByGroup(KGPrivacy.class.getName());
                // Success needs the body's code to be 0. A missing code defaults to -1, so any
                // other body reports code 2 with response.code() appended to "server error!".
                if (jsonObject.optInt("code", -1) == 0) {
                    privacyCallback.onPrivacyCallback(getResult(0, "agree privacy"));
                } else {
                    privacyCallback.onPrivacyCallback(getResult(2, "server error!" + response.code()));
                }
            }

            @Override
            public void onError(KGResponse response) {
                hideLoading();
                KGLog.e(TAG,"[ApiManager|agreePrivacy|onError]==> " + response.toString());
                KGWindowManager.closeWindowsByGroup(KGPrivacy.class.getName());
                // A failed request also reports code 2, with the response message appended instead
                // of the code.
                privacyCallback.onPrivacyCallback(getResult(2, "server error!" + response.message()));
            }
        });
    }


    public void requestPermission(String city){}


    public void openLocalPrivacy() {
        Activity activity = KGTools.getActivity();
        // Preference key for stored consent; once it is true, later calls skip the dialog.
        String agreed = "SP_CN_PRIVACY_STATES";
        if (SPUtil.getBool(activity, agreed, false)) {
            // Code 1 tells the host consent was already given and no dialog was shown.
            privacyCallback.onPrivacyCallback(getResult(1, "already allowed!"));
            return;
        }

        // The three setSpan ranges below index into this localized string, so it must be at least
        // 141 characters long or setSpan throws IndexOutOfBoundsException. Each range gets one
        // clickable span and one color span.
        Spannable spanOfTxt = new SpannableString(UIUtil.getString(activity, "kg_privacy_police_cn_message"));

        //click
        spanOfTxt.setSpan(getClickSpan(), 119, 125, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Each range needs its own span object, because setting the same span object again on a
        // Spannable moves it rather than adding a copy. That is why getClickSpan and getForSpan
        // build new instances.
        spanOfTxt.setSpan(getClickSpan(), 126, 132, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanOfTxt.setSpan(getClickSpan(), 133, 141, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        //color
        spanOfTxt.setSpan(getForSpan(), 119, 125, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanOfTxt.setSpan(getForSpan(), 126, 132, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanOfTxt.setSpan(getForSpan(), 133, 141, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // The first button is disagree and the second is agree. Joining this class's window group
        // lets agreePrivacy's group close remove the dialog too.
        new KGLocalPrivacyPopView()
                .setWindowGroupId(KGPrivacy.class.getName())
                .setWindowId(KGLocalPrivacyPopView.class.getName())
                .setTitleText(UIUtil.getString(activity, "kg_privacy_police_cn_title"))
                .setFirstBtnBackground("android_asset://kg-common-view/sdk__pop_btn_3.png")
                .setFirstBtnText(UIUtil.getString(activity, "kg_privacy_police_cn_disagree"))
                .setSecondBtnBackground("android_asset://kg-common-view/sdk__pop_btn_2.png")
                .setSecondBtnText(UIUtil.getString(activity, "kg_privacy_police_cn_agree"))
                .setMessage(spanOfTxt)
                .setFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView hintView, View view) {
                        hintView.closeCurrentWindow();
                        // Disagree reports code -1 and stores nothing, so the next call shows the
                        // dialog again.
                        privacyCallback.onPrivacyCallback(getResult(-1, "disagree!"));
                    }
                })
                .setSecondBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView hintView, View view) {
                        hintView.closeCurrentWindow();
                        privacyCallback.onPrivacyCallback(getResult(0, "allowed!"));
                        // Saving the flag makes later openLocalPrivacy calls return code 1 without
                        // showing a dialog.
                        SPUtil.putBool(activity, agreed, true);
                    }
                })
                .show();
    }

    private ForegroundColorSpan getForSpan() {
        return new ForegroundColorSpan(Color.parseColor("#4081cc"));
    }

    private ClickableSpan getClickSpan() {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                // Every clickable range opens the same fixed page, whichever span was tapped. The
                // transparent highlight keeps the pressed text from being tinted.
                PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), "http://privacy-cdn.example/regist-rules_files/regist-rule.html");
            }
        };
    }

    public void openCNLocalPrivacy() {
        // Passes the callback as it is at call time, so initCallback should run before this.
        KGCNPrivacyInternal.INSTANCE.openLocalPrivacy(this.privacyCallback);
    }

    /**
     * 更新隐私配置
     *
     * @param info 隐私配置信息
     */
    public void updatePrivacy(String info) {
        try {
            JSONObject jsonObject = JsonUtil.buildJSONObject(info);
            // getString throws if baseUrl, gameId or fpid is missing. That skips the rest, leaving
            // the previous config and the internal state unchanged. pkg_channel and uiMode are
            // optional and default to an empty string and 0.
            String baseUrl = jsonObject.getString("baseUrl");
            String gameCode = jsonObject.getString("gameId");
            String deviceId = jsonObject.getString("fpid");
            String pkgChannel = jsonObject.optString("pkg_channel");
            int uiMode = jsonObject.optInt("uiMode", 0);
            mConfig = new KGConfig(baseUrl, gameCode, deviceId, "cn");
            mConfig.setPkgChannel(pkgChannel);
            mConfig.setUiMode(uiMode);
            // The internal CN handler gets the same raw info string after the local config is
            // rebuilt with region "cn".
            KGCNPrivacyInternal.INSTANCE.updatePrivacy(info);
        } catch (Exception e) {
            KGLog.e(KGPrivacy.TAG, "[updatePrivacy|Exception] ==> ", e);
        }
    }

    /**
     * 恢复账号
     */
    public void restoreAccount(String sdkHost, String params, AccountCallback accountCallback) {
        KGAccountDeleteInternal.INSTANCE.restoreAccount(sdkHost, params, accountCallback);
    }

    /**
     * 打开账号注销页面
     */
    public void openAccountDelete(String sdkHost, String params, AccountCallback accountCallback) {
        KGAccountDeleteInternal.INSTANCE.openDeleteAccountWeb(sdkHost, params, accountCallback);
    }

    /**
     * 打开隐私页面
     *
     * @param pageKey 页面key
     */
    public void openGlobalPrivacy(String pageKey) {
        KGGlobalPrivacyInternal.INSTANCE.openGlobalPrivacy(pageKey);
    }

    /**
     * Builds a default KGConfig on first use if updatePrivacy has not set one. The public mConfig
     * field can also be replaced directly.
     */
    public KGConfig getConfig() {
        if (mConfig == null) {
            mConfig = new KGConfig();
        }
        return mConfig;
    }

    public KGConfig mConfig;

    /**
     * Unlike the other paths this checks for a null callback, so calling it before initCallback
     * does nothing.
     */
    public void handlePrivacyCallback(int code, String message) {
        if (privacyCallback != null) {
            privacyCallback.onPrivacyCallback(getResult(code, message));
        }
    }


    /**
     * For example, getResult(0, "allowed!") yields a JSON string with code 0, type "action" and
     * message "allowed!". Codes used here: 0 agreed, 1 already agreed, -1 disagreed, 2 server
     * failure.
     */
    private String getResult(int code, String message) {
        JSONObject jsonObject = JsonUtil.put("code", code);
        JsonUtil.put(jsonObject, "type", "action");
        JsonUtil.put(jsonObject, "message", message);
        return jsonObject.toString();
    }

    private void showLoading() {
        // If a loading window is already found, no second one is created, so repeated agree taps
        // don't stack loaders.
        KGLoadingView loadingView = KGWindowManager.getNativeWindow(KGLoadingView.class);
        if (loadingView != null) {
            return;
        }
        loadingView = KGLoadingView.create(0);
        // Not cancelable, so it stays up while the request runs. Its id and group match what
        // hideLoading closes.
        loadingView.setCancelable(false);
        loadingView.setWindowIdentifier(KGLoadingView.class.getName());
        loadingView.setWindowGroup(KGPrivacy.class.getName());
        KGTools.showKGView(loadingView);
    }

    private void hideLoading() {
        KGWindowManager.closeWindow(KGPrivacy.class.getName(), KGLoadingView.class.getName());
    }
}
