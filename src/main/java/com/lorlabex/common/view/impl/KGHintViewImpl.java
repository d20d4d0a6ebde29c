/*
 * Builds a fixed-size hint dialog on a centered background image, with a title bar across the top,
 * a close icon at the bar's right end, a message area, a time line and a row for up to two
 * buttons. initView creates the views and the empty button row. createCloseButton places the close
 * icon by reading the title's layout params. createBtnView gives each button its look and size,
 * and layoutViews places whichever of tv_first and tv_second are set into the row. Sizes are given
 * in design units and turned into pixels by realSize.
 */
package com.lorlabex.common.view.impl;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

public final class KGHintViewImpl extends KGHintView {

    public KGHintViewImpl(){
        super(KGTools.getActivity());
        setCancelable(false);
    }

    @Override
    public float calculateScale() {
        // Derives the scale from a 1136 by 640 design size, the same one the loading spinner and
        // the pay channel overlay use.
        return UIUtil.calculateScale(new int[]{1136, 640});
    }

    @Override
    protected void initView() {
        final ImageView iv_bg = new ImageView(getContext());
        iv_bg.setId(VTools.getId());
        iv_bg.setScaleType(ImageView.ScaleType.FIT_XY);
        // The background is 608 by 370 design units and centered. Every other view aligns to it or
        // to a view that does, so changing this size moves the whole layout.
        final RelativeLayout.LayoutParams iv_bgParams = new RelativeLayout.LayoutParams(realSize(608), realSize(370));
        iv_bgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(iv_bg, iv_bgParams);
        // The image is decoded at exactly the background's pixel size and skips the memory cache.
        ImgLoader.load("android_asset://kg-common-view/sdk__pop_window_bg.png")
                .skipMemoryCache()
                .size(iv_bgParams.width, iv_bgParams.height)
                .into(iv_bg);

        final int smallMargin = realSize(5);
        final int bigMargin   = realSize(10);
        final int maxMargin   = realSize(25);
        final int praiseH     = realSize(64);
        final int profileH    = realSize(40);


        tv_title = new TextView(getContext());
        tv_title.setId(VTools.getId());
        tv_title.setSingleLine();
        tv_title.setTextColor(Color.rgb(0xe6, 0xd8, 0xbc));
        tv_title.setGravity(Gravity.CENTER);
        // Side padding equal to the bar height keeps the text clear of the square close icon,
        // which createCloseButton puts at the right end of this bar and sizes to this same height.
        tv_title.setPadding(profileH, 0, profileH, 0);
        final RelativeLayout.LayoutParams tv_titleParams = new RelativeLayout.LayoutParams(iv_bgParams.width, profileH);
        tv_titleParams.addRule(RelativeLayout.ALIGN_LEFT, iv_bg.getId());
        tv_titleParams.addRule(RelativeLayout.ALIGN_TOP, iv_bg.getId());
        addView(tv_title, tv_titleParams);


        rl_btns = new RelativeLayout(getContext());
        rl_btns.setId(VTools.getId());
        final RelativeLayout.LayoutParams rl_praiseParams = new RelativeLayout.LayoutParams(iv_bgParams.width, praiseH);
        rl_praiseParams.addRule(RelativeLayout.ALIGN_BOTTOM, iv_bg.getId());
        rl_praiseParams.addRule(RelativeLayout.ALIGN_LEFT, iv_bg.getId());
        // Lifts the button row 35 design units (10 plus 25) above the background's bottom edge.
        rl_praiseParams.bottomMargin = bigMargin + maxMargin;
        addView(rl_btns, rl_praiseParams);


        tv_time = new TextView(getContext());
        tv_time.setSingleLine();
        tv_time.setGravity(Gravity.CENTER);
        tv_time.setTextColor(Color.WHITE);
        // Four big margins narrower than the background, centered, and placed directly above the
        // button row with a 10-unit gap.
        final RelativeLayout.LayoutParams tv_timeParam = new RelativeLayout.LayoutParams(iv_bgParams.width - 4 * bigMargin, realSize(40));
        tv_timeParam.addRule(RelativeLayout.ABOVE, rl_btns.getId());
        tv_timeParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tv_timeParam.bottomMargin = realSize(10);
        addView(tv_time, tv_timeParam);


        tv_message = new TextView(getContext());
        tv_message.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        tv_message.setTextColor(Color.rgb(0xad, 0xa4, 0x93));
        final int leftPadding = realSize(50);
        tv_message.setPadding(leftPadding, 0, leftPadding, 0);
        // the message takes the height left over by the title, the buttons and the time line
        int height = iv_bgParams.height
                - smallMargin
                - bigMargin
                - tv_titleParams.height
                - tv_titleParams.topMargin
                - tv_titleParams.bottomMargin
                - rl_praiseParams.height
                - rl_praiseParams.topMargin
                - rl_praiseParams.bottomMargin
                - tv_timeParam.height
                - tv_timeParam.topMargin
                - tv_timeParam.bottomMargin;
        // If realSize returns its argument, the height is 370 - 5 - 10 - 40 - 64 - 35 - 40 - 10 =
        // 166, because no top margins are set and only the button row and time line have bottom
        // margins. The BELOW and ABOVE rules place the message between the title and the time
        // line.
        final RelativeLayout.LayoutParams tv_messageParams = new RelativeLayout.LayoutParams(iv_bgParams.width - bigMargin * 2, height);
        tv_messageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tv_messageParams.addRule(RelativeLayout.BELOW, tv_title.getId());
        tv_messageParams.addRule(RelativeLayout.ABOVE, tv_time.getId());
        addView(tv_message, tv_messageParams);

    }

