/*
 * Wraps android.util.Log so that each level method writes only while the shared static DEBUG flag
 * is on; logVersion and the class's own start-up messages ignore that flag. DEBUG starts false and
 * is set in the static initializer when the app declares a bool resource named kg_sdk_debug_log,
 * and FORCE_DEBUG then pins it on against later setDebug calls. Info-level text of 4000 characters
 * or more is split into 4000-character pieces. The _F and format variants build their text with
 * StrUtil.formatStr and then pass it to the plain methods.
 */
package com.lorlabex.tools;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

/**
 * <p>
 * desc: 日志工具类<br/>
 * <p>
 **/
public class KGLog {
    /**
     * Default tag, used by the static initializer, logVersion and the deprecated format method.
     */
    public static final String _TAG = "[sdk-log]";

    /**
     * Longest piece the i() methods pass to Log.i in one call; shorter messages go out whole.
     */
    private static final int CHUNK_SIZE = 4000;

    /**
     * When this and DEBUG are both true, setDebug can no longer change DEBUG; set by the debug
     * resource or by setDebugConfig.
     */
    private static boolean FORCE_DEBUG = false;  // 是否启用debug信息(不可逾越)
    /**
     * Checked by every level method, and returned unchanged by each of isLogV, isLogD and isLogI.
     */
    private static boolean DEBUG = false;        // 是否启用debug信息

    static {
        // Runs once, when KGLog is first used, so the KGTools app context must already be
        // reachable; any throwable is logged as a warning and leaves both flags false.
        try {
            String packageName = KGTools.getAppContext().getPackageName();
            int resId = KGTools.getAppContext().getResources().getIdentifier("kg_sdk_debug_log", "bool", packageName);
            // Only the existence of a bool resource with this name is tested, not its true or
            // false value, so declaring it at all turns logging on and pins it.
            if (resId > 0) {
                FORCE_DEBUG = true;
                DEBUG = true;
            }
        } catch (Throwable e) {
            Log.w(_TAG, "[KGLog] set KGLog debug fail", e);
        }

        // Written through Log directly, so this state line appears whether or not DEBUG ended up
        // true.
        Log.d(_TAG, "[KGLog] sdk log state: " + DEBUG);
    }

    /**
     * 日志v状态
     */
    public static boolean isLogV() {
        return DEBUG;
    }

    /**
     * 日志d状态
     */
    public static boolean isLogD() {
        return DEBUG;
    }

    /**
     * 日志i状态
     */
    public static boolean isLogI() {
        return DEBUG;
    }

    /**
     * 是否强制启用日志
     */
    public static boolean isForceDebug() {
        return FORCE_DEBUG;
    }

    /**
     * 设置debug信息
     */
    public static void setDebug(boolean debug) {
        // Ignored while both flags are true. Example: after setDebugConfig(false), FORCE_DEBUG is
        // true but DEBUG is false, so setDebug(true) still applies, and a later setDebug(false) is
        // then ignored.
        if (FORCE_DEBUG && DEBUG) {
            return;
        }
        DEBUG = debug;
    }

    /**
     * 设置debug信息
     */
    public static void setDebugConfig(boolean debug) {
        // Always applies, unlike setDebug, and also sets FORCE_DEBUG, so passing true makes DEBUG
        // immune to setDebug from then on.
        FORCE_DEBUG = true;
        DEBUG = debug;
    }

    /**
     * 日志信息v级别
     */
    public static void v(String tag, String content) {
        if (DEBUG) {
            Log.v(tag, content);
        }
    }

    /**
     * 日志信息v级别
     */
    public static void v(String tag, String prefix, Object msg) {
        if (DEBUG) {
            // The parts are joined only when DEBUG is on, so a disabled call does no string
            // building.
            Log.v(tag, new StringBuilder(128).append(prefix).append(msg).toString());
        }
    }

    /**
     * 日志信息v级别
     */
    public static void v(String tag, String prefix, Object subfix, Object content) {
        if (DEBUG) {
            Log.v(tag, new StringBuilder(128).append(prefix).append(subfix).append(content).toString());
        }
    }

    /**
     * 日志信息d级别
     */
    public static void d(String tag, String content) {
        if (DEBUG) {
            Log.d(tag, content);
        }
    }

