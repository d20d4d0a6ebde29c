/*
 * Builds a modal hint popup over an activity. It is a translucent full-screen layer holding a
 * centered panel with a title strip, a close icon, a message and up to two buttons. The chained
 * setters fill in the title and message and create the buttons lazily, but the buttons join the
 * panel only when show() runs layoutButtons(), so they must be configured before show(). show()
 * adds the view to the activity's content view through a posted task and guards against showing
 * twice; closeCurrentWindow() clears that guard and notifies the closed listener.
 */
package com.lorlabex.cms.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.OnKGViewClosedListener;

public class KGHintView extends KGViewGroup {

    /**
     * Kept so show() can find the activity's content view and onDetached() can pass it to
     * KGTools.resetAndRecycle.
     */
    private Activity           activity;
    private OnKGViewClosedListener mClosedListener;

    private final LinearLayout   ll_btn_container;
    private final TextView       tv_title;
    private final TextView       tv_message;
    private       TextView       tv_first;
    private       TextView       tv_second;
    private final ImageView      iv_close;
    /**
     * Set by show() and cleared by closeCurrentWindow(); a second show() while this is true
     * returns without adding another copy.
     */
    private boolean              isShowing;
    /**
     * One-shot layout flags read by the next layoutButtons() call and reset at its end, so each
     * applies to a single show() only.
     */
    private boolean              onlyOneButton;
    private boolean              hideCloseButton;

