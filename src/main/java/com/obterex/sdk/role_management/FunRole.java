/*
 * Entry point of a role-management SDK. A lazily created singleton stores a Config, either parsed
 * from JSON or given directly, and shows a role list view for a user. showRoleManager parses a
 * user JSON into an FPUser. Then, on the UI thread, it builds a RoleListView and wires its
 * switch-account, switch-role and cancel events to the caller's OnRoleCallback. Each event also
 * logs an analytics click tagged with the user's uid. The last created view is kept in a field so
 * closeRoleManager can dismiss it.
 */
package com.obterex.sdk.role_management;

import android.content.Context;

import com.milavia.sdk.base.utils.FunBiUtils;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.role_management.bean.Config;
import com.obterex.sdk.role_management.bean.FPUser;
import com.obterex.sdk.role_management.interfaces.OnRoleCallback;
import com.obterex.sdk.role_management.interfaces.OnSwitchRoleListener;
import com.obterex.sdk.role_management.view.RoleListView;

import kg.sdk.obterex_account.role.res.Version;

import org.json.JSONObject;

/**
 * 支持共享账号的角色管理
 */
public class FunRole {

    public static final String VIEW_GROUP = "com.obterex.sdk.role_management.FunRole";
    private static FunRole instance;
    private RoleListView roleListView;
    private Config config;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized FunRole getInstance() {
        if (instance == null) {
            instance = new FunRole();
        }
        return instance;
    }

    /**
     * Maps the JSON keys app_id, base_url, api_iv, api_key, app_secret, lang and pkg_channel onto
     * Config fields; base_url becomes the server URL.
     */
    public void init(Context context, String configJson) {
        JSONObject configObj = FunJson.toJObject(configJson);
        Config config = new Config()
                .setAppId(FunJson.optString(configObj, "app_id"))
                .setServerUrl(FunJson.optString(configObj, "base_url"))
                .setApiIv(FunJson.optString(configObj, "api_iv"))
                .setApiKey(FunJson.optString(configObj, "api_key"))
                .setAppSecret(FunJson.optString(configObj, "app_secret"))
                .setLang(FunJson.optString(configObj, "lang"))
                .setPkgChannel(FunJson.optString(configObj, "pkg_channel"));

        init(context, config);
    }

    /**
     * Replaces any earlier config, which getConfig then returns.
     */
    public void init(Context context, Config config) {
        this.config = config;
    }

    public void showRoleManager(Context context, String userJson, OnRoleCallback onRoleListener) {
        JSONObject userObj = FunJson.toJObject(userJson);
        FPUser user = new FPUser();
        // The key fp_uid becomes the account uid, while the key fpid becomes the logged-in role
        // id.
        user.setFpUid(FunJson.optLong(userObj, "fp_uid"));
        user.setSessionKey(FunJson.optString(userObj, "session_key"));
        user.setAccountAvatar(FunJson.optString(userObj, "account_avatar"));
        user.setAccountName(FunJson.optString(userObj, "account_name"));
        user.setLoggedRoleId(FunJson.optLong(userObj, "fpid"));
        showRoleManager(context, user, onRoleListener);
    }

    public void showRoleManager(Context context, FPUser user, OnRoleCallback onRoleListener) {
        // A null user ends at onCancel without any view being created.
        if (user == null) {
            if (onRoleListener != null) onRoleListener.onCancel();
            return;
        }
        // View creation and listener wiring run on the UI thread, so this can be called from any
        // thread and returns before the view appears.
        ThreadUtil.runOnUI(() -> {
            // The field is overwritten on each call, so closeRoleManager only reaches the most
            // recently created view.
            roleListView = RoleListView.create(context);
            // If the view can't be created, the caller gets onCancel, the same outcome as a null
            // user.
            if (roleListView == null) {
                if (onRoleListener != null) onRoleListener.onCancel();
                return;
            }
            roleListView.setOnClickListener((fpView, v) -> {
                // Switching account closes the view first, then notifies the caller and logs the
                // click.
                fpView.closeCurrentView();
                if (onRoleListener != null) onRoleListener.onSwitchAccount();
                FunBiUtils.clickSwitchRoleManager("change_account", String.valueOf(user.getFpUid()));
            }).setOnSwitchRoleListener(new OnSwitchRoleListener() {
                @Override
                public void onSwitchRole(long fpid) {
                    // The selected role id is passed on together with the original user; this
                    // listener does not close the view itself.
                    if (onRoleListener != null) onRoleListener.onSwitchRole(fpid, user);
                    FunBiUtils.clickSwitchRoleManager("change_role", String.valueOf(user.getFpUid()));
                }

                @Override
                public void onCancel() {
                    if (onRoleListener != null) onRoleListener.onCancel();
                    FunBiUtils.clickSwitchRoleManager("close_page", String.valueOf(user.getFpUid()));
                }
            });
            roleListView.setUserData(user);
            FunViewManager.showView(roleListView);
        });
    }

    /**
     * Does nothing if no view has been created yet.
     */
    public void closeRoleManager(){
        if (roleListView != null) {
            roleListView.closeCurrentView();
        }
    }

    public Config getConfig() {
        return config;
    }

    /**
     * Private so instances come only from getInstance; the version is printed when the singleton
     * is built.
     */
    private FunRole() {
        Version.print();
    }
}
