/*
 * Shows the user center page for the logged-in account: its bind entries, game and role lists, and
 * account switching. initView builds the layout and checks the social config and ConfigManager's
 * bind type list to decide whether social bind type 11 is offered. It then wires a UserCenterView
 * listener. Each listener action reads the current user from AccountManager, calls FPAccountAPI or
 * opens a bind page, and passes results to the UserCenterView or to AccountManager. The page joins
 * the fp-user-center group, so FunViewManager can close it together with the login page.
 */
package com.obterex.sdk.account.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.account.FPAccountSDK;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bean.FPGame;
import com.obterex.sdk.account.bean.FPGameRole;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.account.utils.FP2ButtonDialog;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.user_center.UserCenterView;
import com.obterex.sdk.plugin.social.SocialFactory;

import java.util.List;

public class FPUserCenterView extends FPUserBaseView<FPUserCenterView> {
    private static final String PAGE_ID = "fp-user-center";
    /**
     * Set by showView and passed on to UserCenterView.createUserCenterView.
     */
    private final long fpid;
    /**
     * Becomes true only when the social config holds a non-empty appId under the WeChat key; it
     * decides whether bind type 11 stays in the list.
     */
    private boolean isShowWx = false;

    public FPUserCenterView(Context context, long fpid) {
        super(context);
        // The page id equals the group name, so closeView with both set to fp-user-center targets
        // this page.
        this.setGroupAndViewId("fp-user-center", PAGE_ID);
        this.setCancelable(true);
        this.fpid = fpid;
        initView();
    }

    /**
     * 用户主页
     */
    public static void showView(long fpid) {
        // Built and shown on the UI thread, with FunSdk.getActivity() as the Context, the same way
        // as the login page.
        ThreadUtil.runOnUI(() -> {
            FPUserCenterView fpUserView = new FPUserCenterView(FunSdk.getActivity(), fpid);
            FunViewManager.showView(fpUserView);
            fpUserView.startAnimation(AnimationUtils.inFromRightAnimation());
        });
    }

