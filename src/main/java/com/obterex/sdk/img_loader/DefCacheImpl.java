/*
 * Default cache settings: the disk directory is resolved by FunFileUtil.getFilesCacheDir for
 * "fp_sdk_image". The disk-cache version comes from a string resource, falling back to "1.0.0"
 * when it is null or empty.
 */
package com.obterex.sdk.img_loader;

import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunFileUtil;
import com.milavia.sdk.base.utils.FunResUtil;

import java.io.File;

public final class DefCacheImpl extends BaseCache {

    @Override
    public File initDiskCacheDir() {
        return FunFileUtil.getFilesCacheDir(FunSdk.getAppContext(), "fp_sdk_image");
    }

    @Override
    public String getDiskCacheVersion() {
        String ver = FunResUtil.getString("fp_sdk__def_img_disk_cache_version");
        if (TextUtils.isEmpty(ver)) {
            ver = "1.0.0";
        }
        return ver;
    }
}