    public KGHintView(Activity activity) {
        super(activity);

        this.activity = activity;
        setBackgroundColor(UIUtil.getColor(activity, "kg_tools__translucent"));
        // The panel width is 55% of UIUtil.scWidth(), and layoutButtons() uses the same fraction
        // so two buttons fit across it; for example, a width of 1000 gives 550.
        final int MAX_SCREEN_WIDTH = (int) (UIUtil.scWidth() * 0.55f);
        // Used as a negative top margin for the title and close icon, which lifts them above the
        // panel's top edge by this amount; with 0 they sit exactly on the edge.
        final int top_title_out_moved = UIUtil.dp2px(activity, 0);

        LinearLayout message_panel = new LinearLayout(activity);
        message_panel.setId(UIUtil.getId(activity, "kg_tools__message_panel"));
        message_panel.setOrientation(LinearLayout.VERTICAL);
        message_panel.setBackgroundDrawable(null);
        RelativeLayout.LayoutParams message_panel_lp = new RelativeLayout.LayoutParams(MAX_SCREEN_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT);
        message_panel_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(message_panel, message_panel_lp);
        message_panel.setBackgroundResource(UIUtil.getDrawableId(activity, "kg_cms__popup_bg"));

        tv_title = new TextView(activity);
        tv_title.setTextColor(Color.WHITE);
        tv_title.setTextSize(14.0f);
        tv_title.setEllipsize(TextUtils.TruncateAt.END);
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setSingleLine();
        RelativeLayout.LayoutParams tv_title_lp = new RelativeLayout.LayoutParams(MAX_SCREEN_WIDTH, UIUtil.dp2px(activity, 40.0f));
        tv_title_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The title is a sibling of the panel in this RelativeLayout, aligned to the panel's top,
        // so it overlays the panel instead of taking space inside it.
        tv_title_lp.addRule(RelativeLayout.ALIGN_TOP, message_panel.getId());
        tv_title_lp.topMargin = -top_title_out_moved;
        addView(tv_title, tv_title_lp);
        tv_title.setBackgroundResource(UIUtil.getDrawableId(activity, "kg_cms__popup_title_bg"));

        iv_close = new ImageView(activity);
        iv_close.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int padding = UIUtil.dp2px(activity, 1.0f);
        iv_close.setPadding(padding, padding, padding, padding);
        iv_close.setBackgroundDrawable(null);
        int close_w_h = UIUtil.dp2px(activity, 40.0f);
        RelativeLayout.LayoutParams close_lp = new RelativeLayout.LayoutParams(close_w_h, close_w_h);
        close_lp.addRule(RelativeLayout.ALIGN_RIGHT, message_panel.getId());
        close_lp.addRule(RelativeLayout.ALIGN_TOP, message_panel.getId());
        close_lp.rightMargin = UIUtil.dp2px(activity, 2.0f);
        close_lp.topMargin = -top_title_out_moved;
        addView(iv_close, close_lp);
        iv_close.setImageResource(UIUtil.getDrawableId(activity, "kg_cms__btn_popup_close"));
        // Default close action; setOnCloseBtnClickListener replaces this listener, after which the
        // close icon no longer calls closeCurrentWindow() unless the new listener does.
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });

        tv_message = new TextView(activity);
        tv_message.setTextSize(13.0f);
        tv_message.setTextColor(Color.WHITE);
        tv_message.setGravity(Gravity.CENTER);
        tv_message.setLineSpacing(UIUtil.dp2px(activity, 2.0f), 1.0f);
        tv_message.setMinHeight(UIUtil.dp2px(activity, 60.0f));
        int pad = UIUtil.dp2px(activity, 20.0f);
        // The large top padding keeps the message text below the title strip that overlays the top
        // of the panel.
        tv_message.setPadding(pad, UIUtil.dp2px(activity, 85), pad, UIUtil.dp2px(activity, 35));
        LinearLayout.LayoutParams tv_message_lp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv_message_lp.leftMargin = tv_message_lp.rightMargin = UIUtil.dp2px(activity, 15.0f);
        message_panel.addView(tv_message, tv_message_lp);

        // Stays empty until layoutButtons() adds the lazily created buttons during show().
        ll_btn_container = new LinearLayout(activity);
        ll_btn_container.setBackgroundDrawable(null);
        ll_btn_container.setGravity(Gravity.CENTER_HORIZONTAL);
        int btn_pad = UIUtil.dp2px(activity, 15.0f);
        ll_btn_container.setPadding(btn_pad, 0, btn_pad, 0);
        LinearLayout.LayoutParams ll_container_lp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll_container_lp.bottomMargin = UIUtil.dp2px(activity, 28.0f);
        message_panel.addView(ll_btn_container, ll_container_lp);

        message_panel.setBackgroundResource(UIUtil.getDrawableId(activity, "kg_cms__popup_bg"));
    }

    public KGHintView setOnKGViewClosedListener(OnKGViewClosedListener listener) {
        mClosedListener = listener;
        return this;
    }

    public KGHintView setTitleText(int resId) {
        tv_title.setText(UIUtil.getText(getContext(), resId));
        return this;
    }

    public KGHintView setTitleText(CharSequence text) {
        tv_title.setText(text);
        return this;
    }

    public KGHintView setMessage(int resId) {
        tv_message.setText(UIUtil.getText(getContext(), resId));
        return this;
    }

    public KGHintView setMessage(CharSequence text) {
        tv_message.setText(text);
        return this;
    }

    /**
     * Each button setter first calls the matching create method, so any one setter is enough to
     * create a button; the button still appears only after show().
     */
    public KGHintView setFirstBtnBackground(int resId) {
        createFirstButton();
        tv_first.setBackgroundResource(resId);
        return this;
    }

    public KGHintView setFirstBtnBackground(Drawable drawable) {
        createFirstButton();
        tv_first.setBackgroundDrawable(drawable);
        return this;
    }

    public KGHintView setSecondBtnBackground(int resId) {
        createSecondButton();
        tv_second.setBackgroundResource(resId);
        return this;
    }

    public KGHintView setSecondBtnBackground(Drawable drawable) {
        createSecondButton();
        tv_second.setBackgroundDrawable(drawable);
        return this;
    }

    public KGHintView setFirstBtnText(int resId) {
        createFirstButton();
        tv_first.setText(UIUtil.getText(getContext(), resId));
        return this;
    }

    public KGHintView setFirstBtnText(CharSequence text) {
        createFirstButton();
        tv_first.setText(text);
        return this;
    }

    public KGHintView setSecondBtnText(int resId) {
        createSecondButton();
        tv_second.setText(UIUtil.getText(getContext(), resId));
        return this;
    }

    public KGHintView setSecondBtnText(CharSequence text) {
        createSecondButton();
        tv_second.setText(text);
        return this;
    }

    public KGHintView setOnFirstBtnClickListener(View.OnClickListener listener) {
        createFirstButton();
        tv_first.setOnClickListener(listener);
        return this;
    }

    public KGHintView setOnSecondBtnClickListener(View.OnClickListener listener) {
        createSecondButton();
        tv_second.setOnClickListener(listener);
        return this;
    }

    /**
     * Without this flag, layoutButtons() needs both buttons to exist, and otherwise it logs a
     * warning and adds neither.
     */
    public KGHintView setOnlyOneButton() {
        onlyOneButton = true;
        return this;
    }

    public KGHintView setHideCloseButton() {
        hideCloseButton = true;
        return this;
    }

    /**
     * Replaces the default close listener set in the constructor, so closing the popup and firing
     * the closed callback become the caller's job.
     */
    public KGHintView setOnCloseBtnClickListener(View.OnClickListener listener) {
        iv_close.setOnClickListener(listener);
        return this;
    }

    /**
     * Adds the created buttons to the container according to the flags, keeping the order first
     * then second, and decides by the container's child count. With one button only, an empty
     * container gets the first button and a full container drops the second at index 1. With two
     * buttons, an empty container gets both and a container holding only the first gets the
     * second. Repeat calls with unchanged state add nothing.
     */
    private void layoutButtons() {
        int margin = UIUtil.dp2px(getContext(), 10.0f);
        int padding = ll_btn_container.getPaddingLeft() + ll_btn_container.getPaddingRight();
        // Each button has a left and a right margin, so two buttons use four margins; for example,
        // scWidth() 1000, a container padding sum of 60 and a margin of 20 give (550 - 60 - 80) /
        // 2 = 205 pixels per button.
        final int btn_w = ( (int) (UIUtil.scWidth() * 0.55f) - padding - 4 * margin ) / 2;
        final int btn_h = UIUtil.dp2px(getContext(), 35.0f);
        int child_count = ll_btn_container.getChildCount();
        if (onlyOneButton) {
            if (tv_first == null) {
                KGLog.v("[sdk-log-cms]", "[KGHintView | layoutButtons] ==> not create left button");
            }
            else if (child_count == 0) {
                LinearLayout.LayoutParams tv_first_lp = new LinearLayout.LayoutParams(btn_w, btn_h);
                tv_first_lp.rightMargin = margin;
                tv_first_lp.leftMargin = margin;
                ll_btn_container.addView(tv_first, tv_first_lp);
            }
            else if (child_count == 2) {
                ll_btn_container.removeViewAt(1);
            }
        }
        else {
            if (tv_first == null) {
                KGLog.w("[sdk-log-cms]", "[KGHintView | layoutButton] ==> not create left button");
            }
            else if (tv_second == null) {
                KGLog.w("[sdk-log-cms]", "[KGHintView | layoutButton] ==> not create right button");
            }
            else {
                if (child_count == 0) {
                    LinearLayout.LayoutParams tv_first_lp = new LinearLayout.LayoutParams(btn_w, btn_h);
                    tv_first_lp.rightMargin = margin;
                    tv_first_lp.leftMargin = margin;
                    ll_btn_container.addView(tv_first, tv_first_lp);
                    LinearLayout.LayoutParams tv_second_lp = new LinearLayout.LayoutParams(btn_w, btn_h);
                    tv_second_lp.rightMargin = margin;
                    tv_second_lp.leftMargin = margin;
                    ll_btn_container.addView(tv_second, tv_second_lp);
                }
                else if (child_count == 1) {
                    LinearLayout.LayoutParams tv_second_lp = new LinearLayout.LayoutParams(btn_w, btn_h);
                    tv_second_lp.rightMargin = margin;
                    tv_second_lp.leftMargin = margin;
                    ll_btn_container.addView(tv_second, tv_second_lp);
                }
            }
        }
        if (hideCloseButton) {
            // INVISIBLE keeps the close button's space in the layout; it does not remove the view.
            // A later show() without the flag sets it back to visible.
            iv_close.setVisibility(View.INVISIBLE);
        }
        else {
            iv_close.setVisibility(View.VISIBLE);
        }

        // Because the flags are reset here, the caller must call setOnlyOneButton() or
        // setHideCloseButton() again before each show() that needs them.
        onlyOneButton = false;
        hideCloseButton = false;
    }

    /**
     * Creates the first button once; later calls keep the existing view along with its text,
     * background and listener.
     */
    private void createFirstButton() {
        if (tv_first == null) {
            tv_first = new TextView(getContext());
            tv_first.setTextSize(14.0f);
            tv_first.setSingleLine();
            tv_first.setTextColor(Color.WHITE);
            tv_first.setGravity(Gravity.CENTER);

            KGLog.v("[sdk-log-cms]", "[KGHintView | createFirstButton] ==> create first button");
        }
    }

    private void createSecondButton() {
        if (tv_second == null) {
            tv_second = new TextView(getContext());
            tv_second.setTextSize(14.0f);
            tv_second.setSingleLine();
            tv_second.setTextColor(Color.WHITE);
            tv_second.setGravity(Gravity.CENTER);

            KGLog.v("[sdk-log-cms]", "[KGHintView | createSecondButton] ==> create second button");
        }
    }

    public void show() {
        if (isShowing) {
            return;
        }

        isShowing = true;

        // The buttons and the close icon's visibility are settled before the view is added.
        layoutButtons();
        final ViewGroup contentView = KGTools.getActivityContentView(activity);
        // The add is posted to the content view's queue, so the popup appears on a later pass of
        // the UI thread rather than inside this call; isShowing is already true, so a repeat
        // show() in between does nothing.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                // -1 is MATCH_PARENT for both dimensions, so the translucent layer covers the
                // whole content view.
                contentView.addView(KGHintView.this.getRealView(), new ViewGroup.LayoutParams(-1, -1));
            }
        });
    }

    public void close() {
        closeCurrentWindow();
    }

    @Override
    public void closeCurrentWindow() {
        // Cleared first so that a later show() can add the popup again.
        isShowing = false;
        super.closeCurrentWindow();
        if (mClosedListener != null) {
            // This popup reports no choice, so the listener always receives null.
            mClosedListener.onClosed(null);
        }
    }

    @Override
    protected void onDetached() {
        // Runs when the view is detached and hands the stored activity to KGTools.resetAndRecycle.
        KGTools.resetAndRecycle(activity);
    }
}
