/*
 * A placeholder shown when there is no content. It is a vertical, horizontally centred stack of an
 * asset image and a grey localized message. The static showEmpty factories build one and attach
 * layout params; they do not add it to any parent.
 */
package com.obterex.sdk.account.view.widget;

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

public class EmptyView extends LinearLayout implements View.OnClickListener{
    private final FunSizeAdapter sizeAdapter;
    public EmptyView(Context context, FunSizeAdapter sizeAdapter) {
        super(context);
        this.sizeAdapter = sizeAdapter;
        initView();
    }

    /**
     * Called from the constructor, so an override in a subclass runs before that subclass's own
     * fields are assigned.
     */
    protected void initView(){
        Context context = getContext();

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView iv = new ImageView(context);
        // The image box is 384 × 300 design units, scaled by the size adapter.
        this.addView(iv, new LinearLayout.LayoutParams(sizeAdapter.realSize(384), sizeAdapter.realSize(300)));
        ImgLoader.load("android_asset://fp_res/fp__network_empty.png").asDrawable().into(iv);

        TextView messageTV = new TextView(context);
        messageTV.setText(FunResUtil.getString("fp_account_ui__network_empty"));
        // The text size is a raw 26 px and is not passed through the size adapter, unlike the
        // image size and margin.
        messageTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26);
        messageTV.setTextColor(Color.parseColor("#FF999999"));
        LinearLayout.LayoutParams tvLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvLayout.setMargins(0, sizeAdapter.realSize(43), 0, 0);
        this.addView(messageTV, tvLayout);
    }

    public static EmptyView showEmpty(Context context, FunSizeAdapter sizeAdapter) {
        // The default bounds are 384 × 370 design units. They are MarginLayoutParams, so a parent
        // can apply margins to them.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.MarginLayoutParams(sizeAdapter.realSize(384), sizeAdapter.realSize(370));
        return showEmpty(context, sizeAdapter, layoutParams);
    }

    public static EmptyView showEmpty(Context context, FunSizeAdapter sizeAdapter, ViewGroup.LayoutParams layoutParams){
        EmptyView emptyView = new EmptyView(context, sizeAdapter);
        emptyView.setLayoutParams(layoutParams);
        return emptyView;
    }

    @Override
    public void onClick(View v) {

    }
}
