/*
 * Holds the look and behaviour settings of the one-key login authorization page. Callers fill a
 * Builder whose fields start from defaults, optionally through setPrivacyText and
 * setLoginBtnBgName, then call build(), which copies each builder field into the matching public
 * field of a new AuthPageConfig. After construction only dialogMode is final; the other fields
 * stay public and writable, and getSloganText rewrites sloganText from appLanguageType when
 * sloganTextUseLanguage is set.
 */
package rich;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 一键登录授权页配置项
 */
public class AuthPageConfig {

    //是否适应系统窗口
    public boolean fitsSystemWindows;
    //状态栏背景颜色
    public int statusBarColor;
    //状态栏字体颜色深色
    public boolean statusBarTextDark;
    //自定义授权页面
    public View contentView;
    //自定义授权页面位置
    public int contentViewOffset;
    //隐私页导航栏自定义布局
    public int privacyNavClauseLayoutResId;
    //返回图标名字
    public String backButtonName;
    //隐私页导航栏文字大小
    public int privacyNavTextSize;
    //隐私页导航栏文字颜色
    public int privacyNavTextColor;
    //隐私页导航栏背景颜色
    public int privacyNavBgColor;
    //logo宽
    public int logoWidth;
    //logo高
    public int logoHeight;
    //手机号码字体大小
    public int numberSize;
    //手机号码字体加粗
    public boolean numberBold;
    //掩码字体颜色
    public int numberColor;
    //掩码横向偏移量
    public int numberOffsetX;
    //掩码Y偏移量 ⬆️//
    public int numberOffsetY;
    //掩码距底部偏移量
    public int numberOffsetYBottom;
    //登录按钮文案修改
    public String loginBtnText;
    //是否使用默认登录按钮的文字
    public boolean loginBtnTextUseDefault = true;
    //登录按钮字号
    public int loginBtnTextSize;
    //登录按钮字体加粗
    public boolean loginBtnTextBold;
    //登录按钮字体颜色
    public int loginBtnTextColor;
    //登录按钮背景文件名
    public String loginBtnBgName;
    //登录按钮宽
    public int loginBtnWidth;
    //登录按钮高
    public int loginBtnHeight;
    //登录按钮左右间距
    public int logBtnMarginLeft;
    /**
     * Paired with logBtnMarginLeft; AuthManager copies both from UIConfigBuild, and the builder
     * default is 46 on each side.
     */
    public int logBtnMarginRight;
    //登录按钮Y偏移量 ⬆️
    public int logBtnOffsetY;
    //登录按钮距底部偏移量
    public int logBtnOffsetYBottom;
    //slogan 文字是否按语言设置
    public boolean sloganTextUseLanguage;
    //slogan 文字
    public String sloganText;
    //页面生命周期监听接口
    public PageLifecycleListener pageLifecycleListener;
    //点击事件监听接口
    public ClickListener clickListener;
    //协议监听接口
    public AgreementListener agreementListener;
    //复选框状态监听接口
    public CheckedChangeListener checkedChangeListener;
    //复选框选中背景图
    public String checkBoxImage;
    //复选框no选中背景图
    public String uncheckBoxImage;
    //复选框宽
    public int checkBoxWidth;
    //复选框高
    public int checkBoxHeight;
    //复选框是否选中
    public boolean protocolChecked;
    //自定义隐私协议文字
    public String privacyContent;
    //自定义协议1名称
    public String protocolName;
    //自定义协议1跳转链接
    public String protocolUrl;
    //自定义协议2名称
    public String secondProtocolName;
    //自定义协议2跳转链接
    public String secondProtocolUrl;
    //额外链接名称
    public String extraLinkName;
    //额外链接地址
    public String extraLinkUrl;
    //自定义协议3名称
    public String thirdProtocolName;
    //自定义协议3跳转链接
    public String thirdProtocolUrl;
    //隐私协议文字大小
    public int privacyTextSize;
    //隐私协议文字加粗
    public boolean privacyTextBold;
    //隐私协议文字基础颜色
    public int clauseBaseColor;
    //隐私协议文字高亮颜色
    public int clauseColor;
    //隐私协议文字是否居中
    public boolean privacyGravityCenter;
    //隐私协议左间距
    public int privacyMarginLeft;
    //隐私协议右间距
    public int privacyMarginRight;
    //隐私协议Y偏移量 ⬆️
    public int privacyOffsetY;
    //隐私协议距底部偏移量
    public int privacyOffsetYBottom;
    //隐私协议是否带书名号
    public boolean privacyBookSymbol;
    //复选框位置
    public int checkBoxLocation;
    //隐私提示语动画
    public String privacyAnimation;
    //授权页进入动画
    public String authPageInAnim;
    //上个页面退出动画
    public String lastPageOutAnim;
    //授权页退出动画
    public String authPageOutAnim;
    //下一个页面进入动画
    public String nextPageInAnim;
    //授权页弹窗模式下的宽度
    public int windowWidth;
    //授权页弹窗模式下的高度
    public int windowHeight;
    //授权页弹窗模式下的x轴位移量
    public int windowOffsetX;
    //授权页弹窗模式下的y轴位移量
    public int windowOffsetY;
    //授权页弹窗相对底部距离
    public int windowBottom;
    //授权页弹窗主题
    public int windowThemeId;
    //授权页语言
    public int appLanguageType;
    //对话框模式
    public final boolean dialogMode;
    //返回按钮设置
    public boolean backButtonVisible;

