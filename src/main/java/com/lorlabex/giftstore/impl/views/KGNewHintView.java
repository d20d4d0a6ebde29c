/*
 * Builds a centered pop-up panel with a title, a close button, a scrollable message and one or two
 * caller-supplied buttons. Callers chain the setters, which each return this, and then call
 * show(). Each button's view is created by whichever of its setters runs first. Button texts are
 * only stored until show(), when layoutViews() sizes the message area, places the buttons under it
 * and fits each stored text into its button. The panel's width, set in the constructor, is read
 * back in layoutViews() to work out the button margins.
 */
package com.lorlabex.giftstore.impl.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.widget.KGViewGroup;

public class KGNewHintView extends KGViewGroup {
    //新版本弹窗 外部传入按钮

    private final RelativeLayout mainLayout;
    private TextView titleTv;
    private final TextView messageTv;

    /**
     * When true, layoutViews() places only the first button, centered, and never touches the
     * second.
     */
    private boolean isOnlyOneButton;
    /**
     * Slot 0 holds the first button's text and slot 1 the second's; both stay null until their
     * setters run.
     */
    private String [] btnTextArray;

    /**
     * Button views are not attached to mainLayout here; layoutViews() adds them when show() runs.
     */
    private TextView tv_first;
    private TextView tv_second;

    public KGNewHintView(Activity activity) {
        super(activity);
        KGLog.setDebug(true);
        setWindowGroup(KGGiftStore.class.getName());

        // Design sizes are passed through realSize(); layoutViews() later reads this width back
        // from mainLayout's params to centre the button pair.
        int w = KGGiftStore.realSize(550.0F);
        int h = KGGiftStore.realSize(330.0F);
        mainLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams lpMain = new RelativeLayout.LayoutParams(w, h);
        lpMain.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mainLayout, lpMain);
        // The background image is loaded into the panel itself, so it covers the whole 550 by 330
        // design area.
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__new_pop_hint_bg.png").asDrawable().into(mainLayout);

        int tv_message_padding = KGGiftStore.realSize(20.0F);

