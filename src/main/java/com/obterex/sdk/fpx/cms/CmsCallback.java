/*
 * Provides one shared CmsCallback, which the JVM creates lazily when getInstance first loads the
 * InstanceImpl holder class.
 */
package com.obterex.sdk.fpx.cms;

import org.json.JSONObject;

public class CmsCallback {

    private static class InstanceImpl {
        private static final CmsCallback mInstance = new CmsCallback();
    }

    private CmsCallback() {
    }

    public static final CmsCallback getInstance() {
        return CmsCallback.InstanceImpl.mInstance;
    }

    public void pokerH5Callback(int ret, String msg, JSONObject param){

    }
}
