/*
 * Shows a dimmed full-screen dialog around a BindEmailView to bind, verify or switch the account's
 * email. The inner view reports code requests and submit presses, and the mode passed to showView
 * picks the flow. Mode 1 sends a code to the typed address and binds it. Mode 2 requests a
 * session-based code, checks it, then reopens this dialog in mode 3. Any other mode sends a code
 * to the typed address and switches the binding. Every successful send starts a 60-second
 * countdown on the inner view, and a 110011 reply shows a captcha and then repeats the same send.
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
import com.obterex.sdk.account.view.user_center.BindEmailView;

public class FPBindEmailView extends FPUserBaseView<FPBindEmailView> {

    private static final String PAGE_ID = "fp-bind-email-dialog";

    private BindEmailView bindEmailView;
    /**
     * Holds the latest resend timer; it is reassigned each time a send succeeds.
     */
    private CountDownTimer countDownTimer;

    public static void showView(int bindMode) {
        // Both construction and display happen inside the runOnUI task, which lets callbacks such
        // as the check below reopen the dialog.
        ThreadUtil.runOnUI(() -> FunViewManager.showView(new FPBindEmailView(FunSdk.getActivity(), bindMode)));
    }

    public FPBindEmailView(Context context, int bindMode) {
        super(context);
        setGroupAndViewId("fp-user-center", PAGE_ID);
        setCancelable(true);
        initView(bindMode);
    }

    private void initView(int bindMode) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // ARGB color with alpha 0x90 black, roughly 56% opaque, which dims the screen behind the
        // dialog.
        setBackgroundColor(Color.parseColor("#90000000"));
        RelativeLayout rootView = new RelativeLayout(getContext());
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(rootView);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Type 102 is also passed to every send, bind and check call here, so all requests target
        // the binding this info describes.
        FPUser.BindInfo bindInfo = AccountManager.getInstance().getFpUser().getBindInfo(102);

        bindEmailView = new BindEmailView(getContext(), bindMode, bindInfo);
        rootView.addView(bindEmailView, params);

        bindEmailView.setOnViewListener(new BindEmailView.OnViewListener() {
            @Override
            public void onGetCode(int bindMode, String bindValue) {
                // Even in mode 2, where the session send ignores the address, an empty field
                // blocks the request.
                if (bindValue.isEmpty()) {
                    FPToast.show(FunResUtil.getString("fp_account_ui__input_empty_tips"), false);
                    return;
                }

                // mode 1: bind, mode 2: verify the current binding before switching, otherwise: switch bind
                if (bindMode == 1) {
                    // Mode 1 and the fallback both send to the typed address with check type 2;
                    // only mode 2 uses the session path with type 3.
                    sendCode(false, bindValue, 2);
                } else if (bindMode == 2) {
                    sendCode(true, bindValue, 3);
                } else {
                    sendCode(false, bindValue, 2);
                }
            }

            @Override
            public void onNext(int bindMode, String bindValue, String bindCode) {
                if (bindValue.isEmpty() || bindCode.isEmpty()) {
                    FPToast.show(FunResUtil.getString("fp_account_ui__input_empty_tips"), false);
                    if (bindEmailView != null) {
                        // Stops the submit button's animation before returning, as the failure
                        // branches below also do.
                        bindEmailView.stopButtonAnimation();
                    }
                    return;
                }

                if (bindMode == 1) {
                    bindAccount(bindCode, bindValue);
                } else if (bindMode == 2) {
                    switchBindChecked(bindCode);
                } else {
                    switchBindAccount(bindCode, bindValue);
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
     * @param bindValue       绑定的邮箱号
     * @param checkVerifyType 发送验证码类型
     */
    private void sendCode(boolean isSession, String bindValue, int checkVerifyType) {
        // The loading overlay opens before the request and is dismissed first in each callback,
        // including before a captcha appears.
        FPLoadingView.showView();
        if (isSession) {
            FPAccountAPI.sendCodeSession(102, checkVerifyType, AccountManager.getInstance().getFpUser().sessionKey, fpResult -> {
                FPLoadingView.dismissView();
                if (fpResult.code == 0) {
                    startCountDownTimer();
                    FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
                } else if (fpResult.code == 110011) {
                    // Inside the lambda, this is the dialog itself; the retry lambda re-enters
                    // sendCode with identical arguments, which reopens the loading overlay.
                    SMCaptchaManager.getInstance().showSmCaptcha(getContext(), this, getSizeAdapter(),
                            () -> sendCode(true, bindValue, checkVerifyType));
                } else {
                    FPToast.show(fpResult.msg, false);
                }
            });
        } else {
            // Email has no country code, so an empty string fills that slot.
            APIManager.getInstance().sendCode(102, bindValue, "", checkVerifyType, fpResult -> {
                FPLoadingView.dismissView();
                if (fpResult.code == 0) {
                    startCountDownTimer();
                    FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
                } else if (fpResult.code == 110011) {
                    SMCaptchaManager.getInstance().showSmCaptcha(getContext(), this, getSizeAdapter(),
                            () -> sendCode(false, bindValue, checkVerifyType));
                } else {
                    FPToast.show(fpResult.msg, false);
                }
            });
        }
    }

    /**
     * 绑定邮箱
     *
     * @param bindCode  验证码
     * @param bindValue 邮箱号
     */
    private void bindAccount(String bindCode, String bindValue) {
        // No loading overlay is shown here; on failure the server message appears, the button
        // animation stops, and the dialog stays open for another attempt.
        FPAccountAPI.bind(AccountManager.getInstance().getFpUser().sessionKey, 102, bindValue, "", bindCode, fpResult -> {
            if (fpResult.code == 0) {
                // false marks a first-time bind; switchBindAccount passes true to the same call.
                AccountManager.getInstance().bindActionSuccess((FPUser) fpResult.data, false);
                closeCurrentView();
                FPToast.show(FunResUtil.getString("fp_account_ui__bind_success"));
            } else {
                FPToast.show(fpResult.msg, false);
                if (bindEmailView != null) {
                    bindEmailView.stopButtonAnimation();
                }
            }
        });
    }

    /**
     * 切换绑定邮箱
     *
     * @param bindCode  验证码
     * @param bindValue 邮箱号
     */
    private void switchBindAccount(String bindCode, String bindValue) {
        FPAccountAPI.switchBind(AccountManager.getInstance().getFpUser().sessionKey, 102, bindValue, "", bindCode, fpResult -> {
            if (fpResult.code == 0) {
                // The updated user from the response goes to AccountManager before the dialog
                // closes.
                AccountManager.getInstance().bindActionSuccess((FPUser) fpResult.data, true);
                closeCurrentView();
                FPToast.show(FunResUtil.getString("fp_account_ui__bind_success"));
            } else {
                FPToast.show(fpResult.msg, false);
                if (bindEmailView != null) {
                    bindEmailView.stopButtonAnimation();
                }
            }
        });
    }

    /**
     * 校验是否已绑定邮箱
     *
     * @param bindCode 验证码
     */
    private void switchBindChecked(String bindCode) {
        FPAccountAPI.switchBindChecked(AccountManager.getInstance().getFpUser().sessionKey, 102, bindCode, fpResult -> {
            if (fpResult.code == 0) {
                // A passed check changes no account data; it closes this dialog and opens a fresh
                // one in mode 3, where the new address is entered.
                closeCurrentView();
                showView(3);
            } else {
                FPToast.show(fpResult.msg, false);
                if (bindEmailView != null) {
                    bindEmailView.stopButtonAnimation();
                }
            }
        });

    }

    private void startCountDownTimer() {
        int countDownTime = 60;
        // 60 * 1000L gives 60000 ms with a tick every 1000 ms; the long literal keeps the
        // multiplication in long arithmetic.
        countDownTimer = new CountDownTimer(countDownTime * 1000L, 1000) {
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, e.g. 59400 ms remaining shows "59" plus the
                // unit string.
                long time = millisUntilFinished / 1000;
                if (bindEmailView != null) {
                    bindEmailView.refreshCountDownText("" + time + FunResUtil.getString("fp_account_ui__unit_second"));
                }
            }

            public void onFinish() {
                countDownTimer.cancel();
                if (bindEmailView != null) {
                    bindEmailView.stopCountDown();
                }
            }
        }.start();
        // Puts the inner view into its countdown state once the timer is running.
        if (bindEmailView != null) {
            bindEmailView.startCountDown();
        }
    }
}
