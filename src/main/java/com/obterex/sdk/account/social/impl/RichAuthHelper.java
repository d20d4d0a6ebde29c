/*
 * Implements one-tap phone-number login with the RichAuth library behind ISocialLogin, as a single
 * shared instance. init reads the app id and the allowed login types, starts the library, runs
 * pre-login once startup succeeds, and registers a resume hook that closes the authorization page.
 * auth stores the result listener and then calls startLogin. startLogin builds the page with
 * UIConfigBuild and an AuthLoginView, then starts the login. The token callbacks report through
 * the stored listener, so auth has to run before startLogin is called on its own.
 */
package com.obterex.sdk.account.social.impl;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.lifecycle.FunLifecycle;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.sdk.account.social.impl.widget.AuthLoginView;
import com.obterex.sdk.plugin.social.AuthResultListener;
import com.obterex.sdk.plugin.social.ISocialLogin;
import com.rich.oauth.callback.InitCallback;
import com.rich.oauth.callback.PreLoginCallback;
import com.rich.oauth.callback.TokenCallback;
import com.rich.oauth.core.RichAuth;
import com.rich.oauth.core.UIConfigBuild;

import java.util.ArrayList;
import java.util.List;

import kg.sdk.obterex_account.phone_quick_login.R;
import kg.sdk.obterex_account.phone_quick_login.Version;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RichAuthHelper implements ISocialLogin {

    /**
     * Created lazily by getInstance, where synchronization stops two first calls from each making
     * an instance.
     */
    private static RichAuthHelper helper;
    private AuthResultListener mAuthListener;
    private String appId;
    private boolean isPreLogin = false;
    /**
     * Static, so it keeps the latest checkbox state from the login page across calls; it starts as
     * false and is written only by onCheckboxCheckedChange.
     */
    public static boolean isChecked;

    /**
     * Negated into the window's horizontal offset in startLogin; while it stays 0 the offset
     * passed is 0.
     */
    int notch = 0;

    /**
     * Login type codes from the supportTypeList config, handed to AuthLoginView when the page is
     * built; init appends without clearing, so a second init call repeats every entry.
     */
    public List<Integer> bindSupportTypeList = new ArrayList<>();


    public static synchronized RichAuthHelper getInstance() {
        if (helper == null) {
            helper = new RichAuthHelper();
        }
        return helper;
    }

    /**
     * Protected so instances normally come from getInstance; each construction prints the module
     * version.
     */
    protected RichAuthHelper() {
        Version.print();
    }

    @Override
    public void init(JSONObject jsonObject) {
        appId = FunJson.optString(jsonObject, "appId");
        // The type list is filled before the app id check, so it is kept even when init returns
        // early.
        JSONArray jsonArray = FunJson.optJArray(jsonObject, "supportTypeList");
        for (int i = 0; i < jsonArray.length(); i++)
            this.bindSupportTypeList.add(jsonArray.optInt(i));

        // With an empty or missing app id the library is never started and the resume hook is
        // never registered.
        if (TextUtils.isEmpty(appId)) {
            FunLog.w("RichAuthManager appid is null");
            return;
        }
        // Pre-login runs only from the success callback, after startup completes; the last
        // argument, 1000 * 10, passes 10000.
        RichAuth.getInstance().init(FunSdk.getActivity(), appId, new InitCallback() {
            @Override
            public void onInitSuccess() {
                FunLog.d("RichAuthManager init onInitSuccess");
                //init成功后进行预登录
                preLogin(FunSdk.getActivity());
            }

            @Override
            public void onInitFailure(String errorMsg) {
                FunLog.d("RichAuthManager init onInitFailure:" + errorMsg);
            }
        }, 1000 * 10);

        // Registered right after startup is requested, not after it succeeds, so the hook exists
        // even if startup fails.
        registerLifecycleCallback();
    }

    /**
     * Success only sets isPreLogin, and failure is only logged; startLogin does not check the
     * flag, so login is tried either way.
     */
    private void preLogin(Activity activity) {
        RichAuth.getInstance().preLogin(activity, new PreLoginCallback() {
            @Override
            public void onPreLoginSuccess() {
                isPreLogin = true;
                FunLog.d("RichAuthManager preLogin onPreLoginSuccess");

            }

            @Override
            public void onPreLoginFailure(String errorMsg) {
                FunLog.d("RichAuthManager preLogin onPreLoginFailure" + errorMsg);
            }
        });
    }

    public void startLogin() {
        Activity activity = FunSdk.getActivity();
        // Without a current activity the method returns before any callback, so the listener from
        // auth is never called.
        if (activity == null) {
            return;
        }

        UIConfigBuild.Builder builder = new UIConfigBuild.Builder();
        // The content view gets the login types and the caller's listener.
        AuthLoginView authContentView = new AuthLoginView(activity, bindSupportTypeList);
        authContentView.setAuthResultListener(this.mAuthListener);
        authContentView.setOnViewListener(new AuthLoginView.OnAuthLoginViewListener() {
            @Override
            public void onCallBackNext(String loginType) {
                // Choosing another login way only closes the authorization page; closing from the
                // toolbar also asks FunViewManager to close all views for fp-user-center.
                RichAuth.getInstance().closeOauthPage();
            }

            @Override
            public void onToolbarClosed() {
                RichAuth.getInstance().closeOauthPage();
                FunViewManager.closeAllView("fp-user-center");
            }
        });

        // 设置授权页内容
        builder.setAuthContentView(authContentView);

        // 设置状态栏的一些属性
        builder.setStatusBar(Color.TRANSPARENT, true);
        builder.setFitsSystemWindows(true);

        // 设置手机号码字体颜色
        builder.setNumberColor(0xFF14171A);
        builder.setNumberSize(20, true);
        builder.setNumberOffsetX(0);
        builder.setNumFieldOffsetY(60);
        // 设置登录按钮背景图片
        builder.setLoginBtnBg(R.drawable.fp__account_selector_button_cucc);
        // 设置登录按钮文字信息
        builder.setLoginBtnText("一键登录");
        // 设置登录按钮字体大小
        builder.setLoginBtnTextSize(15);
        builder.setLoginBtnTextBold(false);
        // 设置登录按钮的长宽
        builder.setLoginBtnWidth(300);
        builder.setLoginBtnHight(40);
        // 设置登录按钮字体颜色
        builder.setLoginBtnTextColor(Color.parseColor("#ffffffff"));
        builder.setLogBtnOffsetY_B(280);
        builder.setLogBtnOffsetY(120);
        builder.setLogBtnMarginLeft(20);
        builder.setLogBtnMarginRight(20);

        // 协议复选框默认状态
        builder.setProtocolSelected(false);
        builder.setCheckTipText("请勾选同意服务条款");


        // Agreement links come from stored preferences; a key that was never saved passes the
        // empty default.
        builder.setProtocol("隐私协议", FunSPref.getStr(FunSdk.getActivity(), "privacy_agreement", ""));
        builder.setSecondProtocol("用户协议", FunSPref.getStr(FunSdk.getActivity(), "user_agreement", ""));


        // The app label is read for the consent sentence; if the package lookup fails it stays
        // empty and the sentence has no name in it.
        PackageManager appManager = FunSdk.getActivity().getPackageManager();
        String appName = "";
        try {
            ApplicationInfo info = appManager.getApplicationInfo(FunSdk.getActivity().getPackageName(), PackageManager.GET_META_DATA);
            appName = info.loadLabel(appManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        builder.setPrivacyContentText("我已阅读并同意隐私协议、用户协议和$$运营商条款$$并授权" + appName + "进行本机号码登录");
        //隐私页内容文字描述是否显示书名号
        builder.setPrivacyBookSymbol(true);
        builder.setPrivacyAnimationBoolean(true);
        builder.setPrivacyColor(0xff0085d0, 0xff666666);

        builder.setPrivacyOffsetY(30);
        builder.setPrivacyOffsetY_B(10);

        builder.setPrivacyMarginLeft(20);
        builder.setPrivacyMarginRight(30);

        builder.setPrivacyTextSize(12);
        //隐私页非协议文字的颜色
        builder.setClauseBaseColor(0xff666666);
        //隐私页协议文字的颜色
        builder.setClauseColor(0xff0085d0);

        builder.setIsGravityCenter(false);
        builder.setCheckBoxLocation(0);
        //复选框的大小
        builder.setCheckBoxImageWidth(12);
        builder.setCheckBoxImageheight(12);

        builder.setPrivacyNavBgColor(0xff0000ff);
        builder.setPrivacyNavTextColor(0xff0000ff);
        builder.setPrivacyNavTextSize(15);
        builder.setPrivacyNavReturnBackClauseLayoutResID(R.layout.fp__account_title_layout);

        // 以弹窗形式显示授权页
        builder.setAuthPageWindowMode(true).setAuthPageWindowWith(342)
                .setAuthPageWindowHight(340).setAuthPageWindowOffsetX(-notch)
                .setAuthPageWindowOffsetY(0)
                .setAuthPageWindowThemeId(R.style.fp_login_quick_dialog).setAuthPageWindowBottom(0)
                .setBackButton(true);
        builder.setAutoClosAuthPage(true);

        builder.setAppLanguageType(0);


        com.rich.oauth.core.UIConfigBuild build = builder.build();
        // Only token success and token failure reach the caller's listener; the other events are
        // just logged or, for the checkbox, stored in isChecked.
        RichAuth.getInstance().login(activity, new TokenCallback() {
            @Override
            public void onTokenSuccessResult(String token, String carrierName) {
                FunLog.d("RichAuthManager onTokenSuccessResult:" + token);
                JSONObject json = new JSONObject();
                try {
                    json.put("token", token);
                    json.put("carrier", getCarrier(carrierName));
                    // The success payload holds the token and a carrier code, for example carrier
                    // "unicom" becomes 2. If building the JSON throws, the exception is only
                    // printed and the listener is never called.
                    mAuthListener.onResult(true, "", json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onTokenFailureResult(String errorMsg) {
                FunLog.d("RichAuthManager onTokenFailureResult:" + errorMsg);
                mAuthListener.onResult(false, errorMsg, null);
            }

            @Override
            public void onOtherLoginWayResult() {
                FunLog.d("RichAuthManager onOtherLoginWayResult");
            }

            @Override
            public void onBackPressedListener() {
                FunLog.d("RichAuthManager onBackPressedListener");
            }

            @Override
            public void onCheckboxChecked(Context ctx, JSONObject jsonObject) {
                FunLog.d("RichAuthManager onCheckboxChecked");
            }

            @Override
            public void onLoginClickComplete(Context ctx, JSONObject jsonObject) {
                FunLog.d("RichAuthManager onLoginClickComplete");
            }

            @Override
            public void onLoginClickStart(Context ctx, JSONObject jsonObject) {
                FunLog.d("RichAuthManager onLoginClickStart");
            }

            @Override
            public void onCheckboxCheckedChange(boolean b) {
                FunLog.d("RichAuthManager onCheckboxCheckedChange");
                isChecked = b;
            }
        }, build);
    }

    /**
     * Maps the carrier name to a numeric code: "telecom" gives 3 and any unknown name gives 0. A
     * null name throws NullPointerException, as any switch on a null String does.
     */
    private int getCarrier(String carrierName) {
        // 0-未知 ；1-中国移动；2-中国联通；3-中国电信；
        switch (carrierName) {
            case "mobile":
                return 1;
            case "unicom":
                return 2;
            case "telecom":
                return 3;
            default:
                return 0;
        }
    }

    @Override
    public void auth(AuthResultListener listener) {
        // The listener must be stored before startLogin, because the token callbacks read this
        // field.
        this.mAuthListener = listener;
        startLogin();
    }

    @Override
    public int loginType() {
        return 101;
    }

    @Override
    public void logout() {

    }

    @Override
    public void closeView() {
        FunLog.d("RichAuthHelper.closeSocialView");
        // Exceptions from closing the page are logged, not rethrown, so they never reach the
        // caller.
        try {
            RichAuth.getInstance().closeOauthPage();
        } catch (Exception e) {
            FunLog.w("RichAuthHelper.closeSocialView exception", e);
        }
    }

    private void registerLifecycleCallback() {
        // Each time the lifecycle callback reports a resume, the authorization page is closed; the
        // hook is registered under the RichAuthManager key.
        FunSdk.registerLifecycleCallback("RichAuthManager", new FunLifecycle.LifecycleCallback() {
            @Override
            public void onResumed() {
                super.onResumed();
                RichAuth.getInstance().closeOauthPage();
            }
        });
    }
}
