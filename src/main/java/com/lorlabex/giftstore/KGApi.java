/*
 * Talks to the gift store server over HTTP and turns its JSON replies into config, trigger, task
 * and package data that reach callers through LoadCallback or ActivityEventCallback. Every call
 * reads the shared KGConfig from KGGiftStore for the base URL and user info. When the static
 * mEncrypt flag is set, parameters go into a sorted TreeMap that is signed into a "sign" header
 * and AES-CBC-encrypted into one request_data field, and the reply is decrypted before parsing.
 * Otherwise the same parameters go as plain form fields. Resource packages take two steps:
 * queryResourceVersionInfo stores cdnPath4Zip on the config, and downloadResourceZip prefixes
 * every package name with it. Some replies are posted to the UI thread through the two private
 * helpers or ThreadUtil, while others call the callback directly.
 */
package com.lorlabex.giftstore;

import android.os.SystemClock;
import android.text.TextUtils;

import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.BaseImgSource;
import com.lorlabex.giftstore.data.CouponInfo;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.data.GiftPkgTabInfo;
import com.lorlabex.giftstore.data.GoldPkgTabInfo;
import com.lorlabex.giftstore.data.InitIconInfo;
import com.lorlabex.giftstore.data.OptionalGiftTabInfo;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.data.ResourceVersion;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.data.TaskInfo;
import com.lorlabex.giftstore.data.TriggerInfo;
import com.lorlabex.giftstore.impl.KGConfigImpl;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.EncryptUtil;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.FileUtil;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadPools;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless apart from the static mEncrypt flag and the shared KGConfig, so any instance can issue
 * any call. Every request method follows one pattern: build the parameters, encrypt them or not,
 * post to config.baseUrl plus an endpoint path, then read errCode from the reply.
 */
public final class KGApi {

    /**
     * Result channel for most calls. Exactly one of the two methods runs per reply path. Some
     * calls return the raw errCode through onSucceed even when it is an error, so each method's
     * callers must check the value they receive.
     */
    public interface LoadCallback<T> {

        void onError(String msg);

        void onSucceed(T data);
    }

    /**
     * Like LoadCallback, but a success also carries the boolean dot flag read from the same reply,
     * so the caller gets it together with the parsed data.
     */
    public interface ActivityEventCallback<T> {

        void onError(String msg);

        void onSucceed(boolean dot, T data);
    }

