/*
 * Builds a modal prompt over a translucent backdrop: a centered panel with a title strip, a close
 * icon at the strip's right end, a multi-line message and a row of one or two buttons. Callers
 * chain the setters, which only store text and flags or lazily create the button views, and then
 * call show(), which lays out the buttons and hands the view to KGTools.showKGView. The message is
 * fitted only after attachment, once the message view has a measured size. The isShowing flag, set
 * by show and cleared by closeCurrentWindow, stops a second show call from laying out or
 * displaying the view again.
 */
package com.lorlabex.ui.account.views;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.SizeAdapter;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.ui.account.KGUIAccount;
import com.lorlabex.ui.account.R;

class KGHintView extends KGViewGroup {

    /**
     * Created once in the constructor from the screen size and the 1136 by 640 pair; layoutButtons
     * reuses it so the button sizes follow the same widthMatch(595) and heightMatch(360) as the
     * panel.
     */
    private final SizeAdapter mSizeAdapter;

    private final LinearLayout ll_btn_container;

    private final TextView tv_title, tv_message;

    /**
     * Created lazily by createFirstButton and createSecondButton, so each stays null until a
     * setter for that button runs; layoutButtons checks for null before adding either.
     */
    private TextView tv_first, tv_second;

    /**
     * Held apart from the buttons because the labels are only fitted in layoutButtons, where the
     * button width and height are known.
     */
    private String firstBtnText, secondBtnText;

    private final ImageView iv_close;

    /**
     * onlyOneButton and hideCloseButton are read by layoutButtons and then reset; isShowing guards
     * show against a repeated call.
     */
    private boolean onlyOneButton, hideCloseButton, isShowing;

    /**
     * Stored by setMessage and fitted into tv_message only in onAttached, so changing it after
     * attachment does not by itself refit the text already shown.
     */
    private CharSequence message;

    private Activity mActivity;

