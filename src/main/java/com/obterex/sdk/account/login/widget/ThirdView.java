/*
 * Builds a horizontally scrolling row of login icons below a toolbar, plus an arrow image at the
 * row's end that shows while more icons lie to the right. createView must run first: it sizes the
 * row with a FunSizeAdapter made for a 1332×750 design and adds the scroll view and arrow to the
 * given parent. It also sets the context, width and views that the add methods use. addThirds lays
 * out one clickable icon per login type and reports clicks through OnThirViewListener. addThird
 * adds a single weighted icon that has its own click listener.
 */
package com.obterex.sdk.account.login.widget;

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
import com.obterex.sdk.account.login.base.Constant;
import com.obterex.sdk.img_loader.ImgLoader;

import java.util.List;

public class ThirdView {
    /**
     * realSize scales a length measured on the 1332×750 design to this device. px25 is the slack
     * used by the end-of-scroll test below.
     */
    FunSizeAdapter funSizeAdapter = FunSizeAdapter.obtain(1332,750);
    private final int px25 = funSizeAdapter.realSize(25);
    LinearLayout linerView;
    HorizontalScrollView rootView;
    private ImageView imGo;

    Context context;
    private OnThirViewListener onThirViewListener;
    private int width;
    private int height;
    public void createView(Context context, ViewGroup parentView, int toolbarId) {
        this.context = context;
        width = funSizeAdapter.realSize(520);
        height = funSizeAdapter.realSize(60);
        RelativeLayout.LayoutParams thirdLayout = new RelativeLayout.LayoutParams(width, height);
        thirdLayout.addRule(RelativeLayout.BELOW, toolbarId);
        linerView = new LinearLayout(context);
        linerView.setOrientation(LinearLayout.HORIZONTAL);
        linerView.setGravity(Gravity.CENTER);
        rootView = new HorizontalScrollView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                // Hides the arrow once the visible right edge is within px25 of the row's end. For
                // example, with offset 300, a 520-wide viewport, an 850-wide row and px25 taken as
                // 25, the test is 820 > 825, which is false, so the arrow stays visible.
                boolean touchEnd = l +rootView.getWidth()> linerView.getWidth()- px25;
                imGo.setVisibility(touchEnd?View.GONE:View.VISIBLE);
            }
        };
        rootView.setHorizontalScrollBarEnabled(false);
        // The generated id lets imGo's layout rules, and callers through getId, place views
        // relative to this row.
        rootView.setId(FunResUtil.generateViewId());
        int margin = funSizeAdapter.realSize(60);
        thirdLayout.topMargin = funSizeAdapter.realSize(20);
        thirdLayout.setMarginStart(margin);
        thirdLayout.setMarginEnd(margin);
        rootView.addView(linerView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        parentView.addView(rootView, thirdLayout);
        imGo = new ImageView(context);
        imGo.setId(FunResUtil.generateViewId());
        int goWidth = funSizeAdapter.realSize(36);
        RelativeLayout.LayoutParams imGoParams = new RelativeLayout.LayoutParams(goWidth, goWidth);
        // Aligning top and bottom to the scroll view centres the arrow vertically on the row, and
        // ALIGN_PARENT_END pins it to the parent's end edge.
        imGoParams.addRule(RelativeLayout.ALIGN_TOP, rootView.getId());
        imGoParams.addRule(RelativeLayout.ALIGN_BOTTOM, rootView.getId());
        imGoParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        imGoParams.setMarginEnd(funSizeAdapter.realSize(39));
        parentView.addView(imGo, imGoParams);
        ImgLoader.load("android_asset://fp_res/fp__arrow_right.png").into(imGo);
        // Starts hidden and is shown only by a scroll or by the post-layout check in addThird.
        imGo.setVisibility(View.GONE);
    }

    public void addThirds(List<Constant.LoginType> loginTypes, int gravity) {
        int thirdIconSize = funSizeAdapter.realSize(60);//每个图标大小
        // Splits the leftover width into one more gap than there are icons. For example, width 520
        // and three 60-unit icons give (520 − 180) / 4 = 85 before each icon. Only left margins
        // are set, so the last gap falls after the final icon.
        int thirdIconSpace = (width - thirdIconSize * loginTypes.size()) / (loginTypes.size()+1);//图标间距

        for (int i = 0; i < loginTypes.size(); i++) {
            // The final local lets each click lambda report the type of its own icon.
            final Constant.LoginType thirdType = loginTypes.get(i);
            //每个第三方布局
            LinearLayout thirdView = new LinearLayout(context);
            thirdView.setGravity(gravity);
            LinearLayout.LayoutParams thirdParams = new LinearLayout.LayoutParams(thirdIconSize, thirdIconSize);
            thirdParams.setMargins(thirdIconSpace, 0, 0, 0);
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(funSizeAdapter.realSize(60), funSizeAdapter.realSize(60));
            ImgLoader.load(thirdType.icon).into(imageView);
            thirdView.addView(imageView, iconParams);
            imageView.setOnClickListener(v -> {
                if (onThirViewListener != null) {
                    onThirViewListener.onClick(thirdType);
                }
            });
            // Before createView, linerView is null, so icons are built but never attached.
            if (linerView != null) {
                linerView.addView(thirdView, thirdParams);
            }
        }
    }

    /**
     * Each cell gets width 0 and weight 1, so the cells added this way share the row width
     * equally. The cell is returned to the caller.
     */
    public View addThird(String icon, int gravity, View.OnClickListener listener) {
        LinearLayout thirdView = new LinearLayout(context);
        thirdView.setGravity(gravity);
        LinearLayout.LayoutParams thirdParams = new LinearLayout.LayoutParams(0, funSizeAdapter.realSize(60));
        thirdParams.weight = 1;
        if (linerView != null) {
            linerView.addView(thirdView, thirdParams);
            // Widths are only known after layout, so the check is posted to run later. It shows
            // the arrow when the row is wider than the viewport.
            rootView.post(()->{
                if(linerView.getWidth()>rootView.getWidth()){
                    imGo.setVisibility(View.VISIBLE);
                }
            });
        }
        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(funSizeAdapter.realSize(60), funSizeAdapter.realSize(60));
        ImgLoader.load(icon).into(imageView);
        thirdView.addView(imageView, iconParams);
        imageView.setOnClickListener(listener);
        return thirdView;
    }

    /**
     * Returns the scroll view's generated id, which is valid only after createView has run.
     */
    public int getId() {
        return rootView.getId();
    }

    public interface OnThirViewListener {
        void onClick(Constant.LoginType thirdType);
    }

    public void setOnThirViewListener(OnThirViewListener onThirViewListener) {
        this.onThirViewListener = onThirViewListener;
    }
}
