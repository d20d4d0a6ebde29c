/*
 * Builds a pop-up web view whose panel gets a translucent color from the resources and whose web
 * content area is fully transparent, so the page draws over what lies behind it.
 */
package com.lorlabex.cms.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.lorlabex.tools.UIUtil;

/**
 * CMS(Content manager system)
 * 本文件是为了实现UI透明弹出框
 */
public class KGTransparentPopWebView extends KGPopWebView {

    public KGTransparentPopWebView(Activity activity, String url) {
        super(activity, url);
        //UI面板半透明
        int backgroundColor = UIUtil.getColor(activity, "kg_cms__back_translucent");
        // A zero result is skipped, keeping the inherited panel background.
        if (backgroundColor != 0)
            setBackgroundColor(backgroundColor);

        if (webView != null) {
            //设为全透明
            webView.setBackgroundColor(Color.TRANSPARENT);
            //背景 drawable 也设为全透明
            Drawable drawable = webView.getBackground();
            if (drawable != null)
                drawable.setAlpha(0);
        }
    }


}
