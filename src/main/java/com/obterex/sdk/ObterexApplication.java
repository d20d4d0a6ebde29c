/*
 * Application subclass whose onCreate runs the parent's setup and then passes the application to
 * OaidHelper.ApplicationInit.
 */
package com.obterex.sdk;

import android.app.Application;

import com.lorlabex.tools.oaid.OaidHelper;

public class ObterexApplication extends Application {

    @Override
    public void onCreate()
    {
        super.onCreate();
        OaidHelper.ApplicationInit(this);
    }
}