    @Override
    protected void createCloseButton() {
        // Must run after initView, because it sizes and anchors the icon from tv_title, which is
        // null until then. The icon is a square whose side is the title bar height, aligned to the
        // bar's top right corner with a 2-unit inset.
        this.iv_close = new ImageView(getContext());
        this.iv_close.setScaleType(ImageView.ScaleType.FIT_XY);
        final ViewGroup.LayoutParams ln_Params = this.tv_title.getLayoutParams();
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ln_Params.height, ln_Params.height);
        params.addRule(RelativeLayout.ALIGN_TOP, this.tv_title.getId());
        params.addRule(RelativeLayout.ALIGN_RIGHT, this.tv_title.getId());
        params.rightMargin = realSize(2);
        addView(this.iv_close, params);
        ImgLoader.load("android_asset://kg-common-view/sdk__pop_close.png")
                .skipMemoryCache()
                .size(params.width, params.height)
                .into(this.iv_close);
    }

    @Override
    protected TextView createBtnView() {
        // Every button gets the same fixed 259 by 64 unit params, and layoutViews reads the widths
        // back from them. The bottom padding is 15 units against 10 on the other sides.
        final TextView btnView = new TextView(getContext());
        btnView.setId(VTools.getId());
        btnView.setSingleLine();
        btnView.setTextColor(Color.rgb(0xeb, 0xe5, 0xd9));
        btnView.setGravity(Gravity.CENTER);
        int padding1 = realSize(10);
        int padding2 = realSize(15);
        btnView.setPadding(padding1, padding1, padding1, padding2);
        btnView.setLayoutParams(new RelativeLayout.LayoutParams(realSize(259), realSize(64)));
    
        return btnView;
    }

    @Override
    protected void layoutViews() {
        // With two buttons, the free width goes in equal halves to the outer edges and the fixed
        // 20-unit gap is split across the middle. Example at face value: 608 - 20 - 259 - 259 =
        // 70, so the first button gets 35 left and 10 right. The second is pinned right with 10
        // left and 35 right, which keeps the pair symmetric.
        if (this.tv_first != null && this.tv_second != null) {
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) this.tv_first.getLayoutParams();
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) this.tv_second.getLayoutParams();
            final int parentWidth = this.rl_btns.getLayoutParams().width;
            final int space = realSize(20);
            final int whiteSpace = parentWidth - space - params1.width - params2.width;
            params1.leftMargin = whiteSpace / 2;
            params1.rightMargin = space / 2;
            this.rl_btns.addView(this.tv_first, params1);
            params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params2.leftMargin = params1.rightMargin;
            params2.rightMargin = params1.leftMargin;
            this.rl_btns.addView(this.tv_second, params2);
        } else if (this.tv_first != null){
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) this.tv_first.getLayoutParams();
            params1.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.rl_btns.addView(this.tv_first, params1);
        } else if (this.tv_second != null){
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) this.tv_second.getLayoutParams();
            params2.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.rl_btns.addView(this.tv_second, params2);
        }
    }
}
