/*
 * Placeholder for a failed network load: an error image, a grey message and a reload button
 * stacked down the middle. The only interactive part is the button, which runs whatever Runnable
 * the caller supplied, often a retry. The static helpers build the view, set its layout params and
 * store the Runnable in one call, but adding it to a parent is left to the caller.
 */
package com.obterex.sdk.role_management.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunTvUtil;
import com.obterex.sdk.img_loader.ImgLoader;

/**
 * 网络错误View
 */
public class NetWorkErrView extends LinearLayout implements View.OnClickListener {

    /**
     * Action for the reload button. It may stay null, and in that case a tap does nothing.
     */
    private Runnable run;
    /**
     * Used by initView during construction to scale every child size.
     */
    private FunSizeAdapter sizeAdapter;

    public NetWorkErrView(Context context, FunSizeAdapter sizeAdapter) {
        super(context);
        this.sizeAdapter = sizeAdapter;
        initView();
    }

    private void initView() {
        Context context = getContext();
        setOrientation(LinearLayout.VERTICAL);
        // Children stack from the top and are centred horizontally, unlike EmptyView, which also
        // centres them vertically.
        setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView imageView = new ImageView(context);
        addView(imageView, new LinearLayout.LayoutParams(sizeAdapter.realSize(395), sizeAdapter.realSize(285)));
        ImgLoader.load("android_asset://role-management/fp_role_management_network_error.png").asDrawable().into(imageView);

        TextView textView2 = new TextView(context);
        textView2.setText(FunResUtil.getString("fp_account_ui__network_err"));
        // Text sizes here are given as fixed pixel values rather than through sizeAdapter, so they
        // do not scale with the screen the way the margins and image do.
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26F);
        textView2.setTextColor(Color.parseColor("#999999"));
        textView2.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 52-unit gap above and 50-unit gap below space the message between the image and the
        // button.
        params2.setMargins(sizeAdapter.realSize(30), sizeAdapter.realSize(52), sizeAdapter.realSize(30), sizeAdapter.realSize(50));
        addView(textView2, params2);

        TextView textView = new TextView(context);
        textView.setText(FunResUtil.getString("fp_account_ui__reload"));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30F);
        textView.setTextColor(Color.parseColor("#FFFE6917"));
        textView.setBackgroundResource(FunResUtil.getDrawable("fp_user_center__card_selected"));
        // Only the button gets this view as its listener; taps elsewhere on the view are not
        // routed to onClick.
        textView.setOnClickListener(this);
        // The button is fixed at 200 by 70 design units, so a long translated label has to fit
        // inside that box.
        addView(textView,new LinearLayout.LayoutParams(sizeAdapter.realSize(200), sizeAdapter.realSize(70)));
        FunTvUtil.autoFitMoreLine(textView, FunResUtil.getString("fp_account_ui__reload"), sizeAdapter.realSize(200), sizeAdapter.realSize(200));
    }

    @Override
    public void onClick(View view) {
        // Runs the stored action on the UI thread, inside the click; any long work has to be moved
        // off it by the Runnable itself.
        if (run != null) run.run();
    }

    public Runnable getRun() {
        return run;
    }

    public void setRun(Runnable run) {
        this.run = run;
    }

    public static NetWorkErrView showNetWorkErr(Context context, FunSizeAdapter sizeAdapter, Runnable run) {
        // Defaults to WRAP_CONTENT both ways, so the view takes only the size its children need.
        return showNetWorkErr(context, sizeAdapter, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT), run);
    }

    public static NetWorkErrView showNetWorkErr(Context context, FunSizeAdapter sizeAdapter, ViewGroup.LayoutParams layoutParams, Runnable run) {
        NetWorkErrView emptyView = new NetWorkErrView(context, sizeAdapter);
        emptyView.setLayoutParams(layoutParams);
        // Writes the field directly, which has the same effect as setRun.
        emptyView.run = run;
        return emptyView;
    }
}
