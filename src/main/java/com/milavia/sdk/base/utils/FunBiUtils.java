/*
 * Builds analytics events for the account, login, binding and role-switch screens as JSON strings
 * and hands them to the BIInterface that FunSdk supplies. Each reporting method fetches that
 * interface first and does nothing when it is null. Otherwise it starts from getBaseDetail, adds a
 * type and the event fields, and passes the string with a category key, ACCOUNT_CMS for most
 * events. The public obtain methods only build the string, so they work without an interface.
 * showBind caches its arguments in mBindViewInfo, which clickBindCancel later reads through
 * obtainClickBind, so showBind must come first.
 */
package com.milavia.sdk.base.utils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.interfaces.BIInterface;

import org.json.JSONObject;

public class FunBiUtils {
    public static final String TAG = "FunBiUtils";

    //fp_user_center:用户中心 UI 界面
    public static final String ACCOUNT_CMS = "fp_user_center";
    //domain_fail:域名容灾类型
    public static final String DOMAIN_FAIL = "domain_fail";
    //获取外网ip
    public static final String OBTAIN_IP = "obtain_ip";

    /**
     * Set only by showBind and read only by obtainClickBind; it stays null until showBind has run
     * once, and each showBind call replaces it.
     */
    private static BindViewInfo mBindViewInfo;

    //登录来源
    public static final String FROM_BIND = "bind";
    public static final String FROM_SWITCH = "change_fp";
    public static final String FROM_USER_CENTER = "open_user_center";
    public static final String FROM_RELIEVE_BIND = "relieve_bind";
    /**
     * These are the page types passed as fromType. Only PAGE_TYPE_BIND_ROLE maps to FROM_BIND;
     * every other value, including PAGE_TYPE_VERIFY, is reported as FROM_SWITCH.
     */
    public static final int PAGE_TYPE_SWITCH = 1;
    public static final int PAGE_TYPE_BIND_ROLE = 2;
    public static final int PAGE_TYPE_VERIFY = 3;

    //登录方式
    public static final String LOGIN_PHONE = "phone";
    public static final String LOGIN_MAIL = "mail";
    public static final String LOGIN_CODE = "code";
    public static final String LOGIN_SESSION = "session";

    /**
     * RESULT_CANCEL is used by the two cancel methods; the result parameters elsewhere take any
     * string.
     */
    public static final String RESULT_SUCCESS = "success";
    public static final String RESULT_FAIL = "fail";
    public static final String RESULT_CANCEL = "cancel";


    /**
     * 展示账号登录页面
     */
    public static void showLogin(String loginAccount, int fromType) {
        BIInterface iBI = FunSdk.getBiInterface();
        if (iBI != null) {
            // Example: fromType 2 sends from "bind", while 1, 3 or any other number sends
            // "change_fp".
            String from = FROM_SWITCH;
            if (fromType == PAGE_TYPE_BIND_ROLE) {
                from = FROM_BIND;
            }
            // The account argument goes into the login_account field of the start_login_in event.
            String biString = obtainShowLogin(loginAccount, from);
            iBI.onBiCallback(ACCOUNT_CMS, biString);
        }
    }

    /**
     * 选择登录方式
     */
    public static void selectLoginWay(String loginType) {
        BIInterface iBI = FunSdk.getBiInterface();
        if (iBI != null) {
            JSONObject jsonObj = getBaseDetail();
            FunJson.put(jsonObj, "type", "select_login_way");
            FunJson.put(jsonObj, "login_type", loginType);
            iBI.onBiCallback(ACCOUNT_CMS, jsonObj.toString());
        }
    }

    /**
     * 点击获取验证码按钮
     */
    public static void getVerificationCodeClick(String name, String fpUid) {
        BIInterface iBI = FunSdk.getBiInterface();
        if (iBI != null) {
            // A null or empty fpUid is reported as "0", so the field always carries a value; the
            // account-page methods below apply the same rule.
            if (fpUid == null || fpUid.equals("")) {
                fpUid = "0";
            }
            JSONObject jsonObj = getBaseDetail();
            // The click event has no result field; getVerificationCodeResult sends the same fields
            // plus is_succeed.
            FunJson.put(jsonObj, "type", "get_verification_code_click");
            FunJson.put(jsonObj, "fp_uid", fpUid);
            FunJson.put(jsonObj, "number", name);
            iBI.onBiCallback(ACCOUNT_CMS, jsonObj.toString());
        }
    }

