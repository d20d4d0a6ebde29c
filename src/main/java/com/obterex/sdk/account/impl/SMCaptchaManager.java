/*
 * Builds a slide captcha web view, shows it as a dimming overlay on a host ViewGroup, and confirms
 * a passed challenge with the account backend. showSmCaptcha creates a full-size clickable layer,
 * asks getView for a configured SmCaptchaWebView, and adds the layer to the host. The captcha's
 * result callbacks then decide whether the layer is removed, the caller's listener is fired, or
 * the puzzle is reloaded. The manager is reached through a lazily created shared instance. The
 * most recently shown captcha is kept in a field so that a failed server check can reload it, and
 * organization, app id and language come from the SDK's current info when it is set.
 */
package com.obterex.sdk.account.impl;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.FPAccountAreaEnum;
import com.obterex.sdk.account.FPAccountSDK;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.utils.FPToast;
import com.ishumei.sdk.captcha.SimpleResultListener;
import com.ishumei.sdk.captcha.SmCaptchaWebView;

import java.util.HashMap;

import org.json.JSONObject;

public class SMCaptchaManager {
    private static final String TAG="SMCaptchaManager";
    private static SMCaptchaManager instance;

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static SMCaptchaManager getInstance(){
        if (instance==null){
            instance=new SMCaptchaManager();
        }
        return instance;
    }

    /**
     * Assigned each time showSmCaptcha builds a captcha; the server-check callback reads this
     * field to reload the puzzle, so with two overlays shown it refers to the later one.
     */
    private SmCaptchaWebView captchaView;

    /**
     * Returns a new view on every call, initialized with the given listener; the local variable
     * here is not the field of the same name, which only showSmCaptcha assigns.
     */
    public SmCaptchaWebView getView(Context context,SimpleResultListener listener){
        final SmCaptchaWebView captchaView=new SmCaptchaWebView(context);
        SmCaptchaWebView.SmOption option = new SmCaptchaWebView.SmOption();
        // Without SDK info, organization and app id are left unset on the option.
        if (FPAccountSDK.getInstance().getFpInfo() != null) {
            option.setOrganization(FPAccountSDK.getInstance().getFpInfo().SmVOrganization);
            option.setAppId(FPAccountSDK.getInstance().getFpInfo().SmVAppid);
        }

        option.setMode("slide");
        option.setTipMessage(FunResUtil.getString("fp_account_ui__sm_verify_tips"));
        final HashMap<String, Object> map = new HashMap<String, Object>();
        // Language is zh-cn only for the CN game area; a missing info object falls back to en.
        if (FPAccountSDK.getInstance().getFpInfo() != null &&
                FPAccountAreaEnum.CN == FPAccountSDK.getInstance().getFpInfo().gameArea) {
            map.put("lang", "zh-cn");
        } else {
            map.put("lang", "en");
        }

        option.setExtOption(map);
        int res = captchaView.initWithOption(option,listener);
        // A failed init is only logged; the view is still returned and shown, and the caller gets
        // no signal.
        if (SmCaptchaWebView.SMCAPTCHA_SUCCESS != res) {
            Log.e(TAG, "init failed:" + res);
            // 初始化失败, 请检查参数设置
        }
        return captchaView;
    }

    public interface OnSmCaptchaListener{
        void onSuccess();
    }

    public void showSmCaptcha(Context context, final ViewGroup viewGroup, FunSizeAdapter sizeAdapter,final OnSmCaptchaListener listener){
        final RelativeLayout containLayout=new RelativeLayout(context);
        // Clickable so that taps on the dim layer are consumed and do not reach views underneath.
        containLayout.setClickable(true);
        containLayout.setBackgroundColor(Color.parseColor("#90000000"));

        containLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        int width=sizeAdapter.realSize(500);
        // Height keeps a 2.9:2 ratio to the width; for example, a width of 500 px gives 500/2.9*2
        // = 344.8, truncated to 344.
        int height=(int) (width/2.9f*2);
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(width,height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        try{
            viewGroup.removeView(containLayout);
        }catch (Throwable e){
            e.printStackTrace();
        }

        containLayout.addView(captchaView=SMCaptchaManager.getInstance().getView(context, new SimpleResultListener() {
            @Override
            public void onErrorWithContent(JSONObject jsonObject) {
                super.onErrorWithContent(jsonObject);
                FunLog.d(TAG,"showSmCaptcha.onErrorWithContent: {0}" ,jsonObject);
                // On a captcha error the overlay closes without calling the caller's listener.
                viewGroup.removeView(containLayout);
            }

            @Override
            public void onSuccessWithContent(JSONObject jsonObject) {
                super.onSuccessWithContent(jsonObject);
                FunLog.d(TAG,"showSmCaptcha.onSuccessWithContent: {0}",jsonObject);
                // A missing rid becomes an empty string and is still sent for verification.
                String rid = jsonObject.optString("rid", "");
                boolean pass = jsonObject.optBoolean("pass");
                // When pass is false nothing happens, and the overlay stays open for another try.
                if(pass){
                    FPAccountAPI.verifySmCaptcha(rid, result -> {
                        // Code 0 means the server accepted the rid: notify the caller, then remove
                        // the overlay.
                        if(result.code==0){
                            if(listener!=null){
                                listener.onSuccess();
                            }
                            viewGroup.removeView(containLayout);
                            return;
                        }
                        // Any other code shows the server message and reloads the puzzle, keeping
                        // the overlay open.
                        FPToast.show(result.msg,false);
                        if(captchaView!=null){
                            captchaView.reloadCaptcha();
                        }
                    });
                }
            }
        }),layoutParams);

        // The layer is added to the host only after the captcha view is inside it.
        viewGroup.addView(containLayout);
    }
}
