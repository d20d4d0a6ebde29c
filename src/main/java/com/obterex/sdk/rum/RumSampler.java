/*
 * Decides whether each RUM event is sent. It combines one per-device sampling draw, kept in local
 * storage until the configured rate changes, with optional user blacklists and event, service-name
 * and user whitelists read from the sampling config. ObterexRum calls initialize once during setup
 * and calls isEventShouldBeSent before queueing each event.
 */
package com.obterex.sdk.rum;

import android.text.TextUtils;
import android.util.Log;

import com.obterex.sdk.rum.events.RumBaseEvent;
import com.obterex.sdk.utils.LocalStorageUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RumSampler {

    private static final String KEY_RUM_IS_SAMPLED_OUT = "rum_is_sampled_out";
    private static final String KEY_RUM_SAMPLE_RATE = "rum_sample_rate_f";

    private static final RumSampler instance = new RumSampler();

    /**
     * Used as sets: keys are list entries, values are always null, and a null map means the list
     * was absent or empty.
     */
    private HashMap<String, Object> eventWhiteMap = null;
    private HashMap<String, Object> serviceNameWhiteMap = null;
    private HashMap<String, Object> userWhiteMap = null;
    private HashMap<String, Object> userBlackMap = null;
    /**
     * True means the event is sent; it holds the device's sampling result from initialize and is
     * also the fallback answer of isEventShouldBeSent.
     */
    private boolean mIsSampledOut = true;

    public static RumSampler getInstance() {
        return instance;
    }

    private HashMap<String, Object> convertJsonArrayToMap(JSONArray array) {
        if (array == null || array.length() <= 0) {
            return null;
        }

        final HashMap<String, Object> result = new HashMap<>(array.length());
        for (int i = 0; i < array.length(); ++i) {
            String item = array.optString(i);
            if (item != null) {
                result.put(item, null);
            }
        }
        return result;
    }

    /**
     * 初始化采样器
     */
    public void initialize(JSONObject samplingCfg) throws Exception {
        // A null config keeps a rate of 1.0 and leaves any earlier lists in place.
        double sampleRate = 1.0;
        if (samplingCfg != null) {
            sampleRate = samplingCfg.optDouble("sample_rate", 1.0);
            this.eventWhiteMap = convertJsonArrayToMap(samplingCfg.optJSONArray("event_white_list"));
            this.serviceNameWhiteMap = convertJsonArrayToMap(samplingCfg.optJSONArray("service_name_white_list"));
            this.userWhiteMap = convertJsonArrayToMap(samplingCfg.optJSONArray("user_white_list"));
            this.userBlackMap = convertJsonArrayToMap(samplingCfg.optJSONArray("user_black_list"));
        }

        this.mIsSampledOut = isUserSampledOut((float) sampleRate);
        Log.d(ObterexRum.LOG_TAG, "RumSampler.initialize -> isSampledOut: " + mIsSampledOut);
    }

    private boolean isUserSampledOut(float sampleRate) {
        final boolean isSampledOut = false;

        final boolean savedIsSampledOut = LocalStorageUtils.retrieveBoolean(KEY_RUM_IS_SAMPLED_OUT, isSampledOut);
        final float savedSampleRate = LocalStorageUtils.retrieveFloat(KEY_RUM_SAMPLE_RATE, -1f);

        // Both sides come from the same float cast, so an unchanged rate reuses the stored result.
        // The -1 default never matches, so the first run always draws.
        if (savedSampleRate == sampleRate) {
            return savedIsSampledOut;
        } else {
            // Math.random is in [0, 1), so a rate of 1.0 always keeps the device, 0 never does,
            // and 0.25 keeps about a quarter of devices.
            final boolean isNeedSampledOut = (Math.random() < sampleRate) ? true : false;
            LocalStorageUtils.save(KEY_RUM_IS_SAMPLED_OUT, isNeedSampledOut);
            LocalStorageUtils.save(KEY_RUM_SAMPLE_RATE, sampleRate);

            return isNeedSampledOut;
        }
    }

    public boolean isEventShouldBeSent(RumBaseEvent event) {
        // Events without attributes or properties skip all lists and follow only the sampling
        // result.
        if (event.getAttributes() == null || event.getProperties() == null) {
            return mIsSampledOut;
        }

        String userId = event.getAttributes().optString("user_id");
        // The blacklist is checked first, so a user in both the blacklist and the user whitelist
        // is still dropped.
        if (userBlackMap != null && !TextUtils.isEmpty(userId) && userBlackMap.containsKey(userId)) {
            return false;
        }

        if (eventWhiteMap != null) {
            String evt = event.getAttributes().optString("event");
            if (!TextUtils.isEmpty(evt) && eventWhiteMap.containsKey(evt)) {
                return true;
            }
        }

        if (serviceNameWhiteMap != null) {
            String serviceName = event.getProperties().optString("service_name");
            if (!TextUtils.isEmpty(serviceName) && serviceNameWhiteMap.containsKey(serviceName)) {
                return true;
            }
        }

        if (userWhiteMap != null && !TextUtils.isEmpty(userId) && userWhiteMap.containsKey(userId)) {
            return true;
        }

        // With no list match, the per-device sampling result decides.
        return mIsSampledOut;
    }
}
