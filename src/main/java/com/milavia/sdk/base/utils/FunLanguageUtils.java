/*
 * Switches the app's locale at runtime and tracks the result in static state. init maps a language
 * code to a Locale and, in a task run through ThreadUtil.runOnUI, compares it with the current
 * configuration; only when language or country differ does it load strings through
 * LangAssetsStrFactory, build a context for the new configuration, store that context and locale,
 * notify listeners and set the activity's layout direction. getLocale and getLocaleLang read the
 * stored locale afterwards, falling back to the system default before the first successful switch.
 * Listener registration goes through the same runOnUI runner.
 */
package com.milavia.sdk.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.LayoutDirection;

import androidx.core.text.TextUtilsCompat;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 国际化切换工具类
 */
public class FunLanguageUtils {
    /**
     * Context built by createConfigurationContext for the last applied locale; null until the
     * first switch.
     */
    private static Context context;
    /**
     * Last locale stored by saveContent; while null, getLocale falls back to Locale.getDefault().
     */
    private static Locale locale;
    /**
     * Starts true and is changed only by setLayoutDirection after a switch.
     */
    private static boolean isLTR = true;
    /**
     * Listeners keyed by a caller-chosen name, so registering an existing key replaces the earlier
     * listener; this plain HashMap is changed and iterated only inside runOnUI tasks.
     */
    private final static Map<String, OnLanguageChangeListener> callbackMap = new HashMap<>();
    /**
     * 判断APP是否为海外版,默认为国内版
     */
    private static Boolean isGlobal = false;

    public interface OnLanguageChangeListener {
        void onLanguageChange(Locale locale, String language);
    }

    public static Context getContext() {
        return context;
    }

    /**
     * 获取langCode
     */
    public static String getLocaleLang() {
        return getLocaleLang(getLocale());
    }

    /**
     * Any language containing "zh" becomes "zh-cn" for country CN and "zh-tw" for every other
     * country, including none, and the Java code "in" becomes "id". For example zh_HK gives
     * "zh-tw", in_ID gives "id", fr_FR gives "fr", and a null locale gives "".
     */
    public static String getLocaleLang(Locale locale) {
        if (locale != null) {
            String lang = locale.getLanguage();
            String country = locale.getCountry();
            if (lang.contains("zh")) {
                if (country.equals("CN")) {
                    lang = "zh-cn";
                } else {
                    lang = "zh-tw";
                }
            }
            if ("in".equals(lang)) {
                lang = "id";
            }
            return lang;
        }
        return "";
    }

    public static Locale getLocale() {
        return locale == null ? Locale.getDefault() : locale;
    }

    /**
     * 是否为正方向
     */
    @Deprecated
    public static boolean isLTR() {
        // Reads the direction of the activity's android.R.id.content view; with no current
        // activity only the stored flag counts.
        int id = android.R.id.content;
        Activity activity = FunSdk.getActivity();

        boolean checkId = true;
        if (activity != null) {
            int layoutDirection = activity.findViewById(id).getLayoutDirection();
            if (layoutDirection != LayoutDirection.LTR) {
                checkId = false;
            }
        }
        // Returns true only if both the stored flag and the current content view are LTR, so it
        // reports RTL when either is RTL.
        return isLTR && checkId;
    }

    /**
     * 强制设置为简体中文
     */
    public static void forceSimpleChinese(Activity mActivity) {
        init(mActivity, "zh-cn");
    }

