/*
 * Process-wide entry point of the account SDK: a lazily created singleton that keeps the merged
 * FPInfo and one AccountInternal, and forwards each public call to that AccountInternal. init must
 * run first, since it is what creates AccountInternal; until then every callback-taking method
 * reports -10000 through onFail when cb is non-null, closeFPPage and openUserCenter do nothing,
 * isPopLoginWindow returns false and findCurrentSessionKey returns an empty string. init also
 * fills in a missing language, normalises it and derives the privacy checkbox flags before handing
 * the info over.
 */
package com.obterex.sdk.account;

import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.account.callback.FPAccountVerifyCallback;
import com.obterex.sdk.account.impl.AccountInternal;

import java.util.Locale;

import kg.sdk.obterex_account.Version;

/**
 * Obterex Account SDK
 */
public class FPAccountSDK {
    public static final String TAG = "ObteRexAccountSDK";
    public static final String VERSION = "1.0.2";

    private static FPAccountSDK instance;
    private AccountInternal accountInternal;
    /**
     * Accumulates every FPInfo passed to init through merge, so values from earlier calls survive
     * when a later call leaves them null or empty; it stays null until the first init.
     */
    private FPInfo fpInfo;

    public static FPAccountSDK getInstance() {
        if (instance == null) {
            instance = new FPAccountSDK();
        }
        return instance;
    }

    /**
     * The constructor is public, so an object made with new does not share state with
     * getInstance(); Version.print runs here and again on every init.
     */
    public FPAccountSDK() {
        Version.print();
    }

    /**
     * info must not be null. A null or empty lang is replaced by the system language before the
     * merge, e.g. "en" on an English device, so fpInfo receives it too.
     */
    public void init(FPInfo info) {
        Version.print();
        if (fpInfo == null) {
            fpInfo = new FPInfo();
        }
        // lang is null or empty, auto set system lang
        if (TextUtils.isEmpty(info.lang)) {
            info.lang = Locale.getDefault().getLanguage();
            FunLog.d("FPAccountSDK.init.fpInfo.lang: {0}", info.lang);
        }
        // The steps after this change only the caller's info, which is the object handed to
        // AccountInternal, so fpInfo never receives isDefaultPrivacyAgree or isCheckPrivacyAgree
        // from them.
        fpInfo.merge(info);

        // The language is normalised after merge, so fpInfo keeps the raw value. For example
        // "zh-Hans" becomes "zh_hans", which then maps to "zh_cn".
        info.lang = info.lang.toLowerCase().replace("-", "_");
        // lang is zh, set zh_cn
        if ("zh".equals(info.lang) || "zh_ch".equals(info.lang) || "zh_hans".equals(info.lang)) {
            // Only these three spellings map to zh_cn and only zh_hant to zh_tw; "zh-TW" becomes
            // "zh_tw" through the lowercase step alone, and a value such as "en" passes through
            // unchanged.
            info.lang = "zh_cn";
        } else if ("zh_hant".equals(info.lang)) {
            info.lang = "zh_tw";
        }

        FunLog.d("FPAccountSDK.init -> {0}", info);

        // if game belongs CN version, set default privacy checked
        if (info.gameArea == FPAccountAreaEnum.CN) {
            // CN games start with the box ticked; for other areas isDefaultPrivacyAgree keeps
            // whatever the caller set.
            info.isDefaultPrivacyAgree = true;
        }

        // setup defalt privacy agree checkbox state
        info.resetPrivacyAgreeCheckState();


        // AccountInternal is created once and reused, so a second init call re-initialises the
        // same object with the new info.
        if (accountInternal == null) {
            accountInternal = new AccountInternal();
        }

        accountInternal.init(info);
    }

    public FPInfo getFpInfo() {
        return fpInfo;
    }

    /**
     * 登陆
     * @param cb VerifyCallback
     */
    public void login(FPAccountVerifyCallback cb) {
        FunLog.d("FPAccountSDK.login");
        // -10000 is the code every forwarding method here reports when init has not run; a null cb
        // is accepted and the call simply returns.
        if (accountInternal == null) {
            FunLog.w("FPAccountSDK.login: accountInternal is null");
            if (cb != null) {
                cb.onFail(-10000);
            }
            return;
        }
        accountInternal.login(cb);
    }

    /**
     * 无界面登录
     * @param fpUid UID
     * @param cb VerifyCallback
     */
    public void sessionLogin(long fpUid, FPAccountVerifyCallback cb) {
        if (accountInternal == null) {
            FunLog.w("FPAccountSDK::sessionLogin > fpUid: {0}, accountInternal is null", fpUid);
            if (cb != null) {
                cb.onFail(-10000);
            }
            return;
        }
        accountInternal.sessionLogin(fpUid, cb);
    }

    /**
     * 登陆＋UI
     * @param cb VerifyCallback
     */
    public void loginEx(FPAccountVerifyCallback cb) {
        FunLog.d("FPAccountSDK.loginEx");
        if (accountInternal == null) {
            FunLog.w("FPAccountSDK.loginEx: accountInternal is null");
            if (cb != null) {
                cb.onFail(-10000);
            }
            return;
        }
        accountInternal.loginEx(cb);
    }

    /**
     * 登陆＋UI SDK无界面
     * @param cb VerifyCallback
     */
    public void loginExBySession(FPAccountVerifyCallback cb) {
        FunLog.d("FPAccountSDK.loginExBySession");
        if (accountInternal == null) {
            FunLog.w("FPAccountSDK.loginExBySession: accountInternal is null");
            if (cb != null) {
                cb.onFail(-10000);
            }
            return;
        }
        accountInternal.loginExBySession(cb);
    }

