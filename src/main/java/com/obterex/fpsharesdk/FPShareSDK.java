/*
 * Shares a local image as a web-page link. shareImage records the request on the ConfigBean built
 * by init, then either reuses a page link cached under the image path, or uploads the image and
 * asks ApiManager for a share_url built from the uploaded file's URL. It then opens the system
 * share sheet with that link. init must run first, because shareImage returns silently while
 * configBean is null. Outcomes reach the registered OnFunShareCallback as JSON from buildJson, and
 * the loading view is dismissed when an upload, page-lookup or share result arrives.
 */
package com.obterex.fpsharesdk;

import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunSPref;
import com.obterex.fpsharesdk.base.FPBaseShare;
import com.obterex.fpsharesdk.base.FPSystemShareHelper;
import com.obterex.fpsharesdk.bean.ConfigBean;
import com.obterex.fpsharesdk.http.ApiManager;
import com.obterex.fpsharesdk.interfaces.OnFunShareCallback;
import com.obterex.fpsharesdk.view.FPLoadingView;
import com.obterex.sdk.account.utils.FPClickUtils;
import com.obterex.sdk.upload.FunUploadListener;
import com.obterex.sdk.upload.bean.FPUploadFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FPShareSDK {
    /**
     * Null until init runs. forJsonShare overwrites its share fields on each shareImage call, so
     * shareHtml and the cache write read the latest request.
     */
    public ConfigBean configBean;
    private OnFunShareCallback onFunShareCallback;
    private static FPShareSDK INSTANCE;
    /**
     * Created on the first shareHtml call and reused after that.
     */
    private FPBaseShare fpBaseShare;

    public static final String _TAG = "[sdk-log-share]";

    private static final String SHARE_TYPE = "share";
    /**
     * Sent as "code" in the callback JSON: 0 for success, 1002 for an upload failure or empty
     * upload result, 1003 for a page-lookup failure, and 2001 for a share result other than 1.
     */
    private static final int SUCCESS_CODE = 0;
    private static final int PERMISSION_ERROR_CODE = 1001;
    private static final int CDN_IMAGE_ERROR_CODE = 1002;
    private static final int GET_PAGE_ERROR_CODE = 1003;
    private static final int OPEN_SYSTEM_SHARE_ERROR_CODE = 2001;

    public static FPShareSDK Instance() {
        if (INSTANCE == null) {
            INSTANCE = new FPShareSDK();
        }
        return INSTANCE;
    }

    public void init(JSONObject jsonObject, OnFunShareCallback onFunShareCallback) {
        this.configBean = new ConfigBean(jsonObject);
        this.onFunShareCallback = onFunShareCallback;
    }

    public void shareImage(JSONObject jsonObject) {
        if(this.configBean == null){
            return;
        }
        configBean.forJsonShare(jsonObject);
        shareImage2Link();
    }

    /**
     * Share by sharing page link
     */
    private void shareImage2Link() {
        // Returns before the loading view is shown, so a rapid repeat tap leaves no view to
        // dismiss and sends no callback.
        if (FPClickUtils.isFastClick()) {
            return;
        }
        // Closes on its own after 15000 ms (15 s) even if no result arrives.
        FPLoadingView.showViewAutoClose(15000L);
        String imagePath = configBean.getImageUrl();

        // The page link is cached in shared preferences keyed by the local image path. For
        // example, a second share of "/sdcard/a.png" skips the upload and lookup and shares the
        // stored URL directly.
        if (FunSPref.contains(FunSdk.getActivity(), imagePath)) {
            shareHtml(FunSPref.getStr(FunSdk.getActivity(), imagePath), configBean.getTitle(), configBean.getDescription());
        } else {
            uploadToImageForShare(imagePath);
        }
    }

    /**
     * Upload capture to cdn, then get share url
     */
    private void uploadToImageForShare(String imagePath) {
        List<String> list = new ArrayList<>();
        list.add(imagePath);
        ApiManager.uploadFile(list, new FunUploadListener() {
            @Override
            public void process(double process) {

            }

            @Override
            public void onComplete(List<FPUploadFile> list) {
                // A null or empty result goes through onFail, so the callback gets
                // CDN_IMAGE_ERROR_CODE with the message "cdn data is null".
                if(list == null || list.size() <= 0){
                    onFail("cdn data is null");
                    FPLoadingView.dismissView();
                    return;
                }
                // Only the first file's URL is used, matching the single path that was sent.
                String cdnUrl = list.get(0).getUrl();
                getHtmlPageUrl(cdnUrl);
            }

            @Override
            public void onFail(String msg) {
                FPLoadingView.dismissView();
                FunLog.i(_TAG, "[from-unity|uploadFile]  onFail==> ", msg);
                if (onFunShareCallback != null) {
                    onFunShareCallback.onFunShareCallback(buildJson(CDN_IMAGE_ERROR_CODE, SHARE_TYPE, msg, null));
                }
            }
        });
    }

    /**
     * Get Html Page url
     */
    private void getHtmlPageUrl(String cdnUrl) {
        ApiManager.getShareInfo(cdnUrl, new ApiManager.OnGetShareListener() {
            @Override
            public void onGetShareFinish(JSONObject jsonObject) {
                FPLoadingView.dismissView();
                // A missing object or empty share_url is routed to onGetShareFail with code -1,
                // which reaches the callback as GET_PAGE_ERROR_CODE.
                if (jsonObject == null || TextUtils.isEmpty(jsonObject.optString("share_url"))) {
                    onGetShareFail(-1, "page info is null");
                    return;
                }
                String url = jsonObject.optString("share_url");
                shareHtml(url, configBean.getTitle(), configBean.getDescription());
                // The link is stored only after a successful lookup, so a failed lookup means the
                // next share of the same image uploads it again.
                FunSPref.putStr(FunSdk.getActivity(), configBean.getImageUrl(),url);
            }

            @Override
            public void onGetShareFail(int code, String msg) {
                FPLoadingView.dismissView();
                FunLog.i(_TAG, "[from-unity|getHtmlPageUrl]  onGetShareFail==> ", "code：" + code + "，msg：" + msg);

                if (onFunShareCallback != null) {
                    onFunShareCallback.onFunShareCallback(buildJson(GET_PAGE_ERROR_CODE, SHARE_TYPE, msg, null));
                }
            }
        });
    }

    /**
     * Share the page link through the system share sheet
     */
    private void shareHtml(String url, String title, String text) {
        if (fpBaseShare == null) {
            fpBaseShare = new FPSystemShareHelper();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("share_url", url);
        params.put("share_title", title);
        params.put("share_content", text);
        // Result code 1 maps to SUCCESS_CODE and any other value to OPEN_SYSTEM_SHARE_ERROR_CODE;
        // the raw platform and code go into data.
        fpBaseShare.share(params, (type, code) -> {
            FPLoadingView.dismissView();
            if (onFunShareCallback != null) {
                JSONObject jsonObject = new JSONObject();
                FunJson.put(jsonObject, "platform", type);
                FunJson.put(jsonObject, "code", code);
                onFunShareCallback.onFunShareCallback(buildJson(code == 1 ? SUCCESS_CODE : OPEN_SYSTEM_SHARE_ERROR_CODE, SHARE_TYPE, "code:" + code, jsonObject));
            }
        });
    }

    /**
     * Example: a successful system share yields
     * {"code":0,"type":"share","message":"code:1","data":{"platform":"system","code":1}}, while
     * the failure paths pass null data.
     */
    private JSONObject buildJson(int code, String type, String message, JSONObject jsonData) {
        JSONObject jsonObject = new JSONObject();
        FunJson.put(jsonObject, "code", code);
        FunJson.put(jsonObject, "type", type);
        FunJson.put(jsonObject, "message", message);
        FunJson.put(jsonObject, "data", jsonData);
        return jsonObject;
    }
}
