/*
 * Static helpers shared across the SDK: they keep the current Activity, the application Context,
 * the package name and a string-keyed property map in static fields, and offer hashing, hex
 * encoding, stream closing, reflection, view attachment, WebView teardown, mail intents and
 * package metadata lookups. setCurrentActivity (or setContext and init) must run before
 * getActivity, getAppContext, showKGView(View), exitApp or sendEmail have anything to work with,
 * since those read the static fields. setCurrentActivity also hands the Activity to
 * KGWindowManager so Back presses go through its window stack. The md5 and hash helpers share
 * bytes2HexStr for lowercase hex output.
 */
package com.lorlabex.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.ArrayMap;

import com.lorlabex.tools.widget.KGWebView;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kg.sdk.tools.Version;

public class KGTools {
    public static final String _TAG = "[sdk-log-tools]";
    /**
     * Held as a strong static reference until the next setCurrentActivity call replaces it; null
     * until then.
     */
    private static Activity currentActivity;
    private static Context appContext;
    /**
     * Created lazily by obtainRequestCode.
     */
    private static AtomicInteger sReqCodeGenerator;
    public static String pkgName;
    /**
     * Base screen size -- width * height
     */
    static int scWidth;
    static int scHeight;
    static {
        // Runs once, when the class is first initialized, before the first use of any KGTools
        // member completes.
        Version.print();
    }
    /** set current Activity -- it should be set before getActivity */
    public static void setCurrentActivity(Activity activity) {
        // activity must be non-null, since its application context is read right away; pkgName is
        // only filled the first time, so a value set earlier by init wins.
        currentActivity = activity;
        appContext = activity.getApplicationContext();
        if (pkgName == null) {
            pkgName = activity.getPackageName();
        }
        // Binds Back handling to this Activity so KGWindowManager.isConsumeBackPressed runs on
        // Back presses.
        KGWindowManager.registerBackPressed(activity);
    }

    /** getApplicationContext */
    public static void setContext(Context context) {
        if (context == null) {
            return;
        }

        // Falls back to the given context itself when it has no application context; a null
        // argument leaves the previous value in place.
        if (context.getApplicationContext() != null) {
            appContext = context.getApplicationContext();
        } else {
            appContext = context;
        }
    }

    /** get current Activity */
    public static Activity getActivity() {
        return currentActivity;
    }

    /// get global Context，very important
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Resource name prefix for the given product id
     *
     * @deprecated
     */
    @Deprecated
    public static String getResPrefix(String productId) {
        // The five listed ids map to "gog__" and every other id to "koa__"; a null productId
        // throws NullPointerException from the string switch.
        switch (productId) {
            case "2064":
            case "2065":
            case "2067":
            case "2070":
            case "2071": {
                return "gog__";
            }
            default:
                return "koa__";
        }
    }

    public static void init(Context context, String lang) {
        // The package name is stored first, and the language goes through setLang so the UIUtil
        // caches are reset too.
        init(context);
        setLang(lang);
    }

    public static void init(Context context) {
        // Unlike setCurrentActivity, this overwrites any earlier pkgName.
        pkgName = context.getPackageName();
    }

    /**
     * Created on first write; getProperties and removeProperties return null until some value has
     * been set.
     */
    private static ArrayMap<String, Object> properties;

    public static void setLang(String lang) {
        if (properties == null) {
            properties = new ArrayMap<>();
        }

        // Stored under the "lang" key, so getProperties("lang") reads it back.
        properties.put("lang", lang);
        // The UIUtil caches are cleared on every call, even when the same language is set again,
        // so later lookups rebuild them.
        UIUtil.CURRENT_LOCAL = null;
        UIUtil.sLanguageContextSoftRef = null;
    }

    public static void setProperties(String key, Object value) {
        if (properties == null) {
            properties = new ArrayMap<>();
        }

        properties.put(key, value);
    }

    public static Object getProperties(String name) {
        if (properties == null) {
            return null;
        }

        return properties.get(name);
    }

    public static Object removeProperties(String name) {
        if (properties == null) {
            return null;
        }

        return properties.remove(name);
    }

