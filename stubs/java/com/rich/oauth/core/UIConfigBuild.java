// Stand-in for the carrier one-tap sign-in SDK (com.rich.oauth), which no registry serves: the
// look of the authorization page. The stand-in's page shows the content view, the agreement
// check box and the login button; the other settings only style the carrier's own page and are
// taken without effect.
package com.rich.oauth.core;

import android.view.View;

public class UIConfigBuild {
    final View authContentView;
    final String loginBtnText;
    final String checkTipText;
    final String privacyContentText;
    final boolean protocolSelected;
    final boolean autoCloseAuthPage;

    private UIConfigBuild(Builder b) {
        authContentView = b.authContentView;
        loginBtnText = b.loginBtnText;
        checkTipText = b.checkTipText;
        privacyContentText = b.privacyContentText;
        protocolSelected = b.protocolSelected;
        autoCloseAuthPage = b.autoCloseAuthPage;
    }

    public static class Builder {
        private View authContentView;
        private String loginBtnText = "Login";
        private String checkTipText;
        private String privacyContentText;
        private boolean protocolSelected;
        private boolean autoCloseAuthPage;

        public Builder setAuthContentView(View view) { authContentView = view; return this; }
        public Builder setLoginBtnText(String text) { loginBtnText = text; return this; }
        public Builder setCheckTipText(String text) { checkTipText = text; return this; }
        public Builder setPrivacyContentText(String text) { privacyContentText = text; return this; }
        public Builder setProtocolSelected(boolean selected) { protocolSelected = selected; return this; }
        public Builder setAutoClosAuthPage(boolean close) { autoCloseAuthPage = close; return this; }

        public Builder setStatusBar(int color, boolean dark) { return this; }
        public Builder setFitsSystemWindows(boolean fits) { return this; }
        public Builder setNumberColor(int color) { return this; }
        public Builder setNumberSize(int size, boolean bold) { return this; }
        public Builder setNumberOffsetX(int x) { return this; }
        public Builder setNumFieldOffsetY(int y) { return this; }
        public Builder setLoginBtnBg(int resId) { return this; }
        public Builder setLoginBtnTextSize(int size) { return this; }
        public Builder setLoginBtnTextBold(boolean bold) { return this; }
        public Builder setLoginBtnWidth(int width) { return this; }
        public Builder setLoginBtnHight(int height) { return this; }
        public Builder setLoginBtnTextColor(int color) { return this; }
        public Builder setLogBtnOffsetY_B(int y) { return this; }
        public Builder setLogBtnOffsetY(int y) { return this; }
        public Builder setLogBtnMarginLeft(int margin) { return this; }
        public Builder setLogBtnMarginRight(int margin) { return this; }
        public Builder setProtocol(String name, String url) { return this; }
        public Builder setSecondProtocol(String name, String url) { return this; }
        public Builder setPrivacyBookSymbol(boolean show) { return this; }
        public Builder setPrivacyAnimationBoolean(boolean animate) { return this; }
        public Builder setPrivacyColor(int clauseColor, int baseColor) { return this; }
        public Builder setPrivacyOffsetY(int y) { return this; }
        public Builder setPrivacyOffsetY_B(int y) { return this; }
        public Builder setPrivacyMarginLeft(int margin) { return this; }
        public Builder setPrivacyMarginRight(int margin) { return this; }
        public Builder setPrivacyTextSize(int size) { return this; }
        public Builder setClauseBaseColor(int color) { return this; }
        public Builder setClauseColor(int color) { return this; }
        public Builder setIsGravityCenter(boolean center) { return this; }
        public Builder setCheckBoxLocation(int location) { return this; }
        public Builder setCheckBoxImageWidth(int width) { return this; }
        public Builder setCheckBoxImageheight(int height) { return this; }
        public Builder setPrivacyNavBgColor(int color) { return this; }
        public Builder setPrivacyNavTextColor(int color) { return this; }
        public Builder setPrivacyNavTextSize(int size) { return this; }
        public Builder setPrivacyNavReturnBackClauseLayoutResID(int resId) { return this; }
        public Builder setAuthPageWindowMode(boolean window) { return this; }
        public Builder setAuthPageWindowWith(int width) { return this; }
        public Builder setAuthPageWindowHight(int height) { return this; }
        public Builder setAuthPageWindowOffsetX(int x) { return this; }
        public Builder setAuthPageWindowOffsetY(int y) { return this; }
        public Builder setAuthPageWindowThemeId(int themeId) { return this; }
        public Builder setAuthPageWindowBottom(int bottom) { return this; }
        public Builder setBackButton(boolean back) { return this; }
        public Builder setAppLanguageType(int type) { return this; }

        public UIConfigBuild build() {
            return new UIConfigBuild(this);
        }
    }
}
