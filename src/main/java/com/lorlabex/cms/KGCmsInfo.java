/*
 * Plain data holder for one CMS entry's type, path, server domain and display flags, with a
 * toString for logging.
 */
package com.lorlabex.cms;

/**
 * CMS模块条目信息
 */
public class KGCmsInfo {
    public String type, path, serverDomain;
    public boolean isShowEntrance, hasRedDot;
    public int cacheStrategySwitch = 1;
    
    @Override
    public String toString() {
    	return "KGCmsInfo [type=" + type + ",hasRedDot=" + hasRedDot
				+ ",isShowEntrance=" + isShowEntrance + ",serverDomain="
				+ serverDomain + ",cacheStrategySwitch=" + cacheStrategySwitch
				+ ",path=" + path + "]";
    }
}
