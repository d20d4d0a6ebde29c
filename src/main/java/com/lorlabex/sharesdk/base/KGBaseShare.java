/*
 * Builds an ACTION_SEND intent from a share-parameter map and sends it to one target app or to the
 * system chooser, then reports 0 or -1 to the callback under the subclass's social type.
 * Subclasses supply only a package name and a not-installed text. An empty package opens the
 * unfiltered chooser. A set package is first checked for a matching activity, and on MIUI, found
 * by reflection, the target starts directly.
 */
package com.lorlabex.sharesdk.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorlabex.sharesdk.BaseSocial;
import com.lorlabex.tools.FileUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public abstract class KGBaseShare extends BaseSocial
{
    /**
     * Package the intent is pinned to; null or empty makes share open the unfiltered chooser with
     * no install check.
     */
    protected abstract String getShareTypePackageName();

    /**
     * Text for the long toast shown when the pinned package has no activity that accepts the
     * intent.
     */
    protected abstract String notInstallTip();

    @Override
    public void initWithConfig(JSONObject config)
    {
        KGLog.i("[sdk-log-shareSdk]", "[KGSystemShareHelper|initWithConfig]==> ignore");
    }

    @Override
    public void share(Map<String, Object> shareParams, final ShareCallback callback)
    {
        final Activity activity = KGTools.getActivity();
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // A non-null value becomes text through String.valueOf; a missing key stays null, as for
        // the other params.
        String targetImagePath = shareParams.get("share_image") == null ? null : String.valueOf(shareParams.get("share_image"));
        // Image mode needs share_priority equal to "image" and a non-empty path; otherwise the
        // text branch runs even if an image path is given.
        if ("image".equals(shareParams.get("share_priority"))
                && !TextUtils.isEmpty(targetImagePath))
        {
            Uri imageUri = FileUtil.getUriForFile(activity, new File(targetImagePath));
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
        else
        {
            shareIntent.setType("text/plain");
            String shareContent = shareParams.get("share_content") == null ? null : String.valueOf(shareParams.get("share_content"));
            String shareUrl = shareParams.get("share_url") == null ? null : String.valueOf(shareParams.get("share_url"));
            // Example: content "Hi" and url "U" give "Hi U"; content alone gives "Hi " with a
            // trailing space; neither gives an empty string.
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(shareContent))
            {
                builder.append(shareContent).append(' ');
            }
            if (!TextUtils.isEmpty(shareUrl))
            {
                builder.append(shareUrl);
            }
            shareIntent.putExtra(Intent.EXTRA_TEXT, builder.toString());
        }
        String shareTitle = shareParams.get("share_title") == null ? null : String.valueOf(shareParams.get("share_title"));
        if (!TextUtils.isEmpty(shareTitle))
        {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        }
        if (TextUtils.isEmpty(getShareTypePackageName()))
        {
            activity.startActivity(Intent.createChooser(shareIntent, "share to"));
            // Result 0 is sent as soon as the chooser is started, before the user picks an app, so
            // it only means the chooser opened.
            callback.onResult(getSocialType(), 0);
            return;
        }
        else
        {
            shareIntent.setPackage(getShareTypePackageName());
        }
        try
        {
            // A null match means no activity in the pinned package accepts this intent, which is
            // treated as not installed.
            if (shareIntent.resolveActivity(activity.getPackageManager()) != null)
            {
                callback.onResult(getSocialType(), 0);
                if (isMIUI())
                {
                    activity.startActivity(shareIntent);
                }
                else
                {
                    activity.startActivity(Intent.createChooser(shareIntent, "share to"));
                }
            }
            else
            {
                callback.onResult(getSocialType(), -1);
                Toast.makeText(activity, notInstallTip(), Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e)
        {
            KGLog.w("[sdk-log-shareSdk]", "[KGSystemShareHelper|share]==> start activity failed", e);
            callback.onResult(getSocialType(), -1);
        }
    }

    protected boolean isMIUI()
    {
        try
        {
            // Only the presence of this class is tested; any failure to load it, not just a
            // missing class, counts as not MIUI.
            Class.forName("miui.os.MiuiInit");
            return true;
        }
        catch (Exception e)
        {
            KGLog.i("[sdk-log-shareSdk]", "[KGSystemShareHelper|isMIUI]==> not miui");
            return false;
        }
    }
}
