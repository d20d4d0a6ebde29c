/*
 * Static helpers for the account module. They read a default phone country code with a fallback,
 * open the privacy and user agreement URLs supplied by FPAPISDK in an external app, and keep a
 * platformId-to-fpId mapping in local storage as one JSON string under KEY_PLATFORM. The phone,
 * agreement and browser helpers catch every Throwable and log it instead of throwing, while the
 * storage helpers have no such guard.
 */
package com.obterex.sdk.account.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.milavia.sdk.base.FunSdk;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.FPAPISDK;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.ThreadUtil;

import org.json.JSONObject;

public class FPAccountHelper {
    /**
     * The stored value is the text of a JSON object that maps a platformId to an fpId.
     */
    private static final String KEY_PLATFORM = "key_platformId_fpId";

    public static String getCscPhoneDefault() {
        try {
            String phoneDefault = FPAPISDK.getInstance().getCscPhoneDefault();
            // A null or empty value from the SDK falls back to "86", and the catch path returns
            // the same default.
            if (TextUtils.isEmpty(phoneDefault)) {
                phoneDefault = "86";
            }
            return phoneDefault;
        } catch (Throwable e) {
            Log.w("sdk-log-account", "FPAccountHelper.getCscPhoneDefault", e);
        }
        return "86";
    }

    public static void openPrivacyAgreement(Context context) {
        try {
            String url = FPAPISDK.getInstance().getPrivacyAgreement();
            // The URL is fetched before the context is checked, so the SDK is queried even when
            // context is null.
            if (context == null) {
                KGLog.d("[sdk-log]", "openPrivacyAgreement fail:context == null");
                return;
            }
            if (url == null || url.isEmpty()) {
                KGLog.d("[sdk-log]", "openPrivacyAgreement fail:url == null || url is empty");
                return;
            }
            openBrowser(context, url);
        } catch (Throwable e) {
            Log.w("sdk-log-account", "FPAccountHelper.openPrivacyAgreement", e);
        }
    }

    public static void openUserAgreement(Context context) {
        try {
            String url = FPAPISDK.getInstance().getUserAgreement();
            if (context == null) {
                KGLog.d("[sdk-log]", "openUserAgreement fail:context == null");
                return;
            }
            if (url == null || url.isEmpty()) {
                KGLog.d("[sdk-log]", "openUserAgreement fail:url == null || url is empty");
                return;
            }
            openBrowser(context, url);
        } catch (Throwable e) {
            Log.w("sdk-log-account", "FPAccountHelper.openUserAgreement", e);
        }
    }

    public static void openBrowser(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            // ACTION_VIEW lets the system choose the app for the URI. Failures in startActivity,
            // such as no app being able to handle it, are caught and logged.
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Throwable e) {
            Log.w("sdk-log-account", "FPAccountHelper.openBrowser", e);
        }
    }

    public static void savePlatformId(String platformId, String fpId) {
        // The object is built fresh instead of from the stored value, so each save replaces the
        // whole stored mapping with one entry.
        JSONObject object = JsonUtil.put(null, platformId, fpId);
        LocalStorageUtils.save(KEY_PLATFORM, object.toString());
    }

    public static void clearPlatformId(ObterexError error) {
        // The mapping is cleared by saving a null key and value.
        savePlatformId(null, null);
        // Only the mismatch error shows a toast: the generic unspecific message followed by this
        // error's numeric code in parentheses.
        if (ObterexError.PlatformIdFpidMismatch == error) {
            ThreadUtil.runOnUI(() -> {
                String toast = ObterexError.ErrorUnspecific.getLocalizedErrorMsg()
                        + "(" + error.getIntValue() + ")";
                Toast.makeText(FunSdk.getActivity(), toast, Toast.LENGTH_SHORT).show();
            });
        }
    }

    public static String getFpIdByPlatformId(String platformId) {
        String platforms = LocalStorageUtils.retrieve(KEY_PLATFORM, "");
        JSONObject object = JsonUtil.buildJSONObject(platforms);
        // An empty store or a platformId with no entry returns "".
        return object.optString(platformId, "");
    }

    /**
     * Returns null for null input. Otherwise it returns an object with "socialPic" set from the
     * "pic" field, which is "" if "pic" is absent.
     */
    public static JSONObject makeSocialExtra(JSONObject socialInfo) {
        JSONObject ext = null;
        if (socialInfo == null) {
            return ext;
        }
        ext = JsonUtil.put(null, "socialPic", socialInfo.optString("pic"));
        return ext;
    }
}
