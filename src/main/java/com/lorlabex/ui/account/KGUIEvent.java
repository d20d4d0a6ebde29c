/*
 * Defines the two fixed callback keys and the integer event codes. Click codes run from 1001 in
 * the 1000 band, binding clicks from 2001, switch clicks from 3001 and help actions from 4001,
 * with 9999 for data reporting. NOTIFY codes reuse the same thousands but start at the x101
 * hundred, such as 1101 and 2101, so they never collide with click codes in the same band. The
 * loading codes 5001 and 5002 form the notification band. Every code in the class is distinct.
 */
package com.lorlabex.ui.account;

/**
 * 回调的事件码定义
 * 1000 - 1999 点击事件
 * 2000 - 2999 绑定事件
 * 3000 - 3999 切换事件
 * 4000 - 4999 帮助中心
 * 5000 - 5999 回调通知
 * 9999 数据上报
 */
public final class KGUIEvent {

    /**
     * 回调信息的固定key
     */
    public static final String KEY_EVENT_CODE = "eventCode";
    /**
     * Second fixed key of the callback information, beside KEY_EVENT_CODE.
     */
    public static final String KEY_PARAMETERS = "parameters";

    /**
     * Click codes count up from 1001. A new click code must stay below 1101, where the
     * notification codes of this band begin.
     */
    public static final int CALLBACK_CLICK_LOGIN = 1001;  //点击登录按钮
    public static final int CALLBACK_CLICK_REGISTER = 1002;  //点击注册按钮
    public static final int CALLBACK_CLICK_WHAT_IS_KG_ACCOUNT = 1003;  //点击 What is LorlaBex Account

    public static final int CALLBACK_SWITCH_KG_ACCOUNT = 1004;  //点击切换按钮
    public static final int CALLBACK_DELETE_KG_ACCOUNT = 1005;  //点击删除按钮
    public static final int CALLBACK_UPDATE_ROLE_LIST = 1006;  //点击刷新按钮
    public static final int CALLBACK_SWITCH_ROLE = 1007;  //点击切换角色按钮
    public static final int CALLBACK_CLICK_ONE_KEY_BIND = 1008;  //点击一键绑定按钮
    public static final int CALLBACK_START_NEW_GAME = 1009;  //点击开启新的游戏按钮

    public static final int CALLBACK_CANCEL_KEEP_LOGIN = 1010;  //点击取消保持登录
    public static final int CALLBACK_OPEN_KEEP_LOGIN = 1011;  //点击开启保持登录


    /**
     * Binding codes come in pairs: an odd code binds and the next even code unbinds the same
     * platform, e.g. 2001/2002 for Facebook and 2007/2008 for VK.
     */
    public static final int CALLBACK_BIND_FACEBOOK = 2001;  //点击绑定Facebook
    public static final int CALLBACK_UNBIND_FACEBOOK = 2002;  //点击解绑Facebook
    public static final int CALLBACK_BIND_GOOGLE = 2003;  //点击绑定Google
    public static final int CALLBACK_UNBIND_GOOGLE = 2004;  //点击解绑Google
    public static final int CALLBACK_BIND_WECHAT = 2005;  //点击绑定WeChat
    public static final int CALLBACK_UNBIND_WECHAT = 2006;  //点击解绑WeChat
    public static final int CALLBACK_BIND_VK = 2007;  //点击绑定VK
    public static final int CALLBACK_UNBIND_VK = 2008;  //点击解绑VK


    /**
     * Switch codes list the platforms in the same order as the bind pairs, so 3001 matches
     * 2001/2002 and 3004 matches 2007/2008.
     */
    public static final int CALLBACK_SWITCH_FACEBOOK = 3001;  //点击切换Facebook
    public static final int CALLBACK_SWITCH_GOOGLE = 3002;  //点击切换Google
    public static final int CALLBACK_SWITCH_WECHAT = 3003;  //点击切换WeChat
    public static final int CALLBACK_SWITCH_VK = 3004;  //点击切换VK


    public static final int CALLBACK_CONTACT_CUSTOMER_SERVICE = 4001;  //联系客服
    public static final int CALLBACK_CONTACT_FAQ = 4002;  //FAQ
    public static final int CALLBACK_CONTACT_GAME_MODERATOR = 4003;  //联系游戏管理员

    /**
     * 9999 lies outside every thousand band used above.
     */
    public static final int CALLBACK_BI = 9999;  //BI数据返回

    /**
     * 通知回调的事件码定义
     */
    public static final int NOTIFY_BIND_KG_SUCCEED = 1101;  //绑定kg账号成功
    /**
     * Success and failure codes sit next to each other, 1101 then 1102.
     */
    public static final int NOTIFY_BIND_KG_FAILED = 1102;  //绑定kg账号失败

    public static final int NOTIFY_SWITCH_ROLE_FAILED = 1103;  //以kg账号登录之后，切换角色失败
    public static final int NOTIFY_UPDATE_ROLE_LIST_FAILED = 1104;  //刷新角色列表失败

    public static final int NOTIFY_LOGIN_SUCCEED = 1105;  //通知账号登录成功

    public static final int NOTIFY_REGISTER_SUCCEED = 1106;  //通知账号注册成功

    public static final int NOTIFY_SWITCH_KG_ACCOUNT_SUCCEED = 1107;  //通知账号切换成功
    public static final int NOTIFY_KG_TOKEN_INVALID = 1108;  //通知token已失效

    public static final int NOTIFY_OPEN_KEEP_LOGIN_SUCCEED = 1109;  //开启保持登录状态成功
    public static final int NOTIFY_CANCEL_KEEP_LOGIN_SUCCEED = 1110;  //取消保持登录状态成功

    public static final int NOTIFY_CURRENT_ACCOUNT_ALREADY_LOADING = 1111;  //当前账号已经登录中

    /**
     * The platform is not part of these result codes, unlike the 2001-2008 click codes, so one
     * code covers Facebook and every other social platform.
     */
    public static final int NOTIFY_BIND_OTHER_SUCCEED = 2101;  //绑定Facebook等其他社交平台账号成功
    public static final int NOTIFY_BIND_OTHER_FAILED = 2102;  //绑定Facebook等其他社交平台账号失败

    public static final int NOTIFY_UNBIND_OTHER_SUCCEED = 2103;  //解绑Facebook等其他社交平台账号成功
    public static final int NOTIFY_UNBIND_OTHER_FAILED = 2104;  //解绑Facebook等其他社交平台账号失败

    /**
     * Switching has only a failure notification, and 3101 is the only notification code in the
     * 3000 band.
     */
    public static final int NOTIFY_SWITCH_ACCOUNT_FAILED = 3101;  //切换Facebook等其他社交平台账号失败

    /**
     * 显示loading
     */
    public static final int NOTIFY_SHOW_LOADING = 5001;
    /**
     * 隐藏loading
     */
    public static final int NOTIFY_HIDE_LOADING = 5002;
}
