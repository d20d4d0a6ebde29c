/*
 * Builds analytics events for the account screens as JSON strings and passes each to the SDK's BI
 * interface under the module name ACCOUNT_CMS. Every event starts from getBaseDetail, which adds
 * datafrom and sys_version. The builder then adds a type, and in the obtain* builders an action
 * too, followed by the event's own fields. Each void sender looks up the interface first and does
 * nothing if it is null; the obtain* methods only build the string. showBind saves its arguments
 * in the static mBindViewInfo, and obtainClickBind, which clickBindCancel calls, reads them back,
 * so showBind must run before either.
 */
package com.obterex.sdk.account.bi;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.interfaces.BIInterface;
import com.milavia.sdk.base.utils.FunJson;

import org.json.JSONObject;

/**
 * @description: 埋点
 **/
public class BIUtils {

    //bi 头
    public static final String TAG = "FunBiUtils";
    public static final String LOGIN_SESSION = "session";
    public static final String LOGIN_MAIL = "mail";
    public static final String LOGIN_PHONE = "phone";
    public static final String LOGIN_CODE = "code";
    public static final String LOGIN_GUEST = "guest";
    //返回结果
    public static final String RESULT_SUCCESS = "success";
    public static final String RESULT_FAIL = "fail";
    /**
     * RESULT_CANCEL is the result that clickBindCancel and clickSwitchRoleCancel send.
     */
    public static final String RESULT_CANCEL = "cancel";

    //bi module
    public static final String ACCOUNT_CMS = "fp_user_center";

    //弹出绑定页面的来源
    public static final String FROM_SWITCH = "change_fp";
    /**
     * showLogin and clickLogin pick FROM_SWITCH or FROM_BIND from the page type.
     */
    public static final String FROM_BIND = "bind";
    public static final String FROM_USER_CENTER = "open_user_center";
    public static final String FROM_RELIEVE_BIND = "relieve_bind";//  解绑
    //输入验证码页面类型
    public static final int PAGE_TYPE_SWITCH = 1;// 切换
    /**
     * Page types map to a from string in showLogin and clickLogin. Only PAGE_TYPE_BIND_ROLE (2)
     * gives FROM_BIND; 1, 3 and any other number give FROM_SWITCH.
     */
    public static final int PAGE_TYPE_BIND_ROLE = 2; // 更新fpUid
    public static final int PAGE_TYPE_VERIFY = 3; // 验证码