    /**
     * AuthPageConfig构造函数
     *
     * @param builder
     */
    private AuthPageConfig(Builder builder) {
        // A field-by-field copy: numbers, flags and strings are fixed at build time, while
        // reference fields such as contentView and the listeners point to the same objects the
        // builder held.
        statusBarColor = builder.statusBarColor;
        statusBarTextDark = builder.statusBarTextDark;
        contentView = builder.contentView;
        contentViewOffset = builder.contentViewOffset;
        privacyNavClauseLayoutResId = builder.privacyNavClauseLayoutResId;
        backButtonName = builder.backButtonName;
        privacyNavTextSize = builder.privacyNavTextSize;
        privacyNavTextColor = builder.privacyNavTextColor;
        privacyNavBgColor = builder.privacyNavBgColor;
        String backButtonImage = builder.backButtonImage;
        logoWidth = builder.logoWidth;
        logoHeight = builder.logoHeight;
        ImageView.ScaleType logoScaleType = builder.logoScaleType;
        numberSize = builder.numberSize;
        numberBold = builder.numberBold;
        numberColor = builder.numberColor;
        numberOffsetX = builder.numberOffsetX;
        numberOffsetY = builder.numberOffsetY;
        numberOffsetYBottom = builder.numberOffsetYBottom;
        // loginBtnText always holds a string, the builder default unless AuthManager saw a
        // non-blank custom text; loginBtnTextUseDefault records which of the two it is.
        loginBtnText = builder.loginBtnText;
        loginBtnTextUseDefault = builder.loginBtnTextUseDefault;
        loginBtnTextSize = builder.loginBtnTextSize;
        loginBtnTextBold = builder.loginBtnTextBold;
        loginBtnTextColor = builder.loginBtnTextColor;
        loginBtnBgName = builder.loginBtnBgName;
        loginBtnWidth = builder.loginBtnWidth;
        loginBtnHeight = builder.loginBtnHeight;
        logBtnMarginLeft = builder.logBtnMarginLeft;
        logBtnMarginRight = builder.logBtnMarginRight;
        logBtnOffsetY = builder.logBtnOffsetY;
        logBtnOffsetYBottom = builder.logBtnOffsetYBottom;
        // AuthManager sets neither slogan field, so from there they arrive as null and false, and
        // getSloganText then returns null.
        sloganText = builder.sloganText;
        sloganTextUseLanguage = builder.sloganTextUseLanguage;
        pageLifecycleListener = builder.pageLifecycleListener;
        clickListener = builder.clickListener;
        agreementListener = builder.agreementListener;
        checkedChangeListener = builder.checkedChangeListener;
        checkBoxImage = builder.checkBoxImage;
        uncheckBoxImage = builder.uncheckBoxImage;
        checkBoxWidth = builder.checkBoxWidth;
        checkBoxHeight = builder.checkBoxHeight;
        protocolChecked = builder.protocolChecked;
        // These hold what setPrivacyText stored, or the builder defaults (the placeholder sentence
        // with null names and URLs) when it was not called or its text lacked the placeholder.
        privacyContent = builder.privacyContent;
        protocolName = builder.protocolName;
        protocolUrl = builder.protocolUrl;
        secondProtocolName = builder.secondProtocolName;
        secondProtocolUrl = builder.secondProtocolUrl;
        extraLinkName = builder.extraLinkName;
        extraLinkUrl = builder.extraLinkUrl;
        thirdProtocolName = builder.thirdProtocolName;
        thirdProtocolUrl = builder.thirdProtocolUrl;
        privacyTextSize = builder.privacyTextSize;
        privacyTextBold = builder.privacyTextBold;
        clauseBaseColor = builder.clauseBaseColor;
        clauseColor = builder.clauseColor;
        privacyGravityCenter = builder.privacyGravityCenter;
        privacyMarginLeft = builder.privacyMarginLeft;
        privacyMarginRight = builder.privacyMarginRight;
        privacyOffsetY = builder.privacyOffsetY;
        privacyOffsetYBottom = builder.privacyOffsetYBottom;
        privacyBookSymbol = builder.privacyBookSymbol;
        checkBoxLocation = builder.checkBoxLocation;
        // Each pair of animation names is either both set or both null when built by AuthManager.
        authPageInAnim = builder.authPageInAnim;
        lastPageOutAnim = builder.lastPageOutAnim;
        authPageOutAnim = builder.authPageOutAnim;
        nextPageInAnim = builder.nextPageInAnim;
        windowWidth = builder.windowWidth;
        windowHeight = builder.windowHeight;
        windowOffsetX = builder.windowOffsetX;
        windowOffsetY = builder.windowOffsetY;
        this.windowBottom = builder.windowBottom;
        this.windowThemeId = builder.windowThemeId;
        this.appLanguageType = builder.appLanguageType;
        this.fitsSystemWindows = builder.fitsSystemWindows;
        this.backButtonVisible = builder.backButtonVisible;
        this.privacyAnimation = builder.privacyAnimation;
        // dialogMode is the only final field, so it cannot change for the life of the config;
        // AuthManager always builds with it true.
        this.dialogMode = builder.dialogMode;

    }

