/*
 * Shows and hides a full-screen loading overlay that blocks clicks, driven by static calls that do
 * their UI work on the UI thread. showView builds a new overlay from FunSdk's current activity,
 * hands it to FunViewManager and fades it in. dismissView closes the overlay by the fixed group
 * and view id rather than by instance. showViewAutoClose adds a delayed dismiss on a shared
 * main-looper handler. The constructor sets size, ids and cancelability before initView builds the
 * centered spinner and label.
 */
package com.obterex.fpsharesdk.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.img_loader.ImgLoader;
import com.obterex.sdk.notice.utils.AnimationUtils;

public class FPLoadingView extends FunViewGroup<FPLoadingView> {

    /**
     * The constructor registers this group and view id pair, and dismissView closes by the same
     * pair, so both must stay in step.
     */
    private static final String PAGE_GROUP = "fp_share";
    private static final String PAGE_ID = "fp_share_loading";

    /**
     * Bound to the main looper, so the auto-close runnable runs on the UI thread whichever thread
     * called showViewAutoClose.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Posted by showViewAutoClose on the main-thread queue; showing or dismissing the overlay
     * removes it, so a pending auto-close cannot close a later overlay.
     */
    private static Runnable autoCloseRunnable = new Runnable() {

        @Override
        public void run() {
            dismissView();
        }
    };

    public FPLoadingView(@NonNull Context context) {
        super(context);
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // An empty listener makes the overlay consume taps, so views beneath it receive none while
        // it is shown.
        setOnClickListener(v -> {
            //拦截点击事件
        });
        super.setAxureSize(1332, 750);

        setGroupAndViewId(PAGE_GROUP, PAGE_ID);
        setCancelable(false);
        initView();
    }

    public static void showView() {
        MAIN_HANDLER.removeCallbacks(autoCloseRunnable);
        // The pending runnable is removed on the caller's thread, but construction and showing go
        // through ThreadUtil.runOnUI, so the overlay may appear only after this method returns.
        ThreadUtil.runOnUI(() -> {
            FPLoadingView fpLoadingView = new FPLoadingView(FunSdk.getActivity());
            FunViewManager.showView(fpLoadingView);
            fpLoadingView.startAnimation(AnimationUtils.setAlphaAnimation(0f, 1f));
        });
    }

    public static void showViewAutoClose(long delay) {
        showView();
        // showView already removed the runnable; removing it again keeps a single auto-close
        // queued. For example, showViewAutoClose(3000) called twice one second apart closes the
        // overlay 3000 ms after the second call.
        MAIN_HANDLER.removeCallbacks(autoCloseRunnable);
        // Posted as autoCloseRunnable on the shared handler, so a later dismissView or showView
        // cancels it.
        MAIN_HANDLER.postDelayed(autoCloseRunnable, delay);
    }

    public static void dismissView() {
        MAIN_HANDLER.removeCallbacks(autoCloseRunnable);
        ThreadUtil.runOnUI(() -> FunViewManager.closeView(PAGE_GROUP, PAGE_ID));
    }

    private void initView() {
        //背景 透明度#30 背景色#000000
        setBackgroundColor(Color.parseColor("#30000000"));

        //创建容器
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        linearLayout.setLayoutParams(linearLayoutParams);
        linearLayout.setGravity(Gravity.CENTER);
        addView(linearLayout);

        //添加图片
        ImageView image = new ImageView(getContext());
        ImgLoader.load("android_asset://fp-share/fp__share_loading.png").asDrawable().into(image);
        // The rotation starts at construction, before the overlay is attached to any window.
        image.startAnimation(AnimationUtils.setRotateAnimation());

        // The image is 80 by 80 design units, converted to pixels by getSizeAdapter().realSize.
        // initView runs after setAxureSize in the constructor.
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(getSizeAdapter().realSize(80.f), getSizeAdapter().realSize(80.f));

        //添加文字
        TextView textView = new TextView(getContext());
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f);
        textView.setText("loading..");
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, getSizeAdapter().realSize(20.f), 0, 0);

        // The label is 200 units wide, wider than the 80-unit image. The linear layout's center
        // gravity keeps both on one vertical axis.
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(getSizeAdapter().realSize(200.f), ViewGroup.LayoutParams.WRAP_CONTENT);
        imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        linearLayout.addView(image, imageParams);
        linearLayout.addView(textView, textParams);

    }
}
