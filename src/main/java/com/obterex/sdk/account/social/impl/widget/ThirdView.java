/*
 * Lays out a horizontally scrollable row of login icons below a given anchor view and reports
 * which login type was tapped. createView must run first, because it sets the context, the row
 * width and the views that addThirds, addThird and getId use. A right-arrow image at the row's end
 * shows that more icons lie off to the right, and scrolling near the end hides it.
 */
package com.obterex.sdk.account.social.impl.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.img_loader.ImgLoader;

import java.util.List;

/**
 * description: 更多登录方式列表组件
 */

public class ThirdView {
    /**
     * Fixed design size regardless of orientation, unlike the adapter in AuthLoginView.
     */
    FunSizeAdapter funSizeAdapter = FunSizeAdapter.obtain(1332, 750);
    /**
     * Declared after funSizeAdapter because field initializers run in order; swapping them would
     * call realSize on null.
     */
    private final int px25 = funSizeAdapter.realSize(25);
    Context context;
    HorizontalScrollView rootView;
    LinearLayout linerView;
    /**
     * Row width and height in real pixels, set in createView; addThirds uses width to spread the
     * icons.
     */
    private int width;
    private int height;
    private ImageView imGo;
    private OnThirViewListener onThirViewListener;

    public void createView(Context context, ViewGroup rootView, int topViewId) {
        this.context = context;
        width = funSizeAdapter.realSize(520f);
        height = funSizeAdapter.realSize(60f);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.BELOW, topViewId);


        linerView = new LinearLayout(context);
        linerView.setOrientation(LinearLayout.HORIZONTAL);
        linerView.setGravity(Gravity.CENTER);

        this.rootView = new HorizontalScrollView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                // Treats the row as scrolled to its right end when the visible right edge is
                // within px25 of the content end. For example, with content 800, viewport 520 and
                // px25 25, a scroll of 260 gives 780 > 775 and hides the arrow, while a scroll of
                // 200 gives 720 and shows it. imGo is assigned later in this same method.
                boolean isScorllRight = l + ThirdView.this.rootView.getWidth() > linerView.getWidth() - px25;
                imGo.setVisibility(isScorllRight ? View.GONE : View.VISIBLE);
            }
        };
        this.rootView.setHorizontalScrollBarEnabled(false);
        this.rootView.setId(FunResUtil.generateViewId());
        int margin = funSizeAdapter.realSize(120f);
        params.topMargin = funSizeAdapter.realSize(20f);
        params.setMarginStart(margin);
        params.setMarginEnd(margin);
        this.rootView.addView(linerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Here rootView is the parent parameter, which shadows the field; the scroll view is
        // placed in it below topViewId.
        rootView.addView(this.rootView, params);


        imGo = new ImageView(context);
        imGo.setId(FunResUtil.generateViewId());
        int im_size = funSizeAdapter.realSize(36f);

        RelativeLayout.LayoutParams paramsGo = new RelativeLayout.LayoutParams(im_size, im_size);
        paramsGo.addRule(RelativeLayout.ALIGN_TOP, this.rootView.getId());
        paramsGo.addRule(RelativeLayout.ALIGN_BOTTOM, this.rootView.getId());
        // The arrow sits at the parent's end edge, tied vertically to the scroll row.
        paramsGo.addRule(RelativeLayout.ALIGN_PARENT_END);
        paramsGo.setMarginEnd(funSizeAdapter.realSize(39f));
        rootView.addView(imGo, paramsGo);
        ImgLoader.load("android_asset://fp_res/fp__arrow_right.png").into(imGo);
        // Hidden at first. addThird shows it after layout if the content is wider than the row;
        // otherwise only the scroll callback changes it.
        imGo.setVisibility(View.GONE);
    }


    public void addThirds(List<Integer> loginTypes, int gravity) {
        int img_size = funSizeAdapter.realSize(60f);
        // Splits the row's leftover width into n+1 equal gaps, and each icon gets one gap as its
        // start margin. For example, in design units, a width of 520 with 60-unit icons and three
        // types gives (520 - 180) / 4 = 85. An empty list skips the loop.
        int margin_start = (width - loginTypes.size() * img_size) / (loginTypes.size() + 1);
        for (int i = 0; i < loginTypes.size(); i++) {
            int loginType = loginTypes.get(i);
            LinearLayout layout = new LinearLayout(context);
            layout.setGravity(gravity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(img_size, img_size);
            layoutParams.setMargins(margin_start, 0, 0, 0);

            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(funSizeAdapter.realSize(60f), funSizeAdapter.realSize(60f));
            String loginTypeIconUrl = "";
            // Types outside these four cases keep the empty URL.
            switch (loginType) {
                case 11: {
                    loginTypeIconUrl = "android_asset://fp_res/fp__login_type_wx.png";
                    break;
                }
                case 102: {
                    loginTypeIconUrl = "android_asset://fp_res/fp__login_type_email.png";
                    break;
                }
                case 101: {
                    loginTypeIconUrl = "android_asset://fp_res/fp__login_type_phone.png";
                    break;
                }
                case 114: {
                    loginTypeIconUrl = "android_asset://fp_res/fp__login_type_pwd.png";
                    break;
                }
            }
            ImgLoader.load(loginTypeIconUrl).into(imageView);
            layout.addView(imageView, imgParams);
            // loginType is a fresh local on each pass, so each icon reports its own type. The
            // listener field is read on tap, so it may be set after this call.
            imageView.setOnClickListener(v -> {
                if (onThirViewListener != null) {
                    onThirViewListener.onClick(loginType);
                }
            });
            if (linerView != null) {
                linerView.addView(layout, layoutParams);
            }

        }
    }


    public View addThird(String url, int gravity, View.OnClickListener listener) {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(gravity);
        // Zero width with weight 1 makes the icons added here share the row width equally, unlike
        // addThirds, which uses fixed sizes and margins.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, funSizeAdapter.realSize(60f));
        layoutParams.weight = 1;
        if (linerView != null) {
            linerView.addView(layout, layoutParams);
            // Posted so both widths are read after layout has measured them.
            rootView.post(() -> {
                if (linerView.getWidth() > rootView.getWidth()) {
                    imGo.setVisibility(View.VISIBLE);
                }
            });
        }

        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(funSizeAdapter.realSize(60f), funSizeAdapter.realSize(60f));
        ImgLoader.load(url).into(imageView);
        layout.addView(imageView, imgParams);
        imageView.setOnClickListener(listener);
        // Returns the wrapper layout. Its click goes straight to the given listener, not to
        // OnThirViewListener.
        return layout;
    }

    /**
     * Id of the scroll row, used to anchor other views in the same RelativeLayout. rootView is
     * null until createView runs, so an earlier call throws NullPointerException.
     */
    public int getId() {
        return rootView.getId();
    }

    public void setOnThirViewListener(OnThirViewListener onThirViewListener) {
        this.onThirViewListener = onThirViewListener;
    }

    public interface OnThirViewListener {
        void onClick(int loginType);
    }
}
