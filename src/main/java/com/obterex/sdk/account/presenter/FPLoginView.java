/*
 * Full-screen account login page that shows one of four login forms (phone code, email code,
 * password, or quick login from saved sessions) in a swappable container, and can also start a
 * WeChat authorization. Construction resets the privacy-agreement flag and builds a layout that
 * differs by orientation. It also copies the country-code list and the supported-login-type list
 * from the config, then shows the form that matches the initial login type. Each form reports
 * through its own listener, and the listeners call the account API. On success they pass the user
 * to AccountManager, and pageType then decides whether to fire a callback and close the
 * "fp-user-center" group or to open the bind-role page. A response that needs verification opens a
 * captcha, and passing it re-runs the same request; the mutable loginType field is shared state
 * that switchToLogin rewrites and loginP reads.
 */
package com.obterex.sdk.account.presenter;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunBiUtils;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.account.FPAccountAreaEnum;
import com.obterex.sdk.account.FPAccountSDK;
import com.obterex.sdk.account.FPRole;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bean.FPConfig;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bean.LoginHistory;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.SMCaptchaManager;
import com.obterex.sdk.account.login.manager.APIManager;
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.login.EmailLoginView;
import com.obterex.sdk.account.view.login.PhoneLoginView;
import com.obterex.sdk.account.view.login.PwdLoginView;
import com.obterex.sdk.account.view.login.QuickLoginView;
import com.obterex.sdk.account.view.widget.SloganView;
import com.obterex.sdk.img_loader.ImgLoader;
import com.obterex.sdk.plugin.social.SocialFactory;

import java.util.Collections;

import java.util.ArrayList;
import java.util.List;

public class FPLoginView extends FPUserBaseView<FPLoginView> {

    /**
     * Page id given to setGroupAndViewId and to closeView, so that only this page closes while the
     * rest of the "fp-user-center" group stays open.
     */
    private static final String PAGE_ID = "fp-login";
    /**
     * Picks the follow-up after a successful login: 1 fires the switch-account callback, 2 opens
     * the bind-role page and 4 fires the login-account callback. closeCurrentView uses the same
     * values to pick its call-side callback.
     */
    private final int pageType;
    /**
     * Passed to AccountManager.loginSuccess on every success path; role.nickName is read in the
     * bind-role branches, so a null role fails there.
     */
    private final FPRole role;

    /**
     * Holds at most one login form; switchToLogin fades out its first child and then replaces it.
     */
    private FrameLayout contentLayout;
    private PhoneLoginView phoneLoginView;
    private EmailLoginView emailLoginView;
    private PwdLoginView pwdLoginView;
    private QuickLoginView quickLoginView;
    /**
     * Saved sessions for quick login, loaded in initView or on the first switch to 10086, then
     * reused for the life of the page.
     */
    private List<LoginHistory> loginHistories;
    /**
     * Number of history entries still listed; deleteAccount counts it down and falls back to the
     * default form when it reaches zero.
     */
    private int historySize = 0;

    private CountDownTimer countDownTimer;

    /**
     * Current form type (101 phone, 102 email, 114 password, 10086 quick, 11 WeChat).
     * switchToLogin writes it, and loginP reads it as the API login type and to choose the "phone"
     * or "mail" analytics tag.
     */
    private int loginType;
    private String mDefMobileCsc;
    /**
     * Filled in initView and handed to each new PhoneLoginView, together with mDefMobileCsc.
     */
    private List<FPConfig.CscCountry> mCscList;
    /**
     * Set only when the WeChat social config yields a non-empty appId; it decides whether type 11
     * stays in mLoginSupportTypeList.
     */
    private boolean isShowWx = false;

    /**
     * Filtered copy of the configured login types, given to every form view; 11 is removed unless
     * WeChat is available.
     */
    private List<Integer> mLoginSupportTypeList;

    public FPLoginView(Context context, int pageType, FPRole role, int loginType, boolean isShowSlogan) {
        super(context);
        this.setGroupAndViewId("fp-user-center", PAGE_ID);

        // Direction follows the SDK's language setting rather than the device, so the forms mirror
        // for right-to-left languages.
        if (FunLanguageUtils.isLTR()) {
            setLayoutDirection(LAYOUT_DIRECTION_LTR);
        } else {
            setLayoutDirection(LAYOUT_DIRECTION_RTL);
        }

        setCancelable(true);
        this.pageType = pageType;
        this.loginType = loginType;
        this.role = role;
        // The privacy reset runs before initView, so the forms built there start with the
        // agreement unchecked.
        handlePrivacyStyle();
        initView(isShowSlogan);
    }

