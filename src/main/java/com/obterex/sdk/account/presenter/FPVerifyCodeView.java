/*
 * Shows a page where the user enters a verification code for an account and logs in with it. The
 * constructor builds the layout and at once starts a 60-second countdown; isCountDownFinish is
 * shared between the timer and the resend click, which is ignored until the timer ends. Submitting
 * calls FPAccountAPI.login, stores the user with the selected role, and pageType decides what
 * follows: finish an account switch, open role binding, or finish login, with the outcome logged
 * through FunBiUtils. Resends go through sendCode, and both login and resend retry after a captcha
 * when the server asks for one.
 */
package com.obterex.sdk.account.presenter;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunBiUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.account.FPRole;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.impl.SMCaptchaManager;
import com.obterex.sdk.account.login.manager.APIManager;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.login.InputCodeView;

public class FPVerifyCodeView extends FPUserBaseView<FPVerifyCodeView> {
    private static final String PAGE_ID = "fp-verify-code";
    /**
     * False while a countdown runs; only onFinish sets it to true, and only then does
     * onTimeViewClick resend.
     */
    private boolean isCountDownFinish = false;
    private CountDownTimer countDownTimer;
    /**
     * Picks the post-login action in onNext: 1, 2 and 4 have branches, and any other value only
     * logs the login.
     */
    private final int pageType;
    private InputCodeView inputCodeView;

    public FPVerifyCodeView(Context context, int pageType, FPRole selectRole, int codeType, String account, String areaCode, int codeAction) {
        super(context);
        setGroupAndViewId("fp-user-center", PAGE_ID);
        setCancelable(true);
        this.pageType = pageType;
        initView(selectRole, codeType, account, areaCode, codeAction);
        // Starting here keeps the resend control inert for the first 60 seconds the page is shown.
        startCountDownTimer();
    }

    public static void showView(int pageType, FPRole selectRole, int codeType, String account, String areaCode, int codeAction) {
        ThreadUtil.runOnUI(() -> FunViewManager.showView(new FPVerifyCodeView(FunSdk.getActivity(), pageType, selectRole, codeType, account, areaCode, codeAction)));
    }

    private void initView(FPRole selectRole, int codeType, String account, String areaCode, int codeAction) {
        LinearLayout contentLayout = new LinearLayout(getContext());
        contentLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Landscape splits the width in half between a blank spacer and the form, with no slogan
        // or close view. In portrait both children are MATCH_PARENT with weights 4 and 1, so with
        // height H the spacer gets H - H·4/5 = H/5 and the form 4H/5.
        if (isLandscape()) {
            contentLayout.setOrientation(LinearLayout.HORIZONTAL);
            View sizeAdapter = new View(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            contentLayout.addView(sizeAdapter, layoutParams);
        } else {
            createPortraitSloganView();
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            View sizeAdapter = new View(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 4;
            contentLayout.addView(sizeAdapter, layoutParams);
            createPortraitCloseView();
        }

        inputCodeView = new InputCodeView(getContext(), codeType, account);
        LinearLayout.LayoutParams viewLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        viewLayoutParams.weight = 1;
        contentLayout.addView(inputCodeView, viewLayoutParams);
        inputCodeView.setOnViewListener(new InputCodeView.OnViewListener() {
            @Override
            public void onNext(String verifyCode) {
                FPAccountAPI.login(codeType, account, areaCode, verifyCode, result -> {
                    if (result.code == 0) {
                        // The user is stored with the role chosen earlier; case 2 also reads
                        // selectRole.nickName, so that path needs a non-null role.
                        AccountManager.getInstance().loginSuccess(selectRole, (FPUser) result.data);
                        switch (pageType) {
                            case 1:
                                CallbackManager.getInstance().setSwitchAccountSuccess();
                                FunViewManager.closeAllView("fp-user-center");
                                break;
                            case 2:
                                //绑定手机或邮箱
                                FunViewManager.closeView("fp-user-center", PAGE_ID);
                                FPBindRoleView.showView();
                                FunBiUtils.showBind(String.valueOf(((FPUser) result.data).fpUid),(codeType == 101 ? "phone" : "mail"),selectRole.nickName);
                                break;
                            case 4:
                                CallbackManager.getInstance().setLoginAccountSuccess();
                                FunViewManager.closeAllView("fp-user-center");
                                break;
                            default:
                                break;
                        }
                        // Logged after the switch for every pageType, including values with no
                        // branch.
                        FunBiUtils.clickLogin(String.valueOf(((FPUser) result.data).fpUid),(codeType == 101 ? "phone" : "mail"), pageType,"success","");
                    } else if (result.code == 110011) {
                        // The retry calls onNext with the same code. The failed attempt is still
                        // logged as fail, and a successful retry then logs success as well.
                        SMCaptchaManager.getInstance().showSmCaptcha(getContext(), FPVerifyCodeView.this, getSizeAdapter(),
                                () -> onNext(verifyCode));
                        FunBiUtils.clickLogin("", (codeType == 101 ? "phone" : "mail"), pageType,"fail", result.msg);
                    } else if (result.code == 110017) {
                        // Code 110017 shows the message and closes just this page, with no
                        // analytics event.
                        FPToast.show(result.msg, false);
                        FunViewManager.closeView("fp-user-center", PAGE_ID);
                    } else {
                        FPToast.show(result.msg, false);
                        FunBiUtils.clickLogin("", (codeType == 101 ? "phone" : "mail"), pageType,"fail", result.msg);
                    }
                });
            }

            @Override
            public void onTimeViewClick() {
                // The loading view shown here is dismissed in sendCode's callback on every
                // outcome.
                if (isCountDownFinish) {
                    FPLoadingView.showView();
                    sendCode(codeType, account, areaCode, codeAction);
                }
            }

            @Override
            public void onBack() {
                FunViewManager.closeView("fp-user-center", PAGE_ID);
            }

            @Override
            public void onToolbarClosed() {
                FunViewManager.closeAllView("fp-user-center");
            }
        });

        addView(contentLayout);
    }

    private void sendCode(int codeType, String account, String areaCode, int codeAction) {
        APIManager.getInstance().sendCode(codeType, account, areaCode, codeAction, result -> {
            FPLoadingView.dismissView();
            if (result.code == 0) {
                startCountDownTimer();
                FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
            } else if (result.code == 110011) {
                // The retry reruns sendCode without showing the loading view again.
                SMCaptchaManager.getInstance().showSmCaptcha(getContext(), FPVerifyCodeView.this, getSizeAdapter(),
                        () -> sendCode(codeType, account, areaCode, codeAction));
            } else {
                FPToast.show(result.msg, false);
            }
        });
    }

    private void startCountDownTimer() {
        // Reset first so that a successful resend locks the resend control again for the new 60
        // seconds.
        isCountDownFinish = false;
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Seconds are truncated: 12,700 ms left shows 12 followed by the unit string.
                long timer = millisUntilFinished / 1000;
                if (inputCodeView != null) {
                    inputCodeView.refreshCountDownText(timer + FunResUtil.getString("fp_account_ui__unit_second"));
                }
            }

            @Override
            public void onFinish() {
                isCountDownFinish = true;
                countDownTimer.cancel();
                // inputCodeView is assigned in initView before the constructor's first
                // startCountDownTimer, so it is set by the time this runs.
                inputCodeView.refreshCountDownText(FunResUtil.getString("fp_account_ui__send_code_again"));
            }
        };
        countDownTimer.start();
    }
}