    /** md5 of a string as lowercase hex; empty input gives an empty string */
    public static String md5(String input) {
        // Both null and "" take this branch.
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        try {
            return bytes2HexStr(MessageDigest.getInstance("MD5").digest(input.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the unhashed input is returned instead of hex.
            KGLog.w(_TAG, "[KGTools|md5]==> create md5 failed: " + input, e);
            return input;
        }
    }

    /** md5 of a file's content as lowercase hex; empty string on failure */
    public static String md5(File file) {
        FileInputStream stream = null;
        try {
            // Reads in 1024-byte chunks so the file is never held in memory whole; any failure,
            // such as a missing file, ends in the log and the empty result below.
            stream = new FileInputStream(file);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[1024];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return bytes2HexStr(digest.digest());
        } catch (Exception e) {
            KGLog.w(_TAG, "[KGTools|md5]==> The build file md5 failed", e);
        } finally {
            // Runs on success too, after the return value is computed; closeIO skips a null stream
            // when opening failed.
            closeIO(stream);
        }

        return "";
    }

    public static String hash(String algorithm, String input) {
        // The string is encoded as UTF-8 before hashing, so "é" is hashed as its two bytes 0xc3
        // 0xa9.
        return hash(algorithm, input.getBytes(StandardCharsets.UTF_8));
    }

    public static String hash(String algorithm, byte[] input) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(input);
            return bytes2HexStr(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            KGLog.w(_TAG, "[KGTools|hash] calculate fai; algorithm: " + algorithm, e);
            // An unknown algorithm name gives an empty string rather than an exception.
            return "";
        }
    }

    /**
     * Convert the binary to a hex string
     * @param bytes byte array
     * @return the corresponding hexadecimal string
     */
    public static String bytes2HexStr(byte[] bytes) {
        final char[] hexDigits = "0123456789abcdef".toCharArray();
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask is needed because >> sign-extends negative bytes: for b = 0xaf (-81) the
            // high nibble gives index 10 ('a') and the low nibble index 15 ('f'), producing "af";
            // each byte always yields two characters.
            sb.append(hexDigits[(b >> 4) & 0x0f]);
            sb.append(hexDigits[b & 0x0f]);
        }

        return sb.toString();
    }

    /** destroy webview */
    public static KGWebView destroyWebView(ViewGroup parent, final KGWebView webView) {
        try {
            if (parent != null) {
                // Both teardown steps are posted through ThreadUtil.runOnUI, the parent being
                // emptied before the WebView is torn down.
                ThreadUtil.runOnUI(() -> parent.removeAllViews());
            }

            if (webView != null) {
                ThreadUtil.runOnUI(() -> {
                    // Loading stops and the view pauses before history and child views are
                    // cleared, and destroy comes last, after which the instance must not be used.
                    webView.stopLoading();
                    webView.onPause();
                    webView.clearHistory();
                    webView.destroyDrawingCache();
                    webView.removeAllViews();
                    webView.destroy();
                });
            }
        } catch (Exception e) {
            KGLog.w(_TAG, "[KGTools | destroyWebView] ==> destroy webview failed", e);
        }

        // Always null, so a caller can assign the result to its own field to drop the reference.
        return null;
    }

    /** Internal First：All Activity Content */
    public static ViewGroup getActivityContentView(Activity activity) {
        // Returns the window's content frame, the container both showKGView overloads add to.
        return activity.findViewById(android.R.id.content);
    }

    /** close resources */
    public static void closeRes(AutoCloseable... closeables) {
        // The try wraps the whole loop, so the first close that throws ends it and later items
        // stay open; a Throwable of any kind is logged, not rethrown.
        try {
            if (closeables != null) {
                for (AutoCloseable closeable : closeables) {
                    if (closeable != null) {
                        closeable.close();
                    }
                }
            }
        } catch (Throwable e) {
            Log.w(_TAG, "[KGTools|closeRes]==> close resource failed", e);
        }
    }

    /** close IO stream */
    public static void closeIO(Closeable... closeables) {
        // Same loop as closeRes but limited to Closeable and IOException; an unchecked exception
        // from close propagates to the caller.
        try {
            if (closeables != null) {
                for (Closeable closeable : closeables) {
                    if (closeable != null) {
                        closeable.close();
                    }
                }
            }
        } catch (IOException e) {
            KGLog.w(_TAG, "[KGTools|closeIO]==> close stream failed", e);
        }
    }

    /** show view -- not related to the interface */
    @Deprecated
    public static void showKGView(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }

