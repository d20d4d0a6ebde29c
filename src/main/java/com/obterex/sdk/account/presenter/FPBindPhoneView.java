/*
 * Shows a dimmed full-screen dialog around a BindPhoneView to bind, verify or switch the account's
 * phone number. Each request from the inner view carries a country code alongside the number, and
 * the mode given to showView decides the flow. Mode 1 sends a code to the typed number and binds
 * it. Mode 2 asks for a session-based code, checks it, and reopens this dialog in mode 3. Any
 * other mode sends a code to the typed number and switches the binding. A successful send starts a
 * 60-second countdown, and a 110011 reply shows a captcha and then repeats the same send.
 */
package com.obterex.sdk.account.presenter;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.SMCaptchaManager;
import com.obterex.sdk.account.login.manager.APIManager;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.user_center.BindPhoneView;

public class FPBindPhoneView extends FPUserBaseView<FPBindPhoneView> {

    private static final String PAGE_ID = "fp-bind-phone-dialog";

    private BindPhoneView bindPhoneView;
    /**
     * Latest resend timer, replaced on each successful send.
     */
    private CountDownTimer countDownTimer;

    public static void showView(int bindMode) {
        ThreadUtil.runOnUI(() -> FunViewManager.showView(new FPBindPhoneView(FunSdk.getActivity(), bindMode)));
    }

    public FPBindPhoneView(Context context, int bindMode) {
        super(context);
        setGroupAndViewId("fp-user-center", PAGE_ID);
        setCancelable(true);
        initView(bindMode);
    }

    private void initView(int bindMode) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Alpha 0x90 black scrim, about 56% opaque, behind the centered phone form.
        setBackgroundColor(Color.parseColor("#90000000"));
        RelativeLayout rootView = new RelativeLayout(getContext());
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(rootView);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Type 101 is used for this info and for every send, bind and check call below.
        FPUser.BindInfo bindInfo = AccountManager.getInstance().getFpUser().getBindInfo(101);

        bindPhoneView = new BindPhoneView(getContext(), bindMode, bindInfo);
        rootView.addView(bindPhoneView, params);

