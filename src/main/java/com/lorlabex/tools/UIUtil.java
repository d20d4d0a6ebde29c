/*
 * Looks up resources by name in the package KGTools.pkgName, logging and falling back when a name
 * is missing. Strings are read through a locale chosen by the "lang" property rather than the
 * device language. They go through getResourcesByLangCode, which builds a context configured with
 * that locale once and keeps it in a soft reference. The class also converts dp and sp to pixels,
 * fits sizes to an aspect ratio, scales them against the current activity's content view, and
 * reads or requests screen orientation.
 */
package com.lorlabex.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.Size;
import android.util.TypedValue;
import android.view.ViewGroup;

import java.lang.ref.SoftReference;
import java.util.Locale;

import kg.sdk.tools.R;

public class UIUtil {
    /**
     * Soft reference to the locale-adjusted context. The garbage collector may clear it under
     * memory pressure, and the next lookup then builds a new one.
     */
    static SoftReference<Context> sLanguageContextSoftRef;

    public static Drawable getDrawable(Context context, String resName) {
        Resources resources = context.getApplicationContext().getResources();
        // getIdentifier returns 0 for an unknown name, and the check below treats that as missing.
        int drawableId = resources.getIdentifier(resName, "drawable", KGTools.pkgName);
        if (drawableId <= 0) {
            KGLog.w_F("[sdk-log-tools]", "[UIUtil|getDrawable]==> not found drawable: {0}", resName);
            drawableId = R.drawable.kg_tools__transparent;
        }
        return resources.getDrawable(drawableId);
    }

    public static int getDrawableId(Context context, String resName) {
        int drawableId = context.getApplicationContext().getResources().getIdentifier(resName, "drawable", KGTools.pkgName);
        if (drawableId <= 0) {
            KGLog.w_F("[sdk-log-tools]", "[UIUtil|getDrawableId]==> not found drawable: {0}", resName);
            drawableId = R.drawable.kg_tools__transparent;
        }
        return drawableId;
    }

    public static int getColor(Context context, String resName) {
        Resources resources = context.getApplicationContext().getResources();
        // A missing name returns 0, which as an ARGB color is fully transparent, so callers cannot
        // tell it from a real transparent color.
        int colorId = resources.getIdentifier(resName, "color", KGTools.pkgName);
        if (colorId <= 0) {
            KGLog.w_F("[sdk-log-tools]", "[UIUtil|getColor]==> not found color: {0}", resName);
            return 0;
        }
        return resources.getColor(colorId);
    }

    public static int getId(Context context, String resName) {
        int id = context.getResources().getIdentifier(resName, "id", KGTools.pkgName);
        // A missing id is only logged at verbose level, and 0 is returned.
        if (id <= 0) {
            KGLog.v_F("[sdk-log-tools]", "[UIUtil|getId]==> not found id: {0}", resName);
        }
        return id;
    }

    public static String getString(Context context, String resName) {
        int strId = context.getResources().getIdentifier(resName, "string", KGTools.pkgName);
        if (strId <= 0) {
            KGLog.w_F("[sdk-log-tools]", "[UIUtil|getString]==> not found string: {0}", resName);
            return "";
        }
        // Resolved through the language-adjusted resources, so the text follows the "lang"
        // property rather than the device locale.
        return getString(context, strId);
    }

    public static boolean getBool(Context context, String resName) {
        return getBool(context, resName, false);
    }

    public static boolean getBool(Context context, String resName, boolean defVal) {
        try {
            Resources resources = context.getResources();
            int boolId = resources.getIdentifier(resName, "bool", KGTools.pkgName);
            // A missing name gives defVal, and so does any Throwable from the lookup, which is
            // logged.
            return boolId > 0 ? resources.getBoolean(boolId) : defVal;
        } catch (Throwable e) {
            KGLog.e_F("[sdk-log-tools]", "[UIUtil|getBool] error", e);
        }
        return defVal;
    }

    /**
     * The find methods return the raw identifier, 0 when missing, with no logging or fallback.
     */
    public static int findColorId(Context context, String resName) {
        Resources resources = context.getApplicationContext().getResources();
        return resources.getIdentifier(resName, "color", KGTools.pkgName);
    }

    public static int findIntId(Context context, String resName) {
        Resources resources = context.getResources();
        return resources.getIdentifier(resName, "integer", KGTools.pkgName);
    }
    
    public static int findDrawableId(Context context, String resName) {
        Resources resources = context.getResources();
        return resources.getIdentifier(resName, "drawable", KGTools.pkgName);
    }

    public static int findStrId(Context context, String resName) {
        Resources resources = context.getResources();
        return resources.getIdentifier(resName, "string", KGTools.pkgName);
    }