    /**
     * 验证码结果数据
     */
    public static void getVerificationCodeResult(String name, String fpUid, boolean isSuccess) {
        BIInterface iBI = FunSdk.getBiInterface();
        if (iBI != null) {
            if (fpUid == null || fpUid.equals("")) {
                fpUid = "0";
            }
            JSONObject jsonObj = getBaseDetail();
            FunJson.put(jsonObj, "type", "get_verification_code");
            FunJson.put(jsonObj, "fp_uid", fpUid);
            FunJson.put(jsonObj, "number", name);
            // Success is encoded here as the string "1" or "0".
            FunJson.put(jsonObj, "is_succeed", isSuccess ? "1" : "0");
            iBI.onBiCallback(ACCOUNT_CMS, jsonObj.toString());
        }
    }

    /**
     * 输入验证码后点击登录按钮返回数据
     */
    public static void verificationCodeResult(boolean isSuccess, String fpUid) {
        BIInterface iBI = FunSdk.getBiInterface();
        if (iBI != null) {
            if (fpUid == null || fpUid.equals("")) {
                fpUid = "0";
            }
            JSONObject jsonObj = getBaseDetail();
            FunJson.put(jsonObj, "type", "verification_code_check");
            FunJson.put(jsonObj, "fp_uid", fpUid);
            // Here is_succeed is a JSON boolean rather than the "1"/"0" string used by
            // getVerificationCodeResult.
            FunJson.put(jsonObj, "is_succeed", isSuccess);
            iBI.onBiCallback(ACCOUNT_CMS, jsonObj.toString());
        }
    }

    /**
     * 展示切换角色提示框
     */
    public static void showChangeAccountView(String name, String fpUid) {
        BIInterface iBI = FunSdk.getBiInterface();
        if (iBI != null) {
            if (fpUid == null || fpUid.equals("")) {
                fpUid = "0";
            }
            JSONObject jsonObj = getBaseDetail();
            FunJson.put(jsonObj, "type", "remind_fpuid_bound_page_loading");
            FunJson.put(jsonObj, "fp_uid", fpUid);
            FunJson.put(jsonObj, "number", name);
            iBI.onBiCallback(ACCOUNT_CMS, jsonObj.toString());
        }
    }

    /**
     * 点击提示框的按钮
     */
    public static void showChangeAccountViewClick(String name, String fpUid, String iconId) {
        BIInterface iBI = FunSdk.getBiInterface();
        if (iBI != null) {
            if (fpUid == null || fpUid.equals("")) {
                fpUid = "0";
            }
            JSONObject jsonObj = getBaseDetail();
            FunJson.put(jsonObj, "type", "remind_fpuid_bound_page_click_icon");
            FunJson.put(jsonObj, "fp_uid", fpUid);
            FunJson.put(jsonObj, "number", name);
            // icon_id tells which button was pressed; the rest of the payload matches the event
            // from showChangeAccountView.
            FunJson.put(jsonObj, "icon_id", iconId);
            iBI.onBiCallback(ACCOUNT_CMS, jsonObj.toString());
        }
    }

    /**
     * 切换账号页面展示
     */
    public static void showSwitchAccountView(String fpUid, String from) {
        BIInterface iBI = FunSdk.getBiInterface();
        if (iBI != null) {
            if (fpUid == null || fpUid.equals("")) {
                fpUid = "0";
            }
            JSONObject jsonObj = getBaseDetail();
            FunJson.put(jsonObj, "type", "switch_fpuid_page_loading");
            FunJson.put(jsonObj, "fp_uid", fpUid);
            // from is copied as given, with none of the page-type mapping that showLogin applies.
            FunJson.put(jsonObj, "from", from);
            iBI.onBiCallback(ACCOUNT_CMS, jsonObj.toString());
        }
    }

