/*
 * Builds a full-size container for the slogan area. A centred logo image is added only when the
 * SDK's configured game area is CN; otherwise the container is returned empty. Each call to create
 * makes a new view tree.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.FPAccountAreaEnum;
import com.obterex.sdk.account.FPAccountSDK;
import com.obterex.sdk.img_loader.ImgLoader;

public class SloganView {
    public View create(Context context, FunSizeAdapter sizeAdapter) {
        RelativeLayout root = new RelativeLayout(context);
        // Both -1 values are ViewGroup.LayoutParams.MATCH_PARENT.
        root.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        if (FPAccountSDK.getInstance().getFpInfo().gameArea == FPAccountAreaEnum.CN) {
            ImageView iv = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            // The logo is 580 × 106 design units. FIT_XY stretches the image to exactly that box.
            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(sizeAdapter.realSize(580), sizeAdapter.realSize(106));
            rllp.addRule(RelativeLayout.CENTER_IN_PARENT);
            ImgLoader.load("android_asset://fp_res/fp__logo_cn.png").into(iv);
            root.addView(iv, rllp);
        }
        return root;
    }

}
