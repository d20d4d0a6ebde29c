/*
 * Drives one-key login through a shared AuthManager: loginAuth turns a UIConfigBuild into an
 * AuthPageConfig for the authorization page, while preLogin and getAccessCode start requests with
 * no page setup. Each entry point gets the AuthClient singleton and wraps the caller's
 * ModelCallback in an AuthResultCallback that maps resultCode values (103000 is success) to
 * success or failure calls. It then creates an AuthRequest tagged with an SDKRequestCode and hands
 * a task to TaskExecutor, so results arrive later. loginAuth installs the built page config and a
 * page-state listener on the client before its task starts.
 */
package rich;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.rich.oauth.callback.ModelCallback;
import com.rich.oauth.core.UIConfigBuild;
import com.rich.oauth.util.JsonBuildUtil;
import com.rich.oauth.util.RichLogUtil;

import java.lang.ref.SoftReference;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AuthManager {

    /**
     * Written only inside the synchronized block of getInstance; volatile lets the unsynchronized
     * first null check there see a fully constructed AuthManager.
     */
    public volatile static AuthManager instance = null;

    /**
     * Set by loginAuth and preLogin to the AuthClient singleton; getAccessCode uses its own local
     * and leaves this field alone.
     */
    public AuthClient authClient;

    /**
     * 授权页配置
     */
    public AuthPageConfig.Builder pageConfigBuilder = null;


    /**
     * Needs non-null context and appInfo; a null callback returns before anything happens, and a
     * null uiConfigBuild falls back to a default-built one. Each call replaces pageConfigBuilder
     * and the client's page listener and page config, so the settings of the latest call are the
     * ones the page gets.
     */
    public void loginAuth(Context context, final ModelCallback callback, InitResult.AppInfo appInfo, UIConfigBuild uiConfigBuild) {

        if (callback == null) {
            return;
        }
        if (uiConfigBuild == null) {
            uiConfigBuild = new UIConfigBuild.Builder().build();
        }
        // The application context is used here, while preLogin passes the given context straight
        // to getInstance.
        authClient = AuthClient.getInstance(context.getApplicationContext());

        // 设置页面监听
        authClient.pageStateListener = new PageStateListener() {
            @Override
            public void onPageStateChanged(String pageStateEvent, JSONObject extendData) {
                // Only event 200087 counts as the page being shown; both branches only log, and
                // nothing here reaches the caller's ModelCallback.
                if (pageStateEvent.equals("200087")) {
                    RichLogUtil.d("initSDK", "page in---------------");
                } else {
                    RichLogUtil.d("initSDK", "移动未进入授权页面");
                }
            }

        };

        View topVIew = uiConfigBuild.getContentView();
        SoftReference<View> contentViewSoftReference = new SoftReference<>(topVIew);

        pageConfigBuilder = new AuthPageConfig.Builder();
        pageConfigBuilder.contentView = contentViewSoftReference.get();//自定义view
        pageConfigBuilder.contentViewOffset = -1;    //自定义view位置
        /**手机状态栏设置**/

        int StatusBarBgColor = uiConfigBuild.getStatusBarBgColor();
        boolean StatusBarTextColor = uiConfigBuild.getStatusBarTextColor();
        pageConfigBuilder.statusBarColor = StatusBarBgColor;
        pageConfigBuilder.statusBarTextDark = StatusBarTextColor;
        /**手机设置**/
        int NumberSize = uiConfigBuild.getNumberSize();
        boolean NumberBold = uiConfigBuild.getNumberBold();
        // With getNumberSize() 0 the builder keeps its default size 18 and non-bold; with 20 both
        // size and bold flag are copied, so the bold setting has no effect unless a size above 8
        // is given.
        if (NumberSize > 8) {//用于过滤默认值未设置情况
            pageConfigBuilder.numberSize = NumberSize;
            pageConfigBuilder.numberBold = NumberBold;
        }
        pageConfigBuilder.numberColor = uiConfigBuild.getNumberColor();//字体颜色
        pageConfigBuilder.numberOffsetX = uiConfigBuild.getNumberOffsetX();//字体x偏移量
        pageConfigBuilder.fitsSystemWindows = uiConfigBuild.getFitsSystemWindows();//是否适应系统窗口
        // Top and bottom offsets exclude each other: setting one zeroes the other, and -1 means
        // unset, keeping the builder defaults 184 and 0. The bottom check runs second, so top 100
        // with bottom 50 ends as top 0, bottom 50.
        if (uiConfigBuild.getNumFieldOffsetY() != -1) { //手机号码栏⬆️距离
            pageConfigBuilder.numberOffsetY = uiConfigBuild.getNumFieldOffsetY();
            pageConfigBuilder.numberOffsetYBottom = 0;
        }
        if (uiConfigBuild.getNumFieldOffsetY_B() != -1) {//手机号码栏距底部距离
            pageConfigBuilder.numberOffsetYBottom = uiConfigBuild.getNumFieldOffsetY_B();
            pageConfigBuilder.numberOffsetY = 0;
        }

        int loginBtnBgName = uiConfigBuild.getLoginBtnBg();
        // getResourceEntryName throws Resources.NotFoundException when the id from getLoginBtnBg
        // names no resource, so the config must carry a valid drawable id; only the entry name,
        // not the id, goes into the page config.
        String resourceEntryName = context.getResources().getResourceEntryName(loginBtnBgName);

        pageConfigBuilder.privacyNavTextColor = uiConfigBuild.getPrivacyNavTextColor();                                   //隐私页导航栏文字颜色
        pageConfigBuilder.privacyNavBgColor = uiConfigBuild.getPrivacyNavBgColor();                                   //隐私页导航栏背景颜色
        pageConfigBuilder.privacyNavTextSize = uiConfigBuild.getPrivacyNavTextSize();                                    //隐私页导航栏文字大小
        pageConfigBuilder.privacyNavClauseLayoutResId = uiConfigBuild.getPrivacyNavClauseLayoutResID();                                     //隐私页导航栏自定义布局
        pageConfigBuilder.backButtonName = "returnId";                                            //隐私页导航栏返回按钮名称

        String sloganText_1 = uiConfigBuild.getLoginBtnText();
        // The pattern matches strings made only of whitespace, so "   " keeps the builder default
        // text with loginBtnTextUseDefault true, while "Sign in" replaces the text and sets the
        // flag false.
        if (!TextUtils.isEmpty(sloganText_1) && !Pattern.compile("^\\s*\\n*$").matcher(sloganText_1).matches()) {
            pageConfigBuilder.loginBtnText = sloganText_1;
            pageConfigBuilder.loginBtnTextUseDefault = false;
        }
        pageConfigBuilder.loginBtnTextColor = uiConfigBuild.getLoginBtnTextColor();
        pageConfigBuilder.loginBtnBgName = resourceEntryName;


        /**登录按钮文字设置**/
        String loginBtnText = uiConfigBuild.getLoginBtnText();
        int loginBtnTextColor = uiConfigBuild.getLoginBtnTextColor();
        int loginBtnTextSize = uiConfigBuild.getLoginBtnTextSize();
        boolean loginbtnTextBold = uiConfigBuild.isLoginbtnTextBold();
        // Text color, size and bold are then copied without any check, so the UIConfigBuild values
        // always replace the builder defaults (white, 15, not bold).
        if (!TextUtils.isEmpty(loginBtnText) && !Pattern.compile("^\\s*\\n*$").matcher(loginBtnText).matches()) {
            pageConfigBuilder.loginBtnText = loginBtnText;
            pageConfigBuilder.loginBtnTextUseDefault = false;
        }
        pageConfigBuilder.loginBtnTextColor = loginBtnTextColor;//字体颜色
        pageConfigBuilder.loginBtnTextSize = loginBtnTextSize;//字体大小
        pageConfigBuilder.loginBtnTextBold = loginbtnTextBold;//是否加粗


        /**登录按钮位置**/
        if (uiConfigBuild.getLogBtnOffsetY_B() != -1) {
            pageConfigBuilder.logBtnOffsetYBottom = uiConfigBuild.getLogBtnOffsetY_B();
            pageConfigBuilder.logBtnOffsetY = 0;
        }
        if (uiConfigBuild.getLogBtnOffsetY() != -1) {
            pageConfigBuilder.logBtnOffsetY = uiConfigBuild.getLogBtnOffsetY();
            pageConfigBuilder.logBtnOffsetYBottom = 0;
        }
        final UIConfigBuild finalUiConfigBuild = uiConfigBuild;
        pageConfigBuilder.dialogMode = true;
        pageConfigBuilder.checkedChangeListener = new CheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                finalUiConfigBuild.getCheckedChangeListener();//获取勾选框状态监听
            }
        };

        /**登录按钮大小设置**/
        int loginButtonWidth = uiConfigBuild.getLoginButtonWidth();
        int loginButtonHight = uiConfigBuild.getLoginButtonHight();
        pageConfigBuilder.loginBtnWidth = loginButtonWidth;
        pageConfigBuilder.loginBtnHeight = loginButtonHight;
        /**登录按钮左右位置**/
        int logBtnMarginLeft = uiConfigBuild.getLogBtnMarginLeft();
        int logBtnMarginRight = uiConfigBuild.getLogBtnMarginRight();
        pageConfigBuilder.logBtnMarginLeft = logBtnMarginLeft;
        pageConfigBuilder.logBtnMarginRight = logBtnMarginRight;
        pageConfigBuilder.clickListener = new ClickListener() {
        };

        /**复选框设置**/
        String checkboxImage = "umcsdk_check_image";
        String uncheckboxImage = "umcsdk_uncheck_image";
        int imageWidth = uiConfigBuild.getCheckBoxImageWidth();
        int imageHeight = uiConfigBuild.getCheckBoxImageHeight();
        pageConfigBuilder.checkBoxImage = checkboxImage;
        pageConfigBuilder.uncheckBoxImage = uncheckboxImage;
        pageConfigBuilder.checkBoxWidth = imageWidth;
        pageConfigBuilder.checkBoxHeight = imageHeight;
        pageConfigBuilder.protocolChecked = uiConfigBuild.isProtocolSeleted();//默认协议勾选状态
        pageConfigBuilder.checkBoxLocation = uiConfigBuild.getCheckBoxLocation();
        pageConfigBuilder.agreementListener = new AgreementListener() {
        };
        /**复选框状态监听**/
        pageConfigBuilder.checkedChangeListener = new CheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {

                callback.onCheckedChangeListener(isChecked);
            }
        };

        /**隐私提示语动画**/
        if (!TextUtils.isEmpty(uiConfigBuild.getPrivacyAnimation())) {                       //动画资源文件
            pageConfigBuilder.privacyAnimation = uiConfigBuild.getPrivacyAnimation();
        }
        boolean privacyAnimationBoolean = uiConfigBuild.getPrivacyAnimationBoolean();
        if (privacyAnimationBoolean) {
            pageConfigBuilder.privacyAnimation = "umcsdk_anim_shake";
        }


        /**隐私协议内容设置以及一些隐私页配置**/
        AuthPageConfig.Builder privacyConfigBuilder = pageConfigBuilder.setPrivacyText(
                uiConfigBuild.getPrivacyContentText(),
                uiConfigBuild.getProtocolName(),
                uiConfigBuild.getProtocolUrl(),
                uiConfigBuild.getSecondProtocolName(),//第二条自有协议名称
                uiConfigBuild.getSecondProtocolUrl(), //第二条自有协议跳转URL
                null, null, uiConfigBuild.getThirdProtocolName(), uiConfigBuild.getThirdProtocolUrl());
        // setPrivacyText returns the same builder, so privacyConfigBuilder and pageConfigBuilder
        // are one object. It stores the texts only when getPrivacyContentText() contains the
        // $$运营商条款$$ placeholder, else the builder's default wording stays; a null text throws
        // NullPointerException. The extra-link name and URL are passed as null.
        privacyConfigBuilder.privacyTextSize = uiConfigBuild.getPrivacyTextSize();
        privacyConfigBuilder.privacyTextBold = false;                              //是否加粗
        privacyConfigBuilder.clauseBaseColor = uiConfigBuild.getClauseBaseColor();
        privacyConfigBuilder.clauseColor = uiConfigBuild.getClauseColor();
        privacyConfigBuilder.privacyGravityCenter = uiConfigBuild.isGravityCenter();//居中显示
        // clauseBaseColor and clauseColor were set just above; these later values from
        // getPrivacyOtherTextColor and getPrivacyColor are the ones the config keeps.
        privacyConfigBuilder.clauseBaseColor = uiConfigBuild.getPrivacyOtherTextColor();//除协议隐私外颜色
        privacyConfigBuilder.clauseColor = uiConfigBuild.getPrivacyColor();//协议隐私颜色
        privacyConfigBuilder.privacyMarginLeft = uiConfigBuild.getPrivacyMarginLeft();//隐私条款左边界距离
        privacyConfigBuilder.privacyMarginRight = uiConfigBuild.getPrivacyMarginRight();//隐私条款右边界距离

        /**隐私协议书名号设置**/
        boolean privacyBookSymbol = uiConfigBuild.getPrivacyBookSymbol();
        pageConfigBuilder.privacyBookSymbol = privacyBookSymbol;
        /**隐私条款⬆️距离**/
        if (uiConfigBuild.getPrivacyOffsetY() != -1) {
            pageConfigBuilder.privacyOffsetY = uiConfigBuild.getPrivacyOffsetY();
            pageConfigBuilder.privacyOffsetYBottom = 0;
        }
        /**隐私条款距底部距离**/
        if (uiConfigBuild.getPrivacyOffsetY_B() != -1) {
            pageConfigBuilder.privacyOffsetYBottom = uiConfigBuild.getPrivacyOffsetY_B();
            pageConfigBuilder.privacyOffsetY = 0;
        }

        /**授权页进出场动画**/
        String authPageActIn_authPageIn = uiConfigBuild.getAuthPageActIn_authPagein();
        String authPageActIn_lastPageOut = uiConfigBuild.getAuthPageActIn_lastPageOut();
        String authPageActOut_authPageOut = uiConfigBuild.getAuthPageActOut_authPageOut();
        String authPageActOut_nextPageIn = uiConfigBuild.getAuthPageActOut_nextPagein();
        // Animations are applied only in pairs: if either name of a pair is empty, neither is set
        // and both stay null in the builder.
        if (!TextUtils.isEmpty(authPageActIn_authPageIn) && !TextUtils.isEmpty(authPageActIn_lastPageOut)) {
            pageConfigBuilder.authPageInAnim = authPageActIn_authPageIn;    //授权页进场，前一页出场
            pageConfigBuilder.lastPageOutAnim = authPageActIn_lastPageOut;
        }

        if (!TextUtils.isEmpty(authPageActOut_authPageOut) && !TextUtils.isEmpty(authPageActOut_nextPageIn)) {
            pageConfigBuilder.authPageOutAnim = authPageActOut_authPageOut;    //授权页出场，后一页进场
            pageConfigBuilder.nextPageInAnim = authPageActOut_nextPageIn;
        }

        /**弹窗默认尺寸与主题**/
        pageConfigBuilder.windowWidth = 0;
        pageConfigBuilder.windowHeight = 0;
        pageConfigBuilder.windowThemeId = uiConfigBuild.getAuthPageWindowThemeId();
        /**小窗口设置**/
        if (uiConfigBuild.getAuthPageWindowMode()) {
            int dialogWidth = uiConfigBuild.getAuthPageWindowWith();
            int dialogHeight = uiConfigBuild.getAuthPageWindowHight();
            pageConfigBuilder.windowWidth = dialogWidth;            //宽
            pageConfigBuilder.windowHeight = dialogHeight;          //高
            int authPageWindowOffsetX = uiConfigBuild.getAuthPageWindowOffsetX();   //X轴位移
            int authPageWindowOffsetY = uiConfigBuild.getAuthPageWindowOffsetY();   //Y轴位移
            pageConfigBuilder.windowOffsetX = authPageWindowOffsetX;
            pageConfigBuilder.windowOffsetY = authPageWindowOffsetY;
            pageConfigBuilder.windowThemeId = uiConfigBuild.getAuthPageWindowThemeId();
            pageConfigBuilder.windowBottom = uiConfigBuild.getAuthPageWindowBottom();
            pageConfigBuilder.backButtonVisible = uiConfigBuild.getBackButton();//授权页返回按钮设置
        }

        pageConfigBuilder.appLanguageType = uiConfigBuild.getAppLanguageType();   //设置授权页面文字：0--简体中文(默认) 1--繁体中文 2--英文
        //页面生命周期监听
        pageConfigBuilder.pageLifecycleListener = new PageLifecycleListener() {
        };
        pageConfigBuilder.dialogMode = true;
        pageConfigBuilder.statusBarColor = 0;
        pageConfigBuilder.statusBarTextDark = true;

        // build copies the builder's current values into a new AuthPageConfig, so changes to
        // pageConfigBuilder after this line do not reach the installed config.
        AuthPageConfig pageConfig = pageConfigBuilder.build();
        SoftReference<AuthPageConfig> pageConfigSoftReference = new SoftReference<>(pageConfig);

        //设置1键登录配置

        authClient.authPageConfig = pageConfigSoftReference.get();
        // The local keeps the client configured above, so the callback's request and the task use
        // it even if a later loginAuth or preLogin reassigns the field.
        AuthClient authClient1 = authClient;
        // appInfo must be non-null; its appId and appSecret are what LoginAuthTask checks the
        // request against.
        String appId=appInfo.appId;
        String appSecret=appInfo.appSecret;

        AuthResultCallback resultCallback=new AuthResultCallback() {
            @Override
            public void onResult(int authPageOut, JSONObject json) {
                RichLogUtil.e(json.toString());
                int resultCode = json.optInt("resultCode");
                // 103000 hands the whole JSON text to onSuccessResult; 200020 produces no callback
                // at all; any other code, including a missing one read as 0, goes to
                // onFailureResult with a JSON string built from the code and resultDesc.
                if (resultCode == 103000) {
                    callback.onSuccessResult(json.toString(), 2);
                } else if (resultCode == 200020) {
                    // 此结果码不回调
                } else {
                    String resultDesc = json.optString("resultDesc");
                    callback.onFailureResult(JsonBuildUtil.getJsonString(resultCode, resultDesc), 2);

                }

            }
        };
        AuthRequest request = authClient1.createRequest(resultCallback);
        // loginAuth and getAccessCode tag the request with SDKRequestCode -1, preLogin with 8000;
        // the same request object is passed as both task arguments.
        request.putInt("SDKRequestCode", -1);
        // 开始
        TaskExecutor.execute(new LoginAuthTask(authClient1, authClient1.context, request, request, appId, appSecret, resultCallback));
    }


    /**
     * Has no null check on callback or appInfo and never touches the authClient field or page
     * config; it only starts an AccessCodeTask on the singleton client.
     */
    public void getAccessCode(Context context, final ModelCallback callback, InitResult.AppInfo appInfo) {
        AuthClient authClient = AuthClient.getInstance(context.getApplicationContext());
        String appId=appInfo.appId;
        String appSecret=appInfo.appSecret;
        AuthResultCallback resultCallback=new AuthResultCallback() {
            @Override
            public void onResult(int authPageOut, JSONObject json) {
                // optInt yields 0 and optString "" when keys are missing, so a reply without
                // resultCode is reported as a failure, and success passes only the token string.
                int result = json.optInt("resultCode");
                String token= json.optString("token");
                if (result == 103000) {
                    callback.onGetAccessCodeSuccessResult(token, 2);
                } else {
                    String resultDesc = json.optString("resultDesc");
                    callback.onGetAccessCodeFailureResult(JsonBuildUtil.getJsonString(result, resultDesc), 2);
                }
            }
        };
        AuthRequest request = authClient.createRequest(resultCallback);
        request.putInt("SDKRequestCode", -1);
        // 开始
        TaskExecutor.execute(new AccessCodeTask(authClient, authClient.context, request, request, appId, appSecret, resultCallback));
    }

    /**
     * Returns at once on a null callback; otherwise stores the client in the authClient field. A
     * null JSON reply is reported as code 55552, and codes 200005 and 200022 get fixed
     * descriptions instead of the reply's resultDesc.
     */
    public void preLogin(Context context, final ModelCallback callback, InitResult.AppInfo appInfo) {
        if (callback == null) {
            return;
        }
        AuthClient authClient = this.authClient = AuthClient.getInstance(context);
        String appId=appInfo.appId;
        String appSecret=appInfo.appSecret;
        AuthResultCallback resultCallback=new AuthResultCallback() {
            @Override
            public void onResult(int serviceType, JSONObject json) {
                if (null != json) {
                    int resultCode = json.optInt("resultCode");
                    if (resultCode == 103000) {
                        callback.onPreLoginSuccessResult(json.toString(), 2);

                    } else if (resultCode == 200005) {
                        //用户未授权（READ_PHONE_STATE）
                        callback.onPreLoginFailuresResult(JsonBuildUtil.getJsonString(resultCode, "用户未授权（READ_PHONE_STATE）"), 2);
                    } else if (resultCode == 200022) {
                        //没网
                        callback.onPreLoginFailuresResult(JsonBuildUtil.getJsonString(resultCode, "无网络"), 2);
                    } else {
                        String resultDesc = json.optString("resultDesc");
                        callback.onPreLoginFailuresResult(JsonBuildUtil.getJsonString(resultCode, resultDesc), 2);
                    }
                } else {
                    callback.onPreLoginFailuresResult(JsonBuildUtil.getJsonString(55552, "移动预登陆接口json为空"), 2);
                }
            }
        };

        AuthRequest request = authClient.createRequest(resultCallback);
        request.putInt("SDKRequestCode", 8000);
        // 开始
        TaskExecutor.execute(new PreLoginTask(authClient, authClient.context, request, request, appId, appSecret, resultCallback));
    }

    /**
     * Double-checked locking: the second null test inside the lock stops two threads that both saw
     * null from creating two instances.
     */
    public static AuthManager getInstance() {
        if (instance == null) {
            synchronized (AuthManager.class) {
                if (instance == null) {
                    instance = new AuthManager();
                }
            }
        }
        return instance;
    }


}
