/*
 * Opens a social platform's page from a channel name and a JSON page description by launching an
 * ACTION_VIEW intent from the current activity. openSocialPage picks a per-platform method.
 * Facebook and Twitter first try an app-specific URI scheme and fall back to an https URL if
 * launching throws, while Instagram and YouTube make a single https attempt. Every failure is only
 * logged, and nothing is reported back to the caller.
 */
package com.lorlabex.sharesdk;

import android.content.Intent;
import android.net.Uri;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

public final class KGAppOpenUrlHelper {

    /**
     * 打开指定社交平台的主页,已支持Facebook,Instagram,Twitter,Youtube
     * <p>
     * (String)official_channel,官方渠道名称,值定义如下:
     * <p>
     * - facebook
     * <p>
     * - instagram
     * <p>
     * - twitter
     * <p>
     * - youtube
     * <p>
     * (String)page_info,社交平台主页信息(JSON):
     * <p>
     * "pageId":Twitter,Instagram,Youtube使用的参数.
     * <p>
     * "pageName":Facebook使用的参数.
     *
     * @param official_channel 官方渠道名称
     * @param page_info 社交平台主页信息
     */
    public static void openSocialPage(String official_channel, String page_info) {
        if (official_channel == null) {
            KGLog.w(KGShareSDK._TAG, "[KGAppOpenUrlHelper|openSocialPage]==> app name is null");
            return;
        }

        // Locale.ENGLISH keeps lowercasing independent of the device locale, so "Facebook" or
        // "YOUTUBE" match the cases below.
        switch (official_channel.toLowerCase(Locale.ENGLISH)) {
            case "facebook":
                openFacebookPage(page_info);
                break;
            case "instagram":
                openInstagramPage(page_info);
                break;
            case "twitter":
                openTwitterPage(page_info);
                break;
            case "youtube":
                openYoutubePage(page_info);
                break;
            // Unknown channels, including an empty string, are logged and ignored.
            default:
                KGLog.w(KGShareSDK._TAG, "[KGAppOpenUrlHelper|openSocialPage]==> not found app: " + official_channel);
                break;
        }
    }

    /**
     * Facebook主页,优先通过App打开,失败后打开网页
     *
     * @param pageInfo example:{"pageName":"xxxx"}
     */
    private static void openFacebookPage(String pageInfo) {
        JSONObject pageInfoJson = JsonUtil.buildJSONObject(pageInfo);
        String pageName = "https://www.facebook.com/" + pageInfoJson.optString("pageName");

        try {
            Uri uri = Uri.parse("fb://facewebmodal/f?href=" + URLEncoder.encode(pageName, "UTF-8"));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            KGTools.getActivity().startActivity(intent);

        } catch (Exception e) {
            KGLog.w(KGShareSDK._TAG, "[KGAppOpenUrlHelper|openFacebookPage] open facebook app failed", e);
            try {
                Uri uri = Uri.parse(pageName);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                KGTools.getActivity().startActivity(intent);

            } catch (Exception e2) {
                KGLog.w(KGShareSDK._TAG, "[KGAppOpenUrlHelper|openFacebookPage] open facebook page failed", e2);
            }
        }
    }

    /**
     * Instagram主页
     *
     * @param pageInfo example:{"pageId":"xxxx"}
     */
    private static void openInstagramPage(String pageInfo) {
        JSONObject pageInfoJson = JsonUtil.buildJSONObject(pageInfo);
        // Only an https URL is tried, so the system decides whether an app or a browser handles
        // it, and there is no second attempt.
        String pageName = "https://www.instagram.com/" + pageInfoJson.optString("pageId");

        try {
            Uri uri = Uri.parse(pageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            KGTools.getActivity().startActivity(intent);

        } catch (Exception e) {
            KGLog.w(KGShareSDK._TAG, "[KGAppOpenUrlHelper|openInstagramPage] open instagram app failed", e);
        }
    }

    /**
     * Twitter主页,优先通过App打开,失败后打开网页
     *
     * @param pageInfo example:{"pageId":"xxxx"}
     */
    private static void openTwitterPage(String pageInfo) {
        JSONObject pageInfoJson = JsonUtil.buildJSONObject(pageInfo);
        String pageName = pageInfoJson.optString("pageId");
        try {
            Uri uri = Uri.parse("twitter://user?screen_name=" + pageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            KGTools.getActivity().startActivity(intent);

        } catch (Exception e) {
            KGLog.w(KGShareSDK._TAG, "[KGAppOpenUrlHelper|openTwitterPage] open twitter app failed", e);
            try {
                Uri uri = Uri.parse("https://twitter.com/" + pageName);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                KGTools.getActivity().startActivity(intent);

            } catch (Exception e2) {
                KGLog.w(KGShareSDK._TAG, "[KGAppOpenUrlHelper|openTwitterPage] open twitter page failed", e2);
            }
        }
    }

    /**
     * Youtube主页
     *
     * @param pageInfo example:{"pageId":"xxxx"}
     */
    private static void openYoutubePage(String pageInfo) {
        // Parsing and launching share one try, so a failure in either is logged and the page is
        // simply not opened.
        try {
            JSONObject pageInfoJson = JsonUtil.buildJSONObject(pageInfo);
            String pageName = pageInfoJson.optString("pageId");
            // Here pageId is placed after /channel/ in the path, unlike the user-name style paths
            // of the other platforms.
            Uri uri = Uri.parse("https://www.youtube.com/channel/" + pageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            KGTools.getActivity().startActivity(intent);

        } catch (Exception e2) {
            KGLog.w(KGShareSDK._TAG, "[KGAppOpenUrlHelper|openYoutubePage] open youtube failed", e2);
        }

    }

}
