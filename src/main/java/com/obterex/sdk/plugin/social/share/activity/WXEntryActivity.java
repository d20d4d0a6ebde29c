/*
 * Receives callbacks from the WeChat open SDK and forwards each one to the shared WeChatHelper
 * singleton. Intents arriving through onCreate and onNewIntent go to handleIntent together with
 * this activity, while request and response callbacks are passed on and then close the activity.
 */
package com.obterex.sdk.plugin.social.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.account.social.impl.WeChatHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onReq(BaseReq baseReq) {
        FunLog.i("WeChatHelper onReq transaction:" + baseReq.transaction);
        WeChatHelper.getInstance().onReq(baseReq);
        // The activity exists only to relay the callback, so it finishes once the request has been
        // handed off.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        FunLog.i("WeChatHelper onResp err:" + baseResp.errCode);
        WeChatHelper.getInstance().onResp(baseResp);
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        WeChatHelper.getInstance().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles an intent delivered to an already running instance, which onCreate would not
        // see.
        WeChatHelper.getInstance().handleIntent(intent, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        WeChatHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