    /**
     * 点击账户切换页面的按钮
     */
    public static void showSwitchAccountViewClick(String fpUid, String iconId) {
        BIInterface iBI = FunSdk.getBiInterface();
        if (iBI != null) {
            if (fpUid == null || fpUid.equals("")) {
                fpUid = "0";
            }
            JSONObject jsonObj = getBaseDetail();
            // icon_id identifies the pressed button, as in showChangeAccountViewClick.
            FunJson.put(jsonObj, "type", "switch_account_page_click_icon");
            FunJson.put(jsonObj, "fp_uid", fpUid);
            FunJson.put(jsonObj, "icon_id", iconId);
            iBI.onBiCallback(ACCOUNT_CMS, jsonObj.toString());
        }
    }

    /**
     * 绑定结果
     */
    public static void bindResult(String fpUid, String loginType, String roleName, String result, String reason) {
        BIInterface iBI = FunSdk.getBiInterface();
        if (iBI != null) {
            if (fpUid == null || fpUid.equals("")) {
                fpUid = "0";
            }
            JSONObject jsonObj = getBaseDetail();
            FunJson.put(jsonObj, "type", "bind_result");
            FunJson.put(jsonObj, "fp_uid", fpUid);
            // Note the key mapping: loginType goes into name and roleName goes into uid.
            FunJson.put(jsonObj, "name", loginType);
            FunJson.put(jsonObj, "uid", roleName);
            FunJson.put(jsonObj, "result", result);
            // result and reason are copied as given; RESULT_SUCCESS, RESULT_FAIL and RESULT_CANCEL
            // are the result constants this class defines.
            FunJson.put(jsonObj, "reason", reason);
            iBI.onBiCallback(ACCOUNT_CMS, jsonObj.toString());
        }
    }

    /**
     * 进入游戏调用配置接口返回
     */
    public static void userCenterLoadComplete(String fpUid, String isSucceed, String from) {
        BIInterface iBI = FunSdk.getBiInterface();
        if (iBI != null) {
            if (fpUid == null || fpUid.equals("")) {
                fpUid = "0";
            }
            JSONObject jsonObj = getBaseDetail();
            FunJson.put(jsonObj, "type", "user_center_loading");
            FunJson.put(jsonObj, "fp_uid", fpUid);
            // isSucceed is a caller-supplied string, copied as is.
            FunJson.put(jsonObj, "is_succeed", isSucceed);
            FunJson.put(jsonObj, "from", from);
            iBI.onBiCallback(ACCOUNT_CMS, jsonObj.toString());
        }
    }

    /**
     * 上报容灾数据
     *
     * @param name host
     * @param failCode 失败码
     */
    public static void hostRequest(String name, int failCode) {
        BIInterface iBI = FunSdk.getBiInterface();
        if (iBI != null) {
            // Domain failure events carry no type field; the DOMAIN_FAIL category alone identifies
            // them.
            JSONObject jsonObj = getBaseDetail();
            FunJson.put(jsonObj, "realm_name", name);
            // failCode goes in as a JSON number, not a string.
            FunJson.put(jsonObj, "realm_code", failCode);
            iBI.onBiCallback(DOMAIN_FAIL, jsonObj.toString());
        }
    }

    /**
     * 上报获取外网ip接口
     */
    public static void getIPStatus(boolean isSucceed, String reason) {
        BIInterface iBI = FunSdk.getBiInterface();
        if (iBI != null) {
            JSONObject jsonObj = getBaseDetail();
            // The key is spelled reslut, and its code is inverted from the is_succeed fields:
            // success sends 0 and failure sends 1.
            FunJson.put(jsonObj, "reslut", isSucceed ? 0 : 1);
            FunJson.put(jsonObj, "reason", reason);
            iBI.onBiCallback(OBTAIN_IP, jsonObj.toString());
        }
    }

    /**
     * 点击登录按钮
     */
    public static void clickLogin(String fpUid, String loginType, int fromType, String result, String reason) {
        BIInterface iBI = FunSdk.getBiInterface();
        if (iBI != null) {
            String from = FROM_SWITCH;
            if (fromType == PAGE_TYPE_BIND_ROLE) {
                from = FROM_BIND;
            }
            // Uses the same fromType mapping as showLogin; the other four arguments go into the
            // login_in event unchanged.
            String biString = obtainClickLogin(fpUid, loginType, from, result, reason);
            iBI.onBiCallback(ACCOUNT_CMS, biString);
        }
    }

