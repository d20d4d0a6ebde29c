/*
 * Implements the fluent LogInfo builder handed out while debug logging is on. Callers set a
 * module, class, function, message, named arguments and an exception or stack-trace request, then
 * call one log* method. That call assembles one line, prints it under the instance's tag (split
 * into numbered chunks when too long), then resets the instance and returns it to a static free
 * list of at most ten. Since an instance may be handed to another caller after its log call, it
 * must not be used afterwards. The pool is guarded by the class lock, but a single instance is not
 * synchronized. Output goes straight to android.util.Log, not to FunLog's callback.
 */
package com.milavia.sdk.base.log;

import android.text.TextUtils;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * @description:
 *
 * 封装log打印 ,减少log代码冗余，方便log代码管理
 *
 */
@SuppressWarnings("all")
class LogImpl extends LogInfo {

    /**
     * Head of a singly linked free list threaded through mNext; sPoolSize counts its entries.
     */
    private static LogImpl sPool;
    private static int sPoolSize;
    //
    private LogImpl mNext;
    /**
     * Starts as FunLog.TAG and is restored to it by reset.
     */
    private String tag = FunLog.TAG;
    private String mModule;
    private String mClass;
    private String mFunc;
    /**
     * Printed after the function name only when positive; it is not compared with the number of
     * addArg calls.
     */
    private int mArgsCount;
    /**
     * Flat list of alternating name and value entries. addArg adds two at a time and reset clears
     * it, so its size is always even.
     */
    private ArrayList<Object> mArgs;
    /**
     * Collects message text. logPrint also reuses it as scratch space while chunking, after
     * collectLog has already copied it into mBuffer.
     */
    private StringBuilder mMsg;
    /**
     * Holds the assembled line that logPrint prints.
     */
    private StringBuilder mBuffer;
    private Throwable mError;
    private boolean hasStackTrace;

    private LogImpl() {
    }

    /**
     * get a logger
     */
    static LogInfo obtain() {
        // Takes the head of the pool under the class lock and resets it. When the pool is empty, a
        // new instance is created outside the lock.
        synchronized (LogImpl.class) {
            if (sPool != null) {
                final LogImpl log = sPool;
                sPool = sPool.mNext;
                log.mNext = null;
                sPoolSize--;
                return log.reset();
            }
        }
        return new LogImpl();
    }

    @Override
    public LogInfo module(String module) {
        this.mModule = module;
        return this;
    }

    @Override
    public LogInfo msgAppend(Object o) {
        // No separator is added, so successive calls are concatenated directly.
        msgBuffer().append(o);
        return this;
    }

    @Override
    public LogInfo msgAppend(String message, Object... args) {
        format(message, args);
        return this;
    }

    @Override
    public LogInfo clazz(Object obj) {
        // A String is used as given, a Class gives its simple name, and any other object gives the
        // simple name of its runtime class. A null argument throws NullPointerException at
        // getClass.
        if (obj instanceof String) {
            this.mClass = obj.toString();
        } else if (obj instanceof Class) {
            Class clazz = (Class) obj;
            this.mClass = clazz.getSimpleName();
        } else {
            this.mClass = obj.getClass().getSimpleName();
        }
        return this;
    }

    @Override
    public LogInfo func(String func) {
        this.mFunc = func;
        return this;
    }

    @Override
    public LogInfo func(String func, int argCount) {
        this.mFunc = func;
        this.mArgsCount = argCount;
        return this;
    }

    @Override
    public LogInfo addArg(String argName, Object arg) {
        if (mArgs == null) {
            mArgs = new ArrayList<>();
        }
        mArgs.add(argName);
        mArgs.add(arg);
        return this;
    }

    @Override
    public LogInfo exception(Throwable t) {
        // Takes precedence over stackTrace() when collectLog picks what to append.
        this.mError = t;
        return this;
    }

    @Override
    public LogInfo stackTrace() {
        // Only matters when no exception was set; a StackTrace captured in collectLog is then
        // printed instead.
        this.hasStackTrace = true;
        return this;
    }

