/*
 * Shows a full-screen page where an existing account enters a password or code, then either logs
 * in or is checked, depending on the entry type passed to showLoginView. The constructor builds
 * the layout once and places a SessionLoginView inside contentLayout. That child's events arrive
 * through onViewListener, which calls FPAccountAPI and branches on the result code. Results go to
 * shared singletons: AccountManager records the login, CallbackManager receives the verify
 * outcome, and SMCaptchaManager shows a captcha and then repeats the same request. initView and
 * switchToLogin both update sessionLoginView to the child they add, so button animations and the
 * code countdown reach the current child.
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
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.impl.SMCaptchaManager;
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.login.SessionLoginView;
import com.obterex.sdk.account.view.widget.SloganView;
import com.obterex.sdk.img_loader.ImgLoader;

/**
 * 登录视图类
 * 跳转渠道入口：
 * 渠道-登录 TYPE_SESSION_LOGIN
 * 渠道-账户校验 TYPE_ACCOUNT_VERIFY
 * 游戏登录&造号 TYPE_ACCOUNT_UNBIND
 */
public class FPSessionLoginView extends FPUserBaseView<FPLoginView> {

    /**
     * 页面id
     */
    private static final String PAGE_ID = "fp-session-login";
    /**
     * 渠道-登录
     */
    public static final int TYPE_SESSION_LOGIN = 1;
    /**
     * 渠道-账户校验
     */
    public static final int TYPE_ACCOUNT_VERIFY = 2;
    /**
     * 游戏登录&造号
     */
    public static final int TYPE_ACCOUNT_UNBIND = 3;

