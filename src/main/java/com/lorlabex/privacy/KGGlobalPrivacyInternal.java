/*
 * Runs one privacy consent check and shows the matching consent popup. openGlobalPrivacy parses a
 * JSON parameter string, installs a fresh KGConfig on KGPrivacy, and sends the last accepted
 * version (from shared preferences) to the server. When the server returns a newer version that is
 * not yet allowed, it builds a Data object and shows one of three popups: Japanese, Korean or
 * global. The popup handlers report the outcome through KGPrivacy.handlePrivacyCallback: 0 agreed,
 * -1 refused, 1 nothing to show, 2 error. Agreeing stores the accepted version. The static BiUtil
 * fields Version, Area and PopType are set before each BiUtil report that follows.
 */
package com.lorlabex.privacy;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.privacy.data.Data;
import com.lorlabex.privacy.data.PrivacyBean;
import com.lorlabex.privacy.impl.view.KR_PrivacyPopView;
import com.lorlabex.privacy.net.ApiManager;
import com.lorlabex.privacy.util.BiUtil;
import com.lorlabex.privacy.util.PopWindowUtil;
import com.lorlabex.privacy.util.PrivacyWebUtils;
import com.lorlabex.privacy.util.SpanUtil;
import com.lorlabex.privacy.view.JP_PrivacyPopView;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public enum KGGlobalPrivacyInternal {

    INSTANCE;

    /**
     * The parameter string is read for gameId, baseUrl, fpid, language (or lang), uiMode and
     * pkg_channel. The result is always reported asynchronously through handlePrivacyCallback,
     * from the network callbacks, from a popup handler, or from the catch block below.
     */
    public void openGlobalPrivacy(String param) {

        try {
            JSONObject params = JsonUtil.buildJSONObject(param);
            String gameId = params.optString("gameId");
            String baseUrl = params.optString("baseUrl");
            String fpid = params.optString("fpid");
            String lang = params.optString("language");
            // "language" takes precedence; "lang" is read only when "language" is missing or
            // empty.
            if (TextUtils.isEmpty(lang)) {
                lang = params.optString("lang");
            }
            int cfg_uiMode = params.optInt("uiMode", 0);
            String pkg_channel = params.optString("pkg_channel");

            // A new config replaces the previous one on every call. Later callbacks read the
            // language back from mConfig, so it must be installed before the request is sent.
            KGPrivacy.getInstance().mConfig = new KGConfig(baseUrl, gameId, fpid, lang);
            KGPrivacy.getInstance().mConfig.setPkgChannel(pkg_channel);
            KGPrivacy.getInstance().mConfig.setUiMode(cfg_uiMode);

            // 读取本地已同意的版本
            long last_version = SPUtil.getLong(KGTools.getActivity(), "last_global_privacy_version", 0L);
            // 0 means no version has been accepted yet. Tracking starts with this stored value
            // until the server reply overwrites it.
            BiUtil.Version = last_version;
            // 打点
            BiUtil.checkVersionStart(lang);

            // The stored version is sent as a decimal string, for example "0" on a first run.
            ApiManager.getGlobalPrivacy(baseUrl, gameId, fpid, lang, pkg_channel, String.valueOf(last_version), new Callback() {
                @Override
                public void onResponse(KGResponse kgResponse) {
                    try {
                        KGLog.i("[sdk-log-privacy]", "[ApiManager|getUserPrivacy|onResponse]==> ", kgResponse.string());
                        JSONObject jRet = kgResponse.toJSONObject();
                        // A missing "code" reads as -1, so it takes the server-error branch below.
                        if (jRet.optInt("code", -1) == 0) {
                            // getJSONObject throws when "ret" is absent. That exception lands in
                            // the catch below and is reported with status 2.
                            JSONObject jData = jRet.getJSONObject("ret");
                            JSONArray jp_policy_array = jData.optJSONArray("privacy");
                            List<PrivacyBean> pbl = new ArrayList<>();
                            // pbl stays empty when the "privacy" array is absent or empty, so the
                            // popup text then gets no link spans.
                            if(jp_policy_array!=null && jp_policy_array.length()!=0) {
                                for (int i = 0; i < jp_policy_array.length(); i++) {
                                    pbl.add(new PrivacyBean(jp_policy_array.optJSONObject(i)));
                                }
                            }

                            // -1 is the default when the field is missing, so only an explicit 2
                            // selects the Japanese popup.
                            int privacy_type = jData.optInt("privacy_type", -1);

                            // A missing version reads as 0 and a missing allowed flag reads as
                            // false. With 0, the popup test below can never pass.
                            long version = jData.optLong("version");
                            boolean allowed = jData.optBoolean("allowed");

                            BiUtil.Version = version;

                            String lang = KGPrivacy.getInstance().mConfig.getLang();

                            BiUtil.checkVersionResult(lang, 0, "success");

                            KGConfig config = KGPrivacy.getInstance().getConfig();
                            JSONArray jp_use_terms = jData.optJSONArray("payment_privacy");
                            // Payment entries are merged after the privacy entries, so a payment
                            // entry whose key matches a privacy entry replaces it in the config
                            // map.
                            config.updatePrivacyBean(jp_policy_array);
                            config.updatePrivacyBean(jp_use_terms);

                            Data data = new Data();
                            data.lang = lang;
                            data.version = version;
                            data.title = jData.optString("pop_title");
                            data.content = jData.optString("content");
                            data.agreeThenConfirm = jData.optString("agree_then_confirm");
                            data.btnAgreeText = jData.optString("pop_agree");
                            data.btnDisagreeText = jData.optString("pop_disagree");
                            data.btnAllAgreeText = jData.optString("pop_agree_all");
                            data.privacyBeanList = pbl;
                            data.agreeArray = jData.optJSONArray("agree");


                            data.confirmContent = jData.optString("confirm_content");
                            data.confirmDo = jData.optString("confirm_do");
                            data.confirmCancel = jData.optString("confirm_cancel");

                            data.jpPrivacyArray = jp_policy_array;
                            data.jpTipMessage = jData.optString("tip_message");
                            // Either lookup returns null when neither array contained an entry
                            // with that key.
                            data.jpUseTerms = config.getPrivacyBean("TERMS_OF_USE");
                            data.jpPrivacyPolicy = config.getPrivacyBean("PRIVACY_POLICY");


                            // 版本有更新且尚未同意时弹窗
                            if (version > last_version && !allowed) {
                                // 打点
                                BiUtil.PopType = last_version == 0 ? "normal" : "update";
                                // The Japanese popup is chosen before the agree array is checked.
                                // For example, privacy_type 2 with a non-empty agree array still
                                // shows the Japanese popup. The popup only appears when the server
                                // version is strictly greater: stored 0 and server 3 with allowed
                                // false shows it as "normal"; stored 2 and server 3 shows it as
                                // "update".
                                if(privacy_type==2){
                                    handleJpPrivacy(data);
                                }else{
                                    if(data.agreeArray!=null && data.agreeArray.length()>0){
                                        handleKrPrivacy(data);
                                    }else{
                                        handleGlobalPrivacy(data);
                                    }
                                }
                            } else {
                                // Only a server-confirmed allowance is stored. For example, stored
                                // 3, server 3, allowed false stores nothing but still reports
                                // status 1 below.
                                if (allowed) {
                                    SPUtil.putLong(KGTools.getActivity(), "last_global_privacy_version", version);
                                }
                                // 打点
                                if(privacy_type==2){
                                    BiUtil.Area = "jp";
                                }else if(data.agreeArray!=null && data.agreeArray.length()>0){
                                    BiUtil.Area = "kr";
                                }else{
                                    BiUtil.Area = "global";
                                }
                                BiUtil.PopType = "pass";
                                BiUtil.showPopup(lang);
                                KGPrivacy.getInstance().handlePrivacyCallback(1, "already allowed!");
                            }
                        } else {
                            // A non-zero code is reported with the raw response body both to
                            // tracking (status 1) and to the callback message.
                            String lang = KGPrivacy.getInstance().mConfig.getLang();
                            String ret = kgResponse.string();
                            // 打点
                            BiUtil.Version = -1;
                            BiUtil.checkVersionResult(lang, 1, ret);
                            KGPrivacy.getInstance().handlePrivacyCallback(2, "server error!" + ret);
                        }
                    } catch (Exception e) {
                        KGLog.e("[sdk-log-privacy]", "[ApiManager|getUserPrivacy|onResponse|Exception] ==> ", e);
                        String lang = KGPrivacy.getInstance().mConfig.getLang();
                        BiUtil.Version = -1;
                        BiUtil.checkVersionResult(lang, 2, kgResponse.string());
                        KGPrivacy.getInstance().handlePrivacyCallback(2, "server error!");
                    }
                }

                @Override
                public void onError(KGResponse kgResponse) {
                    KGLog.e("[sdk-log-privacy]", "[openPrivacy|getUserPrivacy|onError]==>" + kgResponse.toString());
                    String lang = KGPrivacy.getInstance().mConfig.getLang();
                    BiUtil.Version = -1;
                    BiUtil.checkVersionResult(lang, 3, kgResponse.toString());
                    KGPrivacy.getInstance().handlePrivacyCallback(2, "server error!");
                }
            });

        } catch (Exception e) {
            KGLog.e("[sdk-log-privacy]", "[openPrivacy] ==> param error!" + param, e);
            BiUtil.Version = -1;
            String lang ;
            KGConfig config =  KGPrivacy.getInstance().mConfig;
            if(config==null){
                lang = Locale.getDefault().getLanguage();
            }else{
                lang = config.getLang();
            }
            BiUtil.checkVersionResult(lang, 4, e.toString());
            KGPrivacy.getInstance().handlePrivacyCallback(2, "param error!");
        }

    }

    /**
     * 处理日本隐私展示逻辑
     * */
    private void handleJpPrivacy(Data data)
    {
        // Area must be set before showPopup, which reports it.
        BiUtil.Area = "jp";
        BiUtil.showPopup(data.lang);
        // The listeners are passed in the order refuse, agree, confirm. Refuse and confirm both
        // end with -1. Agree reports 0 and stores data.version, so the same version will not be
        // shown again on the next run.
        openJpPrivacy(data,
                (kgPrivacyPopView, view) -> {
                    BiUtil.click("refuse", data.lang);
                    kgPrivacyPopView.closeCurrentWindow();
                    KGPrivacy.getInstance().handlePrivacyCallback(-1, "disagree!");
                },
                (kgPrivacyPopView, view) -> {
                    BiUtil.click("agree", data.lang);
                    KGPrivacy.getInstance().handlePrivacyCallback(0, "agree privacy");
                    kgPrivacyPopView.closeCurrentWindow();
                    SPUtil.putLong(KGTools.getActivity(), "last_global_privacy_version", data.version);
                },
                (kgPrivacyPopView, view) -> {
                    BiUtil.click("confirm",data.lang);
                    kgPrivacyPopView.closeCurrentWindow();
                    KGPrivacy.getInstance().handlePrivacyCallback(-1, "disagree!");
                }
        );
    }


    private void openJpPrivacy(Data data,
                               OnKGClickListener<JP_PrivacyPopView> onKGClickListener_ref,
                               OnKGClickListener<JP_PrivacyPopView> onKGClickListener_agree,
                               OnKGClickListener<JP_PrivacyPopView> onKGClickListener_confirm
    ) {

        // Replaces the server's pop_title with the app string resource
        // "kg_privacy_police_jp_privacy_title".
        Activity activity = KGTools.getActivity();

        data.title = UIUtil.getString(activity,"kg_privacy_police_jp_privacy_title");

        PopWindowUtil.showJpView(
                data,
                onKGClickListener_ref,
                onKGClickListener_agree,
                onKGClickListener_confirm,
                (view, privacyBean) -> {
                    PrivacyWebUtils.showPrivacyWeb(activity, privacyBean.getLink());
                    String lang = KGPrivacy.getInstance().mConfig.getLang();
                    BiUtil.click(privacyBean.getKey(),lang);
                });

    }

    /**
     * 处理韩国🇰🇷隐私展示逻辑
     */
    private void handleKrPrivacy(Data data) {

        // Area must be set before showPopup, which reports it.
        BiUtil.Area = "kr";
        BiUtil.showPopup(data.lang);

        openKrPrivacy(data,
                (kgPrivacyPopView, view) -> {
                    // The cast assumes the Korean view passes itself as a KR_PrivacyPopView. When
                    // not all items are checked, the agreeThenConfirm text is shown as a toast and
                    // the popup stays open with no callback.
                    KR_PrivacyPopView krPrivacyPopView = (KR_PrivacyPopView) kgPrivacyPopView;
                    boolean allAgree = krPrivacyPopView.checkAllAgree();
                    if (allAgree) {
                        BiUtil.click("agree",data.lang);
                        KGPrivacy.getInstance().handlePrivacyCallback(0, "agree privacy");
                        kgPrivacyPopView.closeCurrentWindow();
                        SPUtil.putLong(KGTools.getActivity(), "last_global_privacy_version", data.version);
                    } else {
                        Toast.makeText(KGTools.getActivity(), data.agreeThenConfirm, Toast.LENGTH_LONG).show();
                    }
                },
                (kgPrivacyPopView, view) -> {
                    // Agree-all skips the checkbox test and accepts at once.
                    BiUtil.click("agree_all",data.lang);
                    KGPrivacy.getInstance().handlePrivacyCallback(0, "agree privacy");
                    kgPrivacyPopView.closeCurrentWindow();
                    SPUtil.putLong(KGTools.getActivity(), "last_global_privacy_version", data.version);
                },
                (kgPrivacyPopView, view) -> {
                    BiUtil.click("refuse",data.lang);
                    // Switches the shared Data to centered layout for the exit dialog.
                    // openKrPrivacy set it to false for the main popup.
                    data.isCenter = true;
                    PopWindowUtil.showKrExitAppView(data,
                            (kgPrivacyPopView1, view1) -> {
                                BiUtil.click("confirm",data.lang);
                                kgPrivacyPopView1.closeCurrentWindow();
                                KGWindowManager.closeWindowsByGroup(KGPrivacy.class.getName());
                                KGPrivacy.getInstance().handlePrivacyCallback(-1, "disagree!");
                            },
                            (kgPrivacyPopView1, view1) -> {
                                BiUtil.click("cancel",data.lang);
                                kgPrivacyPopView1.closeCurrentWindow();
                            },
                            (kgPrivacyPopView1, view1) -> {
                                BiUtil.click("cancel",data.lang);
                                kgPrivacyPopView1.closeCurrentWindow();
                            }
                    );
                });

    }

    /**
     * 处理全球隐私展示逻辑
     */
    private void handleGlobalPrivacy(Data data) {

        // Area must be set before showPopup, which reports it.
        BiUtil.Area = "global";
        BiUtil.showPopup(data.lang);

        openGlobalPrivacy(data,
                (kgPrivacyPopView, view) -> {
                    BiUtil.click("refuse",data.lang);
                    data.isCenter = true;
                    // Unlike the Korean exit dialog, cancel is passed first and confirm second,
                    // and the third listener is null.
                    PopWindowUtil.showGlobalExitAppView(data,
                            (kgPrivacyPopView1, view1) -> {
                                BiUtil.click("cancel",data.lang);
                                kgPrivacyPopView1.closeCurrentWindow();
                            },
                            (kgPrivacyPopView1, view1) -> {
                                BiUtil.click("confirm",data.lang);
                                kgPrivacyPopView1.closeCurrentWindow();
                                KGWindowManager.closeWindowsByGroup(KGPrivacy.class.getName());
                                KGPrivacy.getInstance().handlePrivacyCallback(-1, "disagree!");
                            },
                            null);
                },
                (kgPrivacyPopView, view) -> {
                    // 同意
                    BiUtil.click("agree",data.lang);
                    // The callback is reported before the window closes. The stored version then
                    // suppresses the popup until the server returns a newer one.
                    KGPrivacy.getInstance().handlePrivacyCallback(0, "agree privacy");
                    kgPrivacyPopView.closeCurrentWindow();
                    SPUtil.putLong(KGTools.getActivity(), "last_global_privacy_version", data.version);
                }
        );
    }

    /**
     * @param data 同意ui数据
     * @param onKGClickListener_agree     同意(需勾选全部条款)
     * @param onKGClickListener_agreeAll  全部同意
     * @param onKGClickListener_refuse    暂不,点击直接展示二阶段弹窗
     */
    private void openKrPrivacy(Data data,
                               OnKGClickListener<KGHintView> onKGClickListener_agree,
                               OnKGClickListener<KGHintView> onKGClickListener_agreeAll,
                               OnKGClickListener<KGHintView> onKGClickListener_refuse) {

        // 拼接隐私协议链接的字符串
        int color = 0;
        // Colors are looked up by resource name in the app's package, so an app can override the
        // link color by defining kg_privacy_link_text_color.
        Resources appContextResources = KGTools.getAppContext().getResources();
        String pkgName = KGTools.pkgName;

        try {
            // getIdentifier returns 0 when no such color exists. That case, and any exception,
            // falls back to #4081cc.
            int aColor = appContextResources.getIdentifier("kg_privacy_link_text_color", "color", pkgName);
            if (aColor > 0) {
                color = appContextResources.getColor(aColor);
            } else {
                color = Color.parseColor("#4081cc");
            }
        } catch (Exception e) {
            color = Color.parseColor("#4081cc");
        }

        // Each policy bean's value text in the content is passed to SpanUtil.appendSpan twice:
        // first with a click span, then with a color span.
        SpannableString spannableString = new SpannableString(data.content);
        for (int i = 0; i < data.privacyBeanList.size(); i++) {

            PrivacyBean privacyBean = data.privacyBeanList.get(i);

            SpanUtil.appendSpan(spannableString, privacyBean.getValue(), new ClickableSpan() {
                @Override
                public void onClick(View view) {

                    TextView textView = ((TextView) view);
                    // Setting the highlight color to 0 (transparent) keeps a tapped link from
                    // drawing a highlight background.
                    textView.setHighlightColor(0);


                    // privacyBean is a fresh local in each loop pass, so every span opens its own
                    // bean's link.
                    PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), privacyBean.getLink());

                    String lang = KGPrivacy.getInstance().mConfig.getLang();
                    BiUtil.click(privacyBean.getKey(),lang);

                }
            });

            SpanUtil.appendSpan(spannableString, privacyBean.getValue(), new ForegroundColorSpan(color));
        }

        // Reset to non-centered here because the refuse handler sets it to true for the exit
        // dialog.
        data.isCenter = false;
        data.contentSpan = spannableString;
        PopWindowUtil.showKrView(data, onKGClickListener_agree, onKGClickListener_agreeAll,onKGClickListener_refuse);
    }


    /**
     * Same span building as openKrPrivacy, but it hands only the refuse and agree listeners to the
     * global popup.
     */
    private void openGlobalPrivacy(Data data,
                                   OnKGClickListener<KGHintView> onKGClickListener_refuse,
                                   OnKGClickListener<KGHintView> onKGClickListener_agree) {

        // 拼接隐私协议链接的字符串
        int color = 0;
        SpannableString spannableString = new SpannableString(data.content);
        Resources appContextResources = KGTools.getAppContext().getResources();
        String pkgName = KGTools.pkgName;

        try {
            // Same color lookup and #4081cc fallback as in openKrPrivacy.
            int aColor = appContextResources.getIdentifier("kg_privacy_link_text_color", "color", pkgName);
            if (aColor > 0) {
                color = appContextResources.getColor(aColor);
            } else {
                color = Color.parseColor("#4081cc");
            }
        } catch (Exception e) {
            color = Color.parseColor("#4081cc");
        }

        for (int i = 0; i < data.privacyBeanList.size(); i++) {

            PrivacyBean privacyBean = data.privacyBeanList.get(i);

            // Same as the Korean popup: the click span opens the bean's link and reports its key,
            // and the color span follows.
            SpanUtil.appendSpan(spannableString, privacyBean.getValue(), new ClickableSpan() {
                @Override
                public void onClick(View view) {

                    TextView textView = ((TextView) view);
                    textView.setHighlightColor(0);

                    PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), privacyBean.getLink());
                    String lang = KGPrivacy.getInstance().mConfig.getLang();

                    BiUtil.click(privacyBean.getKey(),lang);

                }
            });

            SpanUtil.appendSpan(spannableString, privacyBean.getValue(), new ForegroundColorSpan(color));
        }

        data.contentSpan = spannableString;
        data.isCenter = false;
        PopWindowUtil.showGlobalView(data, onKGClickListener_refuse, onKGClickListener_agree);
    }

}
