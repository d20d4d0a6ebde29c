/*
 * Builds a payment channel picker shown as a full-screen translucent layer with a centered
 * horizontal panel, a title strip and a close icon. The constructor reads the supported channel
 * names from the KGCMS config and adds one tappable icon-and-label item for each recognized name,
 * tagging each item with that name. A tap plays a short scale animation and passes the item's
 * channel name to the closed listener. The view then closes 200 ms later, and further taps are
 * ignored until it does.
 */
package com.lorlabex.cms.views;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.cms.KGCMS;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.OnKGViewClosedListener;

import java.util.List;

import kg.sdk.cms.R;

public class KGPayChannelView extends KGViewGroup {

    private final LinearLayout     ll_icon_panel;
    private OnKGViewClosedListener mClosedListener;
    private Activity               activity;
    /**
     * Guards against double taps between an item tap and the delayed close; it is reset only after
     * the close runs.
     */
    private boolean                mItemClicked;

    public KGPayChannelView(Activity activity) {
        super(activity);

        this.activity = activity;
        setBackgroundColor(UIUtil.getColor(activity, "kg_tools__translucent"));

        int title_h = UIUtil.dp2px(activity, 40f);
        int margin_top_bottom = UIUtil.dp2px(activity, 50f);
        int margin_left_right = UIUtil.dp2px(activity, 35f);
        int item_w_h = UIUtil.dp2px(activity, 90f);
        int icon_w_h = UIUtil.dp2px(activity, 50f);

        // Sized for two items: each item has left and right margins, so two items take four
        // margins plus two more. The height fits one item with its top and bottom margins, one
        // more margin and the title. In dp that is 2*90 + 6*35 = 390 wide and 3*50 + 90 + 40 = 280
        // high, and a third channel would not widen the panel.
        int message_panel_width = item_w_h * 2 + margin_left_right * 6;
        int message_panel_height = margin_top_bottom * 3 + item_w_h + title_h;

        ll_icon_panel = new LinearLayout(activity);
        ll_icon_panel.setId(UIUtil.getId(activity, "kg_tools__message_panel"));
        ll_icon_panel.setOrientation(LinearLayout.HORIZONTAL);
        ll_icon_panel.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams message_panel_lp = new RelativeLayout.LayoutParams(message_panel_width, message_panel_height);
        message_panel_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(ll_icon_panel, message_panel_lp);
        ll_icon_panel.setBackgroundResource(UIUtil.getDrawableId(activity, "kg_cms__popup_bg"));

        TextView tv_title = new TextView(activity);
        tv_title.setBackgroundDrawable(null);
        tv_title.setTextColor(Color.WHITE);
        tv_title.setTextSize(14.0f);
        tv_title.setEllipsize(TextUtils.TruncateAt.END);
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setSingleLine();
        RelativeLayout.LayoutParams tv_title_lp = new RelativeLayout.LayoutParams(message_panel_width, title_h);
        tv_title_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The title overlays the panel's top edge as a sibling in this RelativeLayout rather than
        // as a child of the horizontal panel.
        tv_title_lp.addRule(RelativeLayout.ALIGN_TOP, ll_icon_panel.getId());
        addView(tv_title, tv_title_lp);
        tv_title.setBackgroundResource(UIUtil.getDrawableId(activity, "kg_cms__popup_title_bg"));
        tv_title.setText(R.string.kg_cms__pay_channel_title);

        ImageView iv_close = new ImageView(activity);
        int padding = UIUtil.dp2px(activity, 1.0f);
        iv_close.setPadding(padding, padding, padding, padding);
        iv_close.setBackgroundDrawable(null);
        RelativeLayout.LayoutParams close_lp = new RelativeLayout.LayoutParams(title_h, title_h);
        close_lp.addRule(RelativeLayout.ALIGN_TOP, ll_icon_panel.getId());
        close_lp.addRule(RelativeLayout.ALIGN_RIGHT, ll_icon_panel.getId());
        close_lp.rightMargin = padding;
        addView(iv_close, close_lp);
        iv_close.setImageResource(UIUtil.getDrawableId(activity, "kg_cms__btn_popup_close"));
        // Only closes the window; this class passes nothing to mClosedListener on this path.
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });

        // Only "wechat" and "alipay" produce items and other names are skipped, so an empty list
        // leaves a panel with just the title and close icon.
        List<String> channels = KGCMS.getInstance().getConfig().supportPayChannel;
        for (int i = 0; i < channels.size(); i++) {
            String channel = channels.get(i);
            if ("wechat".equals(channel)) {
                addChannelView(item_w_h, icon_w_h, margin_left_right, margin_top_bottom, "kg_cms__wechat", R.string.kg_cms__wechat_zh);
                // addChannelView appends its item as the panel's last child, so this tags the item
                // just created with the channel name that clickItem later reports.
                ll_icon_panel.getChildAt(ll_icon_panel.getChildCount() - 1).setTag(channel);
            }
            else if ("alipay".equals(channel)) {
                addChannelView(item_w_h, icon_w_h, margin_left_right, margin_top_bottom, "kg_cms__alipay", R.string.kg_cms__alipay);
                ll_icon_panel.getChildAt(ll_icon_panel.getChildCount() - 1).setTag(channel);
            }
        }
    }

    /**
     * Adds one square item of item_w_h with margins on all sides, holding the channel icon above
     * its label, and routes its clicks to clickItem.
     */
    private void addChannelView(int item_w_h, int icon_w_h, int margin_left_right, int margin_top_bottom, String icon_res_name, int text_res_id) {
        LinearLayout view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams item_lp = new LinearLayout.LayoutParams(item_w_h, item_w_h);
        item_lp.rightMargin = margin_left_right;
        item_lp.leftMargin = margin_left_right;
        item_lp.bottomMargin = item_lp.topMargin = margin_top_bottom;
        ll_icon_panel.addView(view, item_lp);
        view.setBackgroundResource(UIUtil.getDrawableId(activity, "kg_cms__icon_pay_channel_bg"));

        ImageView icon = new ImageView(activity);
        icon.setBackgroundDrawable(null);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LinearLayout.LayoutParams icon_lp = new LinearLayout.LayoutParams(icon_w_h, icon_w_h);
        view.addView(icon, icon_lp);
        icon.setImageResource(UIUtil.getDrawableId(activity, icon_res_name));

        TextView text = new TextView(activity);
        text.setTextColor(Color.WHITE);
        text.setTextSize(12.0f);
        text.setText(text_res_id);
        text.setSingleLine();
        LinearLayout.LayoutParams text_lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.addView(text, text_lp);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickItem(v);
            }
        });
    }

    private void clickItem(View v) {
        if (mItemClicked) {
            return;
        }
        mItemClicked = true;
        // Clears any running animation so a new tap restarts the pulse from normal size.
        v.clearAnimation();
        // Grows the item to 105% around its center for 100 ms; with fill-after off, it returns to
        // normal size afterwards.
        Animation anim = new ScaleAnimation(
            1.0f, 1.05f, 1.0f, 1.05f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(100);
        anim.setFillAfter(false);
        v.startAnimation(anim);
        if (mClosedListener != null) {
            int index;
            // A labeled block: finding v breaks out with index at its position, and if the loop
            // ends without a match, index becomes -1 and no callback fires.
            search_item:
            {
                for (index = 0; index < ll_icon_panel.getChildCount(); index++) {
                    View view = ll_icon_panel.getChildAt(index);
                    if (view == v) {
                        break search_item;
                    }
                }
                index = -1;
            }
            if (index >= 0) {
                // The item's tag holds the channel name it was created for.
                mClosedListener.onClosed((String) v.getTag());
            }
        }

        // The 200 ms delay lets the 100 ms pulse finish before closing, and because mItemClicked
        // is reset only after the close, no second item is reported.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                closeCurrentWindow();
                mItemClicked = false;
            }
        }, 200);
    }

    public KGPayChannelView setOnKGViewClosedListener(OnKGViewClosedListener listener) {
        mClosedListener = listener;
        return this;
    }
}
