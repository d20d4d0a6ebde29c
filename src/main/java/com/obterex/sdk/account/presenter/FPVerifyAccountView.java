/*
 * Shows a full-screen page where a user already known by fpUID confirms ownership with a code and
 * then logs in by that id. showVerifyView builds the page on the UI thread. initView lays out a
 * slogan area or a spacer next to a FrameLayout that holds one VerifyAccountView, and every
 * VerifyAccountView gets the shared onViewListener. That listener requests codes, which starts a
 * 60-second countdown, and submits them through FPAccountAPI, retrying after a captcha when the
 * server asks. fromType picks what follows a successful login: open the user center for roleID, or
 * mark account verification and report it through CallbackManager when the page closes.
 */
package com.obterex.sdk.account.presenter;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.account.FPAccountAreaEnum;
import com.obterex.sdk.account.FPAccountSDK;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bean.FPLoginInfo;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.impl.SMCaptchaManager;
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.login.VerifyAccountView;
import com.obterex.sdk.account.view.widget.SloganView;
import com.obterex.sdk.img_loader.ImgLoader;

public class FPVerifyAccountView extends FPUserBaseView<FPLoginView> {
    /**
     * Values for fromType. Any other value still logs in on success but skips both follow-up
     * branches in onNext and the callback in closeCurrentView.
     */
    public static final int TYPE_SESSION_LOGIN = 1;
    public static final int TYPE_ACCOUNT_VERIFY = 2;
    private static final String PAGE_ID = "fp-session-login";
    private final long fpUID;
    private final FPLoginInfo loginInfo;
    private VerifyAccountView verifyAccountView;
    private FrameLayout contentLayout;
    private CountDownTimer countDownTimer;
    private int fromType = -1;
    /**
     * Only read when fromType is TYPE_SESSION_LOGIN, to open the user center for this role after
     * login.
     */
    private final long roleID;

    public FPVerifyAccountView(Context context, int fromType, long fpUID, long roleID, FPLoginInfo loginInfo) {
        super(context);
        setGroupAndViewId("fp-user-center", PAGE_ID);
        setCancelable(true);
        this.fromType = fromType;
        this.fpUID = fpUID;
        this.loginInfo = loginInfo;
        this.roleID = roleID;
        // initView runs last so that fromType and loginInfo are already set when the
        // VerifyAccountView is built from them.
        initView();
    }

    public static void showVerifyView(int fromType, long fpUID, long roleID, FPLoginInfo loginInfo) {
        // Construction creates views, so it is posted to the UI thread; the page then slides in
        // from the right.
        ThreadUtil.runOnUI(() -> {
            FPVerifyAccountView dialogView = new FPVerifyAccountView(FunSdk.getActivity(), fromType, fpUID, roleID, loginInfo);
            FunViewManager.showView(dialogView);
            dialogView.startAnimation(AnimationUtils.inFromRightAnimation());
        });
    }

