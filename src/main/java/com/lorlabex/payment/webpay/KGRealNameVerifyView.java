/*
 * Dimmed overlay window that shows a verification page in an inset web view with a close button in
 * its top-right corner. When the window detaches, the web view is destroyed and a
 * realNameVerifyFinish event with code 0 is sent through KGPay's callback. KGWebPayImpl opens this
 * window when its identity check reports that the user's profile has not been updated.
 */
package com.lorlabex.payment.webpay;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlabex.payment.KGPay;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.KGWebView;

import org.json.JSONObject;

public class KGRealNameVerifyView extends KGViewGroup {
    private KGWebView webView;

    public KGRealNameVerifyView(Activity activity, String url) {
        super(activity);
        setBackgroundColor(UIUtil.getColor(activity, "kg_tools__transparent_180"));

        int margin1 = UIUtil.dp2px(activity, 30);
        int margin2 = UIUtil.dp2px(activity, 20);

        // -- 配置 webView
        webView = new KGWebView(activity);
        // The web view spans the screen minus margin1 on the left and right and margin2 on the top
        // and bottom. For example, a 1080 px wide screen with margin1 at 90 px gives a width of
        // 1080 − 180 = 900 px.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(UIUtil.scWidth() - margin1 * 2,
                UIUtil.scHeight() - margin2 * 2);
        lp.bottomMargin = margin2;
        lp.topMargin = margin2;
        lp.rightMargin = margin1;
        lp.leftMargin = margin1;
        addView(webView, lp);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                KGLog.w("[sdk-log]", "[KGRealNameVerifyView|shouldOverrideUrlLoading]==> " + url);
                // Only logs the URL; the default handling still decides how it loads.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        ImageView kg_close = new ImageView(activity);
        kg_close.setBackgroundDrawable(null);
        kg_close.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int xywh = UIUtil.dp2px(activity, 30);
        int pad = UIUtil.dp2px(activity, 5);
        kg_close.setPadding(pad, pad, pad, pad);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(xywh, xywh);
        // The right and top margins add margin1 and margin2 to the padding, so the button sits
        // just inside the web view's top-right corner rather than at the screen edge.
        lp1.setMargins(pad, margin2 + pad, margin1 + pad, pad);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(kg_close, lp1);
        kg_close.setImageResource(UIUtil.getDrawableId(activity, "kg_pay__close_pop"));

        kg_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });

        KGLog.i("[sdk-log-Pay_Web]", "[KGRealNameVerifyView]==> url: " + url);
        webView.loadUrl(url);
    }

    @Override
    protected void onDetached() {
        // This runs however the window closes, not only from the close button, so the finish event
        // is sent whether or not verification was completed.
        webView = KGTools.destroyWebView(this, webView);

        if (KGPay.getInstance().getCallback() != null) {

            JSONObject jData = new JSONObject();
            JSONObject jTmp = new JSONObject();
            JsonUtil.put(jData, "code", 0);
            JsonUtil.put(jData, "message", "close real name verify window");
            JsonUtil.put(jTmp, "type", "realNameVerifyFinish");
            JsonUtil.put(jData, "data", jTmp);
            KGPay.getInstance().getCallback().onPayCallback(jData);
        }
    }
}