    /**
     * 跳转类型
     */
    private int fromType = -1;
    /**
     * SessionLogin界面提供的回调，获取手机登录，邮箱登录滑动验证参数以及登录参数
     */
    public SessionLoginView.OnPwdLoginListener onViewListener = new SessionLoginView.OnPwdLoginListener() {

        // Sends the entered password or code for bindType. TYPE_ACCOUNT_UNBIND goes through
        // fpUidCodeCheck and every other type goes through fpUIDLogin. Both responses branch on
        // the same codes: 0 succeeds; 110011 opens the captcha and, once it completes, calls
        // onNext again with the same bindType and pwd; any other code shows the server message and
        // stops the button animation.
        @Override
        public void onNext(int bindType, String pwd) {
            // Captured before the request so that the captcha call, which runs later inside the
            // result callback, has a Context to show in.
            Context context = getContext();
            if (fromType == TYPE_ACCOUNT_UNBIND) {
                FPAccountAPI.fpUidCodeCheck(bindType, fpUID, pwd, new FPAccountAPI.ApiCallback<FPUser>() {
                    @Override
                    public void onResult(FPResult<FPUser> fpResult) {
                        if (fpResult.code == 0) {
                            //1 登录成功，下一步
                            AccountManager.getInstance().loginSuccess(null, fpResult.data);
                            // 登录成功，继续
                            CallbackManager.getInstance().setVerifyAccountSuccess();
                            // closeCurrentView also fires CallbackManager.callVerifyAccount for
                            // this entry type, so the success flag has to be set first, on the
                            // line above.
                            FPSessionLoginView.this.closeCurrentView();
                        } else if (fpResult.code == 110011) {
                            //2 风控拦截
                            SMCaptchaManager.getInstance().showSmCaptcha(context, FPSessionLoginView.this, getSizeAdapter(), () -> onNext(bindType, pwd));
                        } else if (fpResult.code == 110017) {
                            //3 发送超出次数
                            FPToast.show(fpResult.msg, false);
                            // The 110017 branch ends like the generic error branch below: a toast,
                            // then the button animation is stopped so the user can press again.
                            if (sessionLoginView != null) {
                                //停止发送短信的动画
                                sessionLoginView.stopButtonAnimation();
                            }
                        } else {
                            // 其他错误，mini toast提示
                            FPToast.show(fpResult.msg, false);
                            if (sessionLoginView != null) {
                                sessionLoginView.stopButtonAnimation();
                            }
                        }
                    }
                });
            } else {
                // 实际登录前请求，此前提供滑动验证码
                FPAccountAPI.fpUIDLogin(bindType, fpUID, pwd, new FPAccountAPI.ApiCallback<FPUser>() {
                    @Override
                    public void onResult(FPResult<FPUser> fpResult) {
                        // On success the next step depends on fromType: TYPE_SESSION_LOGIN opens
                        // the user center, and TYPE_ACCOUNT_VERIFY records verify success for
                        // closeCurrentView to report. Any other type only records the login and
                        // closes.
                        if (fpResult.code == 0) {
                            // 全流程结束
                            AccountManager.getInstance().loginSuccess(null, fpResult.data);
                            // 弹用户主页
                            if (fromType == TYPE_SESSION_LOGIN) {
                                FPUserCenterView.showView(roleID);
                            } else if (fromType == TYPE_ACCOUNT_VERIFY) {
                                // 回调demo
                                CallbackManager.getInstance().setVerifyAccountSuccess();
                            }
                            FPSessionLoginView.this.closeCurrentView();
                            return;
                        } else if (fpResult.code == 110011) {
                            // 出现滑动验证码
                            SMCaptchaManager.getInstance().showSmCaptcha(context, FPSessionLoginView.this, getSizeAdapter(), () -> onNext(bindType, pwd));
                        } else if (fpResult.code == 110017) {
                            //3 发送超出次数
                            FPToast.show(fpResult.msg, false);
                            if (sessionLoginView != null) {
                                //停止发送短信的动画
                                sessionLoginView.stopButtonAnimation();
                            }
                        } else {
                            // 出现mini toast
                            FPToast.show(fpResult.msg, false);
                            if (sessionLoginView != null) {
                                sessionLoginView.stopButtonAnimation();
                            }
                        }
                    }
                });
            }
        }

        // Called when the child asks for the login form with another default bind type;
        // switchToLogin rebuilds the whole child view instead of changing the existing one.
        @Override
        public void toLogin(int defaultBindType) {
            switchToLogin(defaultBindType);
        }

        // Requests a verification code for fpUID. The loading overlay is dismissed first in every
        // result branch. Success starts the 60-second countdown, and 110011 shows the captcha,
        // then repeats onGetCode with the same arguments.
        @Override
        public void onGetCode(int bindType, String bindId) {
            FPLoadingView.showView();
            FPAccountAPI.sendCodeUid(bindType, fpUID, 1, new FPAccountAPI.ApiCallback<String>() {
                @Override
                public void onResult(FPResult<String> fpResult) {
                    FPLoadingView.dismissView();
                    if (fpResult.code == 0) {
                        // 开始倒计时
                        startCountDownTimer();
                        FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
                    } else if (fpResult.code == 110011) {
                        SMCaptchaManager.getInstance().showSmCaptcha(getContext(), FPSessionLoginView.this, getSizeAdapter(), () -> onGetCode(bindType, bindId));
                    } else {
                        FPToast.show(fpResult.msg, false);
                    }
                }
            });
        }

        // Closes every view registered in the fp-user-center group, which both this page and
        // FPUserCenterView join through setGroupAndViewId.
        @Override
        public void onToolbarClosed() {
            FunViewManager.closeAllView("fp-user-center");
        }

    };

    /**
     * 当前的账号区分id
     */
    private final long fpUID;
    /**
     * 所有的账号登录信息
     */
    private final FPLoginInfo loginInfo;
    /**
     * 当前的角色id
     */
    private final long roleID;

    /**
     * 切层视图
     */
    private FrameLayout contentLayout;

    /**
     * SessionLogin自己的界面
     */
    private SessionLoginView sessionLoginView;

    /**
     * 倒计时类
     */
    private CountDownTimer countDownTimer;