    /**
     * 弹出第三方登陆页面
     *
     * @param fpUid    fpUid
     * @param pageType 页面类型
     */
    @SuppressWarnings("all")
    public static void showLogin(final String fpUid, final int pageType) {
        final BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            // Switch is the default, so PAGE_TYPE_VERIFY, and any number other than 2, is reported
            // as FROM_SWITCH.
            String from = FROM_SWITCH;
            if (pageType == PAGE_TYPE_BIND_ROLE) {
                from = FROM_BIND;
            }
            // obtainShowLogin puts fpUid under login_account, not fp_uid.
            biInterface.onBiCallback(ACCOUNT_CMS, obtainShowLogin(fpUid, from));
        }
    }

    /**
     * 选择登陆方式
     *
     * @param type 登陆方式
     */
    public static void selectLoginWay(String type) {
        final BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            final JSONObject jso = getBaseDetail();
            // The type is fixed, and the chosen login way goes under login_type.
            FunJson.put(jso, "type", "select_login_way");
            FunJson.put(jso, "login_type", type);
            biInterface.onBiCallback(ACCOUNT_CMS, jso.toString());
        }
    }

    /**
     * 获取验证码
     *
     * @param result 获取验证码结果
     * @param fpUid  fpUid
     */
    public static void getVerificationCodeResult(String result, String fpUid, boolean success) {
        final BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            // A null or empty id is sent as the string "0", so fp_uid is never blank. Only the
            // local parameter is reassigned; the caller's variable is not changed. Many senders
            // below repeat this step.
            if (fpUid == null || fpUid.equals("")) {
                fpUid = "0";
            }
            final JSONObject jso = getBaseDetail();
            FunJson.put(jso, "type", "get_verification_code");
            FunJson.put(jso, "fp_uid", fpUid);
            // In this overload, result goes under number and success becomes 1 or 0 under
            // is_succeed. The four-argument overload further down uses the same type with
            // operate_type, result and reason instead.
            FunJson.put(jso, "number", result);
            FunJson.put(jso, "is_succeed", success ? 1 : 0);
            biInterface.onBiCallback(ACCOUNT_CMS, jso.toString());
        }
    }

    /**
     * 验证码验证
     *
     * @param result 验证码验证结果
     * @param fpUid  fpUid
     */
    public static void verificationCodeResult(boolean result, String fpUid, String bindType) {
        final BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            if (fpUid == null || fpUid.equals("")) {
                fpUid = "0";
            }
            final JSONObject jso = getBaseDetail();
            // The type matches verificationResult, but this sender puts bindType under number and
            // the outcome under is_succeed. verificationResult uses operate_type and result and
            // does not replace an empty fpUid.
            FunJson.put(jso, "type", "verification_code_check");
            FunJson.put(jso, "fp_uid", fpUid);
            FunJson.put(jso, "number", bindType);
            FunJson.put(jso, "is_succeed", result ? 1 : 0);
            biInterface.onBiCallback(ACCOUNT_CMS, jso.toString());
        }
    }

    /**
     * 弹出更换账号View
     *
     * @param bindType 绑定类型
     * @param fpUid    fpUid
     */
    public static void showChangeAccountView(String bindType, String fpUid) {
        final BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            if (fpUid == null || fpUid.equals("")) {
                fpUid = "0";
            }
            final JSONObject jso = getBaseDetail();
            FunJson.put(jso, "type", "remind_fpuid_bound_page_loading");
            FunJson.put(jso, "fp_uid", fpUid);
            // bindType is recorded under the number key.
            FunJson.put(jso, "number", bindType);
            biInterface.onBiCallback(ACCOUNT_CMS, jso.toString());
        }
    }

    /**
     * 更换fpUid点击
     *
     * @param clickResult 绑定结果
     * @param fpUid       fpUid
     */
    public static void showChangeAccountViewClick(String clickResult, String fpUid, String clickType) {
        final BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            if (fpUid == null || fpUid.equals("")) {
                fpUid = "0";
            }
            final JSONObject jso = getBaseDetail();
            FunJson.put(jso, "type", "remind_fpuid_bound_page_click_icon");
            FunJson.put(jso, "fp_uid", fpUid);
            // clickResult goes under number and clickType under icon_id.
            FunJson.put(jso, "number", clickResult);
            FunJson.put(jso,"icon_id",clickType);
            biInterface.onBiCallback(ACCOUNT_CMS, jso.toString());
        }
    }

    /**
     * 切换点击
     *
     * @param fpUid fpUid
     */
    public static void showSwitchAccountViewClick(String fpUid, String clickType) {
        final BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            if (fpUid == null || fpUid.equals("")) {
                fpUid = "0";
            }
            final JSONObject jso = getBaseDetail();
            // The clicked icon goes under icon_id, with no result field.
            FunJson.put(jso, "type", "switch_account_page_click_icon");
            FunJson.put(jso, "fp_uid", fpUid);
            FunJson.put(jso, "icon_id", clickType);
            biInterface.onBiCallback(ACCOUNT_CMS, jso.toString());
        }
    }

    /**
     * 验证
     *
     * @param fpUid     fpUid
     * @param from      来源
     * @param isSuccess 是否成功
     */
    public static void verificationResult(String fpUid, String from, boolean isSuccess) {
        final BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            final JSONObject jso = getBaseDetail();
            // Unlike most senders here, fpUid is written as given, so a null or empty id is not
            // turned into "0".
            FunJson.put(jso, "type", "verification_code_check");
            FunJson.put(jso, "operate_type", from);
            FunJson.put(jso, "fp_uid", fpUid);
            FunJson.put(jso, "result", isSuccess ? 1 : 0);
            biInterface.onBiCallback(ACCOUNT_CMS, jso.toString());
        }
    }

    /**
     * 绑定
     *
     * @param fpUid    fpUid
     * @param newFpUid 是否换绑
     * @param bindType 绑定类型
     * @param isBind   绑定是否成功
     * @param fromType 原因
     */
    @SuppressWarnings("all")
    public static void bindResult(String fpUid, boolean newFpUid, String bindType, boolean isBind, String fromType) {
        final BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            if (fpUid == null || fpUid.equals("")) {
                fpUid = "0";
            }
            final JSONObject jso = getBaseDetail();
            FunJson.put(jso, "type", "bind_result");
            FunJson.put(jso, "fp_uid", fpUid);
            // Both booleans become 1 or 0: is_change_bind comes from newFpUid and result from
            // isBind. fromType goes under reason.
            FunJson.put(jso, "is_change_bind", newFpUid ? 1 : 0);
            FunJson.put(jso, "bind_type", bindType);
            FunJson.put(jso, "result", isBind ? 1 : 0);
            FunJson.put(jso, "reason", fromType);
            biInterface.onBiCallback(ACCOUNT_CMS, jso.toString());
        }
    }

    /**
     * 用户中心加载结果
     *
     * @param isSuccess 是否请求成功
     * @param fpUid     fpUid
     * @param from      来源
     */
    public static void userCenterLoadComplete(String fpUid, int isSuccess, String from) {
        final BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            if (fpUid == null || fpUid.equals("")) {
                fpUid = "0";
            }
            final JSONObject jso = getBaseDetail();
            FunJson.put(jso, "type", "user_center_loading");
            FunJson.put(jso, "fp_uid", fpUid);
            // isSuccess is an int written as it is, so the caller chooses its values. The
            // one-argument overload sends a different type, user_center_page_loading, with only
            // fp_uid.
            FunJson.put(jso, "is_succeed", isSuccess);
            FunJson.put(jso,"from",from);
            biInterface.onBiCallback(ACCOUNT_CMS, jso.toString());
        }
    }

    /**
     * 点击登陆
     *
     * @param fpUid       fpUid
     * @param loginType   登陆方式
     * @param fromType    来源
     * @param isLogin     是否登陆成功
     * @param failureType 失败的类型 r_bind_falure(发送绑定消息失败) r_login_falure(发送登陆失败)
     */
    public static void clickLogin(String fpUid, String loginType, int fromType, String isLogin, String failureType) {
        final BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            // Uses the same page-type mapping as showLogin. isLogin is a string passed straight
            // through as result.
            String from = FROM_SWITCH;
            if (fromType == PAGE_TYPE_BIND_ROLE) {
                from = FROM_BIND;
            }
            final String logData = obtainClickLogin(fpUid, loginType, from, isLogin, failureType);
            biInterface.onBiCallback(ACCOUNT_CMS, logData);
        }
    }


    //绑定页弹出信息
    private static BindViewInfo mBindViewInfo;

    /**
     * 弹出绑定页面
     *
     * @param fpuid     fpUid
     * @param loginType 登陆方式
     * @param name      角色名
     */
    public static void showBind(String fpuid, String loginType, String name) {
        // Saved before the interface check, so the details are kept even when no BI interface is
        // set and a later cancel can still use them.
        mBindViewInfo = new BindViewInfo(fpuid, loginType, name);
        final BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            final String logData = obtainShowBind(fpuid, loginType, name);
            biInterface.onBiCallback(ACCOUNT_CMS, logData);
        }
    }

    /**
     * 绑定取消
     */
    public static void clickBindCancel() {
        final BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            // obtainClickBind reads mBindViewInfo, so this call depends on showBind having run
            // earlier.
            final String logData = obtainClickBind(RESULT_CANCEL);
            biInterface.onBiCallback(ACCOUNT_CMS, logData);
        }
    }

    /**
     * 点击用户中心
     *
     * @param iconType 游戏类型
     * @param userId   用户id
     */
    public static void clickUserCenter(String iconType, String userId) {
        final BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            // obtainUserCenter puts userId under fp_uid and iconType under icon_id.
            final String logData = obtainUserCenter(iconType, userId);
            biInterface.onBiCallback(ACCOUNT_CMS, logData);
        }
    }

    /**
     * 切换角色取消
     */
    public static void clickSwitchRoleCancel() {
        final BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            // The one-argument obtainSwitchRole builds a change_uid event that carries only the
            // result, which is cancel here.
            final String logData = obtainSwitchRole(RESULT_CANCEL);
            biInterface.onBiCallback(ACCOUNT_CMS, logData);
        }
    }

    /**
     * 账户管理icon点击
     *
     * @param iconType icon类型
     * @param fpUid    fpUid
     */
    public static void clickSwitchRoleManager(String iconType, String fpUid) {
        final BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            // obtainClickSwitchRole takes the id first and the icon second, the reverse of this
            // method's parameter order.
            final String logData = obtainClickSwitchRole(fpUid, iconType);
            biInterface.onBiCallback(ACCOUNT_CMS, logData);
        }
    }

    /**
     * 角色切换失败
     *
     * @param newFPId     fpuid
     * @param newUid      uid
     * @param name        昵称
     * @param newGameInfo 新游戏信息
     * @param newRoleInfo 角色信息
     */
    public static void clickSwitchRoleFail(String newFPId, String newUid, String name, String newGameInfo, String newRoleInfo) {
        final BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            // The five-argument obtainSwitchRole sets result to fail itself, so this method does
            // not pass a result.
            final String logData = obtainSwitchRole(newFPId, newUid, name, newGameInfo, newRoleInfo);
            biInterface.onBiCallback(ACCOUNT_CMS, logData);
        }
    }

    /**
     * 点击用户中心
     *
     * @param iconType 游戏类型
     * @param userId   用户Id
     */
    public static String obtainUserCenter(String iconType, String userId) {
        final JSONObject jRet = getBaseDetail();
        // action and type carry the same value here, as in every obtain* builder except
        // obtainFPXLogin. The void senders that build their own JSON set only type.
        FunJson.put(jRet, "action", "click_game_icon");
        FunJson.put(jRet, "type", "click_game_icon");
        FunJson.put(jRet, "fp_uid", userId);
        FunJson.put(jRet, "icon_id", iconType);
        return jRet.toString();
    }

    /**
     * 点击登陆
     *
     * @param fpUid       user id
     * @param type        登陆方式
     * @param fromType    来源
     * @param isLogin     是否登陆成功
     * @param failureType 失败的类型 r_bind_falure(发送绑定消息失败) r_login_falure(发送登陆失败)
     */
    public static String obtainClickLogin(String fpUid, String type, String fromType, String isLogin, String failureType) {
        final JSONObject jRet = getBaseDetail();
        // fpUid goes under fp_uid, the login way under login_account, the source under from, the
        // isLogin string under result and failureType under reason.
        FunJson.put(jRet, "fp_uid", fpUid);
        FunJson.put(jRet, "action", "login_in");
        FunJson.put(jRet, "type", "login_in");
        FunJson.put(jRet, "login_account", type);
        FunJson.put(jRet, "from", fromType);
        FunJson.put(jRet, "result", isLogin);
        FunJson.put(jRet, "reason", failureType);
        return jRet.toString();
    }

    /**
     * 弹出登陆窗
     * <p>
     * bi：action
     *
     * @param fpUid    fpUId
     * @param fromType 来源
     */
    public static String obtainShowLogin(String fpUid, String fromType) {
        final JSONObject jRet = getBaseDetail();
        FunJson.put(jRet, "action", "start_login_in");
        FunJson.put(jRet, "type", "start_login_in");
        // The id is written under login_account, while obtainShowBind uses login_account for the
        // login type.
        FunJson.put(jRet, "login_account", fpUid);
        FunJson.put(jRet, "from", fromType);
        return jRet.toString();
    }

    /**
     * 弹出绑定角色窗
     * <p>
     * bi：action
     *
     * @param fpUid     fpuid
     * @param loginType 登陆类型
     * @param roleName  角色名
     */
    public static String obtainShowBind(String fpUid, String loginType, String roleName) {
        final JSONObject jRet = getBaseDetail();
        FunJson.put(jRet, "action", "start_bind");
        FunJson.put(jRet, "type", "start_bind");
        FunJson.put(jRet, "fp_uid", fpUid);
        // loginType goes under login_account and roleName under name.
        FunJson.put(jRet, "login_account", loginType);
        FunJson.put(jRet, "name", roleName);
        return jRet.toString();
    }

    /**
     * 弹出绑定角色窗，绑定结果
     *
     * @param isBind 绑定结果
     */
    public static String obtainClickBind(String isBind) {
        // Builds the same start_bind event as obtainShowBind from the stored id, login type and
        // role name, then adds result. It dereferences mBindViewInfo, so showBind must have stored
        // a value first.
        final JSONObject jRet = getBaseDetail();
        FunJson.put(jRet, "action", "start_bind");
        FunJson.put(jRet, "type", "start_bind");
        FunJson.put(jRet, "fp_uid", mBindViewInfo.mFpUid);
        FunJson.put(jRet, "login_account", mBindViewInfo.mLoginType);
        FunJson.put(jRet, "name", mBindViewInfo.mRoleName);
        FunJson.put(jRet, "result", isBind);
        return jRet.toString();
    }

    /**
     * 角色切换
     * <p>
     * bi：action
     * <p>
     * //ok //cancel //fail
     * result,new_fpuid  new_uid   new_game   new_name   new_world_id
     *
     * @param result 结果，ok，cancel，fail
     */
    public static String obtainSwitchRole(String result) {
        final JSONObject jRet = getBaseDetail();
        // This change_uid event carries only result, with no id fields.
        FunJson.put(jRet, "action", "change_uid");
        FunJson.put(jRet, "type", "change_uid");
        FunJson.put(jRet, "result", result);
        return jRet.toString();
    }

    public static String obtainClickSwitchRole(String fpuid, String iconType) {
        final JSONObject jRet = getBaseDetail();
        // The id goes under fp_uid and the icon under icon_id.
        FunJson.put(jRet, "action", "click_change_role");
        FunJson.put(jRet, "type", "click_change_role");
        FunJson.put(jRet, "fp_uid", fpuid);
        FunJson.put(jRet, "icon_id", iconType);
        return jRet.toString();
    }

    public static String obtainSwitchRole(String newFPId, String newUid, String name, String newGameInfo, String newRoleInfo) {
        // The failure form of change_uid. result is always fail whatever is passed in, newRoleInfo
        // goes under new_world_id and name under new_name.
        final JSONObject jRet = getBaseDetail();
        FunJson.put(jRet, "action", "change_uid");
        FunJson.put(jRet, "type", "change_uid");
        FunJson.put(jRet, "fp_uid", newFPId);
        FunJson.put(jRet, "new_uid", newUid);
        FunJson.put(jRet, "new_name", name);
        FunJson.put(jRet, "new_game", newGameInfo);
        FunJson.put(jRet, "new_world_id", newRoleInfo);
        FunJson.put(jRet, "result", "fail");
        return jRet.toString();
    }

    /**
     * Basic details.
     */
    public static JSONObject getBaseDetail() {
        // A new object is created on each call, so events never share fields. The two base values
        // are constants.
        final JSONObject jso = new JSONObject();
        FunJson.put(jso, "datafrom", "sdk");
        FunJson.put(jso, "sys_version", "v1.0.1");
        return jso;
    }

    /**
     * Holder for the three bind-dialog values. Its constructor is package-private, and in this
     * class only showBind creates one, passing the id, login type and name in that order.
     */
    public static class BindViewInfo {
        public String mRoleName;//!< 角色名
        public String mFpUid; //!< fpUid
        public String mLoginType;//!< 登陆方式

        BindViewInfo(String fpId, String type, String name) {
            mRoleName = name;
            mFpUid = fpId;
            mLoginType = type;
        }
    }

    /**
     * FPX login.
     *
     * @param fpxLoginType fpx login type
     */
    public static void clickFPXLogin(String fpxLoginType) {
        final BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            // obtainFPXLogin maps the login type to a short set of labels before sending.
            final String logData = obtainFPXLogin(fpxLoginType);
            biInterface.onBiCallback(ACCOUNT_CMS, logData);
        }
    }

    /**
     * FPX login result.
     *
     * @param id     id
     * @param type   type
     * @param result result
     * @param fail   fail
     */
    public static void clickFPXLoginFinish(String id, String type, boolean result, String fail) {
        final BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            final JSONObject jsonObject = getBaseDetail();
            FunJson.put(jsonObject, "type", "FPX_login_result");
            FunJson.put(jsonObject, "account_id", id);
            FunJson.put(jsonObject, "login_type", type);
            // result becomes 1 or 0 under is_succeed; id goes under account_id and fail under
            // reason.
            FunJson.put(jsonObject, "is_succeed", result ? 1 : 0);
            FunJson.put(jsonObject, "reason", fail);
            biInterface.onBiCallback(ACCOUNT_CMS, jsonObject.toString());
        }
    }

    /**
     * FPX 账号与 fpuid 绑定
     *
     * @param fpuid fpuid
     * @param id    id
     */
    public static void bindFPX(String fpuid, String id) {
        final BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            final JSONObject jsonObject = getBaseDetail();
            // fpuid is sent as given, with no "0" put in for an empty id.
            FunJson.put(jsonObject, "type", "account_fpuid_bind");
            FunJson.put(jsonObject, "account_id", id);
            FunJson.put(jsonObject, "fp_uid", fpuid);
            biInterface.onBiCallback(ACCOUNT_CMS, jsonObject.toString());
        }

    }

    /**
     * 用户中心登录结果
     *
     * @param fpuid
     * @param type
     * @param result
     * @param fail
     */
    public static void loginUserCenter(String fpuid, String type, boolean result, String fail) {
        final BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            final JSONObject jsonObject = getBaseDetail();
            // Shares the login_in type with obtainClickLogin but uses login_type and a 1/0 result,
            // where that builder uses login_account and a string result.
            FunJson.put(jsonObject, "type", "login_in");
            FunJson.put(jsonObject, "fp_uid", fpuid);
            FunJson.put(jsonObject, "login_type", type);
            FunJson.put(jsonObject, "result", result ? 1 : 0);
            FunJson.put(jsonObject, "reason", fail);
            biInterface.onBiCallback(ACCOUNT_CMS, jsonObject.toString());
        }
    }

    public static void userCenterLoadComplete(String fpUid) {
        final BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            if (fpUid == null || fpUid.equals("")) {
                fpUid = "0";
            }
            final JSONObject jso = getBaseDetail();
            // Unlike the three-argument overload, this sends user_center_page_loading with only
            // fp_uid.
            FunJson.put(jso, "type", "user_center_page_loading");
            FunJson.put(jso, "fp_uid", fpUid);
            biInterface.onBiCallback(ACCOUNT_CMS, jso.toString());
        }
    }

    /**
     * 切换账号
     *
     * @param fpUid  fpUid
     * @param number 点击的icon
     */
    public static void showSwitchAccountView(String fpUid, String number) {
        final BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            if (fpUid == null || fpUid.equals("")) {
                fpUid = "0";
            }
            final JSONObject jso = getBaseDetail();
            // The clicked icon, passed as number, goes under icon_id.
            FunJson.put(jso, "type", "user_center_click");
            FunJson.put(jso, "fp_uid", fpUid);
            FunJson.put(jso, "icon_id", number);
            biInterface.onBiCallback(ACCOUNT_CMS, jso.toString());
        }
    }

    /**
     * 账号管理
     *
     * @param fpUid fpUid
     * @param types 账号管理页面点击
     */
    public static void clickAccountManager(String fpUid, String types) {
        final BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            if (fpUid == null || fpUid.equals("")) {
                fpUid = "0";
            }
            final JSONObject jso = getBaseDetail();
            // The clicked item, passed as types, goes under icon_id.
            FunJson.put(jso, "type", "account_manage_page_icon_click");
            FunJson.put(jso, "fp_uid", fpUid);
            FunJson.put(jso, "icon_id", types);
            biInterface.onBiCallback(ACCOUNT_CMS, jso.toString());
        }
    }

    /**
     * 获取验证码点击
     *
     * @param fpUid
     * @param type
     */
    public static void getVerificationCodeClick(String fpUid, String type) {
        final BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            if (fpUid == null || fpUid.equals("")) {
                fpUid = "0";
            }
            final JSONObject jso = getBaseDetail();
            FunJson.put(jso, "type", "get_verification_code_click");
            FunJson.put(jso, "fp_uid", fpUid);
            // The operation type goes under operate_type, with no result yet.
            FunJson.put(jso, "operate_type", type);
            biInterface.onBiCallback(ACCOUNT_CMS, jso.toString());
        }

    }

    /**
     * 获取验证码结果
     *
     * @param fpUid
     * @param type
     * @param isSuccess
     * @param number
     */
    public static void getVerificationCodeResult(String fpUid, String type, boolean isSuccess, String number) {
        final BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            if (fpUid == null || fpUid.equals("")) {
                fpUid = "0";
            }
            final JSONObject jso = getBaseDetail();
            // Same type as the three-argument overload above, but here the fields are
            // operate_type, a 1/0 result and reason (from number).
            FunJson.put(jso, "type", "get_verification_code");
            FunJson.put(jso, "fp_uid", fpUid);
            FunJson.put(jso, "operate_type", type);
            FunJson.put(jso, "result", isSuccess ? 1 : 0);
            FunJson.put(jso, "reason", number);
            biInterface.onBiCallback(ACCOUNT_CMS, jso.toString());
        }
    }

    /**
     * 游客绑定
     *
     * @param fpuid     fpuid
     * @param type      账号id
     * @param isSuccess 绑定类型
     * @param result    是否成功
     * @param number    原因
     */
    public static void guestBind(String fpuid, String type, String isSuccess, boolean result, String number) {
        final BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            final JSONObject jso = getBaseDetail();
            // Values are placed by position: the second argument goes under account_id, the third
            // (a string) under bind_type, the boolean as 1/0 under result and the last under
            // reason. fpuid is not replaced when empty.
            FunJson.put(jso, "type", "tourist_bind_result");
            FunJson.put(jso, "account_id", type);
            FunJson.put(jso, "fp_uid", fpuid);
            FunJson.put(jso, "bind_type", isSuccess);
            FunJson.put(jso, "result", result ? 1 : 0);
            FunJson.put(jso, "reason", number);
            biInterface.onBiCallback(ACCOUNT_CMS, jso.toString());
        }
    }

    /**
     * @param fpUid
     * @param from
     * @description 登录页面加载完成
     */
    public static void loginPageLoading(String fpUid, int from) {
        final BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            final JSONObject jso = getBaseDetail();
            FunJson.put(jso, "type", "login_page_loading");
            FunJson.put(jso, "fp_uid", fpUid);
            // from maps 1 to switch_account_page, 2 to bind_role, 3 to login_verify and 4 to
            // login. Zero, negative numbers and anything above 4 keep open_user_center. fpUid is
            // written as given.
            String loadFrom = "open_user_center";
            switch (from) {
                case 1:
                    loadFrom = "switch_account_page";
                    break;
                case 2:
                    loadFrom = "bind_role";
                    break;
                case 3:
                    loadFrom = "login_verify";
                    break;
                case 4:
                    loadFrom = "login";
                    break;
            }
            FunJson.put(jso, "from", loadFrom);
            biInterface.onBiCallback(ACCOUNT_CMS, jso.toString());
        }

    }

    /**
     * @param fpUid
     * @param type
     * @param isSuccess
     * @description描述 注销账号
     */
    public static void deleteAccount(String fpUid, String type, boolean isSuccess) {
        final BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            if (fpUid == null || fpUid.equals("")) {
                fpUid = "0";
            }
            final JSONObject jso = getBaseDetail();
            FunJson.put(jso, "type", "cancel_account");
            FunJson.put(jso, "fp_uid", fpUid);
            // The second argument goes under account_id, and the outcome becomes 1 or 0 under
            // result.
            FunJson.put(jso, "account_id", type);
            FunJson.put(jso, "result", isSuccess ? 1 : 0);
            biInterface.onBiCallback(ACCOUNT_CMS, jso.toString());
        }

    }

    /**
     * @param fpUid
     * @param type
     * @param isSuccess
     * @description 第三方绑定结果
     */
    public static void thirdBindResult(String fpUid, String type, boolean isSuccess) {
        final BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            if (fpUid == null || fpUid.equals("")) {
                fpUid = "0";
            }
            final JSONObject jso = getBaseDetail();
            FunJson.put(jso, "type", "third_app_bind");
            FunJson.put(jso, "fp_uid", fpUid);
            // type is recorded under third_code, and the outcome becomes 1 or 0 under is_succeed.
            FunJson.put(jso, "third_code", type);
            FunJson.put(jso, "is_succeed", isSuccess ? 1 : 0);
            biInterface.onBiCallback(ACCOUNT_CMS, jso.toString());
        }
    }

    /**
     * @param fpUid
     * @param type
     * @description 第三方解绑定
     */
    public static void thirdCancelResult(String fpUid, String type) {
        final BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            if (fpUid == null || fpUid.equals("")) {
                fpUid = "0";
            }
            final JSONObject jso = getBaseDetail();
            FunJson.put(jso, "type", "cancel_third_bind");
            FunJson.put(jso, "fp_uid", fpUid);
            // The same third_code key as the bind event, but with no result field.
            FunJson.put(jso, "third_code", type);
            biInterface.onBiCallback(ACCOUNT_CMS, jso.toString());
        }
    }

    //点击登录
    public static String obtainFPXLogin(String fpxLoginType) {
        final JSONObject jRet = getBaseDetail();
        // Only facebook, google, twitter and guest pass through unchanged; any other value, for
        // example "email", is reported as fp. fpxLoginType must not be null, since a switch on a
        // null String throws NullPointerException.
        String type = "fp";
        switch (fpxLoginType) {
            case "facebook":
                type = "facebook";
                break;
            case "google":
                type = "google";
                break;
            case "twitter":
                type = "twitter";
                break;
            case "guest":
                type = "guest";
                break;
            default:
                break;
        }
        // Unlike the other obtain* builders, no action field is set, only type and login_type.
        FunJson.put(jRet, "type", "call_login_interface");
        FunJson.put(jRet, "login_type", type);
        return jRet.toString();
    }
}