    /**
     * 展示绑定服者选择页面
     */
    public static void showBind(String fpUid, String loginType, String roleName) {
        // Cached before the interface check, so a later clickBindCancel finds the page data even
        // if no event was sent here.
        mBindViewInfo = new BindViewInfo(fpUid, loginType, roleName);
        BIInterface iBI = FunSdk.getBiInterface();
        if (iBI != null) {
            String biString = obtainShowBind(fpUid, loginType, roleName);
            iBI.onBiCallback(ACCOUNT_CMS, biString);
        }
    }


    public static void clickBindCancel() {
        BIInterface iBI = FunSdk.getBiInterface();
        if (iBI != null) {
            // showBind must have run first, because obtainClickBind reads mBindViewInfo's fields
            // and throws NullPointerException while it is still null.
            String biString = obtainClickBind(RESULT_CANCEL);
            iBI.onBiCallback(ACCOUNT_CMS, biString);
        }
    }

    /**
     * 点击用户中心按钮
     */
    public static void clickUserCenter(String iconId, String fpUid) {
        BIInterface iBI = FunSdk.getBiInterface();
        if (iBI != null) {
            // Reports the tap under the click_game_icon type, with the tapped icon_id.
            String biString = obtainUserCenter(iconId, fpUid);
            iBI.onBiCallback(ACCOUNT_CMS, biString);
        }
    }


    public static void clickSwitchRoleCancel() {
        BIInterface iBI = FunSdk.getBiInterface();
        if (iBI != null) {
            // Uses the one-argument obtainSwitchRole, which sends only result "cancel" and no role
            // details.
            String biString = obtainSwitchRole(RESULT_CANCEL);
            iBI.onBiCallback(ACCOUNT_CMS, biString);
        }
    }

    public static void clickSwitchRoleManager(String iconId, String fpUid) {
        BIInterface iBI = FunSdk.getBiInterface();
        if (iBI != null) {
            // This method takes iconId first, while obtainClickSwitchRole takes fpUid first; the
            // call passes them in that method's order.
            String biString = obtainClickSwitchRole(fpUid, iconId);
            iBI.onBiCallback(ACCOUNT_CMS, biString);
        }
    }

    public static void clickSwitchRoleFail(String fpUid, String roleId, String roleName, String serverType, String serverId) {
        BIInterface iBI = FunSdk.getBiInterface();
        if (iBI != null) {
            // The five-argument obtainSwitchRole always writes result "fail", so this path can
            // only report a failed switch.
            String biString = obtainSwitchRole(fpUid, roleId, roleName, serverType, serverId);
            iBI.onBiCallback(ACCOUNT_CMS, biString);
        }
    }


    public static String obtainUserCenter(String iconId, String fpUid) {
        JSONObject jsonObj = getBaseDetail();
        // Like the other obtain methods, it writes the same value to both action and type.
        FunJson.put(jsonObj, "action", "click_game_icon");
        FunJson.put(jsonObj, "type", "click_game_icon");
        FunJson.put(jsonObj, "fp_uid", fpUid);
        FunJson.put(jsonObj, "icon_id", iconId);
        return jsonObj.toString();
    }

    /**
     * loginType fills login_account; no "0" substitution is applied to fpUid here, unlike the
     * account-page methods.
     */
    public static String obtainClickLogin(String fpUid, String loginType, String from, String result, String reason) {
        JSONObject jsonObj = getBaseDetail();
        FunJson.put(jsonObj, "fp_uid", fpUid);
        FunJson.put(jsonObj, "action", "login_in");
        FunJson.put(jsonObj, "type", "login_in");
        FunJson.put(jsonObj, "login_account", loginType);
        FunJson.put(jsonObj, "from", from);
        FunJson.put(jsonObj, "result", result);
        FunJson.put(jsonObj, "reason", reason);
        return jsonObj.toString();
    }