    /**
     * @param context        当前显示业务的activity
     * @param fromType       跳转的类型
     * @param fpUID          当前登录的账户区分id
     * @param roleID         当前的角色id
     * @param loginInfo      当前的登录信息
     */
    public FPSessionLoginView(Context context, int fromType, long fpUID, long roleID, FPLoginInfo loginInfo) {
        super(context);
        this.setGroupAndViewId("fp-user-center", PAGE_ID);
        this.setCancelable(true);
        // fromType and loginInfo must be assigned before initView, which reads both to pick the
        // default bind type and to build the child view.
        this.fromType = fromType;
        this.fpUID = fpUID;
        this.loginInfo = loginInfo;
        this.roleID = roleID;
        initView();
    }

    /**
     * 显示登录页面
     *
     * @param fromType  跳转的类型
     * @param fpUID     当前的用户登录信息
     * @param roleID    当前的角色信息
     * @param info      当前的登录信息
     */
    public static void showLoginView(int fromType, long fpUID, long roleID, FPLoginInfo info) {
        // Construction and showing are posted to the UI thread, because Android views may only be
        // created and attached there; FunSdk.getActivity() supplies the Context.
        ThreadUtil.runOnUI(() -> {
            FPSessionLoginView sessionLoginView = new FPSessionLoginView(FunSdk.getActivity(), fromType, fpUID, roleID, info);
            FunViewManager.showView(sessionLoginView);
            sessionLoginView.startAnimation(AnimationUtils.inFromRightAnimation());
        });
    }

    /**
     * 初始化视图
     */
    private void initView() {
        setBackgroundColor(Color.parseColor("#000000"));
        LinearLayout rootView = new LinearLayout(getContext());
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Landscape puts the slogan beside the content in a horizontal row. Portrait uses a
        // vertical column with an empty spacer above the content and adds the close button.
        if (isLandscape()) {
            // createSloganView adds its image straight to this view before rootView is added at
            // the end, so under default ViewGroup drawing order it sits behind the row.
            createSloganView();
            rootView.setOrientation(LinearLayout.HORIZONTAL);
            View sloganView = new SloganView().create(getContext(), getSizeAdapter());
            LinearLayout.LayoutParams sloganViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            sloganViewParams.weight = 1.0f;
            rootView.addView(sloganView, sloganViewParams);
        } else {
            createPortraitSloganView();
            rootView.setOrientation(LinearLayout.VERTICAL);
            View emptyView = new View(getContext());
            LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Spacer and content are both MATCH_PARENT, so LinearLayout shares the overflow by
            // weight. With weights 4 and 1, the spacer gives up four fifths and ends at about a
            // fifth of the height, leaving about four fifths to the content.
            viewParams.weight = 4.f;
            rootView.addView(emptyView, viewParams);
            createPortraitCloseView();
        }
        //创建切层视图
        contentLayout = new FrameLayout(getContext());
        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayoutParams.weight = 1.f;
        rootView.addView(contentLayout, contentLayoutParams);

        // 如果是fromType==3，默认显示邮箱登录
        if (fromType == TYPE_ACCOUNT_UNBIND && loginInfo.getBindInfoByType(102) != null) {
            // This happens only for TYPE_ACCOUNT_UNBIND and only when bind info of type 102
            // exists. It writes into the loginInfo object that was passed in, so any holder of
            // that object sees the new default as well.
            loginInfo.defaultBindType = 102;
        }

        //创建自己的页面
        sessionLoginView = new SessionLoginView(getContext(), fromType, loginInfo);

        // Every SessionLoginView instance needs this listener; switchToLogin sets it again on the
        // replacement child.
        sessionLoginView.setOnPwdLoginListener(onViewListener);
        contentLayout.addView(sessionLoginView);
        addView(rootView);
    }