    KGHintView(Activity activity) {
        super(activity);
        mActivity = activity;
        this.setBackgroundColor(UIUtil.getColor(activity, "kg_tools__translucent"));

        // Applies the language from the shared account data before this view builds its children.
        KGTools.setLang(KGUIAccount.getInstance().getKGUIAccountData().getLang());

        // The 1136 and 640 arguments set the frame in which the 595 by 360 panel and the other
        // sizes below are given.
        mSizeAdapter = new SizeAdapter(UIUtil.scWidth(), UIUtil.scHeight(), 1136, 640);

        // The title strip and the square close icon share this 35dp height.
        int titleH       = UIUtil.dp2px(activity, 35);
        int hintViewW    = mSizeAdapter.widthMatch(595);
        int hintViewH    = mSizeAdapter.heightMatch(360);

        View codeBg = new View(activity);
        // Later children are positioned by rules against this view's id, so the id is set before
        // they are added.
        codeBg.setId(UIUtil.getId(activity, "kg_tools__message_panel"));

        LayoutParams codeBgLP = new LayoutParams(hintViewW, hintViewH);
        codeBgLP.addRule(CENTER_IN_PARENT);
        this.addView(codeBg, codeBgLP);
        codeBg.setBackgroundResource(UIUtil.getDrawableId(activity, "kg_ui_account__bg_popup"));

        tv_title = new TextView(activity);
        tv_title.setId(UIUtil.getId(activity, "kg_tools__title"));
        tv_title.setTextColor(UIUtil.getColor(activity, "kg_ui_account__pop_title"));
        tv_title.setTextSize(18);
        tv_title.setEllipsize(TextUtils.TruncateAt.END);
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setSingleLine();
        tv_title.setIncludeFontPadding(false);
        // The strip spans the full panel width and sits on the panel's top edge.
        LayoutParams tvTitleLP = new LayoutParams(hintViewW, titleH);
        tvTitleLP.addRule(CENTER_HORIZONTAL);
        tvTitleLP.addRule(ALIGN_TOP, codeBg.getId());
        this.addView(tv_title, tvTitleLP);
        tv_title.setBackgroundResource(UIUtil.getDrawableId(activity, "kg_ui_account__bg_popup_title"));

        this.iv_close = new ImageView(activity);
        iv_close.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // A titleH by titleH square pinned to the strip's top right corner, which is why
        // setTitleText takes two strip heights out of the text width.
        LayoutParams iv_closeLP = new LayoutParams(titleH, titleH);
        iv_closeLP.addRule(ALIGN_RIGHT, tv_title.getId());
        iv_closeLP.addRule(ALIGN_TOP, tv_title.getId());
        this.addView(iv_close, iv_closeLP);
        iv_close.setImageResource(UIUtil.getDrawableId(activity, "kg_ui_account__btn_popup_close"));

        iv_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeCurrentWindow();
            }
        });

        // Added before tv_message because the message's ABOVE rule refers to this container's id.
        ll_btn_container = new LinearLayout(activity);
        ll_btn_container.setId(R.id.kg_ui_account__btn_container);
        ll_btn_container.setBackgroundDrawable(null);
        ll_btn_container.setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutParams llBtnLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        llBtnLP.addRule(ALIGN_BOTTOM, codeBg.getId());
        // Keeps the 30-in-360 ratio of the panel height; for a panel 720 px high this gives 30 *
        // 720 / 360 = 60 px under the buttons.
        llBtnLP.bottomMargin = 30 * hintViewH / 360;
        this.addView(ll_btn_container, llBtnLP);

        tv_message = new TextView(activity);
        tv_message.setTextSize(14);
        tv_message.setTextColor(UIUtil.getColor(activity, "kg_ui_account__content"));
        tv_message.setGravity(Gravity.CENTER);
        tv_message.setIncludeFontPadding(false);
        // MATCH_PARENT together with the BELOW, ABOVE and left/right alignment rules makes the
        // message fill the panel between the title strip and the buttons, inset by widthMatch(40)
        // on each side.
        LayoutParams tvMessageLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        tvMessageLP.addRule(BELOW, tv_title.getId());
        tvMessageLP.addRule(ABOVE, ll_btn_container.getId());
        tvMessageLP.addRule(ALIGN_LEFT, codeBg.getId());
        tvMessageLP.addRule(ALIGN_RIGHT, codeBg.getId());
        tvMessageLP.leftMargin = tvMessageLP.rightMargin = mSizeAdapter.widthMatch(40);
        this.addView(tv_message, tvMessageLP);
    }

    public KGHintView setTitleText(int res) {
        this.setTitleText(UIUtil.getString(getContext(), res));
        return this;
    }

    public KGHintView setTitleText(String title) {
        // Reads the size the constructor gave the title strip and takes away one strip height per
        // side, for the close icon and a matching gap; a 595 px by 35 px strip leaves 595 - 70 =
        // 525 px for text.
        int _titleH = tv_title.getLayoutParams().height;
        int _titleW = tv_title.getLayoutParams().width - _titleH * 2;
        TvUtil.autoFitText(this.tv_title, title, _titleW, _titleH);
        return this;
    }

    public KGHintView setMessage(int res) {
        this.setMessage(UIUtil.getText(getContext(), res));
        return this;
    }

    public KGHintView setMessage(CharSequence message) {
        // Only stores the text; fitting waits for onAttached.
        this.message = message;
        return this;
    }

    public KGHintView setFirstBtnBackground(int resId) {
        // Each button setter first calls the matching create method, so setters can be chained in
        // any order and the button exists before a background or listener is applied.
        this.createFirstButton();
        this.tv_first.setBackgroundResource(resId);
        return this;
    }

    public KGHintView setFirstBtnBackground(Drawable drawable) {
        this.createFirstButton();
        this.tv_first.setBackgroundDrawable(drawable);
        return this;
    }

    public KGHintView setSecondBtnBackground(int resId) {
        this.createSecondButton();
        this.tv_second.setBackgroundResource(resId);
        return this;
    }

    public KGHintView setSecondBtnBackground(Drawable drawable) {
        this.createSecondButton();
        this.tv_second.setBackgroundDrawable(drawable);
        return this;
    }

    public KGHintView setFirstBtnText(int res) {
        this.setFirstBtnText(UIUtil.getString(getContext(), res));
        return this;
    }

    public KGHintView setFirstBtnText(String text) {
        // The text is kept until layoutButtons fits it to the button size.
        this.createFirstButton();
        this.firstBtnText = text;
        return this;
    }

    public KGHintView setSecondBtnText(int res) {
        this.setSecondBtnText(UIUtil.getString(getContext(), res));
        return this;
    }

    public KGHintView setSecondBtnText(String text) {
        this.createSecondButton();
        this.secondBtnText = text;
        return this;
    }

    public KGHintView setOnFirstBtnClickListener(View.OnClickListener listener) {
        this.createFirstButton();
        this.tv_first.setOnClickListener(listener);
        return this;
    }

    public KGHintView setOnSecondBtnClickListener(View.OnClickListener listener) {
        this.createSecondButton();
        this.tv_second.setOnClickListener(listener);
        return this;
    }

    public KGHintView setOnlyOneButton() {
        // Holds for one show call only, since layoutButtons clears it after use.
        this.onlyOneButton = true;
        return this;
    }

    public KGHintView setHideCloseButton() {
        this.hideCloseButton = true;
        return this;
    }

    /**
     * Fills ll_btn_container and fits the button labels. Sizes keep the 595 by 360 ratios with
     * integer division: at hintWidth 595 and hintHeight 360, paddingSpace is 25, btnPadding 12,
     * btnWidth 260 and btnHeight 60; each button has btnPadding on both sides, so two buttons sit
     * 24 px apart.
     */
    private void layoutButtons() {

        int hintWidth   = mSizeAdapter.widthMatch(595);
        int hintHeight  = mSizeAdapter.heightMatch(360);

        int paddingSpace = 25 * hintWidth / 595;
        int btnPadding = paddingSpace / 2;
        int btnWidth     = 260 * hintWidth / 595;
        int btnHeight    = 60 * hintHeight / 360;

        // The child count shows how many buttons an earlier pass added, so existing buttons are
        // not added twice.
        int childCount = ll_btn_container.getChildCount();

        if (onlyOneButton) {

            if (tv_first == null) {
                KGLog.v("[sdk-log-UIAccount]", "[KGHintView | layoutButtons] ==> not create left button");
            } else {
                // With no children the first button is added; with two present the second is
                // removed so only the first remains.
                if (childCount == 0) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(btnWidth, btnHeight);
                    params.rightMargin = btnPadding;
                    params.leftMargin  = btnPadding;
                    ll_btn_container.addView(tv_first, params);
                } else if (childCount == 2) {
                    ll_btn_container.removeViewAt(1);
                }

                TvUtil.autoFitText(tv_first, firstBtnText, btnWidth, btnHeight);
            }

        } else if (tv_first == null) {
            // In two-button mode both buttons must exist; if either is missing nothing is added
            // and only a warning is logged.
            KGLog.w("[sdk-log-UIAccount]", "[KGHintView | layoutButton] ==> not create left button");
        } else if (tv_second == null) {
            KGLog.w("[sdk-log-UIAccount]", "[KGHintView | layoutButton] ==> not create right button");
        } else {

            // No children adds the first then the second; one child means only the first was added
            // before, so just the second is appended.
            if (childCount == 0) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(btnWidth, btnHeight);
                params.rightMargin = btnPadding;
                params.leftMargin  = btnPadding;
                ll_btn_container.addView(tv_first, params);

                params = new LinearLayout.LayoutParams(btnWidth, btnHeight);
                params.rightMargin = btnPadding;
                params.leftMargin  = btnPadding;
                ll_btn_container.addView(tv_second, params);
            } else if (childCount == 1) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(btnWidth, btnHeight);
                params.rightMargin = btnPadding;
                params.leftMargin  = btnPadding;
                ll_btn_container.addView(tv_second, params);
            }

            TvUtil.autoFitText(tv_first, firstBtnText, btnWidth, btnHeight);
            TvUtil.autoFitText(tv_second, secondBtnText, btnWidth, btnHeight);
        }

        if (hideCloseButton) {
            // INVISIBLE rather than GONE, so the icon keeps its space in the title strip.
            iv_close.setVisibility(INVISIBLE);
        }

        // Reset here so a later show on the same instance needs the flags set again.
        onlyOneButton = hideCloseButton = false;
    }

    private void createFirstButton() {
        // Creates the button at most once; later calls keep the existing view along with any
        // background or listener already set on it.
        if (tv_first == null) {
            tv_first = new TextView(getContext());
            tv_first.setTextSize(14);
            tv_first.setSingleLine();
            tv_first.setTextColor(UIUtil.getColor(mActivity, "kg_ui_account__btn_text"));
            tv_first.setGravity(Gravity.CENTER);
            tv_first.setIncludeFontPadding(false);

            KGLog.v("[sdk-log-UIAccount]", "[KGHintView | createFirstButton] ==> create first button");
        }
    }

    private void createSecondButton() {
        if (tv_second == null) {
            tv_second = new TextView(getContext());
            tv_second.setTextSize(14);
            tv_second.setSingleLine();
            tv_second.setTextColor(UIUtil.getColor(mActivity, "kg_ui_account__btn_text"));
            tv_second.setGravity(Gravity.CENTER);
            tv_second.setIncludeFontPadding(false);

            KGLog.v("[sdk-log-UIAccount]", "[KGHintView | createSecondButton] ==> create second button");
        }
    }

    public void show() {
        // Returns at once while already showing; otherwise the buttons are laid out before the
        // view goes to showKGView, so they are in place when it attaches.
        if (isShowing) return;

        this.isShowing = true;
        this.layoutButtons();

        KGTools.showKGView(mActivity, this);
    }

    @Override
    protected void onAttached() {
        // the message can only be fitted once the view has been measured
        post(new Runnable() {
            @Override
            public void run() {
                // Uses tv_message's measured width and height as the bounds and whatever message
                // is stored when the runnable runs.
                TvUtil.moreLineAutoFitText(tv_message, message, tv_message.getWidth(), tv_message.getHeight());
            }
        });
    }

    @Override
    public void closeCurrentWindow() {
        // Cleared before the base class closes the window so this instance can be shown again.
        isShowing = false;
        super.closeCurrentWindow();
    }

}
