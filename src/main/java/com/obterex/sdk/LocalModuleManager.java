/*
 * Installs the modules described by JSON config files bundled in the app's ObteRexLocalModule
 * assets folder, reading each file's text through ObterexSdkUtils.getAssetsConfig and fetching the
 * matching module from ObterexSdk. Modules that need no user login are initialized with their
 * config at once and put into ObterexSdk.enabledModules, while the configs of the others are
 * parked in ObterexSdk.pendingModules.
 */
package com.obterex.sdk;

import android.app.Activity;
import android.content.res.AssetManager;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;

import java.io.File;

import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
class LocalModuleManager {

    /**
     * Each JSON file under the ObteRexLocalModule assets folder names a module by its file name
     * minus the ".json" suffix.
     */
    static void installLocalModule(Activity activity) {
        AssetManager assetMgr = activity.getAssets();

        try {
            for (String file : assetMgr.list("ObteRexLocalModule")) {
                // The length check skips a file named just ".json", which would otherwise give an
                // empty module id.
                if (file.endsWith(".json") && file.length() > 5) {
                    // Failures are caught per file, so one unparsable config or unknown module id
                    // is logged and the remaining files still install.
                    try {
                        String moduleId = file.substring(0, file.length() - 5);
                        JSONObject config = JsonUtil.buildJSONObject(ObterexSdkUtils.getAssetsConfig("ObteRexLocalModule" + File.separator + file));
                        BaseModule module = ObterexSdk.getModuleByName(moduleId);

                        if (!module.isUserLoginRequired()) {
                            module.initialize(config);
                            ObterexSdk.enabledModules.put(moduleId, module);
                        } else {
                            ObterexSdk.pendingModules.put(moduleId, config);
                        }
                    } catch (Throwable e) {
                        KGLog.w("sdk-log-core", "LocalModuleManager.installLocalModule error", e);
                    }
                }
            }
        } catch (Throwable e) {
            // Only a failure outside the per-file block, such as listing the folder, lands here,
            // and then nothing is installed.
            e.printStackTrace();
        }
    }
}
