/*
 * Plays short haptic feedback through the device's default vibrator, held by a lazily created
 * singleton. vibrate either plays a one-shot pulse or a predefined platform effect, and picks the
 * API call by SDK level. areEffectSupported reports whether a predefined type can play on this
 * device. Both methods return early when no vibrator was obtained, and both use
 * getPredefinedEffectId to map a type to an effect id.
 */
package com.lorlabex.tools;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.util.Log;

public class VibratorUtil {
    private final static String TAG = "VibratorUtil";
    /**
     * Types 0 to 2 become one-shot pulses whose length grows with the value; types 5 to 8 map to
     * predefined effects, and any other value plays nothing.
     */
    public static final int TYPE_LIGHT = 0;
    public static final int TYPE_MEDIUM = 1;
    public static final int TYPE_HEAVY = 2;
    public static final int TYPE_TICK = 5;
    public static final int TYPE_CLICK = 6;
    public static final int TYPE_HEAVY_CLICK = 7;
    public static final int TYPE_DOUBLE_CLICK = 8;
    /**
     * Resolved once in the constructor; if it is null here it stays null for the life of the
     * process, and every call becomes a no-op.
     */
    private final Vibrator mVibrator;
    private static final int VIBRATION_EFFECT_SUPPORT_UNKNOWN = 0;
    private static final int VIBRATION_EFFECT_SUPPORT_NO = 2;

    /**
     * The holder class is loaded on the first getInstance call, so JVM class initialization
     * creates the single instance without explicit locking.
     */
    private static class InstanceHolder {
        private static final VibratorUtil INSTANCE = new VibratorUtil();
    }

    public static VibratorUtil getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private VibratorUtil() {
        mVibrator = initVibrator(KGTools.getAppContext());
    }

    private Vibrator initVibrator(Context context) {
        if (context == null) {
            return null;
        }
        try {
            if (Build.VERSION.SDK_INT >= 31) {
                VibratorManager vibratorManager = (VibratorManager) context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                return vibratorManager != null ? vibratorManager.getDefaultVibrator() : null;
            } else {
                return (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to initialize Vibrator service", e);
        }
        return null;
    }

    public void vibrate(int type, long duration) {
        if (mVibrator == null || !mVibrator.hasVibrator()) {
            return;
        }

        try {
            // A positive duration wins over the type, e.g. vibrate(TYPE_TICK, 50) plays a 50 ms
            // pulse rather than the tick effect.
            if (duration > 0) {
                vibrateWithEffect(duration);
                return;
            }

            if (type >= TYPE_LIGHT && type <= TYPE_HEAVY) {
                // Trace: TYPE_MEDIUM is 1, so 100 + 1 * 100 gives a 200 ms pulse; light gives 100
                // ms and heavy gives 300 ms.
                vibrateWithEffect(100 + type * 100L);
                return;
            }

            int effectId = getPredefinedEffectId(type);
            if (effectId != Integer.MIN_VALUE && Build.VERSION.SDK_INT >= 29) {
                mVibrator.vibrate(VibrationEffect.createPredefined(effectId));
            }
        } catch (Throwable t) {
            Log.e(TAG, "vibrate error: ", t);
        }
    }

    private void vibrateWithEffect(long duration) {
        if (Build.VERSION.SDK_INT >= 26) {
            mVibrator.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            mVibrator.vibrate(duration);
        }
    }

    public int areEffectSupported(int type) {
        if (mVibrator == null || !mVibrator.hasVibrator()) {
            return VIBRATION_EFFECT_SUPPORT_NO;
        }

        int effectId = getPredefinedEffectId(type);
        if (effectId == Integer.MIN_VALUE) {
            return VIBRATION_EFFECT_SUPPORT_NO;
        }

        if (Build.VERSION.SDK_INT >= 30) {
            // From API 30 the platform answer is passed through unchanged, so the result uses
            // Vibrator's support scale, where 0 means unknown and 2 means not supported.
            return mVibrator.areEffectsSupported(effectId)[0];
        } else if (Build.VERSION.SDK_INT >= 29) {
            return VIBRATION_EFFECT_SUPPORT_UNKNOWN;
        }

        return VIBRATION_EFFECT_SUPPORT_NO;
    }

    private int getPredefinedEffectId(int type) {
        // Predefined effects need API 29; returning MIN_VALUE here makes vibrate skip them and
        // makes areEffectSupported report no support.
        if (Build.VERSION.SDK_INT < 29) {
            return Integer.MIN_VALUE;
        }
        switch (type) {
            case TYPE_TICK:
                return VibrationEffect.EFFECT_TICK;
            case TYPE_CLICK:
                return VibrationEffect.EFFECT_CLICK;
            case TYPE_HEAVY_CLICK:
                return VibrationEffect.EFFECT_HEAVY_CLICK;
            case TYPE_DOUBLE_CLICK:
                return VibrationEffect.EFFECT_DOUBLE_CLICK;
            default:
                return Integer.MIN_VALUE;
        }
    }
}
