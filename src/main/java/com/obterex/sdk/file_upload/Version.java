/*
 * Logs the module tag with the FPX version, SDK version and git id from BuildConfig, and catches
 * any Throwable so print never throws to its caller.
 */
package com.obterex.sdk.file_upload;

import com.milavia.sdk.base.log.FunLog;

public final class Version {
    public static void print(){
        try{
            //version and git id
            FunLog.logVersion("fp.file-upload"
                    , BuildConfig.FPX_VERSION
                    , BuildConfig.SDK_VERSION
                    , BuildConfig.GCID);
        }catch (Throwable ignore){
        }

    }
}
