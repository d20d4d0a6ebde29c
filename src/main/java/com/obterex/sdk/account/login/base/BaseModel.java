/*
 * Base model for login pages: holds a page id and a context, offers an empty onCreate hook, and
 * builds the list of login methods to show.
 */
package com.obterex.sdk.account.login.base;

import android.content.Context;

import com.obterex.sdk.account.FPAccountSDK;
import com.obterex.sdk.account.FPInfo;
import com.obterex.sdk.account.login.manager.UIManager;

import java.util.ArrayList;

public class BaseModel {
    public String PAGE_ID="";

    private Context context;
    public void setPageId(String pageId){
        PAGE_ID=pageId;
    }

    public BaseModel(Context context){
        this.context=context;
    }

    public void onCreate(){

    }

    /**
     * Phone is always first; account login follows only when SDK info exists and enables it, then
     * WeChat when UIManager's flag is set. With both enabled, the result is phone, account,
     * wechat.
     */
    public ArrayList<Constant.LoginType> getLoginTypes(){
        ArrayList<Constant.LoginType> list=new ArrayList<>();

        list.add(Constant.LoginType.KEY_LOGIN_TYPE_PHONE);

        FPInfo mFpConfig= FPAccountSDK.getInstance().getFpInfo();
        if(mFpConfig!=null && mFpConfig.isShowAccountLogin){
            list.add(Constant.LoginType.KEY_LOGIN_TYPE_ACCOUNT);
        }
        if(UIManager.isShowWx){
            list.add(Constant.LoginType.KEY_LOGIN_TYPE_WECHAT);
        }

        return list;
    }
}
