package com.obterex.sdk.notice;

/**
 * Reports an API event as four strings.
 */
public interface OnMonitorListener {
    void onMonitor(String api, String flag, String type, String req);
}