    public static void init(Activity activity, String lang) {
        try {
            Configuration config = activity.getResources().getConfiguration();
            // Only logs the direction of the activity's current configuration; an exception here
            // is logged and does not stop the switch.
            if (TextUtilsCompat.getLayoutDirectionFromLocale(config.locale) == LayoutDirection.RTL) {
                FunLog.d("FunLanguageUtils::init > current: LAYOUT_DIRECTION_RTL");
            } else {
                FunLog.d("FunLanguageUtils::init > current: LAYOUT_DIRECTION_LTR");
            }
        } catch (Exception e) {
            FunLog.e("FunLanguageUtils::init > error", e);
        }
        // A null or empty code leaves the locale untouched.
        if (TextUtils.isEmpty(lang)) return;
        ThreadUtil.runOnUI(() -> {
            Locale targetLocale = getLocaleByLangCode(lang);
            if (targetLocale != null) {
                FunLog.d("FunLanguageUtils::init > lang:[{1}], country:[{2}]", targetLocale.getLanguage(), targetLocale.getCountry());
                // After the first switch the stored context is the base, so the comparison and the
                // new configuration start from the last applied locale rather than the activity's.
                Context mContext = getContext() == null ? activity : getContext();
                Configuration config = mContext.getResources().getConfiguration();
                Locale curLocale = null;
                // From API 24 the first entry of the locale list is the primary locale; older
                // versions, or an empty list, fall back to the deprecated config.locale field.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    LocaleList localeList = config.getLocales();
                    if (!localeList.isEmpty()) {
                        curLocale = localeList.get(0);
                    }
                }
                if (curLocale == null) {
                    curLocale = config.locale;
                }

                // 仅在语言或地区与当前配置不同时切换
                if (curLocale == null || !toLowerCase(targetLocale.getLanguage()).equals(toLowerCase(curLocale.getLanguage()))
                        || !targetLocale.getCountry().equals(curLocale.getCountry())) {
                    // Language is compared ignoring case and country exactly; with current zh_CN
                    // and code "zh-cn" nothing happens, so listeners are not called and the layout
                    // direction is not reapplied.
                    LangAssetsStrFactory.initLang(targetLocale.getLanguage());

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // On API 24 and up both calls are made so the locale list and the primary
                        // locale agree.
                        config.setLocales(new LocaleList(targetLocale));
                        config.setLocale(targetLocale);
                    } else {
                        config.setLocale(targetLocale);
                    }

                    try {
                        // Only the new context is stored; the activity's own resources are not
                        // reconfigured here, and setLayoutDirection reads the stored locale.
                        Context newContext = mContext.createConfigurationContext(config);
                        saveContent(newContext, targetLocale);
                    } catch (Exception exception) {
                        FunLog.e("FunLanguageUtils::init > changeLang Exception", exception);
                    }
                    // If createConfigurationContext threw, saveContent was skipped and the
                    // direction follows the previously stored locale, or the default if none was
                    // stored.
                    setLayoutDirection(activity);
                }
            }
        });
    }

    /**
     * Sets the decor view direction from getLocale(), e.g. an Arabic locale gives RTL, and records
     * it in isLTR for the deprecated check; an exception is logged and leaves isLTR unchanged.
     */
    private static void setLayoutDirection(Activity activity) {
        try {
            Locale locale = getLocale();
            FunLog.d("FunLanguageUtils::setLayoutDirection > after: {1}#{2}", locale.getLanguage(), locale.getCountry());
            if (TextUtilsCompat.getLayoutDirectionFromLocale(locale) == LayoutDirection.RTL) {
                FunLog.d("FunLanguageUtils::setLayoutDirection > after: LAYOUT_DIRECTION_RTL");
                activity.getWindow().getDecorView().setLayoutDirection(LayoutDirection.RTL);
                isLTR = false;
            } else {
                activity.getWindow().getDecorView().setLayoutDirection(LayoutDirection.LTR);
                FunLog.d("FunLanguageUtils::setLayoutDirection > after: LAYOUT_DIRECTION_LTR");
                isLTR = true;
            }
        } catch (Exception e) {
            FunLog.e("FunLanguageUtils::setLayoutDirection > error", e);
        }
    }

    public static void registerCallback(final String key, final OnLanguageChangeListener callback) {
        // Empty keys and null listeners are ignored; the put itself happens in the runOnUI task.
        if (TextUtils.isEmpty(key) || callback == null) return;
        ThreadUtil.runOnUI(() -> callbackMap.put(key, callback));
    }

    public static void unregisterCallback(final String key) {
        if (TextUtils.isEmpty(key)) return;
        ThreadUtil.runOnUI(() -> callbackMap.remove(key));
    }

    /**
     * Always replaces the stored context, but notifies listeners only when the locale actually
     * changes, passing the Locale and its getLocaleLang code.
     */
    private static void saveContent(Context context, Locale locale) {
        FunLanguageUtils.context = context;
        Locale old = FunLanguageUtils.locale;
        FunLanguageUtils.locale = locale;
        if (locale != null && (old == null || !old.equals(locale))) {
            final String curLang = getLocaleLang(locale);
            for (OnLanguageChangeListener callback : callbackMap.values()) {
                callback.onLanguageChange(locale, curLang);
            }
        }
    }

    private static String toLowerCase(String value) {
        if (TextUtils.isEmpty(value)) return value;
        // Locale.ENGLISH keeps lowercasing independent of the device locale; null or empty input
        // is returned unchanged.
        return value.toLowerCase(Locale.ENGLISH);
    }

    // value: ar, hi ...
    private static Locale getLocaleByLangCode(String value) {
        // Accepts codes in either case and with '-' or '_' for Chinese; "my" and "ms" both give
        // Malay, and "id" gives the Locale code "in". Unlisted codes become new Locale(value) with
        // the original casing, e.g. "ar" gives Arabic.
        if (value == null) return Locale.getDefault();
        String lang = value.toLowerCase(Locale.ENGLISH);
        switch (lang) {
            case "en":
                return Locale.ENGLISH;
            case "zh":
            case "zh-cn":
            case "zh_cn":
                return Locale.SIMPLIFIED_CHINESE;
            case "zh-tw":
            case "zh_tw":
                return Locale.TRADITIONAL_CHINESE;
            case "ko":
                return Locale.KOREAN;
            case "ja":
                return Locale.JAPANESE;
            case "de":
                return Locale.GERMAN;
            case "fr":
                return Locale.FRENCH;
            case "it":
                return Locale.ITALIAN;
            case "es":
                return new Locale("es");
            case "my":
            case "ms":
                return new Locale("ms");
            case "id":
                return new Locale("in");
            default:
                try {
                    return new Locale(value);
                } catch (Exception e) {
                    return Locale.getDefault();
                }
        }
    }


    public static Boolean isAPPGlobal() {
        return isGlobal;
    }

    public static void setAPPGlobal(Boolean isGlobal) {
        FunLanguageUtils.isGlobal = isGlobal;
    }
}
