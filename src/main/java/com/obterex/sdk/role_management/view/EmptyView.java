/*
 * Centred placeholder shown when there is nothing to list: an image over two lines of text, a
 * highlighted heading and a grey explanation. The layout is built once in the constructor, and
 * each size goes through the supplied FunSizeAdapter so design values scale to the screen. The
 * static showEmpty helpers only build the view and set its layout params; the caller still has to
 * add it to a parent.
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
import com.obterex.sdk.img_loader.ImgLoader;

/**
 * 空白视图
 */
public class EmptyView extends LinearLayout implements View.OnClickListener {

    /**
     * Needed during construction, since initView runs from the constructor and sizes every child
     * with it.
     */
    private final FunSizeAdapter sizeAdapter;

    public EmptyView(Context context, FunSizeAdapter sizeAdapter) {
        super(context);
        this.sizeAdapter = sizeAdapter;
        initView();
    }

    protected void initView() {
        // Fills the parent by default; showEmpty then replaces these params with whatever it is
        // given.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);
        Context context = getContext();
        setOrientation(LinearLayout.VERTICAL);
        ImageView imageView = new ImageView(context);
        // Image box is 384 by 300 design units, scaled by sizeAdapter.
        addView(imageView, new LinearLayout.LayoutParams(sizeAdapter.realSize(384), sizeAdapter.realSize(300)));
        // The image loads asynchronously from the bundled asset folder straight into the view.
        ImgLoader.load("android_asset://role-management/fp_role_management_network_empty.png").asDrawable().into(imageView);


        TextView textView1 = new TextView(context);
        textView1.setText(FunResUtil.getString("fp_role_management__no_bind_role"));
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeAdapter.realSize(28));
        textView1.setTextColor(Color.parseColor("#FE6917"));
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 43-unit gap separates the heading from the image, and the 40-unit side margins keep
        // long translated text off the edges.
        params3.setMargins(sizeAdapter.realSize(40), sizeAdapter.realSize(43), sizeAdapter.realSize(40), 0);
        addView(textView1, params3);

        TextView textView2 = new TextView(context);
        textView2.setText(FunResUtil.getString("fp_role_management__network_empty"));
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeAdapter.realSize(26));
        textView2.setGravity(Gravity.CENTER);
        textView2.setTextColor(Color.parseColor("#999999"));
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only a 10-unit gap above, so the explanation sits close beneath the heading.
        params2.setMargins(sizeAdapter.realSize(40), sizeAdapter.realSize(10), sizeAdapter.realSize(40), 0);
        addView(textView2, params2);
    }

    @Override
    public void onClick(View view) {
    }

    public static EmptyView showEmpty(Context context, FunSizeAdapter sizeAdapter) {
        // Shortcut that fills the parent in both directions.
        return showEmpty(context, sizeAdapter, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static EmptyView showEmpty(Context context, FunSizeAdapter sizeAdapter, ViewGroup.LayoutParams layoutParams) {
        EmptyView emptyView = new EmptyView(context, sizeAdapter);
        // Overwrites the MATCH_PARENT params set in initView, so the caller's params are the ones
        // used.
        emptyView.setLayoutParams(layoutParams);
        return emptyView;
    }
}
