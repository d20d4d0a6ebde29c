/*
 * Base view for the share panel. show loads the concrete panel class by reflection, tags it with
 * the share window group and slides it up into the activity's content view, while subclasses build
 * their UI in initView and size it through a scale factor.
 */
package com.lorlabex.sharesdk;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.lorlabex.tools.ICalRealScale;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.widget.KGViewGroup;

import java.util.Map;

import org.json.JSONArray;

public abstract class KGShareView extends KGViewGroup implements ICalRealScale {

    public static void show(JSONArray jsonArray, Map<String, Object> params) {
        ViewGroup parent = KGTools.getActivityContentView(KGTools.getActivity());

        // 通过反射创建分享界面的实现类,并从底部滑入显示
        parent.post(() -> {
            try {
                Class<?> clz = Class.forName("com.lorlabex.sharesdk.view.KGShareViewImpl");
                KGShareView shareView = (KGShareView) clz
                    .getConstructor(Activity.class, JSONArray.class, Map.class)
                    .newInstance(KGTools.getActivity(), jsonArray, params);

                // These two values are what KGShareSDK.sendMessageToSdk passes to closeWindow.
                shareView.setWindowGroup(KGShareSDK.WINDOW_GROUP_ID);
                shareView.setWindowIdentifier(KGShareView.class.getName());

                // Reading the height inside the posted task means layout has already run. The view
                // starts one full parent height below its place and moves up into it over 200 ms.
                Animation animation = new TranslateAnimation(0, 0, parent.getHeight(), 0);
                animation.setDuration(200);
                animation.setRepeatCount(0);
                animation.setFillAfter(false);
                shareView.startAnimation(animation);

                parent.addView(shareView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            } catch (Throwable throwable) {
                // Catching Throwable means a missing implementation class or a constructor with a
                // different signature is only logged.
                KGLog.e(KGShareSDK._TAG, "[KGShareView|show]==> show share view failed", throwable);
            }
        });
    }

    public KGShareView(Activity context) {
        super(context);
    }

    /** 界面的缩放比例 */
    private float mScale = calculateScale();

    @Override
    protected void onAttached() {
        initView();
    }

    @Override
    public int realSize(float dpValue) {
        // Truncates toward zero: with a scale of 1.5, 11 dp gives 16.5 and returns 16.
        return (int) (dpValue * mScale);
    }

    @Override
    public float realSizeF(float dpValue) {
        return dpValue * mScale;
    }

    @Override
    public float currentScale() {
        return mScale;
    }

    protected abstract void initView();

}
