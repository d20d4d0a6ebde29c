/*
 * Static entry points for HTTP work. send and sendSync pass every request to one shared
 * HttpClient, so all callers share its executor and user agent. The other helpers encode and
 * decode URL text, parse Content-Length, check connectivity and join a base URL with a path.
 */
package com.milavia.sdk.base.http.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.impl.HttpClient;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.http.interfaces.IFunHttpClient;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunStrUtil;

import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;

public final class FunHttpHelper {

    /**
     * Created once when the class loads. The client picks up its executor lazily, on the first
     * asynchronous send.
     */
    private static final IFunHttpClient sClient = new HttpClient();

    public static void send(FunRequest req, FunCallback cb) {
        sClient.call(req, cb);
    }

    @Deprecated
    public static void send(boolean multipleThreadMode, FunRequest req, FunCallback cb) {
        sClient.call(req, cb);
    }

    public static FunResponse sendSync(FunRequest req) {
        return sClient.callSync(req);
    }

    @SuppressWarnings("DeprecatedIsStillUsed")
    @Deprecated
    public static String encode(String urlParams) {
        try {
            // URLEncoder uses form encoding, where a space becomes a plus sign, and replacing plus
            // turns that into %20. A literal plus was already escaped as %2B and is left alone,
            // e.g. "a b+c" gives "a+b%2Bc" and then "a%20b%2Bc".
            return URLEncoder.encode(urlParams, "UTF-8").replace("+", "%20");
        } catch (Exception ex) {
            FunLog.e("[FunHttpHelper|encode] encode failed: {0}", urlParams, ex);
            // Failures are logged and returned as null rather than thrown, so callers must check
            // the result.
            return null;
        }
    }

    public static String decode(String urlParams) {
        try {
            return URLDecoder.decode(urlParams, "UTF-8");
        } catch (Exception ex) {
            FunLog.e("[FunHttpHelper|decode] decode failed: {0}", urlParams, ex);
            return null;
        }
    }

    public static long responseContentLength(HttpURLConnection conn) {
        // A missing or unparsable header falls back to the -1 default passed to toLong, so -1
        // means the length is unknown.
        return FunStrUtil.toLong(conn.getHeaderField("Content-Length"), -1L);
    }

    public static boolean isNetworkAvailable(Context ctx) {
        try {
            ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo[] networkInfo = manager.getAllNetworkInfo();
                // The first network found in the CONNECTED state decides the result, by checking
                // whether the active network is validated. With no connected network, or on any
                // exception, the answer is false.
                for (NetworkInfo info : networkInfo) {
                    if (NetworkInfo.State.CONNECTED == info.getState()) {
                        return isNetworkOnline(ctx);
                    }
                }
            }
        } catch (Exception ex) {
            FunLog.w("[FunHttpHelper|isNetworkAvailable] network status error", ex);
        }
        return false;
    }

    public static boolean isNetworkOnline(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            return connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork())
                    .hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        } catch (Throwable e) {
            FunLog.w("[FunHttpHelper|isNetworkOnline] check network failed", e);
            // Any failure counts as online. This includes a null capabilities object from
            // getNetworkCapabilities, which throws on hasCapability.
            return true;
        }
    }

    public static String fixUrl(String baseUrl, String uri) {
        // 如果没有http或者https，直接追加上去https
        if (baseUrl != null && !baseUrl.startsWith("http")) {
            baseUrl = "https://" + baseUrl;
        }
        return baseUrl != null && baseUrl.endsWith("/") ? baseUrl + uri : baseUrl + "/" + uri;
    }
}