    @Deprecated
    public static int scWidth() {
        // Fills both cached KGTools dimensions together from the current activity's content view.
        // A width of 0, as before the first layout, means the lookup is repeated on the next call.
        if (KGTools.scWidth == 0) {
            ViewGroup view = KGTools.getActivityContentView(KGTools.getActivity());
            KGTools.scWidth = view.getWidth();
            KGTools.scHeight = view.getHeight();
        }
        return KGTools.scWidth;
    }

    @Deprecated
    public static int scHeight() {
        if (KGTools.scHeight == 0) {
            ViewGroup view = KGTools.getActivityContentView(KGTools.getActivity());
            KGTools.scWidth = view.getWidth();
            KGTools.scHeight = view.getHeight();
        }
        return KGTools.scHeight;
    }

    /**
     * Set to null by the lifecycle callback registered in the static block below whenever it
     * reports a resume or pause.
     */
    static Locale CURRENT_LOCAL;
    /**
     * Maps the "lang" property to a Locale. Matching ignores case and accepts both _ and - in the
     * Chinese codes; for example, "ZH-TW" gives Locale.TRADITIONAL_CHINESE. A null or unlisted
     * code gives the device default.
     */
    public static Locale getLocaleByLangCode() {
        String langCode = (String) KGTools.getProperties("lang");
        if (langCode == null)
            return Locale.getDefault();
        // Lowercasing with Locale.ENGLISH keeps the result independent of the device locale; under
        // Turkish rules, for example, "I" would lower to a dotless i.
        switch (langCode.toLowerCase(Locale.ENGLISH)) {
            case "en":
                return Locale.ENGLISH;
            case "zh_tw":
            case "zh-tw":
                return Locale.TRADITIONAL_CHINESE;
            case "zh_cn":
            case "zh-cn":
                return Locale.SIMPLIFIED_CHINESE;
            case "ja":
                return Locale.JAPANESE;
            case "ko":
                return Locale.KOREAN;
            case "ar":
                return new Locale("ar");
            case "pt":
                return new Locale("pt");
            case "fr":
                return Locale.FRENCH;
            case "de":
                return Locale.GERMAN;
            case "it":
                return Locale.ITALIAN;
            case "ru":
                return new Locale("ru");
            case "es":
                return new Locale("es");
            case "th":
                return new Locale("th");
            case "tr":
                return new Locale("tr");
            case "vi":
                return new Locale("vi");
            case "id":
                // "in" is Java's legacy language code for Indonesian.
                return new Locale("in");
            case "my":
                return new Locale("ms");
            case "nl":
                return new Locale("nl");
            case "pl":
                return new Locale("pl");
            case "sv":
                return new Locale("sv");
            default:
                return Locale.getDefault();
        }
    }

    static {
        // Registered once, when UIUtil is first loaded.
        KGActivityLifecycle.instance().registerLifecycle(new KGActivityLifecycle.LifecycleCallback() {
            @Override
            public void onResumed(Activity activity) {
                CURRENT_LOCAL = null;
            }
            @Override
            public void onPaused(Activity activity) {
                CURRENT_LOCAL = null;
            }
        });
    }

    public static Spanned getHtml(Context context, int strId) {
        return Html.fromHtml(getResourcesByLangCode(context).getString(strId));
    }

    public static CharSequence getText(Context context, int strId) {
        return getResourcesByLangCode(context).getText(strId);
    }

    public static String getString(Context context, int strId) {
        return getResourcesByLangCode(context).getString(strId);
    }

    private static Resources getResourcesByLangCode(Context context) {
        // The cached context is built from the first caller's context and reused afterwards, so a
        // later change of "lang" takes effect only after the soft reference has been cleared.
        Context c = sLanguageContextSoftRef == null ? null : sLanguageContextSoftRef.get();
        if (c == null) {
            Resources resources = context.getApplicationContext().getResources();
            // Works on a copy of the application configuration so that changing its locale does
            // not alter the shared Resources object.
            final Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.locale = getLocaleByLangCode();
            c = context.createConfigurationContext(configuration);
            sLanguageContextSoftRef = new SoftReference<>(c);
        }
        return c.getResources();
    }

    public static int dp2px(Context context, float dp) {
        // The result is truncated toward zero: 10 dp at density 2.625 is 26.25 px and returns 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getApplicationContext().getResources().getDisplayMetrics());
    }

    public static float sp2px(Context context, float sp) {
        // Keeps the fraction and follows the user's font scale, since sp converts through
        // scaledDensity.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getApplicationContext().getResources().getDisplayMetrics());
    }