    /**
     * 图片形式
     */
    private void createSloganView() {
        ImageView image = new ImageView(getContext());
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The scale type follows layout direction, FIT_START for left-to-right and FIT_END
        // otherwise. The CN area then overrides either choice with FIT_XY.
        if (FunLanguageUtils.isLTR()) {
            image.setScaleType(ImageView.ScaleType.FIT_START);
        } else {
            image.setScaleType(ImageView.ScaleType.FIT_END);
        }
        if (FPAccountSDK.getInstance().getFpInfo().gameArea == FPAccountAreaEnum.CN) {
            image.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        addView(image);
        // 中国区特化文案，不展示LOGO
        if (FPAccountSDK.getInstance().getFpInfo().gameArea == FPAccountAreaEnum.CN) {
            ImgLoader.load("android_asset://fp_res/fp__background_cn.png").asDrawable().autoMirrored().into(image);

        } else {
            // Areas other than CN also get the logo at the bottom start corner: 262 by 66 in
            // realSize units, with a 40 start margin and a 25 bottom margin.
            ImageView icon = new ImageView(getContext());
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(getSizeAdapter().realSize(262), getSizeAdapter().realSize(66));
            ImgLoader.load("android_asset://fp_res/fp__background.png").asDrawable().autoMirrored().into(image);
            iconParams.setMarginStart(getSizeAdapter().realSize(40));
            iconParams.bottomMargin = getSizeAdapter().realSize(25);
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ImgLoader.load("android_asset://fp_res/fp__logo.png").asDrawable().into(icon);
            addView(icon, iconParams);
        }
    }


    /**
     * 切换为登录页面
     */
    private void switchToLogin(int defaultBindType) {
        // 更新一下defaultBindType
        loginInfo.defaultBindType = defaultBindType;
        //切换到登录页面
        SessionLoginView loginView = new SessionLoginView(getContext(), fromType, loginInfo);
        //降低透明度
        contentLayout.getChildAt(0).startAnimation(AnimationUtils.setAlphaAnimation(1f, 0.3f));
        // The old child is removed right after its fade starts. The new view then becomes child 0,
        // which the next switch fades in its turn.
        contentLayout.removeAllViews();
        loginView.bringToFront();
        contentLayout.addView(loginView);
        loginView.setOnPwdLoginListener(onViewListener);
        loginView.startAnimation(AnimationUtils.inFromRightAnimation());
        // Updated last so that countdown and button calls reach the view now shown and not the
        // removed one.
        sessionLoginView = loginView;
    }


    /**
     * 开始倒计时
     */
    private void startCountDownTimer() {
        //默认倒计时60s
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates. For example, 59,400 ms left shows 59 followed by the
                // seconds unit string.
                long second = millisUntilFinished / 1000;
                if (sessionLoginView != null) {
                    sessionLoginView.refreshCountDownText(second + FunResUtil.getString("fp_account_ui__unit_second"));
                }
            }

            @Override
            public void onFinish() {
                countDownTimer.cancel();
                if (sessionLoginView != null) {
                    sessionLoginView.stopCountDown();
                }
            }
        };
        countDownTimer.start();

        // The child's countdown state starts after the timer, and onFinish later calls
        // stopCountDown to end it.
        if (sessionLoginView != null) {
            sessionLoginView.startCountDown();
        }
    }

    /**
     * Starts the slide-out, then removes the view in a posted task, so removal runs on a later
     * pass of the UI message queue and not inside this call; viewImpl() supplies the view that is
     * removed.
     */
    @Override
    public void closeCurrentView() {
        startAnimation(AnimationUtils.outToRightAnimation());
        post(() -> {
            ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(viewImpl());
            }

        });
        //验证的情况下自动回调
        if (fromType == TYPE_ACCOUNT_VERIFY || fromType == TYPE_ACCOUNT_UNBIND) {
            // Runs at once, before the posted removal, for both the verify and the unbind entry
            // types.
            CallbackManager.getInstance().callVerifyAccount();
        }
    }
}