    /**
     * 关闭登录窗口
     */
    public void closeFPPage() {
        FunLog.d("FPAccountSDK.closeFPPage");
        if (accountInternal == null) {
            FunLog.w("FPAccountSDK.closeFPPage: accountInternal is null");
            return;
        }
        accountInternal.closeFPPage();
    }

    /**
     * 查询登录窗口的状态
     * @return boolean 当前是否存在弹窗
     */
    public boolean isPopLoginWindow() {
        FunLog.d("FPAccountSDK.isPopLoginWindow");
        if (accountInternal == null) {
            FunLog.w("FPAccountSDK.isPopLoginWindow: accountInternal is null");
            return false;
        }
        return accountInternal.isPopLoginWindow();
    }

    /**
     * 绑定角色
     * @param role FPRole 不可为null
     * @param cb VerifyCallback
     */
    public void bind(FPRole role, FPAccountVerifyCallback cb) {
        FunLog.d("FPAccountSDK.bind -> {0}", role);
        if (accountInternal == null) {
            FunLog.w("FPAccountSDK.bind: accountInternal is null");
            if (cb != null) {
                cb.onFail(-10000);
            }
            return;
        }
        accountInternal.bindRole(role, cb);
    }

    /**
     * 切换账号 - login
     * @param cb VerifyCallback
     */
    public void switchAccount(FPAccountVerifyCallback cb) {
        FunLog.d("FPAccountSDK.switchAccount");
        if (accountInternal == null) {
            FunLog.w("FPAccountSDK.switchAccount: accountInternal is null");
            if (cb != null) {
                cb.onFail(-10000);
            }
            return;
        }
        // false selects the plain login flow after switching, while switchAccountWithSession
        // passes true for the session flow.
        accountInternal.switchAccount(false, cb);
    }

    /**
     * 切换账号 - sessionLogin
     * @param cb VerifyCallback
     */
    public void switchAccountWithSession(FPAccountVerifyCallback cb) {
        FunLog.d("FPAccountSDK.switchAccountWithSession");
        if (accountInternal == null) {
            FunLog.w("FPAccountSDK.switchAccountWithSession: accountInternal is null");
            if (cb != null) {
                cb.onFail(-10000);
            }
            return;
        }
        accountInternal.switchAccount(true, cb);
    }

    /**
     * 打开用户中心，需要先login成功
     * @param fpUid fpUid 不可为0
     */
    public void openUserCenter(long fpUid) {
        FunLog.d("FPAccountSDK.openUserCenter: {0}", fpUid);
        if (accountInternal == null) {
            FunLog.w("FPAccountSDK.openUserCenter: accountInternal is null");
            return;
        }
        // -1 is passed as fpid when the caller gives none.
        accountInternal.openUserCenter(fpUid, -1);
    }

    /**
     * 打开用户中心，需要先login成功
     * @param fpUid fpUid 不可为0
     * @param fpid fpid
     */
    public void openUserCenter(long fpUid, long fpid) {
        FunLog.d("FPAccountSDK.openUserCenter: fpUid: {0}, fpid: {1}", fpUid, fpid);
        if (accountInternal == null) {
            FunLog.w("FPAccountSDK.openUserCenter: accountInternal is null");
            return;
        }
        accountInternal.openUserCenter(fpUid, fpid);

    }

    /**
     * 上传账号信息到Funplus，需要先login成功
     * @param cb cb 不可为null
     * @param fpUid fpUid 不可为0
     */
    public void verifyAccount(long fpUid, FPAccountVerifyCallback cb) {
        FunLog.d("FPAccountSDK.verifyAccount: fpUid: {0}", fpUid);
        if (accountInternal == null) {
            FunLog.w("FPAccountSDK.verifyAccount: accountInternal is null");
            if (cb != null) {
                cb.onFail(-10000);
            }
            return;
        }
        accountInternal.verifyAccount(fpUid, cb);

    }

    /**
     * 上传账号信息到Funplus，不需要先login成功
     * @param cb cb 不可为null
     * @param fpUid fpUid 不可为0
     */
    public void verifyCurrentAccount(long fpUid, FPAccountVerifyCallback cb) {
        FunLog.d("FPAccountSDK.verifyCurrentAccount: fpUid: {0}", fpUid);
        if (accountInternal == null) {
            FunLog.w("FPAccountSDK.verifyCurrentAccount: accountInternal is null");
            if (cb != null) {
                cb.onFail(-10000);
            }
            return;
        }
        accountInternal.verifyCurrentAccount(fpUid, cb);

    }

    /**
     * 解除所有外围帐号绑定
     * @param fpUid fpUid 不可为0
     * @param cb cb 不可为null
     */
    public void unbindAuth(long fpUid, FPAccountVerifyCallback cb) {
        FunLog.d("FPAccountSDK.verifyTrueAccount: fpUid: {0}", fpUid);
        if (accountInternal == null) {
            FunLog.w("FPAccountSDK.verifyTrueAccount: accountInternal is null");
            if (cb != null) {
                cb.onFail(-10000);
            }
            return;
        }
        accountInternal.unbindAuth(fpUid, cb);

    }

    /**
     * 获取当前SessionKey， 无论是否已经登录过
     * @return String SessionKey, empty if SDK is not initialized
     */
    public String findCurrentSessionKey() {
        FunLog.d("FPAccountSDK.findCurrentSessionKey");

        // Before init this returns an empty string rather than null, so callers can test it with
        // isEmpty.
        if (accountInternal == null) {
            return "";
        }

        return accountInternal.findCurrentSessionKey();
    }
}
