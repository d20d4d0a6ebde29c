/*
 * Web view that, for http URLs, tells the page how much room the back button and a display cutout
 * take on the left by adding query parameters before loading. The measuring is posted to the back
 * view so it runs after layout, when its visible rect and height are known; empty or non-http URLs
 * and a hidden or unset back view load unchanged. setBackView must come before loadUrl for this to
 * happen, and setCloseView separately pushes the close button's right margin past the cutout
 * width.
 */
package com.lorlabex.cms.views;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lorlabex.cms.utils.Utils;
import com.lorlabex.tools.widget.KGWebView;

public class NotchWebView extends KGWebView {

    private View backView;      // 返回按钮
    private View closeView;     // 关闭按钮

    public NotchWebView(Context context) {
        super(context);
    }

    @Override
    public void loadUrl(String url) {
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            if (backView != null && backView.getVisibility() == VISIBLE) {
                backView.post(new Runnable() {
                    @Override
                    public void run() {
                        String url2Load = url;
                        // Visibility is checked again because it may change between posting and
                        // running.
                        if (backView != null && backView.getVisibility() == VISIBLE) {
                            try {
                                String append = "?";
                                if (url2Load.contains("?")) {
                                    append = "&";
                                }
                                Rect rect = new Rect();
                                backView.getGlobalVisibleRect(rect);
                                // Example: with the back view's right edge at 120, no cutout and a
                                // height of 80, a URL without a query gets
                                // ?view_safe_left=120&view_top_height=80 appended; one that
                                // already has a query gets the same text after an & instead.
                                int rightPadding = rect.right;
                                Rect displayCutout = Utils.getDisplayCutout(backView);
                                if (displayCutout != null) {
                                    ViewGroup.LayoutParams layoutParams = backView.getLayoutParams();
                                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
                                        // The margin is only widened while it is smaller than the
                                        // cutout's right edge, so a margin of 20 with a cutout
                                        // ending at 90 becomes 110, and later loads leave it
                                        // alone.
                                        if (params.leftMargin < displayCutout.right) {
                                            params.leftMargin += displayCutout.right;
                                            rightPadding += displayCutout.right;
                                            backView.setLayoutParams(layoutParams);
                                        }
                                    }
                                }
                                url2Load = url2Load + append + "view_safe_left=" + rightPadding;
                                url2Load = url2Load + "&" + "view_top_height=" + backView.getHeight();
                            } catch (Exception e) {}
                        }
                        // Reached whether or not the measuring threw, so the load still happens.
                        NotchWebView.super.loadUrl(url2Load);
                    }
                });
                return;
            }
        }
        super.loadUrl(url);
    }

    public void setBackView(View backView) {
        this.backView = backView;
    }

    public void setCloseView(final View closeView) {
        this.closeView = closeView;
        if (closeView != null) {
            closeView.post(new Runnable() {
                @Override
                public void run() {
                    Rect displayCutout = Utils.getDisplayCutout(closeView);
                    if (displayCutout != null) {
                        ViewGroup.LayoutParams layoutParams = closeView.getLayoutParams();
                        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                            // Cutout width, e.g. a left edge of 500 and a right edge of 580 give
                            // 80, so a right margin of 16 becomes 96.
                            int size = displayCutout.right - displayCutout.left;
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
                            if (params.rightMargin < size) {
                                params.rightMargin += size;
                                closeView.setLayoutParams(layoutParams);
                            }
                        }
                    }
                }
            });
        }
    }

}
