/*
 * Builds the gift store's view animations: a repeating scale-and-rotate shake on a View, and
 * looping frame-by-frame AnimationDrawables. Each named sequence builder fills a fixed, ordered
 * list of drawable names and hands it to getFrameAnimation4Name at 100 ms per frame. That method
 * resolves each name through UIUtil.getDrawable against the activity from KGTools, while
 * getFrameAnimation takes ready Drawables. Nothing is cached or shared: every call builds a new
 * animator or drawable, so callers own what they get back.
 */
package com.lorlabex.giftstore.animation;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class AnimationUtil {



    /**
     * Returns null for a null view, otherwise an already started animator that never stops by
     * itself, so the caller must keep it and cancel it. Keyframe fractions are shares of duration.
     * With duration 1000 ms, scale dips to scaleSmall at 75 ms, grows to scaleLarge at 150 ms,
     * holds until 225 ms and is back to 1 at 300 ms. Rotation swings between -shakeDegrees and
     * +shakeDegrees every 30 ms, nine swings in all, and is back at 0 at 300 ms.
     */
    public static ObjectAnimator startShakeByPropertyAnim(View view, float scaleSmall, float scaleLarge, float shakeDegrees, long duration) {
        if (view == null) {
            return null;
        } else {
            PropertyValuesHolder scaleXValuesHolder = PropertyValuesHolder.ofKeyframe(View.SCALE_X, new Keyframe[]{Keyframe.ofFloat(0.0F, 1.0F), Keyframe.ofFloat(0.075F, scaleSmall), Keyframe.ofFloat(0.15F, scaleLarge), Keyframe.ofFloat(0.22500001F, scaleLarge), Keyframe.ofFloat(0.3F, 1.0F)});
            PropertyValuesHolder scaleYValuesHolder = PropertyValuesHolder.ofKeyframe(View.SCALE_Y, new Keyframe[]{Keyframe.ofFloat(0.0F, 1.0F), Keyframe.ofFloat(0.075F, scaleSmall), Keyframe.ofFloat(0.15F, scaleLarge), Keyframe.ofFloat(0.22500001F, scaleLarge), Keyframe.ofFloat(0.3F, 1.0F)});
            // The final keyframe at 1.0 keeps rotation at 0 for the rest of each cycle, so the
            // view rests for 70% of the duration before the next shake.
            PropertyValuesHolder rotationValuesHolder = PropertyValuesHolder.ofKeyframe(View.ROTATION, new Keyframe[]{Keyframe.ofFloat(0.0F, 0.0F), Keyframe.ofFloat(0.030000001F, -shakeDegrees), Keyframe.ofFloat(0.060000002F, shakeDegrees), Keyframe.ofFloat(0.09F, -shakeDegrees), Keyframe.ofFloat(0.120000005F, shakeDegrees), Keyframe.ofFloat(0.15F, -shakeDegrees), Keyframe.ofFloat(0.18F, shakeDegrees), Keyframe.ofFloat(0.21000001F, -shakeDegrees), Keyframe.ofFloat(0.24000001F, shakeDegrees), Keyframe.ofFloat(0.27F, -shakeDegrees), Keyframe.ofFloat(0.3F, 0.0F), Keyframe.ofFloat(1.0F, 0.0F)});
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, new PropertyValuesHolder[]{scaleXValuesHolder, scaleYValuesHolder, rotationValuesHolder});
            animator.setDuration(duration);
            // A linear interpolator makes each keyframe fraction line up directly with elapsed
            // time, so the timings stay exactly as written.
            animator.setInterpolator(new LinearInterpolator());
            // -1 is ValueAnimator.INFINITE, so the cycle of shake then pause repeats until
            // cancelled.
            animator.setRepeatCount(-1);
            animator.start();
            return animator;
        }
    }


    /**
     * Each name becomes one frame shown for duration milliseconds, in list order. A null or empty
     * list returns an AnimationDrawable with no frames, and setOneShot is not called on it.
     */
    public static AnimationDrawable getFrameAnimation4Name(List<String> names, int duration) {
        AnimationDrawable animation = new AnimationDrawable();
        // The activity is looked up once, before the list check, and is reused for every frame
        // lookup.
        Activity activity = KGTools.getActivity();
        if (names != null && names.size() != 0) {

            for(int i = 0; i < names.size(); ++i) {
                animation.addFrame(UIUtil.getDrawable(activity, names.get(i)), duration);
            }

            // With oneShot false, the drawable loops back to the first frame once started, instead
            // of stopping on the last one.
            animation.setOneShot(false);
        }

        return animation;
    }

    /**
     * Same as getFrameAnimation4Name, but takes Drawables that are already loaded, so no activity
     * or name lookup is needed.
     */
    public static AnimationDrawable getFrameAnimation(List<Drawable> drawables, int duration) {
        AnimationDrawable animation = new AnimationDrawable();
        if (drawables != null && drawables.size() != 0) {

            for(int i = 0; i < drawables.size(); ++i) {
                animation.addFrame(drawables.get(i), duration);
            }

            animation.setOneShot(false);
        }

        return animation;
    }

    /**
     * Sixteen frames numbered 00 to 15 at 100 ms each give a 1.6 s loop.
     */
    public static AnimationDrawable getSpecialAnimation() {
        List<String> names = new ArrayList();
        names.add("kg_sdk_giftstore_special_00");
        names.add("kg_sdk_giftstore_special_01");
        names.add("kg_sdk_giftstore_special_02");
        names.add("kg_sdk_giftstore_special_03");
        names.add("kg_sdk_giftstore_special_04");
        names.add("kg_sdk_giftstore_special_05");
        names.add("kg_sdk_giftstore_special_06");
        names.add("kg_sdk_giftstore_special_07");
        names.add("kg_sdk_giftstore_special_08");
        names.add("kg_sdk_giftstore_special_09");
        names.add("kg_sdk_giftstore_special_10");
        names.add("kg_sdk_giftstore_special_11");
        names.add("kg_sdk_giftstore_special_12");
        names.add("kg_sdk_giftstore_special_13");
        names.add("kg_sdk_giftstore_special_14");
        names.add("kg_sdk_giftstore_special_15");
        return getFrameAnimation4Name(names, 100);
    }

    /**
     * Fifteen frames numbered 00 to 14 at 100 ms each give a 1.5 s loop. getQuality_2 through
     * getQuality_7 follow the same pattern, each with its own name prefix.
     */
    public static AnimationDrawable getQuality_1() {
        List<String> names = new ArrayList();
        names.add("kg_sdk_giftstore_lv_00");
        names.add("kg_sdk_giftstore_lv_01");
        names.add("kg_sdk_giftstore_lv_02");
        names.add("kg_sdk_giftstore_lv_03");
        names.add("kg_sdk_giftstore_lv_04");
        names.add("kg_sdk_giftstore_lv_05");
        names.add("kg_sdk_giftstore_lv_06");
        names.add("kg_sdk_giftstore_lv_07");
        names.add("kg_sdk_giftstore_lv_08");
        names.add("kg_sdk_giftstore_lv_09");
        names.add("kg_sdk_giftstore_lv_10");
        names.add("kg_sdk_giftstore_lv_11");
        names.add("kg_sdk_giftstore_lv_12");
        names.add("kg_sdk_giftstore_lv_13");
        names.add("kg_sdk_giftstore_lv_14");
        return getFrameAnimation4Name(names, 100);
    }

    public static AnimationDrawable getQuality_2() {
        List<String> names = new ArrayList();
        names.add("kg_sdk_giftstore_lan_00");
        names.add("kg_sdk_giftstore_lan_01");
        names.add("kg_sdk_giftstore_lan_02");
        names.add("kg_sdk_giftstore_lan_03");
        names.add("kg_sdk_giftstore_lan_04");
        names.add("kg_sdk_giftstore_lan_05");
        names.add("kg_sdk_giftstore_lan_06");
        names.add("kg_sdk_giftstore_lan_07");
        names.add("kg_sdk_giftstore_lan_08");
        names.add("kg_sdk_giftstore_lan_09");
        names.add("kg_sdk_giftstore_lan_10");
        names.add("kg_sdk_giftstore_lan_11");
        names.add("kg_sdk_giftstore_lan_12");
        names.add("kg_sdk_giftstore_lan_13");
        names.add("kg_sdk_giftstore_lan_14");
        return getFrameAnimation4Name(names, 100);
    }

    public static AnimationDrawable getQuality_3() {
        List<String> names = new ArrayList();
        names.add("kg_sdk_giftstore_zi_00");
        names.add("kg_sdk_giftstore_zi_01");
        names.add("kg_sdk_giftstore_zi_02");
        names.add("kg_sdk_giftstore_zi_03");
        names.add("kg_sdk_giftstore_zi_04");
        names.add("kg_sdk_giftstore_zi_05");
        names.add("kg_sdk_giftstore_zi_06");
        names.add("kg_sdk_giftstore_zi_07");
        names.add("kg_sdk_giftstore_zi_08");
        names.add("kg_sdk_giftstore_zi_09");
        names.add("kg_sdk_giftstore_zi_10");
        names.add("kg_sdk_giftstore_zi_11");
        names.add("kg_sdk_giftstore_zi_12");
        names.add("kg_sdk_giftstore_zi_13");
        names.add("kg_sdk_giftstore_zi_14");
        return getFrameAnimation4Name(names, 100);
    }

    public static AnimationDrawable getQuality_4() {
        List<String> names = new ArrayList();
        names.add("kg_sdk_giftstore_cheng_1_00");
        names.add("kg_sdk_giftstore_cheng_1_01");
        names.add("kg_sdk_giftstore_cheng_1_02");
        names.add("kg_sdk_giftstore_cheng_1_03");
        names.add("kg_sdk_giftstore_cheng_1_04");
        names.add("kg_sdk_giftstore_cheng_1_05");
        names.add("kg_sdk_giftstore_cheng_1_06");
        names.add("kg_sdk_giftstore_cheng_1_07");
        names.add("kg_sdk_giftstore_cheng_1_08");
        names.add("kg_sdk_giftstore_cheng_1_09");
        names.add("kg_sdk_giftstore_cheng_1_10");
        names.add("kg_sdk_giftstore_cheng_1_11");
        names.add("kg_sdk_giftstore_cheng_1_12");
        names.add("kg_sdk_giftstore_cheng_1_13");
        names.add("kg_sdk_giftstore_cheng_1_14");
        return getFrameAnimation4Name(names, 100);
    }

    public static AnimationDrawable getQuality_5() {
        List<String> names = new ArrayList();
        names.add("kg_sdk_giftstore_cheng_2_00");
        names.add("kg_sdk_giftstore_cheng_2_01");
        names.add("kg_sdk_giftstore_cheng_2_02");
        names.add("kg_sdk_giftstore_cheng_2_03");
        names.add("kg_sdk_giftstore_cheng_2_04");
        names.add("kg_sdk_giftstore_cheng_2_05");
        names.add("kg_sdk_giftstore_cheng_2_06");
        names.add("kg_sdk_giftstore_cheng_2_07");
        names.add("kg_sdk_giftstore_cheng_2_08");
        names.add("kg_sdk_giftstore_cheng_2_09");
        names.add("kg_sdk_giftstore_cheng_2_10");
        names.add("kg_sdk_giftstore_cheng_2_11");
        names.add("kg_sdk_giftstore_cheng_2_12");
        names.add("kg_sdk_giftstore_cheng_2_13");
        names.add("kg_sdk_giftstore_cheng_2_14");
        return getFrameAnimation4Name(names, 100);
    }

    public static AnimationDrawable getQuality_6() {
        List<String> names = new ArrayList();
        names.add("kg_sdk_giftstore_hong_1_00");
        names.add("kg_sdk_giftstore_hong_1_01");
        names.add("kg_sdk_giftstore_hong_1_02");
        names.add("kg_sdk_giftstore_hong_1_03");
        names.add("kg_sdk_giftstore_hong_1_04");
        names.add("kg_sdk_giftstore_hong_1_05");
        names.add("kg_sdk_giftstore_hong_1_06");
        names.add("kg_sdk_giftstore_hong_1_07");
        names.add("kg_sdk_giftstore_hong_1_08");
        names.add("kg_sdk_giftstore_hong_1_09");
        names.add("kg_sdk_giftstore_hong_1_10");
        names.add("kg_sdk_giftstore_hong_1_11");
        names.add("kg_sdk_giftstore_hong_1_12");
        names.add("kg_sdk_giftstore_hong_1_13");
        names.add("kg_sdk_giftstore_hong_1_14");
        return getFrameAnimation4Name(names, 100);
    }

    public static AnimationDrawable getQuality_7() {
        List<String> names = new ArrayList();
        names.add("kg_sdk_giftstore_hong_2_00");
        names.add("kg_sdk_giftstore_hong_2_01");
        names.add("kg_sdk_giftstore_hong_2_02");
        names.add("kg_sdk_giftstore_hong_2_03");
        names.add("kg_sdk_giftstore_hong_2_04");
        names.add("kg_sdk_giftstore_hong_2_05");
        names.add("kg_sdk_giftstore_hong_2_06");
        names.add("kg_sdk_giftstore_hong_2_07");
        names.add("kg_sdk_giftstore_hong_2_08");
        names.add("kg_sdk_giftstore_hong_2_09");
        names.add("kg_sdk_giftstore_hong_2_10");
        names.add("kg_sdk_giftstore_hong_2_11");
        names.add("kg_sdk_giftstore_hong_2_12");
        names.add("kg_sdk_giftstore_hong_2_13");
        names.add("kg_sdk_giftstore_hong_2_14");
        return getFrameAnimation4Name(names, 100);
    }

    /**
     * Returns a new drawable built from the same frames as getQuality_7, not a shared instance.
     */
    public static AnimationDrawable getQuality_8() {
        return getQuality_7();
    }

}