        bindPhoneView.setOnViewListener(new BindPhoneView.OnViewListener() {
            @Override
            public void onGetCode(int bindMode, String countryCode, String bindValue) {
                // Only the number is checked; an empty country code still goes through to
                // sendCode.
                if (bindValue.isEmpty()) {
                    FPToast.show(FunResUtil.getString("fp_account_ui__input_empty_tips"), false);
                    return;
                }
                // mode 1: bind, mode 2: verify the current binding before switching, otherwise: switch bind
                if (bindMode == 1) {
                    // Check type 2 goes with sends to the typed number; type 3 goes only with the
                    // session send in mode 2.
                    sendCode(false, bindValue, countryCode, 2);
                } else if (bindMode == 2) {
                    sendCode(true, bindValue, countryCode, 3);
                } else {
                    sendCode(false, bindValue, countryCode, 2);
                }
            }

            @Override
            public void onNext(int bindMode, String countryCode, String bindValue, String verifyCode) {
                // Both the number and the code must be non-empty before any API call is made.
                if (bindValue.isEmpty() || verifyCode.isEmpty()) {
                    FPToast.show(FunResUtil.getString("fp_account_ui__input_empty_tips"), false);
                    if (bindPhoneView != null) {
                        // Stops the submit button's animation, as every failure branch below also
                        // does.
                        bindPhoneView.stopButtonAnimation();
                    }
                    return;
                }

                if (bindMode == 1) {
                    bindAccount(verifyCode, bindValue, countryCode);
                } else if (bindMode == 2) {
                    switchBindChecked(verifyCode);
                } else {
                    switchBindAccount(verifyCode, bindValue, countryCode);
                }
            }

            @Override
            public void onToolbarClosed() {
                closeCurrentView();
            }
        });
    }

    /**
     * 发送验证码
     *
     * @param isSession       是否以session模式发送验证码
     * @param bindValue       绑定的手机号
     * @param checkVerifyType 发送验证码类型
     */
    private void sendCode(boolean isSession, String bindValue, String countryCode, int checkVerifyType) {
        // The loading overlay covers the dialog until the first line of either callback dismisses
        // it.
        FPLoadingView.showView();
        if (isSession) {
            FPAccountAPI.sendCodeSession(101, checkVerifyType, AccountManager.getInstance().getFpUser().sessionKey, fpResult -> {
                FPLoadingView.dismissView();
                if (fpResult.code == 0) {
                    startCountDownTimer();
                    FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
                } else if (fpResult.code == 110011) {
                    // The captcha completion reruns the identical send, including countryCode, so
                    // the overlay shows again for the retry.
                    SMCaptchaManager.getInstance().showSmCaptcha(getContext(), this, getSizeAdapter(),
                            () -> sendCode(true, bindValue, countryCode, checkVerifyType));
                } else {
                    FPToast.show(fpResult.msg, false);
                }
            });
        } else {
            // The country code is forwarded here, while the session path above sends neither
            // number nor country code.
            APIManager.getInstance().sendCode(101, bindValue, countryCode, checkVerifyType, fpResult -> {
                FPLoadingView.dismissView();
                if (fpResult.code == 0) {
                    startCountDownTimer();
                    FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
                } else if (fpResult.code == 110011) {
                    SMCaptchaManager.getInstance().showSmCaptcha(getContext(), this, getSizeAdapter(),
                            () -> sendCode(false, bindValue, countryCode, checkVerifyType));
                } else {
                    FPToast.show(fpResult.msg, false);
                }
            });
        }
    }

    /**
     * 绑定手机号
     *
     * @param bindCode  验证码
     * @param bindValue 手机号
     */
    private void bindAccount(String bindCode, String bindValue, String countryCode) {
        // On success the returned user is recorded as a first bind (false), the dialog closes and
        // a toast is shown; on failure the dialog stays open with the server message.
        FPAccountAPI.bind(AccountManager.getInstance().getFpUser().sessionKey, 101, bindValue, countryCode, bindCode, fpResult -> {
            if (fpResult.code == 0) {
                AccountManager.getInstance().bindActionSuccess((FPUser) fpResult.data, false);
                closeCurrentView();
                FPToast.show(FunResUtil.getString("fp_account_ui__bind_success"));
            } else {
                FPToast.show(fpResult.msg, false);
                if (bindPhoneView != null) {
                    bindPhoneView.stopButtonAnimation();
                }
            }
        });
    }

    /**
     * 切换绑定
     *
     * @param bindCode  验证码
     * @param bindValue 手机号
     */
    private void switchBindAccount(String bindCode, String bindValue, String countryCode) {
        FPAccountAPI.switchBind(AccountManager.getInstance().getFpUser().sessionKey, 101, bindValue, countryCode, bindCode, fpResult -> {
            if (fpResult.code == 0) {
                // true marks this as a switch of an existing binding rather than a first bind.
                AccountManager.getInstance().bindActionSuccess((FPUser) fpResult.data, true);
                closeCurrentView();
                FPToast.show(FunResUtil.getString("fp_account_ui__bind_success"));
            } else {
                FPToast.show(fpResult.msg, false);
                if (bindPhoneView != null) {
                    bindPhoneView.stopButtonAnimation();
                }
            }
        });
    }

    /**
     * 校验是否已绑定手机号
     *
     * @param bindCode 验证码
     */
    private void switchBindChecked(String bindCode) {
        FPAccountAPI.switchBindChecked(AccountManager.getInstance().getFpUser().sessionKey, 101, bindCode, fpResult -> {
            if (fpResult.code == 0) {
                // The check alone changes nothing on the account; the new number is taken in the
                // mode 3 dialog opened next.
                closeCurrentView();
                showView(3);
            } else {
                FPToast.show(fpResult.msg, false);
                if (bindPhoneView != null) {
                    bindPhoneView.stopButtonAnimation();
                }
            }
        });
    }

    private void startCountDownTimer() {
        int countDownTime = 60;
        // A 60000 ms timer with 1000 ms ticks; 60 * 1000L is computed as a long.
        countDownTimer = new CountDownTimer(countDownTime * 1000L, 1000) {
            public void onTick(long millisUntilFinished) {
                // Whole seconds remaining, truncated, so 1500 ms shows "1" followed by the seconds
                // unit.
                long time = millisUntilFinished / 1000;
                if (bindPhoneView != null) {
                    bindPhoneView.refreshCountDownText("" + time + FunResUtil.getString("fp_account_ui__unit_second"));
                }
            }

            public void onFinish() {
                // After the timer ends, the inner view leaves its countdown state through
                // stopCountDown.
                countDownTimer.cancel();
                if (bindPhoneView != null) {
                    bindPhoneView.stopCountDown();
                }
            }
        }.start();
        // Switches the inner view into countdown state right after the timer starts.
        if (bindPhoneView != null) {
            bindPhoneView.startCountDown();
        }
    }
}