        // titleTv
        titleTv = new TextView(getContext());
        titleTv.setId(VTools.getId());
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setTextColor(Color.parseColor("#3D2C17"));
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(23.0F));
        RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, KGGiftStore.realSize(55.0F));
        lpTitle.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lpTitle.topMargin = KGGiftStore.realSize(10.0F);
        mainLayout.addView(titleTv, lpTitle);

        // The close button is a plain TextView used only to hold the close image; tapping it calls
        // closeCurrentWindow().
        TextView closeBtn = new TextView(getContext());
        closeBtn.setId(VTools.getId());
        RelativeLayout.LayoutParams lpCloseBtn =
                new RelativeLayout.LayoutParams(KGGiftStore.realSize(37.0F), KGGiftStore.realSize(57.0F));
        lpCloseBtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lpCloseBtn.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lpCloseBtn.topMargin = KGGiftStore.realSize(2.0F);
        lpCloseBtn.rightMargin = KGGiftStore.realSize(17.0F);
        mainLayout.addView(closeBtn, lpCloseBtn);
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__new_pop_hint_close.png").asDrawable().into(closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });

        // messageTv
        messageTv = new TextView(getContext());
        messageTv.setId(VTools.getId());
        messageTv.setGravity(Gravity.START);
        messageTv.setTextColor(Color.parseColor("#3D2C17"));
        messageTv.setPadding(tv_message_padding, tv_message_padding,
                tv_message_padding, tv_message_padding);
        messageTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(17.0F));
        // Lets text that overflows the message area be scrolled inside the view.
        messageTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        // The full-size height here is only a starting value; layoutViews() replaces it with a
        // fixed height so the buttons fit below.
        RelativeLayout.LayoutParams lpMessage = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lpMessage.addRule(RelativeLayout.BELOW, titleTv.getId());
        mainLayout.addView(messageTv, lpMessage);

        btnTextArray = new String[2];
    }

    public KGNewHintView setTitle(final String title) {
        titleTv.setText(title);
        return this;
    }


    public KGNewHintView setMessage(final CharSequence message) {
        messageTv.setText(message);
        return this;
    }

    public KGNewHintView setMessage(final CharSequence message, int gravity) {
        messageTv.setText(message);
        messageTv.setGravity(gravity);
        return this;
    }

    /**
     * Has to be called before show(), because layoutViews() reads the flag only once.
     */
    public KGNewHintView setOnlyOneButton() {
        isOnlyOneButton = true;
        return this;
    }


    /**
     * Only stores the text; the button view is created now so that layoutViews() has layout params
     * to read, and the text is fitted only at show().
     */
    public KGNewHintView setFirstBtnText(final String text) {
        if (tv_first == null) {
            tv_first = createBtnView();
        }

        btnTextArray[0] = text;
        return this;
    }

    public KGNewHintView setFirstBtnBackground(String imgUrl) {
        if (tv_first == null) {
            tv_first = createBtnView();
        }

        GiftImgLoader.load(imgUrl).asDrawable().into(tv_first);
        return this;
    }


    /**
     * Each call replaces the previous listener; the wrapper passes this dialog and the tapped view
     * on to the caller's listener.
     */
    public KGNewHintView setOnFirstBtnClickListener(OnKGClickListener<KGNewHintView> listener) {
        if (tv_first == null) {
            tv_first = createBtnView();
        }
        tv_first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(KGNewHintView.this, v);
            }
        });
        return this;
    }

    public KGNewHintView setSecondBtnText(final String text) {
        if (tv_second == null) {
            tv_second = createBtnView();
        }

        btnTextArray[1] = text;
        return this;
    }

    public KGNewHintView setSecondBtnBackground(String imgUrl) {
        if (tv_second == null) {
            tv_second = createBtnView();
        }

        GiftImgLoader.load(imgUrl).asDrawable().into(tv_second);
        return this;
    }


    public KGNewHintView setOnSecondBtnClickListener(OnKGClickListener<KGNewHintView> listener) {
        if (tv_second == null) {
            tv_second = createBtnView();
        }
        tv_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(KGNewHintView.this, v);
            }
        });
        return this;
    }


    /**
     * layoutViews() must run before showKGView() so the buttons are attached and their text fitted
     * before the panel appears.
     */
    public void show() {
        layoutViews();
        KGTools.showKGView(this);
    }

    private void layoutViews() {
        int sideMagin;

        RelativeLayout.LayoutParams layoutParams;

        // Reuses the params set in the constructor, so the BELOW rule is already there and is
        // simply set again.
        layoutParams = (RelativeLayout.LayoutParams) messageTv.getLayoutParams();
        // In design units the title takes 10 + 55 = 65 from the top, so a 190-high message leaves
        // 330 - 65 - 190 = 75 for the 48-high buttons.
        layoutParams.height = KGGiftStore.realSize(190.0F);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.BELOW, titleTv.getId());

        // The message is capped at three lines, and TvUtil then fits the text into the message's
        // width and height.
        messageTv.setMaxLines(3);
        messageTv.setLayoutParams(layoutParams);
        TvUtil.autoFitMoreLine(messageTv, messageTv.getText().toString(), layoutParams.width, layoutParams.height);

        // Splits the space left beside two 175-wide buttons and their gap: (550 - 410) / 2 = 70 in
        // design units, which leaves 550 - 140 - 350 = 60 between the buttons.
        sideMagin = (mainLayout.getLayoutParams().width - KGGiftStore.realSize(410.0F)) / 2;

        // One-button case: the first button sits centered below the message.
        if (isOnlyOneButton) {
            layoutParams = (RelativeLayout.LayoutParams) tv_first.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, messageTv.getId());
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mainLayout.addView(tv_first, layoutParams);
            TvUtil.autoFitText(tv_first, btnTextArray[0], layoutParams.width, layoutParams.height);
        } else {
            // Two-button case: the first button is pinned to the start edge and the second to the
            // right edge, each inset by sideMagin.
            layoutParams = (RelativeLayout.LayoutParams) tv_first.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, messageTv.getId());
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            layoutParams.leftMargin = sideMagin;
            mainLayout.addView(tv_first, layoutParams);
            TvUtil.autoFitText(tv_first, btnTextArray[0], layoutParams.width, layoutParams.height);

            layoutParams = (RelativeLayout.LayoutParams) tv_second.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, messageTv.getId());
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.rightMargin = sideMagin;
            mainLayout.addView(tv_second, layoutParams);
            TvUtil.autoFitText(tv_second, btnTextArray[1], layoutParams.width, layoutParams.height);
        }
    }

    /**
     * Builds a single-line, centered button label using the CALIST font from the app assets, with
     * a fixed 175 by 48 design size.
     */
    private TextView createBtnView() {
        TextView textView = new TextView(KGTools.getActivity());
        textView.setId(VTools.getId());
        textView.setSingleLine();
        textView.setTextColor(Color.rgb(244, 236, 213));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(17.0F));
        textView.setGravity(Gravity.CENTER);
        textView.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/CALIST.TTF"));

        // The params are stored on the view so that layoutViews() can cast them, add rules and
        // pass their width and height to the text fitting.
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(175.0F), KGGiftStore.realSize(48.0F));
        textView.setLayoutParams(layoutParams);

        return textView;
    }


}