    @Deprecated
    public static int[] calculateViewSize(int width, int height, int padding, float ratio, float whOrientationVal) {
        final int contentWidth = (int) (width * ratio);
        final int contentHeight = (int) (contentWidth / whOrientationVal);
        final int checkVal = height - (contentHeight + padding);
        KGLog.d_F("[sdk-log-tools]", "[UIUtil|calculateViewSize]==> space: {0}", checkVal);
        if (checkVal < 0) {
            return calculateViewSize(width, height, padding, ratio - 0.07f, whOrientationVal);
        }
        return new int[]{contentWidth, contentHeight};
    }

    /**
     * Fits a box with a width-to-height ratio of whOrientationVal inside width by height. Example:
     * 1920 by 900 with a value of 2 gives a height of 960, which is too tall, so the result is
     * 1800 by 900; with 1000 available height, 1920 by 960 is kept.
     */
    public static int[] calculateViewSize(int width, int height, float whOrientationVal) {
        int contentHeight = (int) (width / whOrientationVal);
        if (contentHeight > height) {
            width = (int) (height * whOrientationVal);
            contentHeight = height;
        }
        return new int[]{width, contentHeight};
    }

    @Deprecated
    public static int getRatioHeight(Drawable drawable, int contentWidth) {
        int iw = drawable.getMinimumWidth();
        int ih = drawable.getMinimumHeight();
        return ( contentWidth * ih)/iw;
    }

    /**
     * Example: a 200 by 100 drawable at contentHeight 50 gives 50 * 200 / 100 = 100.
     */
    public static int getRatioWidth(Drawable drawable, int contentHeight) {
        int iw = drawable.getMinimumWidth();
        int ih = drawable.getMinimumHeight();
        return (contentHeight * iw) / ih;
    }

    /**
     * Measures content views. Calls for KGTools' current activity reuse a cached view, while other
     * activities are looked up on each call.
     */
    public static class Screen {
        /**
         * Cached content view of KGTools' current activity; it is looked up again once that
         * activity changes.
         */
        private static ViewGroup sGameAtyContentView;

        public static int width() { return width(KGTools.getActivity()); }
        public static int height() { return height(KGTools.getActivity()); }

        public static int width(Activity activity) {
            return activity == KGTools.getActivity()
                    ? getGameAtyContentView().getWidth() : KGTools.getActivityContentView(activity).getWidth();
        }
        public static int height(Activity activity) {
            return activity == KGTools.getActivity()
                    ? getGameAtyContentView().getHeight() : KGTools.getActivityContentView(activity).getHeight();
        }
        /**
         * Looks the view up afresh, even for the current activity.
         */
        public static Size size(Activity activity) {
            ViewGroup viewRoot = KGTools.getActivityContentView(activity);
            return new Size(viewRoot.getWidth(), viewRoot.getHeight());
        }

        private static ViewGroup getGameAtyContentView() {
            // A root other than the current activity's decor view means the cache belongs to an
            // earlier window, so it is refreshed.
            if (sGameAtyContentView == null
                    || sGameAtyContentView.getRootView() != KGTools.getActivity().getWindow().getDecorView()) {
                sGameAtyContentView = KGTools.getActivityContentView(KGTools.getActivity());
            }
            return sGameAtyContentView;
        }
    }

    /**
     * Largest uniform scale that keeps a view of viewSize inside the current content view: 1920 by
     * 1080 against [960, 720] gives min(2.0, 1.5) = 1.5.
     */
    public static float calculateScale(int[] viewSize) {
        ViewGroup gAtyView = KGTools.getActivityContentView(KGTools.getActivity());
        float scaleW = gAtyView.getWidth() * 1.0f / viewSize[0];
        float scaleH = gAtyView.getHeight() * 1.0f / viewSize[1];
        return Math.min(scaleW, scaleH);
    }

    /**
     * isHorScreen and isVerScreen each match a single constant, so any other orientation value
     * makes both return false.
     */
    public static boolean isHorScreen(Activity context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isVerScreen(Activity context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static void forcePortraitScreen(Activity context) {
        forceScreenOrientation(context, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    public static void forceLandscapeScreen(Activity context) {
        forceScreenOrientation(context, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    public static void forceScreenOrientation(Activity context, int forceOrientation) {
        KGLog.i("[sdk-log]", "UIUtil.forceScreenOrientation: ", forceOrientation);
        try {
            // Requests a change only when the value differs from the current request; any failure
            // is logged rather than thrown.
            if (forceOrientation != context.getRequestedOrientation()) context.setRequestedOrientation(forceOrientation);
        } catch (Throwable e) {
            Log.w("[sdk-log]", "UIUtil.forceScreenOrientation fail: " + forceOrientation, e);
        }
    }
}