    private void initView() {
        setBackgroundColor(Color.parseColor("#000000"));
        // This local LinearLayout shadows the contentLayout field; the field is the inner
        // FrameLayout created below.
        LinearLayout contentLayout = new LinearLayout(getContext());
        contentLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Both children are MATCH_PARENT with weights, so LinearLayout takes each one's weighted
        // share of the overflow away from it. In portrait with height H the spacer gets H - H·4/5
        // = H/5 and the form 4H/5; in landscape the equal weights split the width in half.
        if (isLandscape()) {
            // Adds the background, and the logo outside CN, directly to this view before
            // contentLayout is added at the end of initView, so in the default drawing order they
            // sit beneath the form.
            createSloganView();
            contentLayout.setOrientation(LinearLayout.HORIZONTAL);
            View sloganView = new SloganView().create(getContext(), getSizeAdapter());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            contentLayout.addView(sloganView, layoutParams);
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
        this.contentLayout = new FrameLayout(getContext());
        LinearLayout.LayoutParams viewLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        viewLayoutParams.weight = 1;
        contentLayout.addView(this.contentLayout, viewLayoutParams);


        verifyAccountView = new VerifyAccountView(getContext(), fromType, loginInfo);
        // Every VerifyAccountView instance needs this listener; switchToLogin sets it again on
        // each replacement.
        verifyAccountView.setOnPwdLoginListener(onViewListener);
        this.contentLayout.addView(verifyAccountView);
        addView(contentLayout);
    }

    private void createSloganView() {
        ImageView ivBackground = new ImageView(getContext());
        ivBackground.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (FunLanguageUtils.isLTR()) {
            ivBackground.setScaleType(ImageView.ScaleType.FIT_START);
        } else {
            ivBackground.setScaleType(ImageView.ScaleType.FIT_END);
        }
        if (FPAccountSDK.getInstance().getFpInfo().gameArea == FPAccountAreaEnum.CN) {
            ivBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        addView(ivBackground);
        // The CN area shows only its own stretched background. Other areas show the default
        // background plus a 262x66 logo at the bottom-start corner, offset 40 from the start and
        // 25 from the bottom, each size passed through getSizeAdapter().realSize.
        if (FPAccountSDK.getInstance().getFpInfo().gameArea == FPAccountAreaEnum.CN) {
            ImgLoader.load("android_asset://fp_res/fp__background_cn.png")
                    .asDrawable().autoMirrored().into(ivBackground);
        } else {
            ImageView ivLogo = new ImageView(getContext());
            RelativeLayout.LayoutParams logLayoutParams = new RelativeLayout.LayoutParams(
                    getSizeAdapter().realSize(262),
                    getSizeAdapter().realSize(66));
            ImgLoader.load("android_asset://fp_res/fp__background.png")
                    .asDrawable().autoMirrored().into(ivBackground);
            logLayoutParams.setMarginStart(getSizeAdapter().realSize(40));
            logLayoutParams.bottomMargin = getSizeAdapter().realSize(25);
            logLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            logLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ImgLoader.load("android_asset://fp_res/fp__logo.png")
                    .asDrawable().into(ivLogo);
            addView(ivLogo, logLayoutParams);
        }
    }

    public VerifyAccountView.OnPwdLoginListener onViewListener =
            new VerifyAccountView.OnPwdLoginListener() {
                @Override
                public void onNext(int bindType, String verifyCode) {
                    FPAccountAPI.fpUIDLogin(bindType, fpUID, verifyCode, result -> {
                        if (result.code == 0) {
                            AccountManager.getInstance().loginSuccess(null, (FPUser) result.data);
                            // The user is stored with a null role before the follow-up. For
                            // TYPE_ACCOUNT_VERIFY, setVerifyAccountSuccess runs before
                            // closeCurrentView, which then calls callVerifyAccount, so the flag is
                            // set before the callback fires.
                            if (fromType == TYPE_SESSION_LOGIN) {
                                FPUserCenterView.showView(roleID);
                            } else if (fromType == TYPE_ACCOUNT_VERIFY) {
                                CallbackManager.getInstance().setVerifyAccountSuccess();
                            }
                            FPVerifyAccountView.this.closeCurrentView();
                        } else if (result.code == 110011) {
                            // After the captcha completes, onNext runs again with the same bind
                            // type and code.
                            SMCaptchaManager.getInstance().showSmCaptcha(getContext(), FPVerifyAccountView.this, getSizeAdapter(),
                                    () -> onNext(bindType, verifyCode));
                        } else if (result.code == 110017) {
                            // Code 110017 and every other failure show the server message and stop
                            // the submit button's animation.
                            FPToast.show(result.msg, false);
                            if (verifyAccountView != null) {
                                verifyAccountView.stopButtonAnimation();
                            }
                        } else {
                            FPToast.show(result.msg, false);
                            if (verifyAccountView != null) {
                                verifyAccountView.stopButtonAnimation();
                            }
                        }
                    });
                }

                @Override
                public void toLogin(int type) {
                    switchToLogin(type);
                }

                @Override
                public void onGetCode(int bindType, String content) {
                    FPLoadingView.showView();
                    FPAccountAPI.sendCodeUid(bindType, fpUID, 1, result -> {
                        // Dismissed before any branch, so the loading view is hidden on success,
                        // on failure and before a captcha, whose retry shows it again.
                        FPLoadingView.dismissView();
                        if (result.code == 0) {
                            startCountDownTimer();
                            FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
                        } else if (result.code == 110011) {
                            SMCaptchaManager.getInstance().showSmCaptcha(getContext(), FPVerifyAccountView.this, getSizeAdapter(),
                                    () -> onGetCode(bindType, content));
                        } else {
                            FPToast.show(result.msg, false);
                        }
                    });
                }

                @Override
                public void onToolbarClosed() {
                    // This page was registered under the fp-user-center group in the constructor,
                    // so it is closed too.
                    FunViewManager.closeAllView("fp-user-center");
                }
            };

    private void switchToLogin(int type) {
        // Writes into the shared loginInfo so the new form is built with the chosen bind type; the
        // change also stays on that same FPLoginInfo object.
        loginInfo.defaultBindType = type;
        verifyAccountView = new VerifyAccountView(getContext(), fromType, loginInfo);
        contentLayout.getChildAt(0).startAnimation(AnimationUtils.setAlphaAnimation(1f, 0.3f));
        contentLayout.removeAllViews();
        verifyAccountView.bringToFront();
        contentLayout.addView(verifyAccountView);
        // A running countdown keeps going: onTick reads the verifyAccountView field each second,
        // so its text now goes to the replacement view.
        verifyAccountView.setOnPwdLoginListener(onViewListener);
        verifyAccountView.startAnimation(AnimationUtils.inFromRightAnimation());
    }

    private void startCountDownTimer() {
        // Sixty seconds in total, ticking every second. The shown value is truncated: 59,400 ms
        // left shows 59 followed by the unit string.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long timer = millisUntilFinished / 1000;
                if (verifyAccountView != null) {
                    verifyAccountView.refreshCountDownText(timer + FunResUtil.getString("fp_account_ui__unit_second"));
                }
            }

            @Override
            public void onFinish() {
                countDownTimer.cancel();
                if (verifyAccountView != null) {
                    verifyAccountView.stopCountDown();
                }
            }
        };
        countDownTimer.start();
        if (verifyAccountView != null) {
            verifyAccountView.startCountDown();
        }
    }

    @Override
    public void closeCurrentView() {
        // Removal is posted so that the outgoing animation is started before the view is detached
        // on a later pass of the UI message queue.
        startAnimation(AnimationUtils.outToRightAnimation());
        post(() -> {
            ViewParent viewParent = getParent();
            if (viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeView(viewImpl());
            }
        });
        // Runs on every close of a TYPE_ACCOUNT_VERIFY page that goes through this method, whether
        // or not onNext succeeded first.
        if (fromType == TYPE_ACCOUNT_VERIFY) {
            CallbackManager.getInstance().callVerifyAccount();
        }
    }

}
