/*
 * A full-screen overlay that asks for a payment channel: a dimmed backdrop, a centered titled
 * panel and one tappable tile per recognized channel. The constructor builds the backdrop, the
 * title and an empty tile row. setPayChannel then adds tiles, and the listener setters and show
 * complete the chain. Tapping a tile reports its channel key through the item listener. Tapping
 * the backdrop runs the cancel listener and then closes the window. All sizes are design units
 * multiplied by the scale fixed at construction.
 */
package com.lorlabex.common.view.impl;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.tools.ICalRealScale;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.OnKGViewClosedListener;

import java.util.List;

public class KGPayChannelView extends KGViewGroup implements ICalRealScale {
    /**
     * Pixels per design unit, set once in the constructor. A value of 0 passed there means the
     * scale is computed from the 1136 by 640 design size.
     */
    private float SCALE;
    private OnKGViewClosedListener mListener;
    private View.OnClickListener mCancelListener;
    private final LinearLayout ll_pay_channel;

    public KGPayChannelView() {
        this(0);
    }

    public KGPayChannelView(float scale) {
        super(KGTools.getActivity());
        setBackgroundColor(UIUtil.getColor(getContext(), "kg_tools__transparent_180"));
        SCALE = scale == 0 ? this.calculateScale() : scale;

        int width = this.realSize(580);
        int height = this.realSize(349);
        final ImageView kg_iv_content = new ImageView(getContext());
        kg_iv_content.setId(VTools.getId());
        kg_iv_content.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(width, height);
        contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(kg_iv_content, contentParams);

        int titleHeight = realSize(60);
        final TextView tv_title = new TextView(getContext());
        tv_title.setId(VTools.getId());
        tv_title.setPadding(realSize(15), realSize(10), realSize(15), realSize(10));
        tv_title.setSingleLine();
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(28.0f));
        tv_title.setTextColor(Color.rgb(0xfb, 0xd7, 0x9b));
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setIncludeFontPadding(false);
        tv_title.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/CALIST.TTF"));
        tv_title.setShadowLayer(0.5f, 0.5f, realSizeF(2f), Color.argb(0x7f, 0x00, 0x00, 0x00));
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(contentParams.width, titleHeight);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParams.addRule(RelativeLayout.ALIGN_TOP, kg_iv_content.getId());


        int _marginChannel = realSize(30);
        // The tile row is 282 units high (349 - 60 - 7) and 432 wide. That width fits two 156-unit
        // tiles with 30-unit margins on both sides of each (4 * 30 + 2 * 156).
        int _payViewH = contentParams.height - titleHeight - realSize(7);
        int _payViewW = (4 * _marginChannel) + (2 * realSize(156));
        ll_pay_channel = new LinearLayout(getContext());
        ll_pay_channel.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams _payParams = new RelativeLayout.LayoutParams(_payViewW, _payViewH);
        _payParams.addRule(RelativeLayout.BELOW, tv_title.getId());
        _payParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // A negative top margin of half the title height (30 units) pulls the row up so it
        // overlaps the lower half of the title.
        _payParams.topMargin = -titleParams.height / 2;
        this.addView(ll_pay_channel, _payParams);

        // The row background is stretched as a nine-patch whose stretch band is the single pixel
        // row and column at the image's center, so its edges keep their shape at any size.
        ImgLoader.load("android_asset://kg-common-view/sdk__pay_channel_bg.png")
                .asDrawable()
                .transformDrawable(new TransformTo9Patch(SCALE) {
                    @Override
                    public int[] getDivX(int w) {
                        return new int[]{w / 2, w / 2 + 1};
                    }

                    @Override
                    public int[] getDivY(int h) {
                        return new int[]{h / 2, h / 2 + 1};
                    }
                })
                .size(_payParams.width, _payParams.height)
                .into(ll_pay_channel);
        // The title is added after the tile row so it is drawn over the part they share. Its id is
        // already set, so the row's BELOW rule finds it at layout time.
        this.addView(tv_title, titleParams);

