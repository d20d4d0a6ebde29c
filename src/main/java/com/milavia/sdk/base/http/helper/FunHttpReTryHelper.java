/*
 * Retries HTTP requests whose host name cannot be resolved by asking a resolver endpoint for an
 * address and resending the request to that address. send runs the first attempt through a
 * caller-supplied ReTryHelperCallBack; on an unknown-host failure, getIpHost queries the resolver,
 * records the result in static per-host state, and resends through parseRequestUrl. Later sends
 * for a host that is already recorded skip the first attempt entirely.
 */
package com.milavia.sdk.base.http.helper;

import android.net.Uri;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunBiUtils;
import com.milavia.sdk.base.utils.FunJson;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FunHttpReTryHelper {
    private static FunHttpReTryHelper funHttpReTryHelper = null;

    public static FunHttpReTryHelper getInstance() {
        if (funHttpReTryHelper == null) {
            funHttpReTryHelper = new FunHttpReTryHelper();
        }
        return funHttpReTryHelper;
    }

    public static void send(FunRequest request, FunCallback callback,ReTryHelperCallBack back) {
        String host = Uri.parse(request.url()).getHost();
        if (unKonwurlMap.contains(host)) {
            FunLog.w("FunHttpReTryHelper unKonwurlMap is unkonw:" + request.url());
            return;
        }

        // A host resolved earlier goes straight to its cached address, so the resolver is queried
        // at most once per successful host.
        if (urlMap.containsKey(host)) {
            FunLog.w("FunHttpReTryHelper urlMap is unkonw:" + request.url());
            FunHttpHelper.send(false,FunHttpReTryHelper.parseRequestUrl(urlMap.get(host), request), callback);
            return;
        }

        // The caller's callback makes the first attempt; the wrapper below decides whether a
        // failure is passed on or retried by address.
        back.call(request, new FunCallback() {
            @Override
            public void onResponse(FunResponse funResponse) {
                callback.onResponse(funResponse);
            }

            @Override
            public void onFailure(FunHttpException e) {
                FunLog.d("FunHttpReTryHelper send onFailure:" + e);
                FunBiUtils.hostRequest(request.url(),e.httpCode());
                // DNS failure is detected only by the exception class name appearing in the
                // message text; any other failure reaches the caller unchanged.
                if (e.getMessage().contains(UnknownHostException.class.getName())) {
                    FunHttpReTryHelper.getIpHost(Uri.parse(request.url()).getHost(), request, callback);
                }else {
                    callback.onFailure(e);
                }
            }
        });
    }

    public interface ReTryHelperCallBack {
        void call(FunRequest request, FunCallback callback);
    }

    /**
     * Shared across all requests and filled only by getIpHost: urlMap maps a host to its resolved
     * address, and unKonwurlMap lists hosts the resolver returned nothing for.
     */
    private static final Map<String, String> urlMap = new HashMap<>();
    private static final List<String> unKonwurlMap = new ArrayList<>();
    private static final String reTryUrl = FunSdk.isGlobal() ? "http://203.0.113.10/" : "http://203.0.113.20/";

    private static final String ipTag = "server_ip";

    /**
     * Despite its name, url is a bare host name, sent as the host query parameter to the resolver
     * with a five-second timeout.
     */
    public static void getIpHost(String url, FunRequest request , FunCallback callback) {
        FunRequest funRequest = new FunRequest.Builder()
                .url(reTryUrl + "?host=" + url)
                .toUIThread().get().timeout(5000).build();
        FunHttpHelper.send(false,funRequest, new FunCallback() {
            @Override
            public void onResponse(FunResponse funResponse) {
                try {
                    // A missing or empty server_ip marks the host as unresolvable and throws, so
                    // the catch block reports the failure to the caller.
                    String tempUrl = (String) FunJson.toJObject(funResponse.bodyString()).opt(ipTag);
                    if (TextUtils.isEmpty(tempUrl)) {
                        String host = Uri.parse(request.url()).getHost();
                        unKonwurlMap.add(host);
                        FunLog.d("FunHttpReTryHelper unKonwurlMap:" + host);
                        throw new UnknownHostException(host);
                    }else {
                        FunBiUtils.getIPStatus(true,"");
                        urlMap.put(Uri.parse(request.url()).getHost(), tempUrl);
                        FunLog.d("FunHttpReTryHelper urlMap:" + tempUrl);
                    }
                    FunHttpHelper.send(false,FunHttpReTryHelper.parseRequestUrl(tempUrl, request), callback);
                } catch (Exception e) {
                    FunBiUtils.getIPStatus(false,e.getMessage());
                    callback.onFailure(new FunHttpException(e));
                }
            }

            @Override
            public void onFailure(FunHttpException e) {
                FunBiUtils.getIPStatus(false,e.getMessage());
                callback.onFailure(e);
            }
        });
    }

    private static FunRequest parseRequestUrl(String url, FunRequest request) {
        String replace = request.url().replace(Uri.parse(request.url()).getHost(), url);
        return request.newBuilder().addHeader("host", Uri.parse(request.url()).getHost()).url(replace).setResponseInterceptor(request.responseInterceptor()).build();
    }
}
