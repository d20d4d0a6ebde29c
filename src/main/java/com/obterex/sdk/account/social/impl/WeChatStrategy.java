/*
 * Static entry points that forward WeChat callbacks to the WeChatHelper instance: requests and
 * responses go to onReq and onResp, and intents go to handleIntent.
 */
package com.obterex.sdk.account.social.impl;

import android.content.Intent;

import com.milavia.sdk.base.log.FunLog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WeChatStrategy {

    public static void onReq(BaseReq req) { // 微信第三方登录
        FunLog.i("WeChatStrategy onReq transaction:" + req.transaction);
        WeChatHelper.getInstance().onReq(req);
    }

    public static void onResp(BaseResp resp) { // 微信第三方登录
        FunLog.i("WeChatStrategy onResp err:" + resp.errCode);
        WeChatHelper.getInstance().onResp(resp);
    }

    /**
     * Intents from creation and from a new intent are passed on the same way, so a callback is
     * handled whether its activity is new or reused.
     */
    public static void onCreate(Intent intent, IWXAPIEventHandler eventHandler) { // 微信第三方登录
        WeChatHelper.getInstance().handleIntent(intent, eventHandler);
    }

    public static void onNewIntent(Intent intent, IWXAPIEventHandler eventHandler) { // 微信第三方登录
        WeChatHelper.getInstance().handleIntent(intent, eventHandler);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) { // 微信第三方登录
        WeChatHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