    /**
     * Sends the current resource version and package id and gets back the server's list of
     * resource packages. On errCode 0 it stores both CDN paths on the config before calling back,
     * and downloadResourceZip depends on that order. Each failure path also reports a "list"
     * download failure to BiUtil with a reason: null for a transport error, the errCode, or
     * "catch".
     */
    void queryResourceVersionInfo(final LoadCallback<List<ResourceVersion>> callback) {
        KGConfig config = KGGiftStore.get().getConfig();

        KGRequestBody body = new KGRequestBody();
        KGRequest request = new KGRequest();
        // The TreeMap keeps its keys sorted, so the map passed to createSign and the JSON built
        // from it list the parameters in a fixed order. Only request_data and the sign header go
        // on the wire in this branch.
        if (mEncrypt) {
            TreeMap<String, String> paramMap = new TreeMap<>();
            paramMap.put("userInfo", config.userInfo);
            paramMap.put("trackKey", config.getBiTrackKey());
            paramMap.put("resource_version", config.currentResourceVersion);
            paramMap.put("resource_package_id", config.currentPackageId);
            JSONObject json = new JSONObject(paramMap);
            String sign = EncryptUtil.createSign(paramMap);
            String requestData = EncryptUtil.aesCBCEncrypt(json.toString());
            body.add("request_data", requestData);
            request.addHeader(SIGN, sign);
        } else {

            // The plain branch sends the same four parameters as separate form fields, and no
            // signature header is added.
            body.add("userInfo", config.userInfo)
                    .add("trackKey", config.getBiTrackKey())
                    .add("resource_version", config.currentResourceVersion)
                    .add("resource_package_id", config.currentPackageId);
        }
        request.url(config.baseUrl + "/api/resourcePackage")
                .body(body)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onError(KGResponse response) {
                        // The response's toString() is used both as the log text and as the
                        // message handed to the caller.
                        String errorMsg = response.toString();

                        KGLog.w("[sdk-log-gift-store]", "[KGApi|queryResourceVersionInfo|onError]==> " + errorMsg);
                        callback.onError(errorMsg);

                        // A null reason marks a transport failure, as opposed to the errCode or
                        // "catch" reasons reported from onResponse.
                        BiUtil.get().downloadResourceFailed("list", null);
                    }

                    @Override
                    public void onResponse(KGResponse response) {

                        // mEncrypt is read again here, when the reply arrives, so it must still
                        // match the mode the request was sent in, or the decrypt step is skipped
                        // or applied to plain text.
                        String responseStr = response.string();
                        if (mEncrypt) {
                            responseStr = EncryptUtil.aesCBCDecrypt(responseStr);
                        }
                        KGLog.d("[sdk-log-gift-store]", "解密：" + responseStr);
                        JSONObject respOuter = JsonUtil.buildJSONObject(responseStr);

                        try {
                            // A reply without errCode counts as -1 and takes the error path, the
                            // same as any non-zero code.
                            int errCode = respOuter.optInt("errCode", -1);

                            if (errCode == 0) {
                                KGConfig config = KGGiftStore.get().getConfig();
                                // getJSONObject throws when "data" is missing, so a success code
                                // without data ends in the catch below as "parse failed".
                                JSONObject data = respOuter.getJSONObject("data");
                                // Stored before the callback runs, because downloadResourceZipImpl
                                // builds each download link as cdnPath4Zip followed by the package
                                // name.
                                config.cdnPath4Zip = data.optString("cdn_path_zip");
                                config.setCdnPath4Img(data.optString("cdn_path_image"));

                                List<ResourceVersion> result = new ArrayList<>();
                                // resource_version maps a version key to an array of packages. If
                                // it is missing or empty the result list stays empty, and the call
                                // still succeeds with no packages.
                                JSONObject versionList = data.optJSONObject("resource_version");
                                if (versionList != null && versionList.length() > 0) {
                                    // Flattens the map. For
                                    // {"v2":[{"id":"a"},{"id":"b"}],"v3":[{"id":"c"}]} the result
                                    // holds three entries: two with version "v2" and one with
                                    // "v3", in the order the JSON iterator yields the keys.
                                    for (Iterator<String> it = versionList.keys(); it.hasNext(); ) {
                                        String currentVersionKey = it.next();
                                        // getJSONArray throws if a key maps to anything but an
                                        // array, which fails the whole call rather than skipping
                                        // that key.
                                        JSONArray arr = versionList.getJSONArray(currentVersionKey);
                                        for (int index = 0, len = arr.length(); index < len; ++index) {
                                            JSONObject current = arr.getJSONObject(index);
                                            ResourceVersion res = new ResourceVersion();
                                            res.version = currentVersionKey;
                                            res.id = current.optString("id");
                                            // package_number becomes the name, which later serves
                                            // both as the URL suffix and as the temp file name for
                                            // the download.
                                            res.name = current.optString("package_number");
                                            res.md5 = current.optString("md5");
                                            result.add(res);
                                        }
                                    }
                                }

                                callback.onSucceed(result);
                            } else {
                                KGLog.w("[sdk-log-gift-store]", "[KGApi|queryResourceVersionInfo|onResponse]==> errCode: " + errCode);
                                callback.onError("errCode: " + errCode);

                                BiUtil.get().downloadResourceFailed("list", errCode + "");
                            }
                        } catch (Exception e) {
                            // Any parse exception, including a missing data object or a malformed
                            // version entry, ends here, and no partial result is delivered.
                            KGLog.w("[sdk-log-gift-store]", "[KGApi|queryResourceVersionInfo|onResponse]==> parse failed", e);
                            callback.onError("parse failed");

                            BiUtil.get().downloadResourceFailed("list", "catch");
                        }
                    }
                })
                .retryCount(1)
                .backOnThread()
                .start();
    }


    /**
     * Runs the download on a ThreadPools worker. The impl then runs the request on that same
     * thread through startOnCurrentThread, so the caller's thread never blocks on the network or
     * file I/O.
     */
    public void downloadResourceZip(final ResourceVersion resourceVersion, final LoadCallback<ResourceVersion> callback) {
        ThreadPools.getInstance().limitExecute(new Runnable() {
            @Override
            public void run() {

                KGApi.this.downloadResourceZipImpl(resourceVersion, callback);
            }
        });
    }


    /**
     * Expects queryResourceVersionInfo to have set cdnPath4Zip. With cdnPath4Zip "/zip/" and name
     * "p1.zip" the GET goes to "/zip/p1.zip". It uses a 60-second timeout and one retry.
     */
    private void downloadResourceZipImpl(final ResourceVersion resourceVersion, final LoadCallback<ResourceVersion> callback) {
        KGConfig config = KGGiftStore.get().getConfig();

        // An empty body is attached to the GET, so the request carries no parameters and no sign
        // header, whatever mEncrypt is.
        KGRequestBody body = new KGRequestBody();
        String link = config.cdnPath4Zip + resourceVersion.name;
        new KGRequest().url(link)
                .get()
                .body(body)
                .callback(new Callback() {
                    @Override
                    public void onError(KGResponse response) {
                        String errorMsg = response.toString();
                        KGLog.w("[sdk-log-gift-store]", "[KGApi|downloadResourceZip|onError]==> " + errorMsg);
                        // The status code decides whether the partial body is read back below.
                        int errorCode = response.code();
                        String md5 = null;

                        // on a 206 partial response, record the md5 of what arrived for reporting
                        if (errorCode == 206) {
                            // The partial bytes go to the same kg_sdk_gift_tmp/<name> path a full
                            // download would use. The file is hashed and then deleted, so nothing
                            // is left behind for a later attempt.
                            File cacheDir = FileUtil.getFilesCacheDir(KGTools.getActivity(), "kg_sdk_gift_tmp");
                            File file = new File(cacheDir, resourceVersion.name);
                            FileUtil.createFile(cacheDir, file);
                            BufferedInputStream bufferIn = null;
                            BufferedOutputStream bufferOut = null;
                            try {
                                bufferIn = new BufferedInputStream(response.getInputStream());
                                bufferOut = new BufferedOutputStream(new FileOutputStream(file));
                                // Copies in 4096-byte chunks until read returns -1, the end of the
                                // stream.
                                byte[] b = new byte[4096];
                                int length;
                                while ((length = bufferIn.read(b)) != -1) {
                                    bufferOut.write(b, 0, length);
                                }
                                bufferOut.flush();
                                // If anything in the copy throws, md5 stays null and the report
                                // below omits the md5 part.
                                md5 = KGTools.md5(file);
                                FileUtil.delete(file);
                            } catch (Exception e) {
                                KGLog.e("[sdk-log-gift-store]", "[KGApi|downloadResourceZipImpl|onError206]", e);
                            } finally {
                                // Closes both streams whether the copy succeeded or not; the
                                // output stream is passed first.
                                KGTools.closeIO(bufferOut, bufferIn);
                            }
                        }

                        // The caller hears about the failure before the BI report is built.
                        callback.onError(errorMsg);

                        StringBuilder params = new StringBuilder();
                        // The report reads name||code, with ||md5:<hash> added only when a hash
                        // was taken. For example: "p1.zip||206||md5:<hash>".
                        params.append(resourceVersion.name).append("||").append(response.code());
                        if (!TextUtils.isEmpty(md5)) {
                            params.append("||md5:").append(md5);
                        }
                        BiUtil.get().downloadResourceFailed("download", params.toString());
                    }

                    @Override
                    public void onResponse(KGResponse response) {

                        KGLog.i("[sdk-log-gift-store]", "[KGApi|downloadResourceZip|onResponse]==> start download: ", response.request().url());
                        // Writes to kg_sdk_gift_tmp/<name>, so downloading the same package name
                        // again overwrites the earlier file.
                        File cacheDir = FileUtil.getFilesCacheDir(KGTools.getActivity(), "kg_sdk_gift_tmp");
                        File file = new File(cacheDir, resourceVersion.name);
                        FileUtil.createFile(cacheDir, file);

                        BufferedInputStream bufferIn = null;
                        BufferedOutputStream bufferOut = null;
                        try {
                            bufferIn = new BufferedInputStream(response.getInputStream());
                            bufferOut = new BufferedOutputStream(new FileOutputStream(file));
                            byte[] b = new byte[4096];
                            int length;
                            while ((length = bufferIn.read(b)) != -1) {
                                bufferOut.write(b, 0, length);
                            }
                            bufferOut.flush();
                            // localFile is set only after the whole body is written and flushed.
                            // The same ResourceVersion object the caller passed in is changed and
                            // handed back.
                            resourceVersion.localFile = file;
                            callback.onSucceed(resourceVersion);
                        } catch (Exception e) {
                            // A copy failure reports the exception message to BiUtil in the form
                            // name||catch:<message>.
                            KGLog.w("[sdk-log-gift-store]", "[KGApi|downloadResourceZip|onResponse]==> download failed: " + resourceVersion, e);
                            callback.onError("download failed: " + resourceVersion.name);
                            BiUtil.get().downloadResourceFailed("download", resourceVersion.name + "||catch:" + e.getMessage());
                        } finally {
                            KGTools.closeIO(bufferOut, bufferIn);
                        }
                    }
                })
                .timeout(1000 * 60)    // 60s
                .retryCount(1)
                .backOnThread()
                .startOnCurrentThread();
    }

    /**
     * 拉取弹窗触发点数据
     */
    public void initTriggerPopData(String windowType, String triggerId, String trackKey, LoadCallback<Boolean> callback) {
        // The caller's trackKey is sent rather than the config's BI key, and trigger_id is added
        // only when non-empty. This call has a 30-second timeout and no retry.
        KGConfig config = KGGiftStore.get().getConfig();

        KGRequestBody body = new KGRequestBody();
        KGRequest request = new KGRequest();
        if (mEncrypt) {
            TreeMap<String, String> paramMap = new TreeMap<>();
            paramMap.put("userInfo", config.userInfo);
            paramMap.put("trackKey", trackKey);
            paramMap.put("action", windowType);
            if (!TextUtils.isEmpty(triggerId)) {
                paramMap.put("trigger_id", triggerId);
            }
            JSONObject json = new JSONObject(paramMap);
            String sign = EncryptUtil.createSign(paramMap);
            String requestData = EncryptUtil.aesCBCEncrypt(json.toString());
            body.add("request_data", requestData);
            request.addHeader(SIGN, sign);
        } else {
            body.add("userInfo", config.userInfo)
                    .add("trackKey", trackKey)
                    .add("action", windowType);
            if (!TextUtils.isEmpty(triggerId)) {
                body.add("trigger_id", triggerId);
            }
        }
        request.url(config.baseUrl + "/api/initTriggerPopData")
                .post()
                .body(body)
                .callback(new Callback() {
                    @Override
                    public void onError(KGResponse response) {
                        // A transport error gives the caller response.message() and records a
                        // failed "trigger" data request.
                        callback.onError(response.message());
                        BiUtil.get().requestData("trigger", false);
                        KGLog.w("[sdk-log-gift-store]", "[KGApi|initTriggerPopData|onError]==> " + response.toString());
                    }

                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("[sdk-log-gift-store]", "[KGApi|initTriggerPopData|onResponse]==> ", response);
                        String responseStr = response.string();
                        if (mEncrypt) {
                            responseStr = EncryptUtil.aesCBCDecrypt(responseStr);
                            KGLog.i("[sdk-log-gift-store]", "[KGApi|initTriggerPopData|onResponseStr]==> ", responseStr);
                        }
                        JSONObject resObj = JsonUtil.buildJSONObject(responseStr);
                        try {
                            // Success is recorded to BiUtil as soon as a reply arrives and parses,
                            // before errCode is checked.
                            BiUtil.get().requestData("trigger", true);
                            int code = resObj.optInt("errCode", -1);
                            // On errCode 0 each data item produces one TriggerInfo and one
                            // matching "trigger" InitIconInfo, and the two lists keep the same
                            // order.
                            if (code == 0) {
                                List<TriggerInfo> infoList = new ArrayList<>();
                                List<InitIconInfo> triggerEnters = new ArrayList<>();
                                JSONArray dataArray = resObj.optJSONArray("data");
                                // A missing or empty data array replaces both config lists with
                                // new empty lists rather than null.
                                if (dataArray == null || dataArray.length() == 0) {
                                    config.triggerInfos = new ArrayList<>();
                                    config.triggerEnters = new ArrayList<>();
                                } else {

                                    for (int i = 0; i < dataArray.length(); i++) {
                                        JSONObject dataItem = dataArray.optJSONObject(i);
                                        TriggerInfo triggerInfo = new TriggerInfo();

                                        triggerInfo.parseJsonObject(dataItem);
                                        GiftPkgChainInfo chainInfo = triggerInfo.chainInfo;

                                        InitIconInfo iconInfo = new InitIconInfo();
                                        iconInfo.type = "trigger";
                                        iconInfo.icon = ImgToUrl.keyToUrl(triggerInfo.icon_default);
                                        // trigger_id must parse as an int. A non-numeric value
                                        // throws, the outer catch sends onError, and both config
                                        // lists keep their previous contents because they are
                                        // assigned only after the loop.
                                        iconInfo.windowId = Integer.parseInt(triggerInfo.trigger_id);
                                        iconInfo.name = triggerInfo.icon_name;
                                        iconInfo.dot = triggerInfo.dot;
                                        iconInfo.endTime = chainInfo.endTime;
                                        // The entry's group, package and product ids all come from
                                        // the first package of the trigger's chain. A chain with
                                        // no packages throws and fails the whole call.
                                        iconInfo.groupId = chainInfo.giftPkgInfos.get(0).pkgGroupId;
                                        iconInfo.pkgId = chainInfo.giftPkgInfos.get(0).packageId;
                                        iconInfo.productId = chainInfo.giftPkgInfos.get(0).productId;
                                        iconInfo.eventId = triggerInfo.event_id;
                                        triggerEnters.add(iconInfo);

                                        infoList.add(triggerInfo);

                                        // Only the first item's cdn_path_image is read, and only a
                                        // non-empty value replaces the config's image CDN path.
                                        if (i == 0) {
                                            String cdnPath4Img = dataItem.optString("cdn_path_image");
                                            if (!TextUtils.isEmpty(cdnPath4Img)) {
                                                config.setCdnPath4Img(cdnPath4Img);
                                            }
                                        }
                                    }
                                    // Both lists are swapped in together after every item has
                                    // parsed, so readers never see one updated without the other.
                                    config.triggerInfos = infoList;
                                    config.triggerEnters = triggerEnters;
                                }
                                // Listeners are notified before the caller's callback runs, so
                                // they see the new lists first.
                                KGGiftStore.get().callbackTriggerInfo();
                                callback.onSucceed(true);
                            } else {
                                // A non-zero code is not treated as an error. Both lists are
                                // cleared, listeners are notified, and the caller gets
                                // onSucceed(false).
                                config.triggerInfos = new ArrayList<>();
                                config.triggerEnters = new ArrayList<>();
                                KGGiftStore.get().callbackTriggerInfo();
                                callback.onSucceed(false);
                                KGLog.e("[sdk-log-gift-store]", "[KGApi|initTriggerPopData] ==> code=" + code);
                            }
                        } catch (Exception e) {
                            // Exceptions from parsing reach onError, even though BiUtil has
                            // already recorded the request as successful.
                            callback.onError(e.getMessage());
                            KGLog.e("[sdk-log-gift-store]", "[KGApi|initTriggerPopData|exception]", e);
                        }
                    }
                })
                .timeout(1000 * 30)
                .start();
    }

    /**
     * isInit selects the "init" or "sync_data" action, and a non-empty giftKey is sent as
     * window_id. On success the caller gets a newly built KGConfigImpl filled from the reply,
     * while only a few fields of the current config change. Both results are posted to the UI
     * thread.
     */
    public void init(final boolean isInit, final String giftKey, String trackKey, String actionType, final LoadCallback<KGConfig> callback) {
        final KGConfig config = KGGiftStore.get().getConfig();

        // Cancels a retry scheduled by an earlier failed init, so that a new call does not also
        // fire a stale delayed retry.
        if (config.retryInitRequest != null) {
            ThreadPools.getInstance()
                    .getMainHandler()
                    .removeCallbacks(config.retryInitRequest);

            config.retryInitRequest = null;
        }

        KGRequestBody body = new KGRequestBody();
        KGRequest request = new KGRequest();
        if (mEncrypt) {
            TreeMap<String, String> paramMap = new TreeMap<>();
            paramMap.put("userInfo", config.userInfo);
            paramMap.put("action", isInit ? "init" : "sync_data");
            paramMap.put("trackKey", trackKey);
            paramMap.put("device_info", Util.getDeviceInfo());
            if (!TextUtils.isEmpty(giftKey)) {
                paramMap.put("window_id", giftKey);
            }
            JSONObject json = new JSONObject(paramMap);
            String sign = EncryptUtil.createSign(paramMap);
            String requestData = EncryptUtil.aesCBCEncrypt(json.toString());
            body.add("request_data", requestData);
            request.addHeader(SIGN, sign);
        } else {
            body.add("userInfo", config.userInfo)
                    .add("action", isInit ? "init" : "sync_data")
                    .add("trackKey", trackKey)
                    .add("device_info", Util.getDeviceInfo());
            if (!TextUtils.isEmpty(giftKey)) {
                body.add("window_id", giftKey);
            }
        }
        request.url(config.baseUrl + "/api/init")
                .post()
                .body(body)
                .callback(new Callback() {
                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w("[sdk-log-gift-store]", "[KGApi|init|onError]==> " + response.toString());
                        // Only an init action schedules a retry, at most three times counted in
                        // config.retryCount[0], each one 60 seconds later on the main handler.
                        // After the third scheduled retry the counter reads 3 and a further
                        // failure schedules nothing. Nothing in this method resets the counter.
                        if (isInit && config.retryCount[0] < 3) {
                            ++config.retryCount[0];
                            // The handle is kept on the config so that the next init call can
                            // remove it from the handler.
                            config.retryInitRequest = config.new RetryInitRequest(actionType);

                            ThreadPools.getInstance()
                                    .getMainHandler()
                                    .postDelayed(config.retryInitRequest, 1000 * 60);
                        }
                        // The caller is told of the failure even when a retry has been scheduled.
                        callbackOnUIThreadError(callback, response.toString());

                        BiUtil.get().giftStoreInitFail(response.code(), response.toString());
                    }

                    @Override
                    public void onResponse(KGResponse response) {
                        try {
                            // Unlike the other calls, reading the body sits inside the try, so a
                            // failure there is also reported as "response parse failed".
                            String responseStr = response.string();
                            if (mEncrypt) {
                                responseStr = EncryptUtil.aesCBCDecrypt(responseStr);
                            }
                            KGLog.i("[sdk-log-gift-store]", "[KGApi|init|onResponse]==> ", responseStr);
                            JSONObject resObj = JsonUtil.buildJSONObject(responseStr);

                            int code = resObj.optInt("errCode", -1);
                            if (code == 0) {
                                // The monotonic clock reading is taken before parsing and passed
                                // together with the server time. The timestamp arrives in seconds
                                // and is turned into milliseconds: 1000000 becomes 1000000000.
                                long t = SystemClock.elapsedRealtime();
                                KGConfig newConfig = new KGConfigImpl();

                                JSONObject data = resObj.getJSONObject("data");
                                newConfig.setServerTime(data.optLong("timestamp") * 1000, t);
                                newConfig.popup = data.optInt("popup");
                                newConfig.single_window_switch = data.optInt("single_window_switch", 0);
                                // The image CDN path goes on the current config, not the new one,
                                // and only if none is set yet, so a path already stored by
                                // queryResourceVersionInfo is kept.
                                if (TextUtils.isEmpty(config.getCdnPath4Img())) {
                                    config.setCdnPath4Img(data.optString("cdn_path_image"));
                                }
                                // The current config's pointIds are emptied on every successful
                                // init, before the rest of the reply is parsed.
                                config.pointIds.clear();
                                JSONObject basicImgSrc = data.optJSONObject("basic_img_source");
                                // baseImgSrc stays unset on the new config when basic_img_source
                                // is missing or empty.
                                if (basicImgSrc != null && basicImgSrc.length() > 0) {
                                    newConfig.baseImgSrc = new BaseImgSource();
                                    newConfig.baseImgSrc.parseJsonObject(basicImgSrc);
                                }
                                newConfig.setDefIcon(data.optString("icon_default"));
                                newConfig.pageTitle = data.optString("page_title");
                                newConfig.setWindowBgImg(data.optString("window_bg_img"));

                                newConfig.initIconInfo = new InitIconInfo();
                                // The entry icon starts as the default icon. It may be replaced
                                // below by a recommended chain or activity icon from the default
                                // tab.
                                newConfig.initIconInfo.icon = newConfig.defIcon();
                                newConfig.initIconInfo.name = data.optString("icon_name");
                                // "init" and its dot and status fields are required: getJSONObject
                                // and getBoolean throw when they are missing, and the call fails
                                // as a parse error.
                                JSONObject initJson = data.getJSONObject("init");
                                newConfig.initIconInfo.dot = initJson.getBoolean("dot");
                                newConfig.initIconInfo.status = initJson.getBoolean("status");

                                JSONArray extraEnterArr = data.optJSONArray("extra_enter");
                                if (extraEnterArr != null && extraEnterArr.length() > 0) {
                                    List<InitIconInfo> extras = new ArrayList<>();
                                    for (int i = 0, len = extraEnterArr.length(); i < len; ++i) {
                                        JSONObject obj = extraEnterArr.getJSONObject(i);
                                        InitIconInfo info = new InitIconInfo();


                                        // Extra entries are always typed "mall" and always shown
                                        // (status true). A tab of window type 2 may later re-mark
                                        // an entry as type 2.
                                        info.type = "mall";
                                        info.windowId = obj.optInt("window_id");
                                        info.windowKey = obj.optString("window_key");
                                        info.icon = ImgToUrl.keyToUrl(obj.optString("icon"));
                                        info.name = obj.optString("title");
                                        info.dot = obj.optBoolean("dot");
                                        info.status = true;
                                        // end_time arrives in seconds and is stored in
                                        // milliseconds. A missing value stays 0.
                                        info.endTime = obj.optLong("end_time") * 1000;
                                        extras.add(info);
                                    }
                                    newConfig.extraEnters = extras;
                                }

                                JSONObject couponInfoObj = data.optJSONObject("coupon_info");
                                // couponInfoMap is always non-null after a successful init, even
                                // when coupon_info is absent. Keys whose value is not an object
                                // are skipped.
                                newConfig.couponInfoMap = new HashMap<>();
                                if (couponInfoObj != null) {
                                    for (Iterator<String> it = couponInfoObj.keys(); it.hasNext(); ) {
                                        String key = it.next();
                                        JSONObject value = couponInfoObj.optJSONObject(key);
                                        if (value == null) {
                                            continue;
                                        }
                                        CouponInfo couponInfo = new CouponInfo(value);
                                        newConfig.couponInfoMap.put(key, couponInfo);
                                    }
                                }

                                JSONArray pageArr = data.optJSONArray("page_data");
                                if (pageArr != null && pageArr.length() > 0) {
                                    // Tabs are appended to the list returned by
                                    // newConfig.tabInfos(), in the order of page_data.
                                    List<TabInfo> tabInfos = newConfig.tabInfos();
                                    for (int i = 0, len = pageArr.length(); i < len; ++i) {
                                        JSONObject obj = pageArr.getJSONObject(i);
                                        // A missing window_type counts as 1, a gift package tab.
                                        // Types other than 1 to 4 fall through to default and
                                        // produce no tab.
                                        int windowType = obj.optInt("window_type", 1);
                                        switch (windowType) {
                                            case 1: {
                                                GiftPkgTabInfo giftPkgInfo = new GiftPkgTabInfo();
                                                giftPkgInfo.parseJsonObject(obj);
                                                tabInfos.add(giftPkgInfo);
                                                break;
                                            }
                                            case 2: {
                                                ActivityTabInfo activityInfo = new ActivityTabInfo();
                                                activityInfo.parseJsonObject(obj);

                                                if (newConfig.extraEnters != null) {
                                                    for (InitIconInfo iconInfo : newConfig.extraEnters) {
                                                        // Links the activity tab to the first extra entry
                                                        // whose window_id matches, or whose window_key
                                                        // matches when that key is non-empty. The entry then
                                                        // carries the activity ids and is marked as type 2.
                                                        // The window_id is compared only when the tab
                                                        // carries one.
                                                        String windowKey = obj.optString("window_key");
                                                        // && binds tighter than ||, so this reads as (id
                                                        // present and equal) or (key non-empty and equal).
                                                        // Only the first matching entry is changed, because
                                                        // of the break.
                                                        if (obj.has("window_id") && iconInfo.windowId == obj.optInt("window_id", 0)
                                                                || !TextUtils.isEmpty(windowKey) && iconInfo.windowKey.equals(windowKey)) {
                                                            iconInfo.activityId = activityInfo.activityId;
                                                            iconInfo.activityType = activityInfo.activityType;
                                                            iconInfo.productId = activityInfo.productId;
                                                            iconInfo.windowType = 2;
                                                            break;
                                                        }
                                                    }
                                                }
                                                // The activity tab is added whether or not an extra
                                                // entry matched it.
                                                tabInfos.add(activityInfo);
                                                break;
                                            }
                                            case 3: {
                                                GoldPkgTabInfo tabInfo = new GoldPkgTabInfo();
                                                tabInfo.parseJsonObject(obj);
                                                tabInfos.add(tabInfo);
                                                break;
                                            }
                                            case 4: {
                                                OptionalGiftTabInfo tabInfo = new OptionalGiftTabInfo();
                                                tabInfo.parseJsonObject(obj);
                                                tabInfos.add(tabInfo);
                                                break;
                                            }
                                            default:
                                        }
                                    }

                                    // An index outside 0..size-1, including a negative one, skips
                                    // the recommendation logic, and the entry keeps the default
                                    // icon and the dot from "init".
                                    int defIndex = newConfig.getDefTabIndex();
                                    boolean isDot = false;
                                    // ORs every tab's dot. For dots false, true, false, isDot is
                                    // true. Only a recommended gift package tab uses this combined
                                    // value; an activity tab uses its own dot.
                                    for (int i = 0; i < tabInfos.size(); ++i) {
                                        isDot = isDot | tabInfos.get(i).dot;
                                    }
                                    if (defIndex >= 0 && defIndex < tabInfos.size()) {
                                        TabInfo defTab = tabInfos.get(defIndex);
                                        // A gift package tab replaces the entry icon, end time and
                                        // dot only when both the tab and its first chain have
                                        // isRecommend equal to 1.
                                        if (defTab.windowType == 1 && !defTab.giftPkgChainInfos.isEmpty()) {
                                            GiftPkgChainInfo chainInfo = defTab.giftPkgChainInfos.get(0);
                                            if (defTab.isRecommend == 1 && chainInfo.isRecommend == 1) {
                                                newConfig.initIconInfo.endTime = chainInfo.endTime;
                                                newConfig.initIconInfo.icon = ImgToUrl.keyToUrl(chainInfo.icon());
                                                newConfig.initIconInfo.dot = isDot;
                                                // Tips are shown only when enabled and their text is
                                                // non-empty. The tips object from the chain is
                                                // shared, and its endTime is overwritten with the
                                                // chain's end time.
                                                if (chainInfo.isTips && chainInfo.tips != null && !TextUtils.isEmpty(chainInfo.tips.tips)) {
                                                    newConfig.tips = chainInfo.tips;
                                                    newConfig.tips.endTime = chainInfo.endTime;
                                                }
                                            }
                                        } else if (defTab.windowType == 2) {
                                            // The cast holds because every window type 2 tab built
                                            // above is an ActivityTabInfo.
                                            ActivityTabInfo activityTab = (ActivityTabInfo) defTab;
                                            if (defTab.isRecommend == 1 && activityTab.isRecommendActivity == 1) {
                                                newConfig.initIconInfo.endTime = activityTab.endTime;
                                                newConfig.initIconInfo.icon = ImgToUrl.keyToUrl(activityTab.icon());
                                                newConfig.initIconInfo.dot = activityTab.dot;
                                                if (activityTab.isTips && activityTab.tips != null && !TextUtils.isEmpty(activityTab.tips.tips)) {
                                                    newConfig.tips = activityTab.tips;
                                                    newConfig.tips.endTime = activityTab.endTime;
                                                }
                                            }
                                        }
                                    }
                                }

                                callbackOnUIThreadSucceed(callback, newConfig);
                            } else {
                                // For a non-zero errCode the caller receives response.toString(),
                                // not the code itself.
                                KGLog.w("[sdk-log-gift-store]", "[KGApi|init|onResponse]==> " + response.toString());
                                callbackOnUIThreadError(callback, response.toString());
                            }

                        } catch (Exception e) {
                            KGLog.w("[sdk-log-gift-store]", "[KGApi|init|onResponse]==> response parse failed", e);
                            callbackOnUIThreadError(callback, "response parse failed");
                        }
                    }
                })
                .backOnThread()
                .timeout(1000 * 30)
                .start();
    }

    /**
     * Growth fund purchases go to checkGrowthFund instead. In every other case the package's id,
     * group, md5 code, item list and gift pool are sent so the server can compare them with its
     * current state. Any reply that parses is returned as its errCode through onSucceed.
     */
    public void checkGiftPackageChange(final PayParams payParams, final LoadCallback<Integer> callback) {
        if (payParams.activityType().equals("growth_fund")) {
            checkGrowthFund(payParams, callback);
            return;
        }
        KGConfig config = KGGiftStore.get().getConfig();

        KGRequestBody body = new KGRequestBody();
        KGRequest request = new KGRequest();
        if (mEncrypt) {
            TreeMap<String, String> paramMap = new TreeMap<>();
            paramMap.put("userInfo", config.userInfo);
            paramMap.put("package_id", payParams.giftPkgInfo().packageId);
            paramMap.put("group_id", payParams.giftPkgInfo().pkgGroupId);
            paramMap.put("md5_code", payParams.giftPkgInfo().md5Code);
            paramMap.put("trackKey", config.getBiTrackKey());
            paramMap.put("item_list", payParams.giftPkgInfo().toJsonIdAndNums());
            paramMap.put("gift_pool", payParams.giftPkgInfo().giftPool);
            paramMap.put("window_id", payParams.windowId());
            paramMap.put("window_key", payParams.windowKey());
            paramMap.put("activity_id", payParams.activityId());
            // point_id is sent only when non-empty. window_id, window_key and activity_id are
            // always included.
            if (!TextUtils.isEmpty(payParams.pointId())) {
                paramMap.put("point_id", payParams.pointId());
            }
            JSONObject json = new JSONObject(paramMap);
            String sign = EncryptUtil.createSign(paramMap);
            String requestData = EncryptUtil.aesCBCEncrypt(json.toString());
            body.add("request_data", requestData);
            request.addHeader(SIGN, sign);
        } else {
            body.add("userInfo", config.userInfo)
                    .add("package_id", payParams.giftPkgInfo().packageId)
                    .add("group_id", payParams.giftPkgInfo().pkgGroupId)
                    .add("md5_code", payParams.giftPkgInfo().md5Code)
                    .add("trackKey", config.getBiTrackKey())
                    .add("item_list", payParams.giftPkgInfo().toJsonIdAndNums())
                    .add("gift_pool", payParams.giftPkgInfo().giftPool)
                    .add("window_id", payParams.windowId())
                    .add("window_key", payParams.windowKey())
                    .add("activity_id", payParams.activityId());
            if (!TextUtils.isEmpty(payParams.pointId())) {
                body.add("point_id", payParams.pointId());
            }

        }
        request.url(config.baseUrl + "/api/productCheck")
                .body(body)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w("[sdk-log-gift-store]", "[KGApi|checkGiftPackageChange|onError]==> " + response.toString());
                        callbackOnUIThreadError(callback, response.toString());
                    }

                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("[sdk-log-gift-store]", "[KGApi|checkGiftPackageChange|onResponse]==> ", response);
                        String responseStr = response.string();
                        if (mEncrypt) {
                            responseStr = EncryptUtil.aesCBCDecrypt(responseStr);
                        }
                        JSONObject resObj = JsonUtil.buildJSONObject(responseStr);
                        int errCode = resObj.optInt("errCode", -1);
                        // 3: the package items changed, 7: the coupon info changed
                        if (errCode == 3) {
                            // All new items are parsed before the package's item list is cleared
                            // and refilled in place, so a parse failure leaves the old items
                            // untouched.
                            try {
                                JSONArray newItemArr = resObj.getJSONObject("data")
                                        .getJSONArray("item_list");
                                List<GiftPkgItemInfo> newGiftPkgItemInfos = new ArrayList<>(newItemArr.length());
                                for (int i = 0; i < newItemArr.length(); ++i) {
                                    JSONObject obj = newItemArr.getJSONObject(i);
                                    GiftPkgItemInfo info = new GiftPkgItemInfo();
                                    info.parseJsonObject(obj);
                                    newGiftPkgItemInfos.add(info);
                                }
                                payParams.giftPkgInfo().giftPkgItemInfos.clear();
                                payParams.giftPkgInfo().giftPkgItemInfos.addAll(newGiftPkgItemInfos);
                            } catch (Exception e) {
                                KGLog.w("[sdk-log-gift-store]", "[KGApi|checkGiftPackageChange|onResponse]==> response parse failed", e);
                                // The return keeps the success callback below from running after
                                // the error has been posted.
                                callbackOnUIThreadError(callback, e.toString());
                                return;
                            }
                        } else if (errCode == 7) {
                            // The coupon JSON is stored on payParams only when the reply includes
                            // a data object. Otherwise the old value stays.
                            JSONObject data = resObj.optJSONObject("data");
                            if (data != null) {
                                payParams.couponInfoJson = data;
                            }
                        }
                        // Every other outcome, including error codes and -1 for a missing errCode,
                        // arrives through onSucceed with the raw code, so callers must check the
                        // value.
                        callbackOnUIThreadSucceed(callback, errCode);
                    }
                })
                .backOnThread()
                .start();
    }

    /**
     * Sends the visited group ids as a hand-built JSON array string and reports success only for
     * errCode 0. Callbacks are called directly, with no post to the UI thread, and the request
     * retries once.
     */
    public void setGiftPkgChainVisited(List<String> groupIds, final LoadCallback<Object> callback) {

        KGConfig config = KGGiftStore.get().getConfig();

        StringBuilder sb = new StringBuilder();
        sb.append('[');
        // For ids a and b the builder holds ["a","b", and the trailing comma is cut below to give
        // ["a","b"]. Ids are inserted as they are.
        for (String id : groupIds) {
            sb.append('"')
                    .append(id)
                    .append("\",");
        }
        // With no ids the builder holds only "[", so nothing is cut and the result is "[]".
        if (sb.length() > 1) {
            sb.setLength(sb.length() - 1);
        }
        sb.append(']');

        KGRequest request = new KGRequest();
        KGRequestBody body = new KGRequestBody();
        if (mEncrypt) {
            TreeMap<String, String> paramMap = new TreeMap<>();
            paramMap.put("userInfo", config.userInfo);
            paramMap.put("trackKey", config.getBiTrackKey());
            paramMap.put("group_ids", sb.toString());
            JSONObject json = new JSONObject(paramMap);
            String sign = EncryptUtil.createSign(paramMap);
            String requestData = EncryptUtil.aesCBCEncrypt(json.toString());
            body.add("request_data", requestData);
            request.addHeader(SIGN, sign);
        } else {

            body.add("userInfo", config.userInfo)
                    .add("trackKey", config.getBiTrackKey())
                    .add("group_ids", sb.toString());
        }

        request.url(config.baseUrl + "/api/setIapPackageGroupVisitLog")
                .body(body)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w("[sdk-log]", "[KGApi|setGiftPkgChainVisited|onError]==> " + response);
                        callback.onError(response.message());
                    }

                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("[sdk-log]", "[KGApi|setGiftPkgChainVisited|onResponse]==> ", response);
                        String responseStr = response.string();
                        if (mEncrypt) {
                            responseStr = EncryptUtil.aesCBCDecrypt(responseStr);
                        }
                        JSONObject resObj = JsonUtil.buildJSONObject(responseStr);

                        // Integer.MIN_VALUE marks a missing errCode, which then appears in the
                        // error message as that value.
                        int errCode = resObj.optInt("errCode", Integer.MIN_VALUE);
                        if (errCode == 0) {
                            callback.onSucceed(null);
                        } else {
                            callback.onError("error code: " + errCode);
                        }
                    }
                })
                .retryCount(1)
                .start();
    }

    /**
     * Checks a growth fund purchase with device info and the activity's window and type, and sends
     * no package fields. Also reached through checkGiftPackageChange.
     */
    public void checkGrowthFund(PayParams payParams, LoadCallback<Integer> callback) {
        KGConfig config = KGGiftStore.get().getConfig();
        KGRequest request = new KGRequest();
        KGRequestBody body = new KGRequestBody();
        if (mEncrypt) {
            TreeMap<String, String> paramMap = new TreeMap<>();
            paramMap.put("userInfo", config.userInfo);
            paramMap.put("trackKey", config.getBiTrackKey());
            paramMap.put("device_info", Util.getDeviceInfo());
            paramMap.put("window_id", payParams.windowId());
            paramMap.put("window_key", payParams.windowKey());
            paramMap.put("activity_id", payParams.activityId());
            paramMap.put("activity_type", payParams.activityType());
            JSONObject json = new JSONObject(paramMap);
            String sign = EncryptUtil.createSign(paramMap);
            String requestData = EncryptUtil.aesCBCEncrypt(json.toString());
            body.add("request_data", requestData);
            request.addHeader(SIGN, sign);
        } else {
            body.add("userInfo", config.userInfo)
                    .add("trackKey", config.getBiTrackKey())
                    .add("device_info", Util.getDeviceInfo())
                    .add("window_id", payParams.windowId())
                    .add("window_key", payParams.windowKey())
                    .add("activity_id", payParams.activityId())
                    .add("activity_type", payParams.activityType());
        }
        request.url(config.baseUrl + "/api/checkGrowthFund")
                .body(body)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w("[sdk-log-gift-store]", "[KGApi|checkGrowthFund|onError]==> " + response);
                        callbackOnUIThreadError(callback, response.message());
                    }

                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("[sdk-log-gift-store]", "[KGApi|checkGrowthFund|onResponse]==> ", response);
                        String responseStr = response.string();
                        if (mEncrypt) {
                            responseStr = EncryptUtil.aesCBCDecrypt(responseStr);
                        }
                        JSONObject resObj = JsonUtil.buildJSONObject(responseStr);
                        int errCode = resObj.optInt("errCode", -1);
                        // 3: the package items changed
                        if (errCode == 3) {
                            try {
                                JSONArray newItemArr = resObj.getJSONObject("data")
                                        .getJSONArray("item_list");
                                List<GiftPkgItemInfo> newGiftPkgItemInfos = new ArrayList<>(newItemArr.length());
                                for (int i = 0; i < newItemArr.length(); ++i) {
                                    JSONObject obj = newItemArr.getJSONObject(i);
                                    GiftPkgItemInfo info = new GiftPkgItemInfo();
                                    info.parseJsonObject(obj);
                                    newGiftPkgItemInfos.add(info);
                                }
                                // Items are swapped in place only after all have parsed, the same
                                // way as in checkGiftPackageChange.
                                payParams.giftPkgInfo().giftPkgItemInfos.clear();
                                payParams.giftPkgInfo().giftPkgItemInfos.addAll(newGiftPkgItemInfos);
                            } catch (Exception e) {
                                KGLog.w("[sdk-log-gift-store]", "[KGApi|checkGiftPackageChange|onResponse]==> response parse failed", e);
                                callbackOnUIThreadError(callback, e.toString());
                                return;
                            }
                        }
                        // Any parsed reply, whatever its code, reaches the caller as
                        // onSucceed(errCode) on the UI thread.
                        callbackOnUIThreadSucceed(callback, errCode);
                    }
                })
                .backOnThread()
                .start();
    }

    /**
     * Claims a free package for the given window, chain group and package. The server's errCode is
     * passed through onSucceed unchanged, and -1 means the code was missing.
     */
    public void receiveFreePackage(PayParams params, LoadCallback<Integer> callback) {
        KGConfig config = KGGiftStore.get().getConfig();

        KGRequest request = new KGRequest();
        KGRequestBody body = new KGRequestBody();
        if (mEncrypt) {
            TreeMap<String, String> paramMap = new TreeMap<>();
            paramMap.put("userInfo", config.userInfo);
            paramMap.put("trackKey", config.getBiTrackKey());
            paramMap.put("window_id", params.windowId());
            paramMap.put("window_key", params.windowKey());
            paramMap.put("group_id", params.chainGroupId());
            paramMap.put("package_id", params.giftPkgInfo().packageId);
            paramMap.put("activity_id", params.activityId());
            paramMap.put("activity_type", params.activityType());
            JSONObject json = new JSONObject(paramMap);
            String sign = EncryptUtil.createSign(paramMap);
            String requestData = EncryptUtil.aesCBCEncrypt(json.toString());
            body.add("request_data", requestData);
            request.addHeader(SIGN, sign);
        } else {

            body.add("userInfo", config.userInfo)
                    .add("trackKey", config.getBiTrackKey())
                    .add("window_id", params.windowId())
                    .add("window_key", params.windowKey())
                    .add("group_id", params.chainGroupId())
                    .add("package_id", params.giftPkgInfo().packageId)
                    .add("activity_id", params.activityId())
                    .add("activity_type", params.activityType());
        }

        request.url(config.baseUrl + "/api/recvFreePackage")
                .body(body)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w("[sdk-log-gift-store]", "[KGApi|getFreePackage|onError]==> " + response);
                        callbackOnUIThreadError(callback, response.message());
                    }

                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("[sdk-log-gift-store]", "[KGApi|getFreePackage|onResponse]==> ", response);
                        String responseStr = response.string();
                        if (mEncrypt) {
                            responseStr = EncryptUtil.aesCBCDecrypt(responseStr);
                        }
                        JSONObject resObj = JsonUtil.buildJSONObject(responseStr);

                        int errCode = resObj.optInt("errCode", -1);
                        callbackOnUIThreadSucceed(callback, errCode);
                    }
                })
                .backOnThread()
                .start();
    }

    /**
     * Asks the server whether the store should refresh. A missing data object or is_refresh field
     * counts as false. Callbacks are called directly and the request retries once.
     */
    public void initIsRefresh(LoadCallback<Boolean> callback) {
        KGConfig config = KGGiftStore.get().getConfig();

        KGRequest request = new KGRequest();
        KGRequestBody body = new KGRequestBody();
        if (mEncrypt) {
            TreeMap<String, String> paramMap = new TreeMap<>();
            paramMap.put("userInfo", config.userInfo);
            paramMap.put("trackKey", config.getBiTrackKey());
            JSONObject json = new JSONObject(paramMap);
            String sign = EncryptUtil.createSign(paramMap);
            String requestData = EncryptUtil.aesCBCEncrypt(json.toString());
            body.add("request_data", requestData);
            request.addHeader(SIGN, sign);
        } else {

            body.add("userInfo", config.userInfo)
                    .add("trackKey", config.getBiTrackKey());
        }

        request.url(config.baseUrl + "/api/initIsRefresh")
                .body(body)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w("[sdk-log-gift-store]", "[KGApi|initIsRefresh|onError]==> " + response);
                        callback.onError(response.message());
                    }

                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("[sdk-log-gift-store]", "[KGApi|initIsRefresh|onResponse]==> ", response);
                        String responseStr = response.string();
                        if (mEncrypt) {
                            responseStr = EncryptUtil.aesCBCDecrypt(responseStr);
                        }
                        JSONObject resObj = JsonUtil.buildJSONObject(responseStr);

                        int errCode = resObj.optInt("errCode", -1);
                        if (errCode == 0) {
                            JSONObject dataObj = resObj.optJSONObject("data");
                            boolean isRefresh = dataObj != null && dataObj.optBoolean("is_refresh", false);
                            callback.onSucceed(isRefresh);
                        } else {
                            // Any non-zero errCode goes to onError with the code in the message.
                            callback.onError("initIsRefresh code ==" + errCode);
                        }
                    }
                })
                .retryCount(1)
                .start();
    }

    /**
     * Claims an activity package with the action fixed to "init" and the task id included. Every
     * parsed reply reaches onSucceed as its errCode.
     */
    public void receiveActivityPackage(PayParams params, LoadCallback<Integer> callback) {
        KGConfig config = KGGiftStore.get().getConfig();

        KGRequest request = new KGRequest();
        KGRequestBody body = new KGRequestBody();
        if (mEncrypt) {
            TreeMap<String, String> paramMap = new TreeMap<>();
            paramMap.put("userInfo", config.userInfo);
            paramMap.put("trackKey", config.getBiTrackKey());
            paramMap.put("action", "init");
            paramMap.put("window_id", params.windowId());
            paramMap.put("window_key", params.windowKey());
            paramMap.put("group_id", params.chainGroupId());
            paramMap.put("package_id", params.giftPkgInfo().packageId);
            paramMap.put("activity_id", params.activityId());
            paramMap.put("activity_type", params.activityType());
            paramMap.put("activity_task_id", params.activity_task_id());
            JSONObject json = new JSONObject(paramMap);
            String sign = EncryptUtil.createSign(paramMap);
            String requestData = EncryptUtil.aesCBCEncrypt(json.toString());
            body.add("request_data", requestData);
            request.addHeader(SIGN, sign);
        } else {

            body.add("userInfo", config.userInfo)
                    .add("trackKey", config.getBiTrackKey())
                    .add("action", "init")
                    .add("window_id", params.windowId())
                    .add("window_key", params.windowKey())
                    .add("group_id", params.chainGroupId())
                    .add("package_id", params.giftPkgInfo().packageId)
                    .add("activity_id", params.activityId())
                    .add("activity_type", params.activityType())
                    .add("activity_task_id", params.activity_task_id());
        }

        request.url(config.baseUrl + "/api/recvActivityPackage")
                .body(body)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w("[sdk-log-gift-store]", "[KGApi|getFreePackage|onError]==> " + response);
                        callbackOnUIThreadError(callback, response.message());
                    }

                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("[sdk-log-gift-store]", "[KGApi|getFreePackage|onResponse]==> ", response);
                        String responseStr = response.string();
                        if (mEncrypt) {
                            responseStr = EncryptUtil.aesCBCDecrypt(responseStr);
                        }
                        JSONObject resObj = JsonUtil.buildJSONObject(responseStr);

                        int errCode = resObj.optInt("errCode", -1);
                        callbackOnUIThreadSucceed(callback, errCode);
                    }
                })
                .backOnThread()
                .start();
    }

    /**
     * Claims a growth fund reward. It sends device_info and no action field, unlike
     * receiveActivityPackage. The errCode is passed through onSucceed.
     */
    public void receiveFund(PayParams params, LoadCallback<Integer> callback) {
        KGConfig config = KGGiftStore.get().getConfig();

        KGRequest request = new KGRequest();
        KGRequestBody body = new KGRequestBody();
        if (mEncrypt) {
            TreeMap<String, String> paramMap = new TreeMap<>();
            paramMap.put("userInfo", config.userInfo);
            paramMap.put("trackKey", config.getBiTrackKey());
            paramMap.put("device_info", Util.getDeviceInfo());
            paramMap.put("window_id", params.windowId());
            paramMap.put("window_key", params.windowKey());
            paramMap.put("group_id", params.chainGroupId());
            paramMap.put("package_id", params.giftPkgInfo().packageId);
            paramMap.put("activity_id", params.activityId());
            paramMap.put("activity_type", params.activityType());
            paramMap.put("activity_task_id", params.activity_task_id());
            JSONObject json = new JSONObject(paramMap);
            String sign = EncryptUtil.createSign(paramMap);
            String requestData = EncryptUtil.aesCBCEncrypt(json.toString());
            body.add("request_data", requestData);
            request.addHeader(SIGN, sign);
        } else {

            body.add("userInfo", config.userInfo)
                    .add("trackKey", config.getBiTrackKey())
                    .add("device_info", Util.getDeviceInfo())
                    .add("window_id", params.windowId())
                    .add("window_key", params.windowKey())
                    .add("group_id", params.chainGroupId())
                    .add("package_id", params.giftPkgInfo().packageId)
                    .add("activity_id", params.activityId())
                    .add("activity_type", params.activityType())
                    .add("activity_task_id", params.activity_task_id());
        }

        request.url(config.baseUrl + "/api/receiveGrowthFund")
                .body(body)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w("[sdk-log-gift-store]", "[KGApi|receiveSupply|onError]==> " + response);
                        callbackOnUIThreadError(callback, response.message());
                    }

                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("[sdk-log-gift-store]", "[KGApi|receiveSupply|onResponse]==> ", response);
                        String responseStr = response.string();
                        if (mEncrypt) {
                            responseStr = EncryptUtil.aesCBCDecrypt(responseStr);
                        }
                        JSONObject resObj = JsonUtil.buildJSONObject(responseStr);

                        int errCode = resObj.optInt("errCode", -1);
                        callbackOnUIThreadSucceed(callback, errCode);
                    }
                })
                .backOnThread()
                .start();
    }

    /**
     * Sends the same fields as receiveActivityPackage, action "init" included, to the
     * receiveSupply endpoint, and passes the errCode through onSucceed.
     */
    public void receiveSupply(PayParams params, LoadCallback<Integer> callback) {
        KGConfig config = KGGiftStore.get().getConfig();

        KGRequest request = new KGRequest();
        KGRequestBody body = new KGRequestBody();
        if (mEncrypt) {
            TreeMap<String, String> paramMap = new TreeMap<>();
            paramMap.put("userInfo", config.userInfo);
            paramMap.put("trackKey", config.getBiTrackKey());
            paramMap.put("action", "init");
            paramMap.put("window_id", params.windowId());
            paramMap.put("window_key", params.windowKey());
            paramMap.put("group_id", params.chainGroupId());
            paramMap.put("package_id", params.giftPkgInfo().packageId);
            paramMap.put("activity_id", params.activityId());
            paramMap.put("activity_type", params.activityType());
            paramMap.put("activity_task_id", params.activity_task_id());
            JSONObject json = new JSONObject(paramMap);
            String sign = EncryptUtil.createSign(paramMap);
            String requestData = EncryptUtil.aesCBCEncrypt(json.toString());
            body.add("request_data", requestData);
            request.addHeader(SIGN, sign);
        } else {

            body.add("userInfo", config.userInfo)
                    .add("trackKey", config.getBiTrackKey())
                    .add("action", "init")
                    .add("window_id", params.windowId())
                    .add("window_key", params.windowKey())
                    .add("group_id", params.chainGroupId())
                    .add("package_id", params.giftPkgInfo().packageId)
                    .add("activity_id", params.activityId())
                    .add("activity_type", params.activityType())
                    .add("activity_task_id", params.activity_task_id());
        }

        request.url(config.baseUrl + "/api/receiveSupply")
                .body(body)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w("[sdk-log-gift-store]", "[KGApi|receiveSupply|onError]==> " + response);
                        callbackOnUIThreadError(callback, response.message());
                    }

                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("[sdk-log-gift-store]", "[KGApi|receiveSupply|onResponse]==> ", response);
                        String responseStr = response.string();
                        if (mEncrypt) {
                            responseStr = EncryptUtil.aesCBCDecrypt(responseStr);
                        }
                        JSONObject resObj = JsonUtil.buildJSONObject(responseStr);

                        int errCode = resObj.optInt("errCode", -1);
                        callbackOnUIThreadSucceed(callback, errCode);
                    }
                })
                .backOnThread()
                .start();
    }

    /**
     * Static, so it reads the static mEncrypt and the shared config with no instance. The "push"
     * type is added only when isPush is true. Both outcomes are posted to the UI thread.
     */
    public static void getTaskList(String windowId, String activityId, boolean isPush, final ActivityEventCallback<List<TaskInfo>> callback) {
        KGConfig config = KGGiftStore.get().getConfig();

        KGRequest request = new KGRequest();
        KGRequestBody body = new KGRequestBody();
        if (mEncrypt) {
            TreeMap<String, String> paramMap = new TreeMap<>();
            paramMap.put("userInfo", config.userInfo);
            paramMap.put("window_id", windowId);
            if (isPush) {
                paramMap.put("type", "push");
            }
            paramMap.put("activity_id", activityId);
            JSONObject json = new JSONObject(paramMap);
            String sign = EncryptUtil.createSign(paramMap);
            String requestData = EncryptUtil.aesCBCEncrypt(json.toString());
            body.add("request_data", requestData);
            request.addHeader(SIGN, sign);
        } else {

            body.add("userInfo", config.userInfo)
                    .add("window_id", windowId)
                    .add("activity_id", activityId);
            if (isPush) {
                body.add("type", "push");
            }
        }

        request.url(config.baseUrl + "/api/activityEvent")
                .body(body)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w("[sdk-log-gift-store]", "[KGApi|activityEvent|onError]==> " + response);
                        ThreadUtil.runOnUI(() -> callback.onError(response.message()));
                    }

                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("[sdk-log-gift-store]", "[KGApi|activityEvent|onResponse]==> ", response);
                        String responseStr = response.string();
                        if (mEncrypt) {
                            responseStr = EncryptUtil.aesCBCDecrypt(responseStr);
                        }
                        JSONObject resObj = JsonUtil.buildJSONObject(responseStr);

                        int errCode = resObj.optInt("errCode", -1);
                        // A non-zero errCode, a missing data object or a missing task_list goes to
                        // onError.
                        if (0 == errCode) {
                            JSONObject data = resObj.optJSONObject("data");
                            if (data != null) {
                                JSONArray taskArr = data.optJSONArray("task_list");
                                // A missing dot field counts as false.
                                boolean dot = data.optBoolean("dot");
                                List<TabInfo> tabInfos = config.tabInfos();
                                // Every tab whose windowId equals the requested one gets the new
                                // dot, and this runs on the reply thread before the callback. It
                                // also happens when task_list is missing and onError follows.
                                for (TabInfo info : tabInfos) {
                                    if (windowId.equals(info.windowId)) {
                                        info.dot = dot;
                                    }
                                }
                                if (taskArr != null) {
                                    // The task array is parsed inside the posted lambda, so the
                                    // parsing runs on the UI thread.
                                    ThreadUtil.runOnUI(() -> callback.onSucceed(dot, new TaskInfo().parseTaskArray(taskArr)));
                                    return;
                                }
                            }
                        }
                        // When errCode is 0 but data or task_list is missing, this message still
                        // reads "errCode: 0".
                        ThreadUtil.runOnUI(() -> callback.onError("errCode: " + errCode));
                    }
                })
                .backOnThread()
                .start();
    }

    /**
     * Marks a task as done and returns the server's probability_val on the UI thread. A success
     * without data goes to onError.
     */
    public void taskDone(String windowId, String activityId, String taskId, final LoadCallback<Long> callback) {
        // activity_task_id carries the taskId. There is no trackKey in this request.
        KGConfig config = KGGiftStore.get().getConfig();

        KGRequest request = new KGRequest();
        KGRequestBody body = new KGRequestBody();
        if (mEncrypt) {
            TreeMap<String, String> paramMap = new TreeMap<>();
            paramMap.put("userInfo", config.userInfo);
            paramMap.put("window_id", windowId);
            paramMap.put("activity_id", activityId);
            paramMap.put("activity_task_id", taskId);
            JSONObject json = new JSONObject(paramMap);
            String sign = EncryptUtil.createSign(paramMap);
            String requestData = EncryptUtil.aesCBCEncrypt(json.toString());
            body.add("request_data", requestData);
            request.addHeader(SIGN, sign);
        } else {

            body.add("userInfo", config.userInfo)
                    .add("window_id", windowId)
                    .add("activity_id", activityId)
                    .add("activity_task_id", taskId);
        }

        request.url(config.baseUrl + "/api/activityTaskDone")
                .body(body)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w("[sdk-log-gift-store]", "[KGApi|activityTaskDone|onError]==> " + response);
                        callbackOnUIThreadError(callback, response.message());
                    }

                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i("[sdk-log-gift-store]", "[KGApi|activityTaskDone|onResponse]==> ", response);
                        String responseStr = response.string();
                        if (mEncrypt) {
                            responseStr = EncryptUtil.aesCBCDecrypt(responseStr);
                        }
                        JSONObject resObj = JsonUtil.buildJSONObject(responseStr);

                        int errCode = resObj.optInt("errCode", -1);
                        if ( 0 == errCode){
                            JSONObject data = resObj.optJSONObject("data");
                            if (data != null){
                                // A missing probability_val comes back as 0.
                                callbackOnUIThreadSucceed(callback, data.optLong("probability_val"));
                            } else {
                                callbackOnUIThreadError(callback, "no data");
                            }

                        }else {
                            // A missing errMsg gives an empty message.
                            callbackOnUIThreadError(callback, resObj.optString("errMsg"));
                        }

                    }
                })
                .backOnThread()
                .start();
    }

    /**
     * Posts onSucceed to the UI thread. It uses the raw LoadCallback type, so the compiler does
     * not check data against the callback's type parameter.
     */
    private void callbackOnUIThreadSucceed(final LoadCallback callback, final Object data) {
        ThreadPools.postToUI(new Runnable() {
            @Override
            public void run() {
                callback.onSucceed(data);
            }
        });
    }

    /**
     * The UI thread counterpart for errors; msg is captured when the method is called.
     */
    private void callbackOnUIThreadError(final LoadCallback callback, final String msg) {
        ThreadPools.postToUI(new Runnable() {
            @Override
            public void run() {
                callback.onError(msg);
            }
        });
    }


    /**
     * Header name that carries the createSign value on encrypted requests.
     */
    private static final String SIGN = "sign";
    /**
     * Shared by all instances and by the static getTaskList. It is read when a request is built
     * and again when its reply is parsed, so changing it while a request is in flight sends and
     * reads that request in different modes.
     */
    public static boolean mEncrypt = false;
}