    /**
     * When sloganTextUseLanguage is true this overwrites the sloganText field itself, so any
     * custom slogan is lost after the first call; with the flag false the stored value is returned
     * as is.
     */
    public String getSloganText() {
        if (sloganTextUseLanguage) {
            // Type 1 gives Traditional Chinese, 2 English, and every other value, e.g. 0 or 5,
            // Simplified Chinese.
            if (appLanguageType == 1) {
                sloganText = "請勾選同意服務條款";
            } else if (appLanguageType == 2) {
                sloganText = "Please check to agree to the terms of service";
            } else {
                sloganText = "请勾选同意服务条款";
            }
        }
        return sloganText;
    }

    public void release() {
    }

    /**
     * Returns the flag copied from the builder, whose default is false; AuthManager sets it true
     * before build.
     */
    public boolean isStatusBarTextDark() {
        return statusBarTextDark;
    }

    /**
     * A mutable holder whose field initialisers are the page defaults kept whenever AuthManager
     * leaves a value alone. Vertical placement follows one pattern: the number sits 184 from the
     * top, the login button 254 from the top and the privacy text 30 from the bottom, each with
     * its other offset 0. Window size and offsets default to 0, the theme id to -1 and dialogMode
     * to false.
     */
    public static class Builder {
        //状态栏背景颜色
        public int statusBarColor = 0;
        //状态栏字体颜色深色
        public boolean statusBarTextDark = false;
        //自定义授权页面
        public View contentView = null;
        //自定义授权页面位置
        public int contentViewOffset = -1;
        //隐私页导航栏自定义布局
        public int privacyNavClauseLayoutResId = -1;
        //返回图标名字
        public String backButtonName;
        //隐私页导航栏文字大小
        public int privacyNavTextSize = 17;
        //隐私页导航栏文字颜色
        public int privacyNavTextColor = Color.WHITE;
        //隐私页导航栏背景颜色
        public int privacyNavBgColor = 0xFF0086D0;
        //隐私页导航栏返回按钮图标
        public String backButtonImage = "return_bg";
        //logo宽
        public int logoWidth  = LinearLayout.LayoutParams.WRAP_CONTENT;
        //logo高
        public int logoHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
        //logo图标样式
        public ImageView.ScaleType logoScaleType = ImageView.ScaleType.CENTER;
        //手机号码字体大小
        public int numberSize = 18;
        //手机号码字体加粗
        public boolean numberBold = false;
        //掩码字体颜色
        public int numberColor = 0xFF0086D0;
        //掩码横向偏移量
        public int numberOffsetX = 0;
        //掩码Y偏移量 ⬆️//
        public int numberOffsetY = 184;
        //掩码距底部偏移量
        public int numberOffsetYBottom = 0;
        //登录按钮文案修改
        public String loginBtnText = "本机号码一键登录";
        //是否使用默认登录按钮的文字
        public boolean loginBtnTextUseDefault = true;
        //登录按钮字号
        public int loginBtnTextSize = 15;
        //登录按钮字体加粗
        public boolean loginBtnTextBold = false;
        //登录按钮字体颜色
        public int loginBtnTextColor = Color.WHITE;
        //登录按钮背景文件名
        public String loginBtnBgName = "umcsdk_login_btn_bg";
        //登录按钮宽
        public int loginBtnWidth = LinearLayout.LayoutParams.MATCH_PARENT;
        //登录按钮高
        public int loginBtnHeight = 36;
        //登录按钮左右间距
        public int logBtnMarginLeft = 46;
        /**
         * Equal to logBtnMarginLeft, so untouched left and right margins match.
         */
        public int logBtnMarginRight = 46;
        //登录按钮Y偏移量 ⬆️
        public int logBtnOffsetY = 254;
        //登录按钮距底部偏移量
        public int logBtnOffsetYBottom = 0;
        //slogan 文字是否按语言设置
        public boolean sloganTextUseLanguage;
        //slogan 文字
        public String sloganText;
        //页面生命周期监听接口
        public PageLifecycleListener pageLifecycleListener;
        //点击事件监听接口
        public ClickListener clickListener;
        //协议监听接口
        public AgreementListener agreementListener;
        //复选框状态监听接口
        public CheckedChangeListener checkedChangeListener;
        //复选框选中背景图
        public String checkBoxImage = "umcsdk_check_image";
        //复选框no选中背景图
        public String uncheckBoxImage = "umcsdk_uncheck_image";
        //复选框宽
        public int checkBoxWidth = 9;

