/*
 * Activity that, when created, passes the login parameter string from its launching intent, along
 * with itself, to FBLogin.loginWithSSO; setSSOLauncher keeps a launcher on the instance.
 */
package com.facebook.unity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.facebook.login.FBLoginSSOLauncher;

public class FBUnitySSOActivity extends FragmentActivity {
    public static final String LOGIN_PARAMS = "login_params";
    private FBLoginSSOLauncher ssoLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getStringExtra yields null when the intent carries no LOGIN_PARAMS extra, and that null
        // is passed on unchanged.
        FBLogin.loginWithSSO(getIntent().getStringExtra(LOGIN_PARAMS), this);
    }

    void setSSOLauncher(FBLoginSSOLauncher ssoLauncher) {
        this.ssoLauncher = ssoLauncher;
    }
}
