package com.obterex.sdk.crash.test;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.view.WindowManager;

import com.lorlabex.tools.KGLog;
import com.milavia.sdk.base.log.FunLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * The actions of the crash-test deep link: its parameters, opening the game, a crash or an ANR on
 * the main thread, static methods run by name, and the SDK's logs switched on or off.
 */
final class Util {

    static void setFuLLScreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * The query parameters of the link as strings, e.g. ?action=crash&delayed=500 gives
     * {"action":"crash","delayed":"500"}.
     */
    static JSONObject getParameters(Uri data, Application application) {
        // Every value is the text of the link. A parameter repeated in the link keeps only its
        // first value.
        JSONObject parameters = new JSONObject();
        for (String name : data.getQueryParameterNames()) {
            try {
                parameters.put(name, data.getQueryParameter(name));
            } catch (Exception e) {
                Log.w(FPCrashActivity.TAG, "Util::getParameters > " + name, e);
            }
        }
        return parameters;
    }

    /** Brings the game's launcher activity to the front, so that the action happens in the game. */
    static void openMain(Activity activity, JSONObject parameters) {
        // This is null when the package has no launcher activity, and then nothing opens.
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(launch);
        }
    }

    static void doCrash(Context context) {
        // Thrown on the calling thread; uncaught on the main thread, it ends the process.
        throw new RuntimeException("FPCrashTest: crash on " + Thread.currentThread().getName());
    }

    /** Holds the calling (main) thread far longer than the system's ANR limit. */
    static void doANR(Context context) {
        Log.e(FPCrashActivity.TAG, "FPCrashTest: ANR on " + Thread.currentThread().getName());
        SystemClock.sleep(30000);
    }

    /**
     * Calls a static method by name: {"class":..., "method":..., "args":[...]}. Parameters of type
     * Context or Activity get the activity; the others take the args in order.
     */
    static Object runMethod(Activity activity, JSONObject parameters) throws Exception {
        Class<?> type = Class.forName(parameters.getString("class"));
        String name = parameters.getString("method");
        // args may be a JSON array or a string holding one, as query parameters are always
        // strings. Without args the call takes none.
        JSONArray args = parameters.optJSONArray("args");
        if (args == null) {
            args = new JSONArray(parameters.optString("args", "[]"));
        }
        // Only methods declared by that class itself are tried, of any access. The first static
        // overload that accepts the args wins, and reflection gives no fixed order among
        // overloads.
        for (Method method : type.getDeclaredMethods()) {
            if (!method.getName().equals(name) || !Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Object[] values = convert(method.getParameterTypes(), args, activity);
            if (values != null) {
                // This lets private methods run too.
                method.setAccessible(true);
                Object result = method.invoke(null, values);
                Log.e(FPCrashActivity.TAG, "Util::runMethod > " + type.getName() + "." + name + " returned " + result);
                return result;
            }
        }
        // Thrown when no static method of that name accepted the args.
        throw new NoSuchMethodException(type.getName() + "." + name + " for " + args);
    }

    /** Runs each {"class","method","args"} of the "methods" array in turn. */
    static void runMultiMethods(Activity activity, JSONObject parameters) throws Exception {
        JSONArray methods = parameters.optJSONArray("methods");
        if (methods == null) {
            // A missing "methods" throws. A failing method stops the run, and the ones before it
            // have already run.
            methods = new JSONArray(parameters.getString("methods"));
        }
        for (int i = 0; i < methods.length(); i++) {
            runMethod(activity, methods.getJSONObject(i));
        }
    }

    /** Switches the SDK's logs on, or off with enable=false. */
    static void openLog(Activity activity, JSONObject parameters) {
        // optBoolean also reads the text "false", which is how a query parameter arrives.
        boolean enable = parameters.optBoolean("enable", true);
        KGLog.setDebug(enable);
        FunLog.setLogEnable(enable);
        Log.e(FPCrashActivity.TAG, "Util::openLog > " + enable);
    }

    private static Object[] convert(Class<?>[] types, JSONArray args, Activity activity) {
        Object[] values = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            // Any parameter type the activity is an instance of, including Object, takes the
            // activity and uses up no arg.
            if (types[i].isInstance(activity)) {
                values[i] = activity;
                continue;
            }
            if (next >= args.length()) {
                return null;
            }
            // A JSON null arrives here as the text "null".
            String arg = String.valueOf(args.opt(next++));
            try {
                values[i] = parse(types[i], arg);
            } catch (NumberFormatException e) {
                return null;
            }
            // null from parse means an unsupported type, except for a String given "null". For
            // example, (Context, int, String) with [5,"a"] gives {activity, 5, "a"}.
            if (values[i] == null && !"null".equals(arg)) {
                return null;
            }
        }
        // Every arg must be used; extra args reject the overload.
        return next == args.length() ? values : null;
    }

    private static Object parse(Class<?> type, String arg) {
        if (type == String.class) {
            return "null".equals(arg) ? null : arg;
        } else if (type == int.class || type == Integer.class) {
            return Integer.parseInt(arg);
        } else if (type == long.class || type == Long.class) {
            return Long.parseLong(arg);
        } else if (type == boolean.class || type == Boolean.class) {
            // Any text but "true", in any case, gives false; this never fails.
            return Boolean.parseBoolean(arg);
        } else if (type == double.class || type == Double.class) {
            return Double.parseDouble(arg);
        }
        return null;
    }
}