        tv_title.setText("选择支付方式");


        // Runs only for taps that land outside the tiles, since each tile handles its own clicks.
        // The cancel listener is optional and always runs before the window closes.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCancelListener != null) mCancelListener.onClick(v);
                closeCurrentWindow();
            }
        });
    }

    /**
     * Tiles are added in the order of the two checks below, whatever the list order. Other keys
     * are ignored, and an empty list leaves the row empty. Each call appends, so calling it twice
     * duplicates tiles.
     */
    public KGPayChannelView setPayChannel(List<String> channels) {
        int marginC = realSize(30);

        if (channels.contains("wechat")) {
            addChannelView(marginC
                    , "android_asset://kg-common-view/sdk__wechat.png"
                    , "kg_common__wechat_zh"
                    , "wechat");
        }

        if (channels.contains("alipay")) {
            addChannelView(marginC
                    , "android_asset://kg-common-view/sdk__alipay.png"
                    , "kg_common__alipay"
                    , "alipay");
        }

        return this;
    }

    @Override
    public float calculateScale() {
        return UIUtil.calculateScale(new int[]{1136, 640});
    }

    @Override
    public float currentScale() {
        return this.SCALE;
    }

    @Override
    public int realSize(float size) {
        // Truncates toward zero. With SCALE 0.5, realSize(349) is (int) 174.5 = 174.
        return (int) (SCALE * size);
    }

    @Override
    public float realSizeF(float size) {
        return (SCALE * size);
    }

    private void addChannelView(int margin, String bitMapUrl, String nameKey, String channel) {

        // Each tile is a vertical stack of a 92 by 96 icon over a 30-unit-high label, inside a 156
        // by 147 box with the given margin on its left and right.
        final LinearLayout itemParent = new LinearLayout(getContext());
        itemParent.setOrientation(LinearLayout.VERTICAL);
        itemParent.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(realSize(156), realSize(147));
        itemParams.rightMargin = margin;
        itemParams.leftMargin = margin;
        this.ll_pay_channel.addView(itemParent, itemParams);

        ImgLoader.load("android_asset://kg-common-view/sdk__pay_channel_item_bg.png")
                .size(itemParams.width, itemParams.height)
                .asDrawable()
                .into(itemParent);


        final ImageView iv_channel = new ImageView(getContext());
        iv_channel.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams icon_params = new RelativeLayout.LayoutParams(realSize(92), realSize(96));
        itemParent.addView(iv_channel, icon_params);
        ImgLoader.load(bitMapUrl)
                .size(icon_params.width, icon_params.height)
                .into(iv_channel);


        final TextView tv_des = new TextView(getContext());
        tv_des.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        tv_des.setTextColor(Color.WHITE);
        tv_des.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(20));
        tv_des.setSingleLine();
        int _p = realSize(2);
        tv_des.setPadding(_p, _p, _p, _p);
        final RelativeLayout.LayoutParams tv_des_param = new RelativeLayout.LayoutParams(icon_params.width, realSize(30));
        itemParent.addView(tv_des, tv_des_param);
        // Fits the string looked up by nameKey into the label's pixel width and height.
        TvUtil.autoFitText(tv_des, UIUtil.getString(getContext(), nameKey), tv_des_param.width, tv_des_param.height);

        itemParent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reports the channel key; nothing here closes the overlay.
                if (mListener != null)
                    mListener.onClosed(channel);
            }
        });
    }

    public KGPayChannelView setOnClickItemListener(OnKGViewClosedListener onKGViewClosedListener) {
        this.mListener = onKGViewClosedListener;
        return this;
    }

    public KGPayChannelView setOnCancelListener(View.OnClickListener cancelListener) {
        this.mCancelListener = cancelListener;
        return this;
    }

    public void show() {
        KGTools.showKGView(this);
    }

    @Override
    protected void onDetached() {
        // Empties the memory cache of ImgLoader.getCache() when this view is detached.
        ImgLoader.getCache().clearAllMemoryCache();
    }
}
