/*
 * Finds installed activities that accept ACTION_SEND and keeps only entries whose package and
 * activity names match a fixed list. It then builds an explicit send Intent aimed at one chosen
 * ActivityInfo. getShareTargetInfo supplies the ActivityInfo values that createShareIntent takes,
 * and the text, subject and optional file are attached to that intent.
 */
package com.lorlabex.cms.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.lorlabex.tools.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareUtil {
    /**
     * The intent is explicit: both the package and the class name come from info, so only that one
     * activity can receive it.
     */
    public static Intent createShareIntent(Context context, ActivityInfo info, String mimeType, String subject, String text, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.setPackage(info.packageName);
        intent.setClassName(info.packageName, info.name);
        if (file != null) {
            // The file is attached under EXTRA_STREAM as the Uri returned by
            // FileUtil.getUriForFile. With a null file, only the text and subject are sent.
            intent.putExtra(Intent.EXTRA_STREAM, FileUtil.getUriForFile(context, file));
        }
        // From API 24 on, the read and write Uri grant flags are added so the target can open the
        // attached Uri. They are added even when no file was given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        return intent;
    }

    public static List<ActivityInfo> getShareTargetInfo(Context context, boolean includeTimeline) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // A wildcard type string is used to query for send targets. Only the activities
        // listed below are kept from the results.
        intent.setType("*/*");
        final PackageManager pm = context.getApplicationContext().getPackageManager();
        // MATCH_DEFAULT_ONLY limits the results to activities that can receive an implicit intent
        // through the default category.
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // With no matches, the method returns a new empty list rather than null.
        if (resolveInfos.isEmpty()) {
            return new ArrayList<>();
        }
        List<ActivityInfo> activityList = new ArrayList<>();
        // An entry is kept only when both its package and its activity name match a branch below.
        // Kept entries stay in the order the package manager returned them.
        for (ResolveInfo resolveInfo : resolveInfos) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            String pName = activityInfo.packageName;
            if ("com.tencent.mm".equals(pName)) {
                // A match here ends this entry's checks, so the timeline test below only runs for
                // other activities of this package.
                if ("com.tencent.mm.ui.tools.ShareImgUI".equals(activityInfo.name)) { //微信好友
                    activityList.add(activityInfo);
                    continue;
                }
                // This is the only entry that depends on includeTimeline; every other kept entry
                // ignores the flag.
                if (includeTimeline && "com.tencent.mm.ui.tools.ShareToTimeLineUI".equals(activityInfo.name)) { //微信朋友圈
                    activityList.add(activityInfo);
                }
            } else if ("com.sina.weibo".equals(pName)) {
                if ("com.sina.weibo.composerinde.ComposerDispatchActivity".equals(activityInfo.name)) { //新浪微博
                    activityList.add(activityInfo);
                }
            } else if ("com.twitter.android".equals(pName)) {
                // Two activity names are accepted for this package, and a match on either one
                // keeps the entry.
                if ("com.twitter.composer.ComposerActivity".equals(activityInfo.name)
                        || "com.twitter.android.composer.ComposerActivity".equals(activityInfo.name)) { //Twitter
                    activityList.add(activityInfo);
                }
            } else if ("com.facebook.katana".equals(pName)) {
                if ("com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias".equals(activityInfo.name)) { //FB
                    activityList.add(activityInfo);
                }
            } else if ("com.vkontakte.android".equals(pName)) {
                if ("com.vkontakte.android.SendActivity".equals(activityInfo.name)) {//VK
                    activityList.add(activityInfo);
                }
            } else if ("com.kakao.story".equals(pName)) {
                if ("com.kakao.story.ShareToKakaoStory".equals(activityInfo.name)) { //KA
                    activityList.add(activityInfo);
                }
            } else if ("jp.naver.line.android".equals(pName)) {
                if ("jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity".equals(activityInfo.name)) {// LINE
                    activityList.add(activityInfo);
                }
            } else if ("com.facebook.lite".equals(pName)) {
                if ("com.facebook.lite.composer.activities.ShareIntentMultiPhotoAlphabeticalAlias".equals(activityInfo.name)) {// FB lite
                    activityList.add(activityInfo);
                }
            }
        }
        return activityList;
    }

}
