package com.lorlabex.sharesdk.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.sharesdk.BaseSocial;
import com.lorlabex.sharesdk.KGShareSDK;
import com.lorlabex.sharesdk.KGShareView;
import com.lorlabex.sharesdk.OnShareSDKCallback;
import com.lorlabex.tools.UIUtil;

import java.util.Map;

import org.json.JSONArray;

/**
 * The share panel that KGShareView loads by name: a bar at the bottom with one button for each
 * channel of share_channel that has a helper, and a cancel button. A channel shares the params
 * and answers share_result through the SDK's callback; a tap outside the bar closes the panel.
 */
public class KGShareViewImpl extends KGShareView {

    private final JSONArray mChannels;
    private final Map<String, Object> mParams;

    public KGShareViewImpl(Activity context, JSONArray channels, Map<String, Object> params) {
        super(context);
        this.mChannels = channels;
        this.mParams = params;
        // Black at alpha 0x96 (150/255, about 59%) dims the page behind the bar. A tap anywhere on
        // it closes the panel.
        setBackgroundColor(Color.parseColor("#96000000"));
        setOnClickListener(v -> closeCurrentWindow());
    }

    @Override
    public float calculateScale() {
        // The design size is 640 x 1136, with its sides swapped in landscape.
        return UIUtil.calculateScale(isLandscape ? new int[]{1136, 640} : new int[]{640, 1136});
    }

    @Override
    protected void initView() {
        LinearLayout bar = new LinearLayout(getContext());
        bar.setGravity(Gravity.CENTER);
        bar.setBackgroundColor(Color.parseColor("#f0f0eb"));
        // The bar takes its own taps, so a tap on it is not taken as a tap outside.
        bar.setOnClickListener(getIgnoreClickListener());
        // -1 is MATCH_PARENT.
        RelativeLayout.LayoutParams barLp = new RelativeLayout.LayoutParams(-1, realSize(140));
        barLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(bar, barLp);

        // Null channels show only the cancel button. A channel with no social helper gets no
        // button.
        for (int i = 0; mChannels != null && i < mChannels.length(); i++) {
            String type = mChannels.optString(i);
            BaseSocial social = KGShareSDK.getInstance().getSocialInstance(type);
            if (social != null) {
                bar.addView(button(type, Color.parseColor("#1565c0"), v -> share(social)));
            }
        }
        bar.addView(button("cancel", Color.parseColor("#757575"), v -> closeCurrentWindow()));
    }

    private TextView button(String text, int color, OnClickListener listener) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.getPaint().setTextSize(realSizeF(24));
        button.setGravity(Gravity.CENTER);
        button.setBackgroundColor(color);
        button.setOnClickListener(listener);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(realSize(150), realSize(90));
        lp.leftMargin = lp.rightMargin = realSize(10);
        button.setLayoutParams(lp);
        return button;
    }

    private void share(BaseSocial social) {
        // The panel closes before sharing. The result reaches the SDK callback later and is
        // dropped when none is set.
        closeCurrentWindow();
        social.share(mParams, (socialType, statusCode) -> {
            OnShareSDKCallback callback = KGShareSDK.getInstance().getCallback();
            if (callback != null) {
                callback.onShareSDKCallback(KGShareSDK.buildShareResultJson(socialType, statusCode));
            }
        });
    }
}