    /**
     * 日志信息d级别
     */
    public static void d(String tag, String content, Exception exception) {
        if (DEBUG) {
            Log.d(tag, content, exception);
        }
    }

    /**
     * 日志信息d级别
     */
    public static void d(String tag, String content, Throwable throwable) {
        if (DEBUG) {
            Log.d(tag, content, throwable);
        }
    }


    /**
     * 日志信息i级别
     */
    public static void i(String tag, String content) {
        if (DEBUG) {
            int strLen = StrUtil.length(content);
            // A length of exactly CHUNK_SIZE is not below it, so it goes through the loop and is
            // written as one piece.
            if (strLen < CHUNK_SIZE) {
                Log.i(tag, content);
                return;
            }

            if (content != null) {
                int i = 0;
                try {
                    while (i < strLen) {
                        // Each piece ends at the next 4000 boundary or at the end of the text;
                        // 9000 characters give pieces 0-4000, 4000-8000 and 8000-9000.
                        int end = i + Math.min(strLen - i, CHUNK_SIZE);
                        Log.i(tag, content.substring(i, end));
                        i += CHUNK_SIZE;
                    }
                } catch (Exception e) {
                    // A failure partway stops the remaining pieces, while the pieces already
                    // written stay in the log.
                    Log.w(tag, "[KGLog|i|1]==> print log info failed", e);
                }
            }
        }
    }

    /**
     * 日志信息i级别
     */
    public static void i(String tag, String prefix, Object msg) {
        if (DEBUG) {
            int i = 0;
            // Prefix and message are joined first, so the chunking below applies to the combined
            // text.
            String content = new StringBuilder(256).append(prefix).append(msg).toString();
            int strLen = StrUtil.length(content);
            if (strLen < CHUNK_SIZE) {
                Log.i(tag, content);
                return;
            }

            try {
                while (i < strLen) {
                    int end = i + Math.min(strLen - i, CHUNK_SIZE);
                    Log.i(tag, content.substring(i, end));
                    i += CHUNK_SIZE;
                }
            } catch (Exception e) {
                Log.w(tag, "[KGLog|i|2]==> print log info failed", e);
            }
        }
    }

    /**
     * 日志信息i级别
     */
    public static void i(String tag, String prefix, Object subfix, Object content) {
        if (DEBUG) {
            int i = 0;
            // Same chunking as the other i() methods, applied to prefix, subfix and content joined
            // in that order.
            String msg = new StringBuilder(256).append(prefix).append(subfix).append(content).toString();
            int strLen = StrUtil.length(msg);
            if (strLen < CHUNK_SIZE) {
                Log.i(tag, msg);
                return;
            }

            try {
                while (i < strLen) {
                    int end = i + Math.min(strLen - i, CHUNK_SIZE);
                    Log.i(tag, msg.substring(i, end));
                    i += CHUNK_SIZE;
                }
            } catch (Exception e) {
                Log.w(tag, "[KGLog|i|3]==> print log info failed", e);
            }
        }
    }

    /**
     * 日志信息w级别
     */
    public static void w(String tag, String content) {
        if (DEBUG) {
            Log.w(tag, content);
        }
    }

    /**
     * 日志信息w级别
     */
    public static void w(String tag, String content, Exception exception) {
        if (DEBUG) {
            Log.w(tag, content, exception);
        }
    }

    /**
     * 日志信息w级别
     */
    public static void w(String tag, String content, Throwable throwable) {
        if (DEBUG) {
            Log.w(tag, content, throwable);
        }
    }


    /**
     * 日志信息e级别
     */
    public static void e(String tag, String content) {
        if (DEBUG) {
            Log.e(tag, content);
        }
    }

    /**
     * 日志信息e级别
     */
    public static void e(String tag, String content, Exception exception) {
        if (DEBUG) {
            Log.e(tag, content, exception);
        }
    }

    /**
     * 日志信息e级别
     */
    public static void e(String tag, String content, Throwable throwable) {
        if (DEBUG) {
            Log.e(tag, content, throwable);
        }
    }