    /**
     * 隐私政策弹窗默认未勾选
     */
    private void handlePrivacyStyle() {
        // Also called from closeCurrentView, so the agreement is unchecked both when the page
        // opens and when it closes.
        FPAccountSDK.getInstance().getFpInfo().restoreAgreePrivacy();
    }

    /**
     * 显示登录界面
     *
     * @param type    界面类型，参照 FPAPI 文档注释
     * @param role    角色信息
     * @param loginEntrance 若type为登录时必传，标识登录入口
     */
    public static void showLoginView(final int type, final FPRole role, final int loginEntrance, final boolean isShowSlogan) {
        // Creation and display are wrapped in runOnUI because Android views must be built and
        // attached on the UI thread.
        ThreadUtil.runOnUI(new Runnable() {
            @Override
            public void run() {
                // loginEntrance becomes the initial loginType; a value other than 101, 102, 114 or
                // 10086 leaves the form container empty.
                FPLoginView loginView = new FPLoginView(FunSdk.getActivity(), type, role, loginEntrance, isShowSlogan);
                FunViewManager.showView(loginView);
                // Slide-in from the right; closeCurrentView plays the matching slide-out.
                loginView.startAnimation(AnimationUtils.inFromRightAnimation());
            }
        });

    }

    private void initView(boolean isShowSlogan) {
        setBackgroundColor(Color.parseColor("#000000"));

        LinearLayout rootLayout = new LinearLayout(getContext());
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Landscape puts the background image straight onto this view, then places the slogan pane
        // and the form container side by side. Both are MATCH_PARENT with weight 1, so they split
        // the width evenly.
        if (isLandscape()) {
            rootLayout.setOrientation(LinearLayout.HORIZONTAL);
            //slogan 容器
            createSloganView();

            // When isShowSlogan is false, an empty View still fills the slot, so the form keeps
            // its half-width position.
            View rightView = isShowSlogan ? new SloganView().create(getContext(), getSizeAdapter()) : new View(getContext());// 文案页面
            LinearLayout.LayoutParams rightViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rightViewParams.weight = 1;
            rootLayout.addView(rightView, rightViewParams);

        } else {
            //竖屏
            createPortraitSloganView();
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            View sloganView = new View(getContext());
            LinearLayout.LayoutParams sloganViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Both children are MATCH_PARENT, so LinearLayout shrinks each by its weight share of
            // the overflow, and the larger weight ends up smaller. On a 1000 px tall screen the
            // spacer gets 1000 − 4/5·1000 = 200 px and the form gets 1000 − 1/5·1000 = 800 px.
            sloganViewParams.weight = 4;
            rootLayout.addView(sloganView, sloganViewParams);
            createPortraitCloseView();
        }

        // 加入动画切换的容器
        contentLayout = new FrameLayout(getContext());
        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayoutParams.weight = 1;
        // Added last, so it sits after the slogan pane or spacer in the row or column.
        rootLayout.addView(contentLayout, contentLayoutParams);

        //配置了微信 appId 才显示微信登录
        try {
            // Any throwable from the config lookup is only logged and leaves isShowWx false, so
            // WeChat stays hidden instead of breaking the page.
            if (!TextUtils.isEmpty(FunJson.optString(FPAccountSDK.getInstance().getFpInfo().socialConfig.get("WeChat"), "appId"))) {
                isShowWx = true;
            }
        } catch (Throwable e) {
            Log.w("F+Sdk", "FPLoginView.initView, get wechat appId error", e);
        }

        // local config
        mDefMobileCsc = ConfigManager.getInstance().getConfig().defaultMobileCsc;
        // Copied into a new ArrayList, so later changes to the config list don't reach the forms.
        // If the first copy throws, the catch copies the list again directly, and a second failure
        // propagates out of the constructor.
        mCscList = new ArrayList<>();
        try {
            List<FPConfig.CscCountry> synchronizedCscList = Collections.synchronizedList(ConfigManager.getInstance().getConfig().getCscList());
            mCscList.addAll(synchronizedCscList);
        } catch (Exception e) {
            Log.d("F+Sdk", "FPLoginView.initView get csc list error", e);
            mCscList.addAll(ConfigManager.getInstance().getConfig().getCscList());
        }

        //支持的登录方式列表
        mLoginSupportTypeList = new ArrayList<>();
        try {
            List<Integer> synchronizedTypeList = Collections.synchronizedList(ConfigManager.getInstance().getConfig().loginSupportTypeList);
            mLoginSupportTypeList.addAll(synchronizedTypeList);
        } catch (Exception e) {
            Log.d("F+Sdk", "FPLoginView.initView get support list error", e);
            mLoginSupportTypeList.addAll(ConfigManager.getInstance().getConfig().loginSupportTypeList);
        }
        // Type 11 stays only when it is configured and a WeChat appId exists. The (Object) cast
        // makes remove drop the Integer value 11 rather than the element at index 11.
        if (!isShowWx || !mLoginSupportTypeList.contains(11)) {
            mLoginSupportTypeList.remove((Object) 11);
        }
        FunLog.d("FPLoginView.initView.mLoginSupportTypeList: {0}", mLoginSupportTypeList);

        // Any failure while building the first form closes the page, which also fires the
        // cancel-side callback for pageType. rootLayout is added only when the switch completes,
        // and an unmatched loginType leaves the container empty.
        try {
            switch (loginType) {
                case 101:
                    phoneLoginView = new PhoneLoginView(getContext(), mDefMobileCsc, mCscList, mLoginSupportTypeList);
                    contentLayout.addView(phoneLoginView);
                    phoneLoginView.setOnPhoneLoginListener(onPhoneLoginListener);
                    FunBiUtils.showLogin("phone", pageType);
                    break;
                case 102:
                    emailLoginView = new EmailLoginView(getContext(), mLoginSupportTypeList);
                    contentLayout.addView(emailLoginView);
                    emailLoginView.setOnEmailLoginListener(onEmailLoginListener);
                    FunBiUtils.showLogin("mail", pageType);
                    break;
                case 114:
                    pwdLoginView = new PwdLoginView(getContext(), mLoginSupportTypeList);
                    contentLayout.addView(pwdLoginView);
                    pwdLoginView.setOnPwdLoginListener(onPwdLoginListener);
                    FunBiUtils.showLogin("code", pageType);
                    break;
                case 10086:
                    // A null history leaves historySize at 0 and passes null to QuickLoginView.
                    loginHistories = AccountManager.getInstance().getLoginHistory();
                    if (loginHistories != null) {
                        historySize = loginHistories.size();
                    }
                    quickLoginView = new QuickLoginView(getContext(), loginHistories);
                    contentLayout.addView(quickLoginView);
                    quickLoginView.setOnViewListener(onViewListener);
                    FunBiUtils.showLogin("session", pageType);
                    break;
                default:
                    break;
            }
            addView(rootLayout);
        } catch (Throwable e) {
            Log.w("F+Sdk", "FPLoginView.initView error", e);
            closeCurrentView();
        }
    }

