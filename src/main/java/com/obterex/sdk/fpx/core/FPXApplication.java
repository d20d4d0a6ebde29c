/*
 * Application base class that installs MultiDex, sets up the FunSdk context and logging, and lets
 * the wrapper layer attach before the framework's own attach and create steps. It then registers
 * activity-stack tracking.
 */
package com.obterex.sdk.fpx.core;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.base.ActivityStackManager;

public class FPXApplication extends Application {


    @Override
    protected void attachBaseContext(Context base) {

        // Installed first so that classes from secondary dex files can load before any SDK code
        // runs.
        MultiDex.install(base);

        FunSdk.setAppContext(base);
        FunSdk.setLogEnable(true);
        FunLog.d("call attachBaseContext");

        //先执行Wrapper层的attachBaseContext
        FPXInternal.getInstance().attachBaseContext(this, base);
        super.attachBaseContext(base);
        ActivityStackManager.getInstance().register(this);
    }


    @Override
    public void onCreate() {
        FPXInternal.getInstance().appOnCreate(getApplicationContext());
        super.onCreate();

    }
}