    @Override
    public LogInfo tag(String tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public void logVerbose() {
        collectLog(Log.VERBOSE);
        recycle();
    }

    @Override
    public void logDebug() {
        collectLog(Log.DEBUG);
        recycle();
    }

    @Override
    public void logInfo() {
        collectLog(Log.INFO);
        recycle();
    }

    @Override
    public void logWarn() {
        collectLog(Log.WARN);
        recycle();
    }

    @Override
    public void logError() {
        collectLog(Log.ERROR);
        recycle();
    }

    @Override
    protected LogInfo reset() {
        mModule = null;
        mClass = null;
        mFunc = null;
        mArgsCount = 0;
        if (mArgs != null) {
            mArgs.clear();
        }
        if (mMsg != null) {
            if (mMsg.length() > 1024) {
                mMsg = null;
            } else {
                mMsg.delete(0, mMsg.length());
            }
        }
        if (mBuffer != null) {
            if (mBuffer.length() > 1024) {
                mBuffer = null;
            } else {
                mBuffer.delete(0, mBuffer.length());
            }
        }
        mError = null;
        hasStackTrace = false;
        this.tag = FunLog.TAG;
        return this;
    }

    private void recycle() {
        reset();
        synchronized (LogImpl.class) {
            // At most ten instances are kept; any further instance is left for garbage collection.
            if (sPoolSize < 10) {
                mNext = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }

    /**
     * 收集log 日志
     */
    private void collectLog(int level) {
        // Builds the line in mBuffer. Example: module "net", class "Http", func("get", 2), message
        // "ok" and addArg("url", "x") give "[net] >> Http::get(2) > ok # [url='x'] ". Each
        // separator is added only when some text precedes it.
        StringBuilder sb = logBuffer();
        if (!TextUtils.isEmpty(mModule)) {
            // A module that is already in brackets is kept as is, so "[net]" does not become
            // "[[net]]".
            if (mModule.startsWith("[") && mModule.endsWith("]")) {
                sb.append(mModule);
            } else {
                sb.append('[').append(mModule).append(']');
            }
        }
        boolean isClassNull = TextUtils.isEmpty(mClass);
        boolean isFuncNull = TextUtils.isEmpty(mFunc);
        if (!isClassNull || !isFuncNull) {
            if (sb.length() > 0) {
                sb.append(" >> ");
            }
            if (!isClassNull) {
                sb.append(mClass);
            }
            if (!isFuncNull) {
                sb.append("::").append(mFunc);
                if (mArgsCount > 0) {
                    sb.append('(').append(mArgsCount).append(')');
                }
            }
        }
        if (!TextUtils.isEmpty(mMsg)) {
            if (sb.length() > 0) {
                sb.append(" > ");

            }
            sb.append(mMsg);
        }
        joinArgs(sb);
        // An explicit exception wins. With only stackTrace(), a new StackTrace is created here, so
        // its frames start at collectLog.
        Throwable throwable = mError;
        if (throwable == null) {
            if (hasStackTrace) {
                throwable = new StackTrace();
            }
        }
        appendStackTrace(throwable, sb);
        logPrint(level);
    }

    /**
     * 拼接参数
     */
    private void joinArgs(StringBuilder sb) {
        // The separator is " > " when there is no message and " # " after a message, and is
        // omitted when nothing comes before it. Each pair prints as "[name=value] " with a
        // trailing space. CharSequence values are quoted, maps and collections are expanded, and
        // anything else uses its string form.
        if (mArgs == null || mArgs.isEmpty()) {
            return;
        }
        if (sb.length() > 0) {
            if (TextUtils.isEmpty(mMsg)) {
                sb.append(" > ");
            } else {
                sb.append(" # ");
            }
        }
        for (int i = 0; i < mArgs.size(); i += 2) {
            Object obj = mArgs.get(i + 1);
            sb.append('[').append(mArgs.get(i)).append('=');
            if (obj instanceof CharSequence) {
                sb.append('\'').append(obj).append('\'');
            } else if (obj instanceof Map) {
                appendBuffer((Map) obj, sb);
            } else if (obj instanceof Collection) {
                appendBuffer((Collection<?>) obj, sb);
            } else {
                sb.append(obj);
            }
            sb.append(']').append(' ');
        }
    }

    /**
     * Renders a map as {k='v', n=3}. Only String values are quoted here, whereas the collection
     * form quotes any CharSequence. hasNext is checked after each entry, so no comma trails the
     * last one.
     */
    private void appendBuffer(Map<Object, Object> mapObj, StringBuilder sb) {
        if (mapObj.isEmpty()) {
            sb.append("{}");
        } else {
            Iterator<Map.Entry<Object, Object>> iterator = mapObj.entrySet().iterator();
            sb.append('{');
            for (; ; ) {
                Map.Entry<Object, Object> entry = iterator.next();
                Object vObj = entry.getValue();
                sb.append(entry.getKey()).append('=');
                if (vObj instanceof String) {
                    sb.append('\'').append(vObj).append('\'');
                } else {
                    sb.append(vObj);
                }
                if (!iterator.hasNext()) {
                    sb.append('}');
                    return;
                }
                sb.append(',').append(' ');
            }
        }
    }

    /**
     * Renders a collection as ['a', 2]. An empty collection gives "[]" before iteration starts, so
     * next() is never called on an empty iterator.
     */
    private void appendBuffer(Collection<?> collectionObj, StringBuilder sb) {
        if (collectionObj.isEmpty()) {
            sb.append("[]");
        } else {
            Iterator<?> iterator = collectionObj.iterator();
            sb.append('[');
            for (; ; ) {
                Object e = iterator.next();
                if (e instanceof CharSequence) {
                    sb.append('\'').append(e).append('\'');
                } else {
                    sb.append(e);
                }
                if (!iterator.hasNext()) {
                    sb.append(']');
                    return;
                }
                sb.append(',').append(' ');
            }
        }
    }

    /**
     * format
     */
    private void format(String str, Object... args) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        // Without arguments the text is appended literally, braces included.
        if (args == null || args.length == 0) {
            msgBuffer().append(str);
            return;
        }

        try {
            int length = str.length();
            StringBuilder sb = msgBuffer();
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
                if (toAppend && jsonRight > jsonLeft) {
                    sb.append(str, lastIndex, jsonLeft);

                    Object arg = args[argIndex];
                    if (arg instanceof Map) {
                        appendBuffer((Map) arg, sb);
                    } else if (arg instanceof Collection) {
                        appendBuffer((Collection<?>) arg, sb);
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

        } catch (Throwable e) {
            StringBuilder sb = new StringBuilder(str.length() * 2);
            sb.append("[LogImpl|format] str format fail: ").append(str).append('#');
            for (Object arg : args) {
                sb.append(arg).append('|');
            }
            Log.w(tag, sb.toString(), e);
        }
    }

    /**
     * Created lazily with room for 128 characters. It is non-null whenever collectLog has run.
     */
    private StringBuilder logBuffer() {
        if (mBuffer == null) {
            mBuffer = new StringBuilder(128);
        }
        return mBuffer;
    }

    private StringBuilder msgBuffer() {
        if (mMsg == null) {
            mMsg = new StringBuilder(128);
        }
        return mMsg;
    }

    /**
     * log print
     */
    private void logPrint(int level) {
        if (mBuffer == null) {
            return;
        }
        int length = mBuffer.length();
        // A long line is split at CHUNK_SIZE. The first chunk ends with " < [id-1]" and later
        // chunks begin with "[id-n] > ", so the pieces can be matched up. An 8000-character line
        // prints as [0,3800) tagged 1, [3800,7600) tagged 2 and [7600,8000) tagged 3.
        if (length < FunLog.CHUNK_SIZE) {
            dispatchLog(tag, level, mBuffer.toString());
        } else {
            try {
                String logId = Util.obtainMsgId();
                StringBuilder sb = msgBuffer();
                // mMsg's content is already in mBuffer, so clearing it here loses nothing.
                sb.setLength(0);
                int index = 1;
                int start = 0;
                while (start < length) {
                    int end = start + Math.min(length - start, FunLog.CHUNK_SIZE);

                    if (start > 0) {
                        sb.append('[').append(logId).append('-').append(index).append("] > ");
                    }
                    sb.append(mBuffer, start, end);
                    if (start == 0) {
                        sb.append(" < [").append(logId).append('-').append(index).append(']');
                    }
                    dispatchLog(tag, level, sb.toString());
                    sb.setLength(0);

                    start += FunLog.CHUNK_SIZE;
                    index++;
                }

            } catch (Exception e) {
                // On failure the whole buffer is written once as a warning, and printing of any
                // remaining chunks stops.
                Log.w(tag, "[LogImpl|logPrint] print log info failed: " + mBuffer, e);
            }
        }
    }

    /**
     * stackTrace
     */
    private void appendStackTrace(Throwable stackTrace, StringBuilder sb) {
        if (stackTrace == null) {
            return;
        }

        Throwable t = stackTrace;
        while (t != null) {
            t = t.getCause();
        }

        // printStackTrace includes the cause chain. The trace is placed on its own line after the
        // assembled text.
        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        stackTrace.printStackTrace(pw);
        pw.flush();

        sb.append('\n').append(writer);
    }

    /**
     * An unknown level prints nothing. Lines go only to android.util.Log, so FunLog's ILogCallback
     * never receives them.
     */
    private static void dispatchLog(String tag, int level, String msg) {
        switch (level) {
            case Log.VERBOSE:
                Log.v(tag, msg);
                break;

            case Log.DEBUG:
                Log.d(tag, msg);
                break;

            case Log.INFO:
                Log.i(tag, msg);
                break;

            case Log.WARN:
                Log.w(tag, msg);
                break;

            case Log.ERROR:
                Log.e(tag, msg);
                break;
        }
    }

}