    /**
     * 初始化视图
     */
    private void initView() {
        LinearLayout rootView = new LinearLayout(getContext());
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Landscape adds no slogan and no buttons. Portrait stacks a weight-5 spacer over the
        // weight-1 content, both MATCH_PARENT, which leaves about a sixth of the height to the
        // spacer and five sixths to the content; back and close buttons are added as well.
        if (isLandscape()) {
            rootView.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            createPortraitSloganView();
            rootView.setOrientation(LinearLayout.VERTICAL);
            View emptyView = new View(getContext());
            LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            viewParams.weight = 5.0f;
            rootView.addView(emptyView, viewParams);
            createPortraitBackView();
            createPortraitCloseView();
        }

        // 检查是否有wx配置，有的时候才显示
        try {
            // A missing entry at either level, or an appId that is not a String, throws into the
            // catch below, and isShowWx stays false.
            String wxAppId = (String) FPAccountSDK.getInstance().getFpInfo().socialConfig.get("WeChat").get("appId");
            if (!TextUtils.isEmpty(wxAppId)) {
                isShowWx = true;
            }
        } catch (Exception e) {
            FunLog.e(FPUserCenterView.class.getSimpleName(), "WeChat is not config");
        }
        // 检查是否支持Wx类型的绑定
        List<Integer> bindTypes = ConfigManager.getInstance().getConfig().bindSupportTypeList;
        if (!isShowWx || !bindTypes.contains(11)) {
            // Integer.valueOf makes this List.remove(Object), so it removes the value 11 and not
            // the element at index 11. It changes the list held by the returned config in place.
            bindTypes.remove(Integer.valueOf(11));
        }
        // The user center gets the current FPUser, fpid and the filtered bind types.
        UserCenterView userCenterView = UserCenterView.createUserCenterView(getContext(), AccountManager.getInstance().getFpUser(), fpid, bindTypes);
        LinearLayout.LayoutParams userCenterParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        userCenterParams.weight = 1.0f;
        rootView.addView(userCenterView, userCenterParams);
        this.addView(rootView);
        userCenterView.setViewListener(new UserCenterView.UserCenterListener() {
            // This page is closed and the stored login cleared before the login page opens, so the
            // login page starts without the old account.
            @Override
            public void onSwitchAccount() {
                //先关闭用户界面
                FunViewManager.closeView("fp-user-center", PAGE_ID);
                //清除缓存数据
                AccountManager.getInstance().clearCurrentLogin();
                // 弹登录界面
                FPLoginView.showLoginView(1, null, 10086, true);
            }

            @Override
            public void openPolicy() {

            }

            @Override
            public void onBackPress() {
                //关闭用户界面
                FPUserCenterView.this.closeCurrentView();
            }

            // Requests games with the current session key. On failure, showErr's retry calls
            // getGameList again, so every retry is a new request with its own error handling.
            @Override
            public void getGameList() {
                FPAccountAPI.getGames(AccountManager.getInstance().getFpUser().sessionKey, new FPAccountAPI.ApiCallback<List<FPGame>>() {
                    @Override
                    public void onResult(FPResult<List<FPGame>> result) {
                        //获得游戏列表数据
                        if (result.code == 0) {
                            //刷新界面
                            userCenterView.updateGameList(result.data);
                        } else {
                            //报错
                            userCenterView.showErr(() -> {
                                //点击重试，重新获取一次游戏列表
                                getGameList();
                            });
                        }
                    }
                });
            }

            // Same pattern for one game's roles, keyed by game.appId; the retry repeats the
            // request for the same game.
            @Override
            public void getRoleList(FPGame game) {
                FPAccountAPI.getRoles(game.appId, AccountManager.getInstance().getFpUser().sessionKey, new FPAccountAPI.ApiCallback<List<FPGameRole>>() {
                    @Override
                    public void onResult(FPResult<List<FPGameRole>> result) {
                        if (result.code == 0) {
                            //刷新界面
                            userCenterView.updateRoleList(result.data);
                        } else {
                            //报错
                            userCenterView.showErr(() -> getRoleList(game));
                        }
                    }
                });
            }

            @Override
            public void deleteAccount() {

            }

            // Existing bind info of type 102 opens FPBindEmailView in mode 2, otherwise in mode 1;
            // openPhone does the same with type 101 and FPBindPhoneView.
            @Override
            public void openEmail() {
                // true为绑定到邮箱
                FPUser fpUser = AccountManager.getInstance().getFpUser();
                boolean bindEmail = fpUser.getBindInfo(102) != null;
                // 直接跳转绑定邮箱操作
                FPBindEmailView.showView(bindEmail ? 2 : 1);
            }

            @Override
            public void openPhone() {
                // true为绑定到手机
                FPUser fpUser = AccountManager.getInstance().getFpUser();
                boolean bindPhone = fpUser.getBindInfo(101) != null;
                // 直接跳转绑定手机操作
                FPBindPhoneView.showView(bindPhone ? 2 : 1);
            }

            // If type 11 is already bound, the user confirms and the account is unbound. On
            // success the returned user updates AccountManager, its fpUid is deleted from the
            // history accounts, and the type 11 social session is logged out. The return keeps
            // that path from also starting an auth.
            @Override
            public void openWX() {
                try {
                    //true表示绑定到微信
                    FPUser fpUser = AccountManager.getInstance().getFpUser();
                    boolean bindWX = fpUser.getBindInfo(11) != null;
                    if (bindWX) {

                        String msg = "取消绑定后，将无法使用微信登录当前账号，确定解除绑定关系吗？";
                        FP2ButtonDialog.showView(msg, () -> FPAccountAPI.socialUnBind(11, new FPAccountAPI.ApiCallback<FPUser>() {
                            @Override
                            public void onResult(FPResult<FPUser> fpResult) {
                                if (fpResult.code == 0) {
                                    AccountManager.getInstance().unBindActionSuccess(fpResult.data);
                                    AccountManager.getInstance().deleteHistoryAccount(fpResult.data.fpUid);
                                    SocialFactory.logout(11);
                                } else {
                                    FPToast.show(fpResult.msg, false);
                                }
                            }
                        }));
                        return;
                    }
                    // Not bound yet: the loading overlay covers the auth flow and is dismissed in
                    // the auth callback before either branch runs.
                    FPLoadingView.showView();
                    SocialFactory.auth(11, (success, msg, jsonObject) -> {
                        FunLog.w("", "success:" + success + " jsonObject:" + jsonObject);
                        FPLoadingView.dismissView();
                        if (success) {
                            // The auth result jsonObject is passed unchanged to socialBind.
                            // Success records the bind, closes this page and shows the success
                            // toast.
                            FPAccountAPI.socialBind(11, jsonObject, new FPAccountAPI.ApiCallback<FPUser>() {
                                @Override
                                public void onResult(FPResult<FPUser> fpResult) {
                                    if (fpResult.code == 0) {
                                        AccountManager.getInstance().bindActionSuccess(fpResult.data, false);
                                        FPUserCenterView.this.closeCurrentView();
                                        FPToast.show(FunResUtil.getString("fp_account_ui__bind_success"));
                                    } else {
                                        FPToast.show(fpResult.msg, false);
                                    }
                                }
                            });
                        } else {
                            // The failure text comes from the msg entry of the auth result.
                            FPToast.show(String.valueOf(jsonObject.opt("msg")), false);
                        }
                    });
                } catch (Throwable throwable) {
                    // Only exceptions thrown while the flow starts reach this handler; code inside
                    // the later API and auth callbacks runs outside this try.
                    Log.w("F+Sdk", "FPUserCenterView.initView.openWX error", throwable);
                }
            }
        });
    }

    /**
     * Uses the same slide-out and posted removal as the login page, but makes no verify callback.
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
    }
}
