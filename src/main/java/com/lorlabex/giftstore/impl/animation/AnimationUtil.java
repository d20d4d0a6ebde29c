/*
 * Builds view animations for the gift store: a looping scale-and-rotate shake applied to a view
 * through ObjectAnimator, and looping frame animations assembled as AnimationDrawable. The named
 * getters each list drawable names and pass them to getFrameAnimation4Name. That method looks each
 * name up through UIUtil using the activity from KGTools, so those getters depend on
 * KGTools.getActivity() being able to supply an activity when they are called. All methods are
 * static and keep no state, and each call returns a new animator or drawable.
 */
package com.lorlabex.giftstore.impl.animation;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.Property;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class AnimationUtil {
    /**
     * 摇动动画
     */
    public static ObjectAnimator startShakeByPropertyAnim(View view, float scaleLarge, float scaleSmall, float shakeDegrees, long duration) {
        if (view == null) {
            return null;
        }
        // Scale keyframes over one cycle: normal size at 0, growing to scaleLarge by a quarter,
        // shrinking to scaleSmall by half and holding there until three quarters, then back to 1
        // at the end so consecutive repeats join without a jump. With duration 1000 the view is
        // large at 250 ms and small from 500 to 750 ms.
        PropertyValuesHolder scaleXValuesHolder = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                Keyframe.ofFloat(0, 1f),
                Keyframe.ofFloat(.25f, scaleLarge),
                Keyframe.ofFloat(.5f, scaleSmall),
                Keyframe.ofFloat(.75f, scaleSmall),
                Keyframe.ofFloat(1, 1f));

        PropertyValuesHolder scaleYValuesHolder = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                Keyframe.ofFloat(0, 1f),
                Keyframe.ofFloat(.25f, scaleLarge),
                Keyframe.ofFloat(.5f, scaleSmall),
                Keyframe.ofFloat(.75f, scaleSmall),
                Keyframe.ofFloat(1, 1f));
        Property<View, Float> rotationProperty = View.ROTATION;
        // Rotation alternates between -shakeDegrees and +shakeDegrees every 0.03 of the cycle,
        // nine swings in all, and settles at 0 by 0.3, staying still for the rest. With duration
        // 1000 the wobble lasts 300 ms at 30 ms per swing, then 700 ms without rotation while the
        // scale keeps changing.
        PropertyValuesHolder rotationValuesHolder = PropertyValuesHolder.ofKeyframe(rotationProperty, Keyframe.ofFloat(0, 0f),
                Keyframe.ofFloat(0.03f, -shakeDegrees),
                Keyframe.ofFloat(0.06f, shakeDegrees),
                Keyframe.ofFloat(0.09f, -shakeDegrees),
                Keyframe.ofFloat(0.12f, shakeDegrees),
                Keyframe.ofFloat(0.15f, -shakeDegrees),
                Keyframe.ofFloat(0.18f, shakeDegrees),
                Keyframe.ofFloat(0.21f, -shakeDegrees),
                Keyframe.ofFloat(0.24f, shakeDegrees),
                Keyframe.ofFloat(0.27f, -shakeDegrees),
                Keyframe.ofFloat(0.3f, 0f),
                Keyframe.ofFloat(1f, 0f)
        );
        // All three holders run on one animator, so scale and rotation share the same duration,
        // timing and repeat.
        ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(
                view, scaleXValuesHolder, scaleYValuesHolder, rotationValuesHolder);
        scaleAnimator.setDuration(duration);
        // A linear interpolator maps keyframe fractions straight to elapsed time, so the fractions
        // above read as shares of the duration; the default accelerate-decelerate interpolator
        // would bend that timing.
        scaleAnimator.setInterpolator(new LinearInterpolator());
        scaleAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        scaleAnimator.start();
        return scaleAnimator;
    }

    /**
     * Turns drawable resource names into a frame animation in which each frame is shown for
     * duration milliseconds, in list order. A null or empty list yields an AnimationDrawable with
     * no frames, and setOneShot is not called on it.
     */
    public static AnimationDrawable getFrameAnimation4Name(List<String> listName, int duration) {
        AnimationDrawable anim = new AnimationDrawable();
        Activity activity = KGTools.getActivity();
        if (listName != null && listName.size() != 0) {
            for (int i = 0; i < listName.size(); i++) {
                anim.addFrame(UIUtil.getDrawable(activity, listName.get(i)), duration);
            }
            // Makes the sequence restart after the last frame instead of stopping on it.
            anim.setOneShot(false);
        }
        return anim;
    }

    /**
     * Works like getFrameAnimation4Name but takes drawables that are already loaded, so no
     * activity lookup happens. The list order is the frame order.
     */
    public static AnimationDrawable getFrameAnimation(List<Drawable> listDrawable, int duration) {
        AnimationDrawable anim = new AnimationDrawable();
        if (listDrawable != null && listDrawable.size() != 0) {
            for (int i = 0; i < listDrawable.size(); i++) {
                anim.addFrame(listDrawable.get(i), duration);
            }
            anim.setOneShot(false);
        }
        return anim;
    }

    /**
     * Lists fifteen frames with suffixes 00 to 14 at 100 ms each, so one loop lasts 1.5 seconds.
     * The order of the adds fixes the order of the frames.
     */
    public static AnimationDrawable getSpecialAnimation() {
        AnimationDrawable anim = null;
        List<String> list = new ArrayList<>();
        list.add("kg_sdk_giftstore_special_00");
        list.add("kg_sdk_giftstore_special_01");
        list.add("kg_sdk_giftstore_special_02");
        list.add("kg_sdk_giftstore_special_03");
        list.add("kg_sdk_giftstore_special_04");
        list.add("kg_sdk_giftstore_special_05");
        list.add("kg_sdk_giftstore_special_06");
        list.add("kg_sdk_giftstore_special_07");
        list.add("kg_sdk_giftstore_special_08");
        list.add("kg_sdk_giftstore_special_09");
        list.add("kg_sdk_giftstore_special_10");
        list.add("kg_sdk_giftstore_special_11");
        list.add("kg_sdk_giftstore_special_12");
        list.add("kg_sdk_giftstore_special_13");
        list.add("kg_sdk_giftstore_special_14");
        anim = AnimationUtil.getFrameAnimation4Name(list, 100);
        return anim;
    }

    /**
     * Uses the same fifteen-frame, 100 ms pattern as getSpecialAnimation with a different name
     * prefix. getQuality_2 through getQuality_7 follow this pattern too and differ only in the
     * prefix.
     */
    public static AnimationDrawable getQuality_1() {
        AnimationDrawable anim = null;
        List<String> listName = new ArrayList<>();
        listName.add("kg_sdk_giftstore_lv_00");
        listName.add("kg_sdk_giftstore_lv_01");
        listName.add("kg_sdk_giftstore_lv_02");
        listName.add("kg_sdk_giftstore_lv_03");
        listName.add("kg_sdk_giftstore_lv_04");
        listName.add("kg_sdk_giftstore_lv_05");
        listName.add("kg_sdk_giftstore_lv_06");
        listName.add("kg_sdk_giftstore_lv_07");
        listName.add("kg_sdk_giftstore_lv_08");
        listName.add("kg_sdk_giftstore_lv_09");
        listName.add("kg_sdk_giftstore_lv_10");
        listName.add("kg_sdk_giftstore_lv_11");
        listName.add("kg_sdk_giftstore_lv_12");
        listName.add("kg_sdk_giftstore_lv_13");
        listName.add("kg_sdk_giftstore_lv_14");
        anim = AnimationUtil.getFrameAnimation4Name(listName, 100);
        return anim;
    }

    public static AnimationDrawable getQuality_2() {
        AnimationDrawable anim = null;
        List<String> listName = new ArrayList<>();
        listName.add("kg_sdk_giftstore_lan_00");
        listName.add("kg_sdk_giftstore_lan_01");
        listName.add("kg_sdk_giftstore_lan_02");
        listName.add("kg_sdk_giftstore_lan_03");
        listName.add("kg_sdk_giftstore_lan_04");
        listName.add("kg_sdk_giftstore_lan_05");
        listName.add("kg_sdk_giftstore_lan_06");
        listName.add("kg_sdk_giftstore_lan_07");
        listName.add("kg_sdk_giftstore_lan_08");
        listName.add("kg_sdk_giftstore_lan_09");
        listName.add("kg_sdk_giftstore_lan_10");
        listName.add("kg_sdk_giftstore_lan_11");
        listName.add("kg_sdk_giftstore_lan_12");
        listName.add("kg_sdk_giftstore_lan_13");
        listName.add("kg_sdk_giftstore_lan_14");
        anim = AnimationUtil.getFrameAnimation4Name(listName, 100);
        return anim;
    }

    public static AnimationDrawable getQuality_3() {
        AnimationDrawable anim = null;
        List<String> listName = new ArrayList<>();
        listName.add("kg_sdk_giftstore_zi_00");
        listName.add("kg_sdk_giftstore_zi_01");
        listName.add("kg_sdk_giftstore_zi_02");
        listName.add("kg_sdk_giftstore_zi_03");
        listName.add("kg_sdk_giftstore_zi_04");
        listName.add("kg_sdk_giftstore_zi_05");
        listName.add("kg_sdk_giftstore_zi_06");
        listName.add("kg_sdk_giftstore_zi_07");
        listName.add("kg_sdk_giftstore_zi_08");
        listName.add("kg_sdk_giftstore_zi_09");
        listName.add("kg_sdk_giftstore_zi_10");
        listName.add("kg_sdk_giftstore_zi_11");
        listName.add("kg_sdk_giftstore_zi_12");
        listName.add("kg_sdk_giftstore_zi_13");
        listName.add("kg_sdk_giftstore_zi_14");
        anim = AnimationUtil.getFrameAnimation4Name(listName, 100);
        return anim;
    }

    /**
     * The prefix carries an extra _1 segment, while getQuality_5 uses _2 on the same base, so the
     * two are separate sequences that share a base name.
     */
    public static AnimationDrawable getQuality_4() {
        AnimationDrawable anim = null;
        List<String> listName = new ArrayList<>();
        listName.add("kg_sdk_giftstore_cheng_1_00");
        listName.add("kg_sdk_giftstore_cheng_1_01");
        listName.add("kg_sdk_giftstore_cheng_1_02");
        listName.add("kg_sdk_giftstore_cheng_1_03");
        listName.add("kg_sdk_giftstore_cheng_1_04");
        listName.add("kg_sdk_giftstore_cheng_1_05");
        listName.add("kg_sdk_giftstore_cheng_1_06");
        listName.add("kg_sdk_giftstore_cheng_1_07");
        listName.add("kg_sdk_giftstore_cheng_1_08");
        listName.add("kg_sdk_giftstore_cheng_1_09");
        listName.add("kg_sdk_giftstore_cheng_1_10");
        listName.add("kg_sdk_giftstore_cheng_1_11");
        listName.add("kg_sdk_giftstore_cheng_1_12");
        listName.add("kg_sdk_giftstore_cheng_1_13");
        listName.add("kg_sdk_giftstore_cheng_1_14");
        anim = AnimationUtil.getFrameAnimation4Name(listName, 100);
        return anim;
    }

    public static AnimationDrawable getQuality_5() {
        AnimationDrawable anim = null;
        List<String> listName = new ArrayList<>();
        listName.add("kg_sdk_giftstore_cheng_2_00");
        listName.add("kg_sdk_giftstore_cheng_2_01");
        listName.add("kg_sdk_giftstore_cheng_2_02");
        listName.add("kg_sdk_giftstore_cheng_2_03");
        listName.add("kg_sdk_giftstore_cheng_2_04");
        listName.add("kg_sdk_giftstore_cheng_2_05");
        listName.add("kg_sdk_giftstore_cheng_2_06");
        listName.add("kg_sdk_giftstore_cheng_2_07");
        listName.add("kg_sdk_giftstore_cheng_2_08");
        listName.add("kg_sdk_giftstore_cheng_2_09");
        listName.add("kg_sdk_giftstore_cheng_2_10");
        listName.add("kg_sdk_giftstore_cheng_2_11");
        listName.add("kg_sdk_giftstore_cheng_2_12");
        listName.add("kg_sdk_giftstore_cheng_2_13");
        listName.add("kg_sdk_giftstore_cheng_2_14");
        anim = AnimationUtil.getFrameAnimation4Name(listName, 100);
        return anim;
    }

    /**
     * Like getQuality_4 and getQuality_5, this method and getQuality_7 differ only in the _1 or _2
     * segment.
     */
    public static AnimationDrawable getQuality_6() {
        AnimationDrawable anim = null;
        List<String> listName = new ArrayList<>();
        listName.add("kg_sdk_giftstore_hong_1_00");
        listName.add("kg_sdk_giftstore_hong_1_01");
        listName.add("kg_sdk_giftstore_hong_1_02");
        listName.add("kg_sdk_giftstore_hong_1_03");
        listName.add("kg_sdk_giftstore_hong_1_04");
        listName.add("kg_sdk_giftstore_hong_1_05");
        listName.add("kg_sdk_giftstore_hong_1_06");
        listName.add("kg_sdk_giftstore_hong_1_07");
        listName.add("kg_sdk_giftstore_hong_1_08");
        listName.add("kg_sdk_giftstore_hong_1_09");
        listName.add("kg_sdk_giftstore_hong_1_10");
        listName.add("kg_sdk_giftstore_hong_1_11");
        listName.add("kg_sdk_giftstore_hong_1_12");
        listName.add("kg_sdk_giftstore_hong_1_13");
        listName.add("kg_sdk_giftstore_hong_1_14");
        anim = AnimationUtil.getFrameAnimation4Name(listName, 100);
        return anim;
    }

    public static AnimationDrawable getQuality_7() {
        AnimationDrawable anim = null;
        List<String> listName = new ArrayList<>();
        listName.add("kg_sdk_giftstore_hong_2_00");
        listName.add("kg_sdk_giftstore_hong_2_01");
        listName.add("kg_sdk_giftstore_hong_2_02");
        listName.add("kg_sdk_giftstore_hong_2_03");
        listName.add("kg_sdk_giftstore_hong_2_04");
        listName.add("kg_sdk_giftstore_hong_2_05");
        listName.add("kg_sdk_giftstore_hong_2_06");
        listName.add("kg_sdk_giftstore_hong_2_07");
        listName.add("kg_sdk_giftstore_hong_2_08");
        listName.add("kg_sdk_giftstore_hong_2_09");
        listName.add("kg_sdk_giftstore_hong_2_10");
        listName.add("kg_sdk_giftstore_hong_2_11");
        listName.add("kg_sdk_giftstore_hong_2_12");
        listName.add("kg_sdk_giftstore_hong_2_13");
        listName.add("kg_sdk_giftstore_hong_2_14");
        anim = AnimationUtil.getFrameAnimation4Name(listName, 100);
        return anim;
    }

    /**
     * Returns a freshly built drawable with exactly the frames of getQuality_7, so both levels
     * look the same. Any change to getQuality_7 also changes this one.
     */
    public static AnimationDrawable getQuality_8() {
        return getQuality_7();
    }
}