    /**
     * 格式化打印日志
     *
     * @param logLevel 日志等级
     * @param format   待格式化信息
     * @param args     参数列表
     * @deprecated {@linkplain #v_F(String, String, Object...)} <br/>
     * {@linkplain #d_F(String, String, Object...)} <br/>
     * {@linkplain #i_F(String, String, Object...)} <br/>
     * {@linkplain #w_F(String, String, Object...)} <br/>
     * {@linkplain #e_F(String, String, Object...)}
     */
    @Deprecated
    public static void format(int logLevel, String format, Object... args) {
        if (DEBUG) {
            // Levels 2 to 6 match the Log.VERBOSE to Log.ERROR values listed in setLogLevel's doc;
            // any other value writes nothing, and every level uses _TAG.
            switch (logLevel) {
                case 2:
                    Log.v(_TAG, StrUtil.formatStr(format, args));
                    break;

                case 3:
                    Log.d(_TAG, StrUtil.formatStr(format, args));
                    break;

                case 4:
                    // Info goes through i() rather than Log.i, so long formatted text is split
                    // into pieces.
                    i(_TAG, StrUtil.formatStr(format, args));
                    break;

                case 5:
                    Log.w(_TAG, StrUtil.formatStr(format, args));
                    break;

                case 6:
                    Log.e(_TAG, StrUtil.formatStr(format, args));
                    break;
            }
        }
    }

    /**
     * 格式化打印日志
     *
     * @param tag    tag信息
     * @param format 待格式化信息
     * @param args   参数列表
     */
    public static void v_F(String tag, String format, Object... args) {
        // Testing DEBUG here skips the formatting work when logging is off; v() tests it again.
        if (DEBUG) {
            v(tag, StrUtil.formatStr(format, args));
        }
    }

    /**
     * 格式化打印日志
     *
     * @param tag    tag信息
     * @param format 待格式化信息
     * @param args   参数列表
     */
    public static void d_F(String tag, String format, Object... args) {
        if (DEBUG) {
            d(tag, StrUtil.formatStr(format, args));
        }
    }

    /**
     * 格式化打印日志
     *
     * @param tag    tag信息
     * @param format 待格式化信息
     * @param args   参数列表
     */
    public static void i_F(String tag, String format, Object... args) {
        if (DEBUG) {
            i(tag, StrUtil.formatStr(format, args));
        }
    }

    /**
     * 格式化打印日志
     *
     * @param tag    tag信息
     * @param format 待格式化信息
     * @param args   参数列表
     */
    public static void w_F(String tag, String format, Object... args) {
        if (DEBUG) {
            w(tag, StrUtil.formatStr(format, args));
        }
    }

    /**
     * 格式化打印日志
     *
     * @param tag    tag信息
     * @param format 待格式化信息
     * @param args   参数列表
     */
    public static void e_F(String tag, String format, Object... args) {
        if (DEBUG) {
            e(tag, StrUtil.formatStr(format, args));
        }
    }

    private static StringBuilder getFileNameAndMethodName() {
        try {
            // Index 0 is this method and index 1 its caller, so index 2 is the code that called
            // that caller.
            StackTraceElement[] elements = new Exception().getStackTrace();
            StackTraceElement element = elements[2];
            String fileName = element.getFileName();
            if (TextUtils.isEmpty(fileName)) {
                return new StringBuilder();
            }
            int i = fileName.length();
            // Cutting five characters from the end drops a .java suffix, so Foo.java with method
            // bar gives "[Foo|bar] ==>" plus a newline; a name shorter than five characters makes
            // append throw, and the catch returns an empty builder.
            return new StringBuilder().append('[').append(fileName, 0, i - 5).append('|').append(element.getMethodName()).append("] ==>\n");
        } catch (Throwable ignore) {
        }
        return new StringBuilder();
    }


    @Deprecated
    public static void json(String sdkLog) {

    }

    @Deprecated
    public static void json(JSONObject cfgData) {
    }


    public static void logVersion(String module, String kgVersion, String pkgName) {
        // Unlike the level methods, this writes whatever DEBUG is.
        Log.d(_TAG, "kgVersion > module: " + module + " | sdkVer: " + kgVersion + " | " + pkgName);
    }

    /**
     * log level
     * <p>
     * {@linkplain Log#VERBOSE} = 2; <br/>
     * {@linkplain Log#DEBUG} = 3; <br/>
     * {@linkplain Log#INFO} = 4; <br/>
     * {@linkplain Log#WARN} = 5; <br/>
     * {@linkplain Log#ERROR} = 6;
     *
     * @param logLevel log level
     */
    @Deprecated
    public static void setLogLevel(int logLevel) {
    }
}