    /**
     * Landscape background: a full-size image added directly to this view and drawn beneath
     * rootLayout, which initView adds later. Outside the CN area, a logo is also pinned to the
     * bottom-start corner.
     */
    private void createSloganView() {
        Context context = getContext();

        ImageView sloganView = new ImageView(context);
        sloganView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        //根据布局方向设置slogan的显示方式
        if (FunLanguageUtils.isLTR()) {
            // Anchors the image to the reading-start edge: left for left-to-right languages, right
            // for right-to-left ones.
            sloganView.setScaleType(ImageView.ScaleType.FIT_START);
        } else {
            sloganView.setScaleType(ImageView.ScaleType.FIT_END);
        }

        // Overrides the FIT_START or FIT_END choice made above, so the CN image stretches over the
        // whole view whatever the direction.
        if (FPAccountSDK.getInstance().getFpInfo().gameArea == FPAccountAreaEnum.CN) {
            sloganView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        addView(sloganView);

        if (FPAccountSDK.getInstance().getFpInfo().gameArea == FPAccountAreaEnum.CN) {
            //中国区域
            ImgLoader.load("android_asset://fp_res/fp__background_cn.png")
                    .asDrawable().autoMirrored()
                    .into(sloganView);
        } else {
            //其他区域，背景加 logo
            ImgLoader.load("android_asset://fp_res/fp__background.png")
                    .asDrawable().autoMirrored()
                    .into(sloganView);

            ImageView logo = new ImageView(context);
            // Logo size and margins are design units (262×66, start margin 40, bottom margin 25)
            // scaled to the screen through getSizeAdapter().realSize.
            RelativeLayout.LayoutParams logoLayoutParams = new RelativeLayout.LayoutParams(
                    getSizeAdapter().realSize(262), getSizeAdapter().realSize(66));
            logoLayoutParams.setMarginStart(getSizeAdapter().realSize(40));
            logoLayoutParams.bottomMargin = getSizeAdapter().realSize(25);
            logoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            logoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            addView(logo, logoLayoutParams);
            ImgLoader.load("android_asset://fp_res/fp__logo.png").asDrawable().into(logo);
        }
    }

    /**
     * 手机号登录界面
     */
    private final PhoneLoginView.OnPhoneLoginListener onPhoneLoginListener = new PhoneLoginView.OnPhoneLoginListener() {
        @Override
        public void onNext(final String csc, final String account) {
            // Only an empty number is rejected here; the toast uses the phone-format message, and
            // the button animation stops so the user can retry.
            if (account.isEmpty()) {
                FPToast.show(FunResUtil.getString("fp_account_ui__phone_format_error"), false);
                if (phoneLoginView != null) phoneLoginView.stopButtonAnimation();
                return;
            }
            // The overlay is dismissed first in the callback, whatever the result.
            FPLoadingView.showView();
            // Sends a code for type 101 with the country code; the boolean argument is true in
            // portrait.
            APIManager.getInstance().sendCode(101, account, csc, 1, !isLandscape(), result -> {
                FPLoadingView.dismissView();
                // On success, landscape opens a separate FPVerifyCodeView carrying pageType, role
                // and the number for code entry. Portrait keeps this form and starts the 60-second
                // resend countdown in it.
                if (result.code == 0) {

                    if (phoneLoginView != null) phoneLoginView.stopButtonAnimation();
                    FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));

                    //横版显示验证码倒计时弹窗， 竖版更新文案。
                    if (isLandscape()) {
                        FPVerifyCodeView.showView(pageType, role, 101, account, csc, 1);
                    } else {
                        startCountDownTimer(101);//自动刷新倒计时
                    }

                } else if (result.code == 110011) {
                    // 需要验证
                    SMCaptchaManager.getInstance().showSmCaptcha(getContext(), FPLoginView.this, getSizeAdapter(), () -> onNext(csc, account));
                } else {//服务器异常
                    FPToast.show(result.msg, false);
                    if (phoneLoginView != null) phoneLoginView.stopButtonAnimation();
                }
            });
        }

