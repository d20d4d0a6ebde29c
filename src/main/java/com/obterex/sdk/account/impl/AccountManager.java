/*
 * Keeps the account the SDK treats as signed in and persists account records to shared preferences
 * through FunSPref. Login, bind and unbind success each replace the in-memory user and rewrite the
 * "current login" JSON object. They also rewrite the "login history" JSON array, which is kept
 * newest first and capped at 10 entries. Each history write also bumps a per-uid login counter
 * stored under the uid's decimal string. The read methods parse the same two keys back into
 * LoginHistory objects, so the field names written by LoginHistory.toJObject must match the ones
 * read here.
 */
package com.obterex.sdk.account.impl;

import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunSPref;
import com.obterex.sdk.account.FPRole;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bean.LoginHistory;
import com.obterex.sdk.account.notify.EventHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountManager {

    /**
     * Created lazily on the first getInstance call and then shared by every caller,
     * CallbackManager included.
     */
    private static AccountManager instance;
    /**
     * Only loginSuccess, bindActionSuccess and unBindActionSuccess set this, so it is null until
     * one of them runs; it is never rebuilt from the stored current login.
     */
    private FPUser fpUser;         //登陆成功返回的用户

    public static AccountManager getInstance() {
        if (instance == null) {
            instance =  new AccountManager();
        }
        return instance;
    }

    /**
     * 登陆成功时调用
     */
    public void loginSuccess(FPRole fpRole, FPUser user) {
        //1).当前登陆的账号
        fpUser = user;
        //2).记录当前使用的账号
        saveCurrentAccount(fpUser);
        //3).记录登录成功后的账号
        saveLoginHistory(user);
        //4).FPRole携带到下一个节点
        this.fpUser.fpRole = fpRole;
    }

    /**
     * 账号绑定成功
     */
    public void bindActionSuccess(FPUser user, boolean isByLogin) {
        //1).当前登陆的账号
        fpUser = user;
        //2).记录当前使用的账号
        saveCurrentAccount(fpUser);
        //3).通知订阅者刷新界面
        EventHandler.buildEvent()
                .setTag("EVENT_BIND_ACTION_SUCCESS")
                .post();
        // The refresh event has already been posted above, so a subscriber reacting to it
        // synchronously still sees the history from before this bind.
        if(isByLogin) {
            saveBindLoginHistory(user);
        }
    }

    /**
     * 账号解绑成功
     */
    public void unBindActionSuccess(FPUser user) {
        //1).当前登陆的账号
        fpUser = user;

        //2).当前使用的账号
        saveCurrentAccountFromUnBind(fpUser);

        //3).通知订阅者刷新界面
        EventHandler.buildEvent()
                .setTag("EVENT_BIND_ACTION_SUCCESS")
                .post();

        //4).记录登录历史
        saveUnBindLoginHistory(user);
    }

    /**
     * 获取当前使用的账号信息
     */
    public FPUser getFpUser() {
        // May be null before any success call; after loginSuccess the caller's user object is this
        // same instance, with its fpRole set.
        return fpUser;
    }

    /**
     * 获取账号登陆信息
     */
    public List<LoginHistory> getLoginHistory() {
        // Entries come back in stored order, which the save methods keep newest first.
        List<LoginHistory> loginHistories = new ArrayList<>();
        String loginHistory = FunSPref.getStr(FunSdk.getAppContext(), "FP_SDK__ACCOUNT_LOGIN_HISTORY");
        FunLog.d("[AccountManager::getLoginHistory]");
        JSONArray jArray = FunJson.toJArray(loginHistory);
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject jObject = (JSONObject) FunJson.opt(jArray, i);
            LoginHistory history = new LoginHistory();
            history.fpUid = FunJson.optLong(jObject, "fpUid");
            history.type = FunJson.optInt(jObject, "type");
            history.name = FunJson.optString(jObject, "name");
            history.time = FunJson.optLong(jObject, "time");
            history.session = FunJson.optString(jObject, "session");
            // Counter key is the uid as text, e.g. uid 42 reads key "42".
            history.count = FunSPref.getInt(FunSdk.getAppContext(),Long.toString(history.fpUid));
            // Entries lacking a name or session are left out of the result but stay in storage.
            if (!history.name.isEmpty() && !history.session.isEmpty()) {
                loginHistories.add(history);
            }
        }
        return loginHistories;
    }

    /**
     * 获取指定账号的登陆信息
     */
    public LoginHistory getLoginHistory(long fpUid) {
        FunLog.i("AccountManager::getLoginHistory > fpUid: {1}", fpUid);
        // A zero or negative uid returns null without reading storage.
        if(fpUid <= 0) return null;

        String loginHistory = FunSPref.getStr(FunSdk.getAppContext(), "FP_SDK__ACCOUNT_LOGIN_HISTORY");
        FunLog.d("[AccountManager::getLoginHistory]");
        JSONArray jArray = FunJson.toJArray(loginHistory);
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject jObject = (JSONObject) FunJson.opt(jArray, i);
            long uid = FunJson.optLong(jObject, "fpUid");
            // The first entry with this uid that has both a name and a session wins; a matching
            // entry missing either is skipped and the search goes on.
            if(uid == fpUid) {
                String session = FunJson.optString(jObject, "session");
                String name = FunJson.optString(jObject, "name");
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(session)) {
                    LoginHistory history = new LoginHistory();
                    history.fpUid = uid;
                    history.session = session;
                    history.name = name;
                    history.type = FunJson.optInt(jObject, "type");
                    history.time = FunJson.optLong(jObject, "time");
                    history.count = FunSPref.getInt(FunSdk.getAppContext(),Long.toString(history.fpUid));
                    return history;
                }
            }
        }
        return null;
    }

    /**
     * 删除历史账号
     * **/
    public void deleteHistoryAccount(long uid){
        // Removes every entry with this uid, not just the first.
        String loginHistory = FunSPref.getStr(FunSdk.getAppContext(), "FP_SDK__ACCOUNT_LOGIN_HISTORY");
        JSONArray jArray = FunJson.toJArray(loginHistory);
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject jObject = (JSONObject) FunJson.opt(jArray, i);
            long uidTemp = FunJson.optLong(jObject, "fpUid");
            if(uidTemp == uid) {
                jArray.remove(i);
                // Removal shifts later items down, so the index is stepped back to recheck the
                // same slot: deleting B from [A,B,B] removes index 1, rechecks index 1 (the second
                // B), removes it, then stops with [A].
                i--;
            }
        }
        String loginHistory1 = jArray.toString();
        // The per-uid login counter is left in place.
        FunSPref.putStr(FunSdk.getAppContext(), "FP_SDK__ACCOUNT_LOGIN_HISTORY",loginHistory1);
    }

    /**
     * Returns null when nothing is stored or after clearCurrentLogin; the count field is not
     * filled here.
     */
    public LoginHistory getCurrentLogin() {
        String currentLogin = FunSPref.getStr(FunSdk.getAppContext(), "FP_SDK__ACCOUNT_LOGIN_CURRENT");
        if(TextUtils.isEmpty(currentLogin)){
            return null;
        }
        FunLog.d("[CnAccountInternal|getCurrentLogin]");
        JSONObject jObject = FunJson.toJObject(currentLogin);
        LoginHistory history = new LoginHistory();
        history.fpUid = FunJson.optLong(jObject, "fpUid");
        history.type = FunJson.optInt(jObject, "type");
        history.name = FunJson.optString(jObject, "name");
        history.time = FunJson.optLong(jObject, "time");
        history.session = FunJson.optString(jObject, "session");
        return history;
    }

    public void clearCurrentLogin() {
        FunLog.d("[ApiHelper|clearCurrentLogin]");
        // Writes an empty string instead of removing the key; getCurrentLogin treats that as no
        // current login, and the history list is untouched.
        FunSPref.putStr(FunSdk.getAppContext(), "FP_SDK__ACCOUNT_LOGIN_CURRENT", "");
    }

    /**
     * 存储当前账号登录数据
     */
    private static void saveCurrentAccount(FPUser user){
        // The whole current record is replaced, stamped with the present time.
        LoginHistory history = new LoginHistory(
                user.fpUid,
                user.loginType,
                user.displayName,
                System.currentTimeMillis(),
                user.sessionKey);

        //存储当前账号
        String currentJson = history.toJObject().toString();
        FunLog.d("[ApiHelper|saveCurrentAccount]");
        FunSPref.putStr(FunSdk.getAppContext(), "FP_SDK__ACCOUNT_LOGIN_CURRENT", currentJson);
    }

    /**
     * 存储登录成功的账号数据
     * PS:登录成功后更新用户来源
     */
    private static void saveLoginHistory(FPUser user) {
        // Used on login: rebuilds the history from storage, moves this uid to the front with fresh
        // type, session and time, trims to 10 and writes it back.
        List<LoginHistory> tempList = new ArrayList<>();
        String oldLoginHistory = FunSPref.getStr(FunSdk.getAppContext(), "FP_SDK__ACCOUNT_LOGIN_HISTORY");
        JSONArray oldArray = FunJson.toJArray(oldLoginHistory);
        long nowTime = System.currentTimeMillis();
        LoginHistory hasExist = null;
        for (int i = 0; i < oldArray.length(); i++) {
            JSONObject jObject = (JSONObject) FunJson.opt(oldArray, i);
            LoginHistory history = new LoginHistory();
            history.fpUid = FunJson.optLong(jObject, "fpUid");
            history.type = FunJson.optInt(jObject, "type");
            history.name = FunJson.optString(jObject, "name");
            history.time = FunJson.optLong(jObject, "time");
            history.session = FunJson.optString(jObject, "session");

            //1).更新此账号
            if(user.fpUid == history.fpUid) {
                history.type = user.loginType;
                // A null or empty new display name keeps the stored name.
                if(user.displayName != null && !user.displayName.isEmpty()){
                    history.name = user.displayName;
                } else {
                    history.name = history.name;
                }
                history.session = user.sessionKey;
                history.time = nowTime;
                hasExist = history;
            } else {
                tempList.add(history);
            }
        }

        //2).目标自己放置在第一个路径
        tempList.add(0, hasExist == null ? new LoginHistory(user.fpUid,
                        user.loginType,
                        user.displayName,
                        nowTime,
                        user.sessionKey) : hasExist);

        //3).最终需要记录账号
        if (tempList.size() > 10) {
            // The updated or new entry was put at index 0 just above; e.g. with 10 stored entries
            // for other uids, a new uid makes 11 and the last (oldest) one is dropped.
            tempList = tempList.subList(0, 10);
        }

        //4).本地化存储
        JSONArray jArray = new JSONArray();
        for (int i = 0; i < tempList.size(); i++) {
            jArray.put(tempList.get(i).toJObject());
        }
        String saveJson = jArray.toString();
        FunLog.d("[ApiHelper|saveLoginHistory]");
        FunSPref.putStr(FunSdk.getAppContext(), "FP_SDK__ACCOUNT_LOGIN_HISTORY", saveJson);

        //5).记录登录次数
        String key = Long.toString(user.fpUid);
        int value = FunSPref.getInt(FunSdk.getAppContext(), key);
        // The counter goes up on every successful login, whether the entry was new or updated.
        FunSPref.putInt(FunSdk.getAppContext(), key, ++value);
    }

    /**
     * Same steps as saveLoginHistory, but an entry matches only when both uid and type agree, and
     * its type is never overwritten.
     */
    private static void saveBindLoginHistory(FPUser user) {
        List<LoginHistory> tempList = new ArrayList<>();
        String oldLoginHistory = FunSPref.getStr(FunSdk.getAppContext(), "FP_SDK__ACCOUNT_LOGIN_HISTORY");
        JSONArray oldArray = FunJson.toJArray(oldLoginHistory);
        long nowTime = System.currentTimeMillis();
        LoginHistory hasExist = null;
        for (int i = 0; i < oldArray.length(); i++) {
            JSONObject jObject = (JSONObject) FunJson.opt(oldArray, i);
            LoginHistory history = new LoginHistory();
            history.fpUid = FunJson.optLong(jObject, "fpUid");
            history.type = FunJson.optInt(jObject, "type");
            history.name = FunJson.optString(jObject, "name");
            history.time = FunJson.optLong(jObject, "time");
            history.session = FunJson.optString(jObject, "session");

            //1).更新此账号
            if(user.fpUid == history.fpUid && user.loginType == history.type) {
                if(user.displayName != null && !user.displayName.isEmpty()){
                    history.name = user.displayName;
                } else {
                    history.name = history.name;
                }
                history.session = user.sessionKey;
                history.time = nowTime;
                hasExist = history;
            } else {
                tempList.add(history);
            }
        }

        //2).目标自己放置在第一个路径
        tempList.add(0, hasExist == null ? new LoginHistory(user.fpUid,
                user.loginType,
                user.displayName,
                nowTime,
                user.sessionKey) : hasExist);

        //3).最终需要记录账号
        if (tempList.size() > 10) {
            // Cap at 10, dropping the entries at the end of the list.
            tempList = tempList.subList(0, 10);
        }

        //4).本地化存储
        JSONArray jArray = new JSONArray();
        for (int i = 0; i < tempList.size(); i++) {
            jArray.put(tempList.get(i).toJObject());
        }
        String saveJson = jArray.toString();
        FunLog.d("[ApiHelper|saveLoginHistory]");
        FunSPref.putStr(FunSdk.getAppContext(), "FP_SDK__ACCOUNT_LOGIN_HISTORY", saveJson);

        //5).记录登录次数
        String key = Long.toString(user.fpUid);
        int value = FunSPref.getInt(FunSdk.getAppContext(), key);
        FunSPref.putInt(FunSdk.getAppContext(), key, ++value);
    }

    /**
     * 解绑后缓存本次账号环境
     */
    private static void saveCurrentAccountFromUnBind(FPUser user) {
        // Takes type and name from the first bind info; if bindInfo is null or empty, the
        // exception is caught and logged, and the previously stored current record stays as it
        // was.
        try {
            LoginHistory history = new LoginHistory(
                    user.fpUid,
                    user.bindInfo.get(0).bindType,
                    user.bindInfo.get(0).displayName,
                    System.currentTimeMillis(),
                    user.sessionKey);

            //存储当前账号数据
            String currentJson = history.toJObject().toString();
            FunLog.d("[ApiHelper|saveCurrentAccount]");
            FunSPref.putStr(FunSdk.getAppContext(), "FP_SDK__ACCOUNT_LOGIN_CURRENT", currentJson);
        } catch (Exception e) {
            FunLog.w("[ApiHelper|saveCurrentAccountFromUnBind]");
        }

    }

    /**
     * Unlike the other two history writers, this never reuses the stored entry, so the stored name
     * is replaced even when the new name is empty.
     */
    private static void saveUnBindLoginHistory(FPUser user) {
        List<LoginHistory> tempList = new ArrayList<>();
        String oldLoginHistory = FunSPref.getStr(FunSdk.getAppContext(), "FP_SDK__ACCOUNT_LOGIN_HISTORY");
        JSONArray oldArray = FunJson.toJArray(oldLoginHistory);
        long nowTime = System.currentTimeMillis();

        //1).忽略此次uid
        for (int i = 0; i < oldArray.length(); i++) {
            JSONObject jObject = (JSONObject) FunJson.opt(oldArray, i);
            LoginHistory history = new LoginHistory();
            history.fpUid = FunJson.optLong(jObject, "fpUid");
            history.type = FunJson.optInt(jObject, "type");
            history.name = FunJson.optString(jObject, "name");
            history.time = FunJson.optLong(jObject, "time");
            history.session = FunJson.optString(jObject, "session");
            // Every stored entry for this uid is dropped, whatever its type, and one fresh entry
            // built from the first bind info (or the user itself when there is none) goes in its place.
            if(user.fpUid != history.fpUid) {
                tempList.add(history);
            }
        }


        //2).目标自己放置在第一个路径
        boolean hasBind = user.bindInfo != null && !user.bindInfo.isEmpty();
        tempList.add(0, new LoginHistory(user.fpUid,
                hasBind ? user.bindInfo.get(0).bindType : user.loginType,
                hasBind ? user.bindInfo.get(0).displayName : user.displayName,
                nowTime,
                user.sessionKey));

        //3).最终需要记录账号
        if (tempList.size() > 10) {
            tempList = tempList.subList(0, 10);
        }

        //4).本地化存储
        JSONArray jArray = new JSONArray();
        for (int i = 0; i < tempList.size(); i++) {
            jArray.put(tempList.get(i).toJObject());
        }
        String saveJson = jArray.toString();
        FunLog.d("[ApiHelper|saveLoginHistory]");
        FunSPref.putStr(FunSdk.getAppContext(), "FP_SDK__ACCOUNT_LOGIN_HISTORY", saveJson);

        //5).记录登录次数
        String key = Long.toString(user.fpUid);
        int value = FunSPref.getInt(FunSdk.getAppContext(), key);
        // Unbinding also counts as a login for the per-uid counter.
        FunSPref.putInt(FunSdk.getAppContext(), key, ++value);
    }



}
