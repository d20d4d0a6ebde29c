package com.obterex.sdk.bi;

/**
 * Settings of the log agent: its app, key and log server, how many events it keeps and sends at
 * once, and how often it sends and beats.
 */
public class FPLogAgentConfig {
    /**
     * The fields are package-private for the bi package to read. Numbers never set stay 0, and
     * strings stay null.
     */
    String appId;
    String appKey;
    String url;
    int maxSize;
    long heartbeatInterval;
    int reportSize;
    long reportTime;
    String pkgChannel;

    public void setLogAgentAppId(String appId) {
        this.appId = appId;
    }

    public void setLogAgentAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setLogAgentUrl(String url) {
        this.url = url;
    }

    public void setLogAgentMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setLogAgentHeartbeatInterval(long heartbeatInterval) {
        this.heartbeatInterval = heartbeatInterval;
    }

    public void setLogAgentReportSize(int reportSize) {
        this.reportSize = reportSize;
    }

    public void setLogAgentReportTime(long reportTime) {
        this.reportTime = reportTime;
    }

    public void setmPkgChannel(String pkgChannel) {
        this.pkgChannel = pkgChannel;
    }
}