        @Override
        public void toLogin(int loginType) {// 切换登录方式
            switchToLogin(loginType);
        }

        @Override
        public void login(String csc, String account, String code) {// 登录
            // loginP sends the loginType field as the API login type; it is 101 while this form is
            // the one shown.
            loginP(csc, account, code);
        }

        @Override
        public void onToolbarClosed() {
            // Closes every page in the group, not only this one.
            FunViewManager.closeAllView("fp-user-center");
        }
    };

    /**
     * 邮箱登录界面
     */
    private final EmailLoginView.OnEmailLoginListener onEmailLoginListener = new EmailLoginView.OnEmailLoginListener() {
        @Override
        public void onNext(final String account) {
            if (account.isEmpty()) {
                FPToast.show(FunResUtil.getString("fp_account_ui__email_format_error"), false);
                if (emailLoginView != null) emailLoginView.stopButtonAnimation();
                return;
            }
            // Email codes use type 102 and an empty country code; no loading overlay is shown for
            // this request.
            APIManager.getInstance().sendCode(102, account, "", 1, !isLandscape(), result -> {
                if (result.code == 0) {
                    if (emailLoginView != null) emailLoginView.stopButtonAnimation();
                    FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));

                    //横版显示验证码倒计时弹窗， 竖版更新文案。
                    if (isLandscape()) {
                        // Same split as the phone form: landscape opens FPVerifyCodeView, portrait
                        // counts down on this form.
                        FPVerifyCodeView.showView(pageType, role, 102, account, "", 1);
                    } else {
                        startCountDownTimer(102);//自动刷新倒计时
                    }

                } else if (result.code == 110011) {
                    // 需要验证
                    SMCaptchaManager.getInstance().showSmCaptcha(getContext(), FPLoginView.this, getSizeAdapter(), () -> onNext(account));
                } else {//服务器异常
                    FPToast.show(result.msg, false);
                    if (emailLoginView != null) emailLoginView.stopButtonAnimation();
                }
            });
        }

        @Override
        public void toLogin(int loginType) {
            switchToLogin(loginType);
        }

        @Override
        public void login(String account, String code) {
            // Email login has no country code, so an empty string is passed.
            loginP("", account, code);
        }

        @Override
        public void onToolbarClosed() {
            FunViewManager.closeAllView("fp-user-center");
        }
    };

    /**
     * 密码登录界面
     */
    private final PwdLoginView.OnPwdLoginListener onPwdLoginListener = new PwdLoginView.OnPwdLoginListener() {
        @Override
        public void onNext(final String account, final String pwd) {
            // Both fields must be non-empty before any request is made; otherwise the generic
            // username/password toast is shown.
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
                FPAccountAPI.loginPwd(account, pwd, result -> {
                    if (result.code == 0) {
                        if (pwdLoginView != null) pwdLoginView.stopButtonAnimation();
                        // The login is recorded first, and then pageType picks the follow-up;
                        // values other than 1, 2 and 4 do nothing more and the page stays open.
                        AccountManager.getInstance().loginSuccess(role, (FPUser) result.data);
                        switch (pageType) {
                            case 1:
                                CallbackManager.getInstance().setSwitchAccountSuccess();
                                FunViewManager.closeAllView("fp-user-center");
                                break;
                            case 2:
                                FPBindRoleView.showView();
                                // Password logins are reported under the "code" analytics tag,
                                // here and in the events below.
                                FunBiUtils.showBind(String.valueOf(((FPUser) result.data).fpUid), "code", role.nickName);
                                break;
                            case 4:
                                CallbackManager.getInstance().setLoginAccountSuccess();
                                FunViewManager.closeAllView("fp-user-center");
                                break;
                        }
                        FunBiUtils.clickLogin(String.valueOf(((FPUser) result.data).fpUid), "code", pageType, "success", "");
                    } else if (result.code == 110011) {
                        // Passing the captcha re-submits the same credentials, and the attempt
                        // that was stopped is still reported as "fail".
                        SMCaptchaManager.getInstance().showSmCaptcha(getContext(), FPLoginView.this, getSizeAdapter(), () -> onNext(account, pwd));
                        FunBiUtils.clickLogin("", "code", pageType, "fail", result.msg);
                    } else if (result.code == 110017) {
                        // A 110017 response shows the server message and re-enables the button
                        // without sending an analytics event.
                        FPToast.show(result.msg, false);
                        if (pwdLoginView != null) pwdLoginView.stopButtonAnimation();
                    } else {
                        FPToast.show(result.msg, false);
                        if (pwdLoginView != null) pwdLoginView.stopButtonAnimation();
                        FunBiUtils.clickLogin("", "code", pageType, "fail", result.msg);
                    }
                });
            } else {
                FPToast.show(FunResUtil.getString("fp_account_ui__username_pwd_error"), false);
                if (pwdLoginView != null) pwdLoginView.stopButtonAnimation();
            }
        }

        @Override
        public void toLogin(int loginType) {
            switchToLogin(loginType);
        }

        @Override
        public void onToolbarClosed() {
            FunViewManager.closeAllView("fp-user-center");
        }
    };

    /**
     * 一键登录界面
     */
    private final QuickLoginView.OnViewListener onViewListener = new QuickLoginView.OnViewListener() {
        @Override
        public void onSelectLogin(final LoginHistory loginfo) {
            // Replays the stored session of the chosen entry, using that entry's own login type.
            FPAccountAPI.sessionLogin(loginfo.type, loginfo.session, result -> {
                if (result.code == 0) {
                    // pageTypes 3 and 1 both count as an account switch. Any other value, 2 and 4
                    // included, records the login and opens the bind-role page instead of firing a
                    // callback.
                    if (pageType == 3) {
                        AccountManager.getInstance().loginSuccess(role, (FPUser) result.data);
                        CallbackManager.getInstance().setSwitchAccountSuccess();
                        FunViewManager.closeAllView("fp-user-center");
                    } else if (pageType == 1) {
                        AccountManager.getInstance().loginSuccess(role, (FPUser) result.data);
                        CallbackManager.getInstance().setSwitchAccountSuccess();
                        FunViewManager.closeAllView("fp-user-center");
                    } else {
                        AccountManager.getInstance().loginSuccess(role, (FPUser) result.data);
                        FPBindRoleView.showView();
                        FunBiUtils.showBind(String.valueOf(((FPUser) result.data).fpUid), "session", role.nickName);
                    }
                } else if (result.code == 110002) {
                    //session 过期
                    switchToLogin(ConfigManager.getInstance().getDefaultLoginType());
                    FPToast.show(result.msg, false);
                } else if (result.code == 110017) {
                    switchToLogin(ConfigManager.getInstance().getDefaultLoginType());
                    FPToast.show(result.msg, false);
                } else {
                    FPToast.show(result.msg, false);
                }
                // Sent for every outcome, using the uid stored in the history entry rather than
                // the one in the server's reply.
                FunBiUtils.clickLogin(String.valueOf(loginfo.fpUid), "session", pageType, result.code == 0 ? "success" : "fail", result.msg);
            });
        }

        @Override
        public void onNewAccount() {// 快登页点击"新账号登录"按钮
            switchToLogin(ConfigManager.getInstance().getDefaultLoginType());
        }

        @Override
        public void deleteAccount(long uid) {
            // Counted down before the entry is removed. For example, with two entries the second
            // deletion leaves 0 and switches to the default form, so an empty list is never left
            // on screen.
            historySize--;
            AccountManager.getInstance().deleteHistoryAccount(uid);// 删除快登历史
            if (historySize == 0) {
                switchToLogin(ConfigManager.getInstance().getDefaultLoginType());
            }
        }

        @Override
        public void onToolbarClosed() {
            FunViewManager.closeAllView("fp-user-center");
        }
    };

    /**
     * 切换登录方式
     *
     * @param type 11:微信登录; 101:手机号; 102:邮箱; 114:密码; 10086:快登
     */
    private void switchToLogin(int type) {
        // Does nothing until the config has loaded, so the current form and loginType stay as they
        // are.
        if (ConfigManager.getInstance().getConfig() == null) {
            return;
        }
        // Set before the switch, so even 11 or an unknown type changes what loginP will send,
        // while the old form stays on screen.
        loginType = type;
        FunLog.d("FPLoginView.switchToLogin.type: {0}", loginType);
        switch (type) {
            case 101:
                phoneLoginView = new PhoneLoginView(getContext(), mDefMobileCsc, mCscList, mLoginSupportTypeList);
                // The old form's fade-out starts and the form is removed at once. A new form
                // instance with fresh input state is created on every switch.
                View loginView = contentLayout.getChildAt(0);
                loginView.startAnimation(AnimationUtils.setAlphaAnimation(1, 0));
                contentLayout.removeAllViews();
                phoneLoginView.bringToFront();
                contentLayout.addView(phoneLoginView);
                phoneLoginView.setOnPhoneLoginListener(onPhoneLoginListener);

                //竖屏不需要动画
                if (isLandscape()) {
                    phoneLoginView.startAnimation(AnimationUtils.inFromRightAnimation());
                }
                FunBiUtils.showLogin("phone", pageType);
                break;
            case 102:
                emailLoginView = new EmailLoginView(getContext(), mLoginSupportTypeList);
                View loginView2 = contentLayout.getChildAt(0);
                loginView2.startAnimation(AnimationUtils.setAlphaAnimation(1, 0));
                contentLayout.removeAllViews();
                contentLayout.addView(emailLoginView);
                emailLoginView.setOnEmailLoginListener(onEmailLoginListener);
                emailLoginView.startAnimation(AnimationUtils.inFromRightAnimation());
                FunBiUtils.showLogin("mail", pageType);
                break;
            case 114:
                pwdLoginView = new PwdLoginView(getContext(), mLoginSupportTypeList);
                View loginView3 = contentLayout.getChildAt(0);
                loginView3.startAnimation(AnimationUtils.setAlphaAnimation(1, 0));
                contentLayout.removeAllViews();
                contentLayout.addView(pwdLoginView);
                pwdLoginView.setOnPwdLoginListener(onPwdLoginListener);
                pwdLoginView.startAnimation(AnimationUtils.inFromRightAnimation());
                FunBiUtils.showLogin("code", pageType);
                break;
            case 10086:
                // History is read only on the first need. Later switches reuse the same list and
                // keep the count left by any deletions.
                if (loginHistories == null) {
                    loginHistories = AccountManager.getInstance().getLoginHistory();
                    historySize = loginHistories.size();
                }
                quickLoginView = new QuickLoginView(getContext(), loginHistories);
                View loginView4 = contentLayout.getChildAt(0);
                loginView4.startAnimation(AnimationUtils.setAlphaAnimation(1, 0));
                contentLayout.removeAllViews();
                contentLayout.addView(quickLoginView);
                quickLoginView.setOnViewListener(onViewListener);
                quickLoginView.startAnimation(AnimationUtils.inFromRightAnimation());
                FunBiUtils.showLogin("session", pageType);
                break;
            case 11://微信授权登录请求
                try {
                    // WeChat doesn't replace the form; authorization runs over the current one,
                    // and any throwable is only logged.
                    wechatLogin();
                } catch (Throwable e) {
                    Log.w("F+Sdk", "FPLoginView.switchToLogin: wechat login error", e);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 计时器-短信/邮箱验证倒计时
     *
     * @param type 类型-手机还是邮箱
     */
    private void startCountDownTimer(final int type) {
        // Runs for 60 s with a tick every second. Integer division truncates, so 59,990 ms left
        // shows as "59" plus the seconds unit; the type decides which form's text is refreshed.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long second = millisUntilFinished / 1000;
                if (type == 101) {
                    if (phoneLoginView != null)
                        phoneLoginView.refreshCountDownText(second + FunResUtil.getString("fp_account_ui__unit_second"));
                }
                if (type == 102) {
                    if (emailLoginView != null)
                        emailLoginView.refreshCountDownText(second + FunResUtil.getString("fp_account_ui__unit_second"));
                }
            }

            @Override
            public void onFinish() {
                // Stops the timer, then clears the form's countdown state so a code can be
                // requested again.
                cancel();
                if (type == 101 && phoneLoginView != null) {
                    phoneLoginView.stopCountDown();
                }
                if (type == 102 && emailLoginView != null) {
                    emailLoginView.stopCountDown();
                }
            }
        };
        // Starts the timer first, then switches the matching form into its countdown state.
        countDownTimer.start();
        if (type == 101 && phoneLoginView != null) {
            phoneLoginView.startCountDown();
        }
        if (type == 102 && emailLoginView != null) {
            emailLoginView.startCountDown();
        }
    }

    /**
     * 微信授权登录
     */
    private void wechatLogin() {
        // The loading overlay covers only the authorization step and is dismissed as soon as its
        // callback arrives, before the social login request.
        FPLoadingView.showView();
        SocialFactory.auth(11, (successful, message, authResult) -> {
            FPLoadingView.dismissView();
            FunLog.d("FPLoginView.wechatLogin.authResult: {0}, msg:{1} data:{2}", successful, message, authResult);
            if (successful) {
                // The authorization result is passed to socialLogin with type 11.
                FPAccountAPI.socialLogin(11, authResult, result -> {
                    if (result.code == 0) {
                        AccountManager.getInstance().loginSuccess(role, (FPUser) result.data);
                        switch (pageType) {
                            case 1:
                                CallbackManager.getInstance().setSwitchAccountSuccess();
                                FunViewManager.closeAllView("fp-user-center");
                                break;
                            case 2:
                                // For pageType 2 this page closes before the bind-role page opens,
                                // while password and code logins leave it open underneath.
                                FunViewManager.closeView("fp-user-center", PAGE_ID);
                                FPBindRoleView.showView();
                                FunBiUtils.showBind(String.valueOf(((FPUser) result.data).fpUid), "wechat", role.nickName);
                                break;
                            case 4:
                                CallbackManager.getInstance().setLoginAccountSuccess();
                                FunViewManager.closeAllView("fp-user-center");
                                break;
                        }
                        FunBiUtils.clickLogin(String.valueOf(((FPUser) result.data).fpUid), "wechat", pageType, "success", "");
                    } else if (result.code == 110011) {//需要验证
                        // this::wechatLogin refers to the enclosing page, so passing the captcha
                        // restarts the whole flow, WeChat authorization included.
                        SMCaptchaManager.getInstance().showSmCaptcha(getContext(), FPLoginView.this, getSizeAdapter(), this::wechatLogin);
                        FunBiUtils.clickLogin("", "wechat", pageType, "fail", result.msg);
                    } else if (result.code == 110017) {//登录失败
                        FPToast.show(result.msg, false);
                        // A 110017 response closes only this page, by its id, and sends no
                        // analytics event.
                        FunViewManager.closeView("fp-user-center", PAGE_ID);
                    } else {//服务器异常
                        FPToast.show(result.msg, false);
                        FunBiUtils.clickLogin("", "wechat", pageType, "fail", result.msg);
                    }
                });
            } else {
                //微信授权失败
                FPToast.show(message, false);
            }
        });
    }

    /**
     * Shared code-login path for the phone and email forms. It checks that account and code are
     * non-empty, then logs in with the current loginType and the country code (empty for email).
     */
    public void loginP(String csc, final String account, final String code) {
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(code)) {
            FPAccountAPI.login(loginType, account, csc, code, result -> {
                // Both form buttons are stopped on every response, because either form may have
                // sent the request.
                if (phoneLoginView != null) phoneLoginView.stopButtonAnimation();
                if (emailLoginView != null) emailLoginView.stopButtonAnimation();
                if (result.code == 0) {
                    AccountManager.getInstance().loginSuccess(role, (FPUser) result.data);
                    switch (pageType) {
                        case 2:
                            FPBindRoleView.showView();
                            // The tag comes from loginType: 101 gives "phone" and any other value
                            // gives "mail".
                            FunBiUtils.showBind(String.valueOf(((FPUser) result.data).fpUid), loginType == 101 ? "phone" : "mail", role.nickName);
                            break;
                        case 4:
                            CallbackManager.getInstance().setLoginAccountSuccess();
                            FunViewManager.closeAllView("fp-user-center");
                            break;
                        case 1:
                            CallbackManager.getInstance().setSwitchAccountSuccess();
                            FunViewManager.closeAllView("fp-user-center");
                            break;

                    }
                    FunBiUtils.clickLogin(String.valueOf(((FPUser) result.data).fpUid), loginType == 101 ? "phone" : "mail", pageType, "success", "");
                } else if (result.code == 110011) {// 需要验证
                    // Passing the captcha calls loginP again with the same country code, account
                    // and code.
                    SMCaptchaManager.getInstance().showSmCaptcha(getContext(), FPLoginView.this, getSizeAdapter(), () -> loginP(csc, account, code));
                    FunBiUtils.clickLogin("", loginType == 101 ? "phone" : "mail", pageType, "fail", result.msg);
                } else if (result.code == 110017) {// 登录失败
                    FPToast.show(result.msg, false);
                    FunViewManager.closeView("fp-user-center", PAGE_ID);
                } else {// 服务器异常
                    FPToast.show(result.msg, false);
                    FunBiUtils.clickLogin("", loginType == 101 ? "phone" : "mail", pageType, "fail", result.msg);
                }
            });
        } else {
            // An empty account gets the phone or email format message, depending on loginType;
            // otherwise the missing code gets the verify-code prompt.
            if (TextUtils.isEmpty(account)) {
                FPToast.show(FunResUtil.getString(loginType == 101 ? "fp_account_ui__phone_format_error" : "fp_account_ui__email_format_error"), false);
            } else if (TextUtils.isEmpty(code)) {
                FPToast.show(FunResUtil.getString("fp_account_ui__input_verify_code"), false);
            }
            if (phoneLoginView != null) phoneLoginView.stopButtonAnimation();
            if (emailLoginView != null) emailLoginView.stopButtonAnimation();
        }
    }

    @Override
    public void closeCurrentView() {
        // The slide-out starts now, and the removal is posted to the message queue, so it runs
        // after this call returns; viewImpl() supplies the view to detach.
        startAnimation(AnimationUtils.outToRightAnimation());
        post(() -> {
            ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(viewImpl());
            }
        });
        // Fires the call-side callback for pageType: 1 switch account, 2 bind role, 4 login
        // account, and none for any other value. Reached on user close and also when initView
        // fails.
        switch (pageType) {
            case 1:
                CallbackManager.getInstance().callSwitchAccount();
                break;
            case 2:
                CallbackManager.getInstance().callBindRole();
                break;
            case 4:
                CallbackManager.getInstance().callLoginAccount();
                break;
        }

        //关闭后还原为未勾选隐私协议
        FPAccountSDK.getInstance().getFpInfo().restoreAgreePrivacy();
    }
}
