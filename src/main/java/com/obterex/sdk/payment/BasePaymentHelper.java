package com.obterex.sdk.payment;

import android.net.Uri;

import com.obterex.sdk.payment.callback.RequestCallback;
import com.obterex.sdk.payment.data.ApiInfo;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.ListUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;
import com.milavia.sdk.base.utils.FunEncrypt;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Base of the store helpers that ObterexPayment loads by name, e.g. googleiab is
 * com.obterex.sdk.payment.googleiab.ObterexGoogleiabHelper; lifecycle hooks do nothing unless
 * overridden.
 */
public abstract class BasePaymentHelper {

    private static final String LOG_TAG = "sdk-log-pay";

    protected boolean helperInitialized;
    /**
     * Dropped by setInitialized(false); subclasses read it again in initialize.
     */
    protected JSONObject helperConfig;

    public boolean isHelperInitialized() {
        return helperInitialized;
    }

    public void setInitialized(boolean initialized) {
        this.helperInitialized = initialized;
        if (!initialized) {
            helperConfig = null;
        }
    }

    public abstract void initialize(JSONObject helperConfig) throws Exception;

    public abstract boolean canMakePurchases();

    /**
     * Posts info.params as a form to info.apiUrl and hands the raw response to the callback, which
     * reads it as the payment server wrote it.
     */
    protected void verifyOrder(ApiInfo info, Callback callback) {
        KGLog.i(LOG_TAG, "[BasePaymentHelper.verifyOrder]==> ", info.apiUrl);
        // There are no backup hosts here, unlike requestV1Server. The callback gets the response
        // as is.
        new KGRequest().url(info.apiUrl).body(formBody(info.params)).post().callback(callback).start();
    }

    /**
     * Posts info.params to info.apiUrl; each failed host is reported through oneError, then the
     * request goes to the next host of info.backupUrls, and onError follows the last one.
     */
    protected void requestV1Server(final ApiInfo info, final RequestCallback callback) {
        KGLog.i(LOG_TAG, "[BasePaymentHelper.requestV1Server]==> ", info.apiUrl);
        new KGRequest().url(info.apiUrl).body(formBody(info.params)).post().callback(new Callback() {
            @Override
            public void onResponse(KGResponse response) {
                callback.onResponse(response);
            }

            @Override
            public void onError(KGResponse response) {
                // oneError runs for every failed host, the last included, before onError. With two
                // backup hosts, that means up to three attempts, three oneError calls and one
                // onError.
                callback.oneError(response);
                if (ListUtil.notEmpty(info.backupUrls)) {
                    // This takes hosts out of info.backupUrls and rewrites info.apiUrl, so a
                    // reused ApiInfo has fewer backups left.
                    String host = info.backupUrls.remove(0);
                    // Only the authority (host and port) changes; scheme, path and query stay.
                    info.apiUrl = Uri.parse(info.apiUrl).buildUpon().encodedAuthority(host).build().toString();
                    requestV1Server(info, callback);
                } else {
                    callback.onError(response);
                }
            }
        }).start();
    }

    private static KGRequestBody formBody(JSONObject params) {
        KGRequestBody body = new KGRequestBody();
        // Null params send an empty form.
        if (params != null) {
            for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Every value is sent as text; a nested object becomes its JSON text.
                body.add(key, params.optString(key));
            }
        }
        return body;
    }

    /**
     * AES/CBC/PKCS5Padding with the key's UTF-8 bytes; returns the plain text as UTF-8, "" when it
     * can't be decrypted.
     */
    protected static String dec_AES_CBC(String key, byte[] iv, byte[] data) {
        return new String(FunEncrypt.aesCBCDecryptToBytes(key, iv, data), StandardCharsets.UTF_8);
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
