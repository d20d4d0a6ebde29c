/*
 * Static logging facade over android.util.Log under one tag. Two flags control it: configDebug,
 * set by setDebugConfig, and debug, which each leveled v/d/i/w/e method checks before doing any
 * work. Once configDebug is true, setLogEnable can no longer change debug. Single-string messages
 * pass through log, which splits long text into chunks, and then through switchLog, which writes
 * each chunk and forwards it to an optional ILogCallback. The Throwable and varargs overloads of w
 * and e call Log directly, so their text is not chunked. Of these, only the Throwable overloads
 * reach the callback.
 */
package com.milavia.sdk.base.log;

import android.text.TextUtils;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class FunLog {

    /**
     * Shared by every FunLog method, and used as LogImpl's default tag.
     */
    public static final String TAG = "F+Sdk";

    // 3800 < 4 * 1024
    static final int CHUNK_SIZE = 3800;

    /** log开关，表示运行时可以动态修改 */
    static boolean debug;
    /** config 配置中的log开关，表示是否允许 log */
    private static boolean configDebug;

    /**
     * After setDebugConfig(true), runtime requests are ignored and debug stays on; otherwise
     * enable replaces debug directly. Both branches write a warning through log(), which prints
     * whatever the flags say because log() does not check debug itself.
     */
    public static void setLogEnable(boolean enable) {
        if (configDebug) {
            FunLog.log(Log.WARN, ">> FunLog::setLogEnable > already enable");
        } else {
            FunLog.log(Log.WARN, ">> FunLog::setLogEnable > debug: " + enable);
            FunLog.debug = enable;
        }
    }

    public static Boolean getLogEnable() {
        return debug;
    }

    /**
     * Sets both flags together. Passing false also turns the runtime flag off and lets
     * setLogEnable change it again.
     */
    public static void setDebugConfig(boolean config) {
        FunLog.log(Log.WARN, ">> FunLog::setDebugConfig > debug: " + config);
        configDebug = config;
        debug = config;
    }

    public static boolean isConfigDebug() {
        return configDebug;
    }

    public static void v(String msg) {
        if (debug) {
            log(Log.VERBOSE, msg);
        }
    }

    /**
     * Formatting happens only after the debug check, so disabled logging skips the cost of
     * building the string.
     */
    public static void v(String format, Object... args) {
        if (debug) {
            log(Log.VERBOSE, format(format, args));
        }
    }

    public static void d(String msg) {
        if (debug) {
            log(Log.DEBUG, msg);
        }
    }

    public static void d(String format, Object... args) {
        if (debug) {
            log(Log.DEBUG, format(format, args));
        }
    }

    public static void i(String msg) {
        if (debug) {
            log(Log.INFO, msg);
        }
    }

    public static void i(String format, Object... args) {
        if (debug) {
            log(Log.INFO, format(format, args));
        }
    }

    public static void w(String msg) {
        if (debug) {
            log(Log.WARN, msg);
        }
    }

    /**
     * Goes straight to Log.w, so a long message is not split. The throwable is passed on to the
     * callback's three-argument overload.
     */
    public static void w(String msg, Throwable tr) {
        if (debug) {
            Log.w(TAG, msg, tr);
            logCallback(Log.WARN, msg, tr);
        }
    }

    /**
     * Formats, then writes with Log.w directly, so the text is neither chunked nor forwarded to
     * the callback.
     */
    public static void w(String format, Object... args) {
        if (debug) {
            Log.w(TAG, format(format, args));
        }
    }

    public static void e(String msg) {
        if (debug) {
            log(Log.ERROR, msg);
        }
    }

    /**
     * Like the warning overload, this skips chunking and sends the throwable to the callback.
     */
    public static void e(String msg, Throwable tr) {
        if (debug) {
            Log.e(TAG, msg, tr);
            logCallback(Log.ERROR, msg, tr);
        }
    }

    /**
     * Writes with Log.e directly, so the text is neither chunked nor forwarded to the callback.
     */
    public static void e(String format, Object... args) {
        if (debug) {
            Log.e(TAG, format(format, args));
        }
    }

    /**
     * 将长log分块打印
     */
    private static void log(int level, String msg) {
        // A null message is dropped silently. Shorter text goes out in one piece; text of
        // CHUNK_SIZE characters or more is split.
        if (msg == null) {
            return;
        }
        int length = msg.length();
        if (length < CHUNK_SIZE) {
            switchLog(level, msg);
        } else {
            int start = 0;
            while (start < length) {
                try {
                    // end is the smaller of start + CHUNK_SIZE and length. A 9000-character
                    // message prints as [0,3800), [3800,7600) and [7600,9000).
                    int end = start + Math.min(length - start, CHUNK_SIZE);
                    switchLog(level, msg.substring(start, end));
                    start += CHUNK_SIZE;
                } catch (Exception e) {
                    // On failure the whole message is written once as a warning and no further
                    // chunks are printed.
                    Log.w(TAG, ">> FunLog::log > print log info failed: " + msg, e);
                    break;
                }
            }
        }
    }

    /**
     * An unknown level prints nothing but is still passed to the callback. When a message is
     * chunked, the callback receives each chunk as a separate call.
     */
    private static void switchLog(int level, String msg) {
        switch (level) {
            case Log.VERBOSE:
                Log.v(TAG, msg);
                break;

            case Log.DEBUG:
                Log.d(TAG, msg);
                break;

            case Log.INFO:
                Log.i(TAG, msg);
                break;

            case Log.WARN:
                Log.w(TAG, msg);
                break;

            case Log.ERROR:
                Log.e(TAG, msg);
                break;
            default:
                break;
        }
        logCallback(level, msg, null);
    }

    /**
     * Scans for brace pairs and replaces each one, whatever text it encloses, with the next
     * argument in order. A Throwable argument becomes its stack trace on a new line. For "id={}
     * ok" with argument 7: '{' is at 3 and '}' at 4, so "id=" is appended, then 7, then " ok".
     * Arguments left over after the last pair are appended after a dashed separator, either as "
     * $<arg>" or as a stack trace.
     */
    private static String format(String str, Object... args) {
        try {
            if (!TextUtils.isEmpty(str) && args.length != 0) {
                StringBuilder sb = new StringBuilder(str.length() * 2);
                int length = str.length();
                int lastIndex = 0;
                int argIndex = 0;
                int jsonLeft = 0;
                int jsonRight = 0;
                boolean toAppend = false;
                for (int i = 0; i < length; i++) {
                    char c = str.charAt(i);
                    if (c == '{') {
                        jsonLeft = i;
                    } else if (c == '}') {
                        jsonRight = i;
                        toAppend = true;
                    }
                    // The latest '{' before a '}' opens the placeholder, so an earlier unmatched
                    // '{' stays in the copied text.
                    if (toAppend && jsonRight > jsonLeft) {
                        sb.append(str, lastIndex, jsonLeft);

                        Object arg = args[argIndex];
                        if (arg instanceof Throwable) {
                            Throwable tr = (Throwable) arg;
                            sb.append('\n').append(getStackTrace((tr)));
                        } else {
                            sb.append(arg);
                        }
                        lastIndex = jsonRight + 1;
                        argIndex++;

                        jsonLeft = jsonRight = 0;
                        toAppend = false;
                    }
                }
                sb.append(str, lastIndex, str.length());
                // Extra arguments are appended rather than dropped, so nothing passed in is lost
                // from the output.
                if (argIndex < args.length) {
                    sb.append("\n--------------------------------------------------\n");
                    do {
                        Object arg = args[argIndex];
                        if (arg instanceof Throwable) {
                            Throwable tr = (Throwable) arg;
                            sb.append('\n').append(getStackTrace((tr)));
                        } else {
                            sb.append(" $<").append(arg).append('>');
                        }
                    } while (++argIndex < args.length);
                }
                return sb.toString();
            }
            return str;

        } catch (Exception e) {
            // Reached, for example, when there are more placeholders than arguments and
            // args[argIndex] throws. The warning lists the format and each argument, and the
            // method then returns an empty string.
            StringBuilder sb = new StringBuilder(str.length() * 2);
            sb.append(">> FunLog::format > str format failed: ").append(str).append('#');
            for (Object arg : args) {
                sb.append(arg).append('|');
            }
            FunLog.w(sb.toString(), e);
        }
        return "";
    }

    private static String getStackTrace(Throwable t) {
        Throwable tr = t;
        while (tr != null) {
            tr = tr.getCause();
        }

        // printStackTrace writes the cause chain as well, so nested causes appear in the returned
        // text.
        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        t.printStackTrace(pw);
        pw.flush();
        return writer.toString();
    }

    /**
     * 打印功能模块的版本
     */
    public static void logVersion(String module, String fpxVer, String sdkVer, String versionInfo) {
        // Printed whatever the debug flags say, and never sent to the callback.
        Log.d(FunLog.TAG, "F+Version > module: " + module + " | fpxVer: " + fpxVer + " | sdkVer: " + sdkVer + " | " + versionInfo);
    }

    /**
     * print current stack info
     */
    public static String getUpperStack() {
        // Element 0 is getUpperStack itself and element 1 its caller, so element 2 is the frame
        // that called that caller. A shallower stack yields "unknown".
        RuntimeException err = new RuntimeException();
        StackTraceElement[] traceElements = err.getStackTrace();
        if (traceElements.length > 2) {
            StackTraceElement traceElement = traceElements[2];
            return traceElement.toString();
        }
        return "unknown";
    }

    /// callback //////////////////////////////////////////////////////////////////////////////////////////////////////////

    public interface ILogCallback {
        void log(int level, String msg);
        void log(int level, String msg, Throwable tr);
    }

    /**
     * volatile, so a callback installed from one thread is visible to logging on other threads.
     * Setting it to null stops forwarding.
     */
    private static volatile ILogCallback callback;

    /**
     * 设置日志回调
     */
    public static void setCallback(ILogCallback callback) {
        FunLog.callback = callback;
    }

    /**
     * Uses the three-argument overload only when a throwable is present. Anything the callback
     * throws is caught and written with Log.e, so a failing callback does not break the caller's
     * log call.
     */
    private static void logCallback(int level, String msg, Throwable tr) {
        if (callback != null) {
            try {
                if (tr != null) {
                    callback.log(level, msg, tr);
                } else {
                    callback.log(level, msg);
                }
            } catch (Throwable any) {
                Log.e(TAG, "FunLog log callback err,:", any);
            }
        }
    }
}