        //复选框高
        public int checkBoxHeight = 9;

        //复选框是否选中,默认false
        public boolean protocolChecked = false;
        //自定义隐私协议文字
        public String privacyContent = "登录即同意$$运营商条款$$并使用本机号码登录";
        //自定义协议1名称
        public String protocolName = null;

        //自定义协议1跳转链接
        public String protocolUrl = null;
        //自定义协议2名称
        public String secondProtocolName = null;
        //自定义协议2跳转链接
        public String secondProtocolUrl = null;

        //额外链接名称
        public String extraLinkName = null;

        //额外链接地址
        public String extraLinkUrl = null;

        //自定义协议3名称
        public String thirdProtocolName = null;
        //自定义协议3跳转链接
        public String thirdProtocolUrl = null;
        //隐私协议文字大小
        public int privacyTextSize = 10;
        //隐私协议文字加粗
        public boolean privacyTextBold = false;
        //隐私协议文字基础颜色
        public int clauseBaseColor = 0xFF666666;
        //隐私协议文字高亮颜色
        public int clauseColor = 0xFF0BBE06;
        //隐私协议文字是否居中
        public boolean privacyGravityCenter = false;
        //隐私协议左间距
        public int privacyMarginLeft = 52;
        //隐私协议右间距
        public int privacyMarginRight = 52;

        //隐私协议Y偏移量 ⬆️
        public int privacyOffsetY = 0;
        //隐私协议距底部偏移量
        public int privacyOffsetYBottom = 30;
        //隐私协议是否带书名号
        public boolean privacyBookSymbol = true;

        //复选框位置
        public int checkBoxLocation;

        //隐私提示语动画
        public String privacyAnimation;

        //授权页进入动画
        public String authPageInAnim;
        //上个页面退出动画
        public String lastPageOutAnim;
        //授权页退出动画
        public String authPageOutAnim;
        //下一个页面进入动画
        public String nextPageInAnim;

        //授权页弹窗模式下的宽度
        public int windowWidth;
        //授权页弹窗模式下的高度
        public int windowHeight;
        //授权页弹窗模式下的x轴位移量
        public int windowOffsetX;
        //授权页弹窗模式下的y轴位移量
        public int windowOffsetY;

        //授权页弹窗相对底部距离
        public int windowBottom = 0;

        //授权页弹窗主题
        public int windowThemeId = -1;

        //授权页语言
        public int appLanguageType = 0;


        //对话框授权页
        public boolean dialogMode;
        //返回按钮设置
        public boolean backButtonVisible = true;

        //是否适应系统窗口
        public boolean fitsSystemWindows = true;


        /**
         * 设置登录按钮背景文件名
         */
        public Builder setLoginBtnBgName(String name) {
            // Returns this so calls can be chained before build().
            this.loginBtnBgName = name;
            return this;
        }

        /**
         * 设置隐私协议文字，仅当文字包含运营商条款占位符时生效
         */
        public Builder setPrivacyText(String privacyContent, String pName1, String pUrl1, String pName2, String pUrl2,
                                      String extra_Name, String extra_Url, String thirdName, String thirdUrl) {

            // The whole update hangs on the literal placeholder $$运营商条款$$: text without it leaves
            // all nine privacy fields at their previous values, and a null privacyContent throws
            // NullPointerException on contains.
            if (privacyContent.contains("$$运营商条款$$")) {
                this.privacyContent = privacyContent;
                this.protocolName = pName1;
                this.protocolUrl = pUrl1;
                this.secondProtocolName = pName2;
                this.secondProtocolUrl = pUrl2;
                this.extraLinkName = extra_Name;
                this.extraLinkUrl = extra_Url;
                this.thirdProtocolName = thirdName;
                this.thirdProtocolUrl = thirdUrl;
            }
            // Returns the same builder in both branches, so callers can keep using either
            // reference.
            return this;
        }

        /**
         * 创建授权页配置项
         *
         * @return AuthPageConfig
         */
        public AuthPageConfig build() {
            // Each call makes a fresh AuthPageConfig from the current field values; the builder
            // can still be changed and built again afterwards.
            return new AuthPageConfig(this);
        }



    }
}
