/*
 * Builds a horizontal row of login-type icons: createView makes the row, and each addThird call
 * appends one equal-width cell holding a tappable image loaded from a URL. The size adapter is
 * chosen from the orientation in the same way as in SessionLoginView.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.utils.DensityUtils;
import com.obterex.sdk.img_loader.ImgLoader;

public class ThirdView {

    LinearLayout rootView;
    Context context;
    FunSizeAdapter funSizeAdapter;

    public ThirdView(Context context) {
        this.context = context;
        if (DensityUtils.isLandscape(context)) {
            funSizeAdapter = FunSizeAdapter.obtain(1332,
                    750);
            return;
        }
        funSizeAdapter = FunSizeAdapter.obtain(750,
                1332);
    }

    /**
     * Must be called before addThird; it also replaces the stored context with the one passed
     * here.
     */
    public LinearLayout createView(Context context) {
        this.context = context;
        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.HORIZONTAL);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(56)));
        return rootView;
    }

    /**
     * Each cell has weight 1, so cells share the row equally; three calls give each a third. When
     * createView has not run, the cell and image are still created but never attached.
     */
    public void addThird(String url, int gravity, View.OnClickListener onClickListener) {
        LinearLayout line = new LinearLayout(context);
        line.setGravity(gravity);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lineParams.weight = 1;
        if (rootView != null)
            rootView.addView(line, lineParams);

        ImageView img = new ImageView(context);
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(funSizeAdapter.realSize(56), funSizeAdapter.realSize(56));
        ImgLoader.load(url).into(img);
        line.addView(img, imgParams);
        img.setOnClickListener(onClickListener);
    }
}
