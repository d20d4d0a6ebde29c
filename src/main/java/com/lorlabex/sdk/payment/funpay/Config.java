/*
 * Holds the payment settings and builds the three server URLs the payment flow uses: the
 * product-list and config endpoints from iapProductsUrl, and the web pay page from payUrl. FunPay
 * fills the fields in init and pay, so the pay URL always reflects the key, IV and language set by
 * the latest pay call. The pay URL carries the user id encrypted with AES-CBC under encKey and
 * encIV, then Base64-encoded on one line.
 */
package com.lorlabex.sdk.payment.funpay;

import android.net.Uri;
import android.util.Base64;

import com.lorlabex.tools.KGLog;

import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Config {

    public String lang;

    public String source;

    public String project;

    public String payUrl;

    public String iapProductsUrl;

    public String encKey;

    public String encIV;

    public boolean isUsedWebViewPay;

    public Config() {
    }

    public String getIapProductsUrl() {
        // Joins base and path with exactly one slash whether or not the base ends in one, so a
        // base of "srv" or "srv/" both give "srv/api/sdk/inappproducts".
        StringBuilder sb = new StringBuilder(this.iapProductsUrl);
        if (this.iapProductsUrl != null && this.iapProductsUrl.endsWith("/")) {
            sb.append("api/sdk/inappproducts");
        } else {
            sb.append("/api/sdk/inappproducts");
        }
        return sb.toString();
    }

    public String getIapConfigUrl() {
        StringBuilder sb = new StringBuilder(this.iapProductsUrl);
        if (this.iapProductsUrl != null && this.iapProductsUrl.endsWith("/")) {
            sb.append("api/sdk/conf");
        } else {
            sb.append("/api/sdk/conf");
        }
        sb.append("?game_project=").append(this.project);
        // Country comes from the device's default locale at call time, not from any config field.
        sb.append("&country=").append(Locale.getDefault().getCountry());
        sb.append("&source=").append(this.source);
        return sb.toString();
    }

    public String getWebUrl(String uid, String orderId) {
        StringBuilder sb = new StringBuilder(this.payUrl);
        if (this.payUrl != null && this.payUrl.endsWith("/")) {
            sb.append("sdk/pay");
        } else {
            sb.append("/sdk/pay");
        }
        // Standard Base64 may contain '+', '/' and '=', so the value is URL-encoded before it
        // is appended.
        sb.append("?openid=").append(Uri.encode(this.encOpenId(uid)));
        sb.append("&oid=").append(orderId);
        sb.append("&l=").append(this.lang);
        sb.append("&g=").append(this.project);
        sb.append("&s=").append(this.source);
        return sb.toString();
    }

    private String encOpenId(String uid) {
        int flags = Base64.NO_WRAP;
        String encodeStr = Base64.encodeToString(encToBytes_aes_cbc(uid), flags);
        return encodeStr;
    }

    private byte[] encToBytes_aes_cbc(String str) {
        try {
            Cipher cp = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Key and IV bytes come straight from the strings, so AES accepts only a 16, 24 or 32
            // byte key and a 16 byte IV; null fields are read as empty strings, which cannot form
            // a key.
            SecretKeySpec key = new SecretKeySpec(IapUtil.fixNull(this.encKey).getBytes(), "AES");
            cp.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(IapUtil.fixNull(this.encIV).getBytes()));
            return cp.doFinal(IapUtil.fixNull(str).getBytes());
        } catch (Throwable throwable) {
            // Any failure is logged and yields an empty array instead of an exception, so
            // getWebUrl still builds a URL.
            KGLog.w(FunPay.TAG, "Config.encToBytes_aes_cbc error: " + str, throwable);
        }
        return new byte[0];
    }

}