    public static String obtainShowLogin(String loginType, String from) {
        JSONObject jsonObj = getBaseDetail();
        // start_login_in carries no fp_uid field, unlike the other login and bind events.
        FunJson.put(jsonObj, "action", "start_login_in");
        FunJson.put(jsonObj, "type", "start_login_in");
        FunJson.put(jsonObj, "login_account", loginType);
        FunJson.put(jsonObj, "from", from);
        return jsonObj.toString();
    }

    public static String obtainShowBind(String fpUid, String loginType, String roleName) {
        JSONObject jsonObj = getBaseDetail();
        FunJson.put(jsonObj, "action", "start_bind");
        FunJson.put(jsonObj, "type", "start_bind");
        FunJson.put(jsonObj, "fp_uid", fpUid);
        FunJson.put(jsonObj, "login_account", loginType);
        // roleName fills the name field, as it does again in obtainClickBind.
        FunJson.put(jsonObj, "name", roleName);
        return jsonObj.toString();
    }

    /**
     * 用 showBind 时缓存的绑定页面信息填充数据
     */
    public static String obtainClickBind(String result) {
        JSONObject jsonObj = getBaseDetail();
        // Reuses the start_bind action and type of obtainShowBind; the added result field is what
        // tells the two events apart.
        FunJson.put(jsonObj, "action", "start_bind");
        FunJson.put(jsonObj, "type", "start_bind");
        FunJson.put(jsonObj, "fp_uid", mBindViewInfo.mFpUid);
        FunJson.put(jsonObj, "login_account", mBindViewInfo.mLoginType);
        FunJson.put(jsonObj, "name", mBindViewInfo.mRoleName);
        FunJson.put(jsonObj, "result", result);
        return jsonObj.toString();
    }

    public static String obtainSwitchRole(String result) {
        JSONObject jsonObj = getBaseDetail();
        FunJson.put(jsonObj, "action", "change_uid");
        FunJson.put(jsonObj, "type", "change_uid");
        FunJson.put(jsonObj, "result", result);
        return jsonObj.toString();
    }

    public static String obtainClickSwitchRole(String fpUid, String iconId) {
        JSONObject jsonObj = getBaseDetail();
        FunJson.put(jsonObj, "action", "click_change_role");
        FunJson.put(jsonObj, "type", "click_change_role");
        FunJson.put(jsonObj, "fp_uid", fpUid);
        FunJson.put(jsonObj, "icon_id", iconId);
        return jsonObj.toString();
    }

    public static String obtainSwitchRole(String fpUid, String roleId, String roleName, String serverType, String serverId) {
        JSONObject jsonObj = getBaseDetail();
        FunJson.put(jsonObj, "action", "change_uid");
        FunJson.put(jsonObj, "type", "change_uid");
        FunJson.put(jsonObj, "fp_uid", fpUid);
        // roleId, roleName, serverType and serverId fill new_uid, new_name, new_game and
        // new_world_id in that order.
        FunJson.put(jsonObj, "new_uid", roleId);
        FunJson.put(jsonObj, "new_name", roleName);
        FunJson.put(jsonObj, "new_game", serverType);
        FunJson.put(jsonObj, "new_world_id", serverId);
        // result is fixed to "fail" whatever the inputs are.
        FunJson.put(jsonObj, "result", "fail");
        return jsonObj.toString();
    }

    public static JSONObject getBaseDetail() {
        // A new object is built on every call, so events never share or inherit fields; datafrom
        // and sys_version are fixed values present in every payload.
        JSONObject jsonObj = new JSONObject();
        FunJson.put(jsonObj, "datafrom", "sdk");
        FunJson.put(jsonObj, "sys_version", "v1.0.1");
        return jsonObj;
    }

    /**
     * Plain holder for the three values that showBind caches; its fields are public and mutable.
     */
    public static class BindViewInfo {
        public String mRoleName;
        public String mFpUid;
        public String mLoginType;

        BindViewInfo(String fpUid, String loginType, String roleName) {
            this.mRoleName = roleName;
            this.mFpUid = fpUid;
            this.mLoginType = loginType;
        }
    }

}