        ViewGroup container = getActivityContentView(activity);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            // Existing params are overwritten to fill the container, whereas the overload below
            // keeps the view's own size.
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        // The view must not already have a parent, since ViewGroup.addView throws
        // IllegalStateException in that case.
        container.addView(view, layoutParams);
    }

    /** show view -- display the KG interface */
    public static void showKGView(View view) {
        // Uses the Activity stored by setCurrentActivity; before that call nothing is shown.
        Activity activity = currentActivity;
        if (activity == null || view == null) {
            return;
        }

        ViewGroup container = getActivityContentView(activity);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        container.addView(view, layoutParams);
    }

    /** reflection: get the static field of class */
    public static Object getField(String fullClassName, String fieldName) {
        try {
            // getField only finds public fields, and get(null) only works for static ones; an
            // instance field or any other failure yields null.
            return Class.forName(fullClassName).getField(fieldName).get(null);
        } catch (Throwable e) {
            KGLog.w(_TAG, "[KGTools|getField]==> getField failed: className=" + fullClassName + " ;fieldName=" + fieldName, e);
        }

        return null;
    }

    /**
     * @deprecated no such processing
     */
    @Deprecated
    public static void resetAndRecycle(Context context) {

    }

    /** find java.lang.class */
    public static Object create(String name) {
        try {
            // Needs an accessible no-argument constructor; any failure yields null.
            return Class.forName(name).newInstance();
        } catch (Throwable e) {
            KGLog.w(_TAG, "[KGTools|create]==> create instance failed: " + name, e);
        }

        return null;
    }

    /** exit software*/
    public static void exitApp() {
        // getActivity must be non-null here; the Activity is finished before the process is
        // killed.
        getActivity().finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /** Send mail, launch third-party software to complete, try whether recipients need to be filled */
    public static boolean sendEmail(String tos_json, String subject, String content) {
        // tos_json is parsed as a JSON array whose elements must be strings, since each one is
        // cast to String.
        List recvs = JsonUtil.toList(JsonUtil.buildJSONArray(tos_json));
        String[] tos = new String[recvs.size()];
        for (int i = 0; i < recvs.size(); i++) {
            tos[i] = (String) recvs.get(i);
        }

        Intent data = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with mailto: data is answered only by mail apps, which fill recipients
        // from EXTRA_EMAIL.
        data.setData(Uri.parse("mailto:"));
        data.putExtra(Intent.EXTRA_EMAIL, tos);
        data.putExtra(Intent.EXTRA_SUBJECT, subject);
        // Each two-character sequence of a backslash followed by n becomes a real line break, so
        // text typed as "a\nb" arrives as two lines.
        data.putExtra(Intent.EXTRA_TEXT, content.replace("\\n", "\n"));

        try {
            // Any failure to start, such as no app handling the intent, is logged and gives false.
            getActivity().startActivity(data);
            return true;
        } catch (Throwable e) {
            KGLog.w(_TAG, "[KGTools|sendEmail]==> sendEmail failed!", e);
        }

        return false;
    }

    /** Get Application Name */
    public static String getAppName(Context context) {
        try {
            // labelRes is 0 when the label is a literal string rather than a resource; getString
            // then throws and null is returned.
            int id = context.getApplicationInfo().labelRes;
            return context.getResources().getString(id);
        } catch (Exception e) {
            return null;
        }
    }

    private static String defAppName;
    /**
     * Retrieves the name of the application in the local language,
     * usually the name in the resource file strings.xml
     * @param context context
     * @return default application name
     */
    public static String getDefAppName(Context context) {
        // Only a successful lookup is cached; a failure returns null and is retried on the next
        // call.
        if (defAppName != null) {
            return defAppName;
        }

        try {
            Configuration configuration = new Configuration();
            // A fresh Configuration with no locale is used instead of the context's own, so the
            // lookup is not tied to the context's current configuration.
            configuration.locale = null;
            Resources resources = new Resources(context.getResources().getAssets(), context.getResources().getDisplayMetrics(), configuration);
            return defAppName = resources.getString(context.getApplicationInfo().labelRes);
        } catch (Exception e) {
            return null;
        }
    }

    public static Object invokeStaticMethod(String clazz, String method, Class[] parameterTypes, Object... paramVals) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // Only public methods are found, and the null receiver means the target must be static;
        // unlike getField, reflection failures are thrown to the caller.
        return invokeMethod(Class.forName(clazz), method, null, parameterTypes, paramVals);
    }

    private static Object invokeMethod(Class clazz, String method, Object object, Class[] parameterTypes, Object... paramVals) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        return clazz.getMethod(method, parameterTypes).invoke(object, paramVals);
    }

    /** SHA-1 of the first signing certificate; the algorithm argument is not used */
    public static String getSignature(Context context, String algorithm) {
        try {
            PackageManager packageManager = context.getPackageManager();
            String pkgName = context.getPackageName();

            Signature[] signatures;
            // From API 28 the signing info is used: with several signers the APK content signers
            // are taken, otherwise the certificate history.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                SigningInfo signingInfo = packageManager.getPackageInfo(pkgName, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo;
                if (signingInfo.hasMultipleSigners()) {
                    signatures = signingInfo.getApkContentsSigners();
                } else {
                    signatures = signingInfo.getSigningCertificateHistory();
                }

            } else {
                PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
                signatures = packageInfo.signatures;

            }

            if (signatures .length > 0 ) {
                // Only the first certificate is hashed, as lowercase hex via hash; an empty array
                // or any exception gives "".
                return hash("SHA-1", signatures [0].toByteArray());
            }

        } catch (Throwable e) {
            Log.e(_TAG, "KGTools.getSignature fail", e);
        }

        return "";
    }

    // The default version value -1
    public static long versionCode(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // On API 28 and later the long version code is returned; older devices widen the int
            // versionCode.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
        } catch (Throwable e) {
            Log.e(_TAG, "KGTools.versionCode get fail", e);
            return -1L;
        }
    }

    public static String versionName(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Throwable e) {
            Log.e(_TAG, "KGTools.versionName get fail", e);
            // Failure returns the literal string "Null", not null.
            return "Null";
        }
    }

    public static int obtainRequestCode() {
        // Double-checked lazy creation; the counter starts at 0, so calls return 0, 1, 2 and so
        // on, wrapping to Integer.MIN_VALUE after Integer.MAX_VALUE.
        if (sReqCodeGenerator == null) {
            synchronized (KGTools.class) {
                if (sReqCodeGenerator == null) {
                    sReqCodeGenerator = new AtomicInteger();
                }
            }
        }

        return sReqCodeGenerator.getAndIncrement();
    }
}
