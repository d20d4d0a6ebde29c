/*
 * Base logger whose builder methods return this and whose log methods do nothing. DLog hands out
 * one shared instance when debug is off, and LogImpl overrides every method to record and print.
 * The package-private constructor limits instances and subclasses to this package.
 */
package com.milavia.sdk.base.log;

/**
 * @description: 日志打印
 *
 */
public class LogInfo {

    LogInfo(){}

    public LogInfo module(String module) {
        return this;
    }

    public LogInfo msgAppend(Object o) {
        return this;
    }

    public LogInfo msgAppend(String format, Object... args) {
        return this;
    }

    public LogInfo clazz(Object obj) {
        return this;
    }

    public LogInfo func(String func) {
        return this;
    }

    public LogInfo func(String func, int argCount) {
        return this;
    }

    public LogInfo addArg(String argName, Object arg) {
        return this;
    }

    public LogInfo exception(Throwable error) {
        return this;
    }

    public LogInfo stackTrace() {
        return this;
    }

    public void logVerbose() {

    }

    public void logDebug() {

    }

    public void logInfo() {

    }

    public void logWarn() {

    }

    public void logError() {

    }

    protected LogInfo reset() {
        return this;
    }

    /**
     * 设置日志的 tag
     */
    public LogInfo tag(String tag) {
        return this;
    }
}
