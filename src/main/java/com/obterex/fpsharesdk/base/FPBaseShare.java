/*
 * Sends a share through an Android ACTION_SEND intent built from a params map, either as text or
 * as an image file URI, and reports the outcome through ShareCallback. Subclasses choose the
 * target. An empty package name opens a chooser over all apps and reports 1. A set package
 * restricts the intent to that app and is first checked with resolveActivity; if nothing matches,
 * the callback gets 0 and notInstallTip is shown as a toast.
 */
package com.obterex.fpsharesdk.base;

import static com.obterex.fpsharesdk.FPShareSDK._TAG;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.obterex.fpsharesdk.utils.FileUtil;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public abstract class FPBaseShare extends BaseSocial {

    protected abstract String getShareTypePackageName();

    protected abstract String notInstallTip();

    @Override
    public void initWithConfig(JSONObject jsonObject) {
        FunLog.i(_TAG,"[KGSystemShareHelper|initWithConfig]==> ignore" );
    }

    @Override
    public void share(Map<String, Object> params, ShareCallback callback) {
        Activity className = FunSdk.getActivity();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        String shareImage = params.get("share_image") == null ? null : String.valueOf(params.get("share_image"));
        Object sharePriority = params.get("share_priority");
        // Text is used unless share_priority is exactly "image" and share_image is non-empty.
        // FPShareSDK.shareHtml sets neither key, so its shares take this branch.
        if (!"image".equals(sharePriority) || TextUtils.isEmpty(shareImage)) {
            shareIntent.setType("text/plain");
            String shareContent = params.get("share_content") == null ? null : String.valueOf(params.get("share_content"));
            String url = params.get("share_url") == null ? null : String.valueOf(params.get("share_url"));
            StringBuilder str = new StringBuilder();
            if (!TextUtils.isEmpty(shareContent)) {
                str.append(shareContent).append(' ');
            }
            if (!TextUtils.isEmpty(url)) {
                str.append(url);
            }
            shareIntent.putExtra(Intent.EXTRA_TEXT, str.toString());
        } else {
            File fileToBeSaved = new File(shareImage);
            // FileUtil turns the local path into the URI sent as EXTRA_STREAM, and the flags below
            // grant the receiving app access to it on API 24 and up.
            Uri imageUri = FileUtil.getUriForFile(className, fileToBeSaved);
            shareIntent.setType("image/*");

            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareIntent
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
        String shareTitle = params.get("share_title") == null ? null : String.valueOf(params.get("share_title"));
        if (!TextUtils.isEmpty(shareTitle)) {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        }
        // With no package set, the chooser is started and 1 is reported without checking whether
        // any app can receive the intent.
        if (TextUtils.isEmpty(getShareTypePackageName())) {
            className.startActivity(Intent.createChooser(shareIntent, "share to"));
            callback.onResult(getSocialType(), 1);
            return;
        } else {
            shareIntent.setPackage(getShareTypePackageName());
        }
        try {
            if (shareIntent.resolveActivity(className.getPackageManager()) != null) {
                callback.onResult(getSocialType(), 1);
                // When isMIUI is true, the targeted intent is started directly instead of being
                // wrapped in a chooser.
                if (isMIUI()) {
                    className.startActivity(shareIntent);
                } else {
                    className.startActivity(Intent.createChooser(shareIntent, "share to"));
                }
            } else {
                callback.onResult(getSocialType(), 0);
                Toast.makeText(className, notInstallTip(), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            FunLog.w(_TAG,"[KGSystemShareHelper|share]==> start activity failed", e);
            callback.onResult(getSocialType(), 0);
        }
    }

    /**
     * True when the class named in Class.forName can be loaded; any lookup exception yields false.
     */
    protected boolean isMIUI() {
        try {
            Class.forName("miui.os.MiuiInit");
            return true;
        } catch (Exception e) {
            FunLog.i(_TAG,"[KGSystemShareHelper|isMIUI]==> not miui");
        }
        return false;
    }
}
