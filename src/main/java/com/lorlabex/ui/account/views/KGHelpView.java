/*
 * Builds a centred help popup with a title bar, a close button and three stacked buttons. Each
 * button only reports a fixed event code to the KGUIAccount callback and leaves the handling to
 * the caller. The close button is the only control that closes the window. Sizes come from a
 * SizeAdapter against a 1280x720 design, and the view keeps no state beyond its child views.
 */
package com.lorlabex.ui.account.views;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.SizeAdapter;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.ui.account.KGUIAccount;
import com.lorlabex.ui.account.R;

import org.json.JSONObject;

/**
 * 选择联系客服方式的视图
 */
class KGHelpView extends KGViewGroup {

    KGHelpView(Activity activity) {
        super(activity);
        setBackgroundColor(UIUtil.getColor(activity, "kg_tools__translucent"));

        int btnBgRes = UIUtil.getDrawableId(activity, "kg_ui_account__btn_blue");
        // The design reference here is 1280x720, so these design numbers are not comparable with
        // the binding view's 1136x640 ones.
        SizeAdapter sizeAdapter = new SizeAdapter(UIUtil.scWidth(), UIUtil.scHeight(), 1280, 720);

        int defaultTitleHeight = UIUtil.dp2px(activity, 35);
        int w = sizeAdapter.widthMatch(650);
        int h = sizeAdapter.heightMatch(440);
        int viewWdith = w;
        // Adding the title height to the scaled body height keeps the full body of h below the
        // title bar inside the panel.
        int viewHeight = h + defaultTitleHeight;

        View panelContainer = new View(activity);
        panelContainer.setId(UIUtil.getId(activity, "kg_tools__message_panel"));
        // 布局大小
        LayoutParams panelContainerLayoutParams = new LayoutParams(
                viewWdith, viewHeight);
        panelContainerLayoutParams.addRule(CENTER_IN_PARENT);
        addView(panelContainer, panelContainerLayoutParams);
        panelContainer.setBackgroundResource(UIUtil.getDrawableId(activity, "kg_ui_account__bg_popup"));

        // The same string serves as the popup title and as the first button's label.
        String kefu = UIUtil.getString(activity, R.string.kg_ui_account__contact_customer_service);
        TextView titleTextView = new TextView(activity);
        titleTextView.setId(UIUtil.getId(activity, "kg_tools__title"));
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTextColor(UIUtil.getColor(activity, "kg_ui_account__pop_title"));
        titleTextView.setTextSize(18);
        titleTextView.setIncludeFontPadding(false);
        // 标题布局参数
        LayoutParams titleTextViewLayoutParams = new LayoutParams(viewWdith, defaultTitleHeight);
        titleTextViewLayoutParams.addRule(ALIGN_TOP, panelContainer.getId());
        titleTextViewLayoutParams.addRule(CENTER_HORIZONTAL);
        addView(titleTextView, titleTextViewLayoutParams);
        titleTextView.setBackgroundResource(UIUtil.getDrawableId(activity, "kg_ui_account__bg_popup_title"));
        // The fit width reserves one title height on each side, keeping the centred text clear of
        // the square close button at the right.
        TvUtil.autoFitText(titleTextView, kefu, viewWdith - defaultTitleHeight * 2, defaultTitleHeight);

        Drawable closeDrawable = UIUtil.getDrawable(activity, "kg_ui_account__btn_popup_close");
        ImageView closeIconImageView = new ImageView(activity);
        closeIconImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LayoutParams closeImageviewLayoutParams = new LayoutParams(defaultTitleHeight, defaultTitleHeight);
        // Aligned to the title view, which is itself aligned to the panel top, so the close button
        // lands in the panel's top-right corner.
        closeImageviewLayoutParams.addRule(ALIGN_TOP, titleTextView.getId());
        closeImageviewLayoutParams.addRule(ALIGN_RIGHT, titleTextView.getId());
        addView(closeIconImageView, closeImageviewLayoutParams);
        closeIconImageView.setBackgroundDrawable(closeDrawable);

        LinearLayout btnContainerLayout = new LinearLayout(activity);
        btnContainerLayout.setOrientation(LinearLayout.VERTICAL);
        btnContainerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        int btnContainerLayoutWidth = sizeAdapter.widthMatch(480);
        // The top padding plus each button's top margin and height set the vertical spacing: in
        // design units, 25 + 3 * (45 + 75) = 385 of the 440-unit body.
        btnContainerLayout.setPadding(0, sizeAdapter.heightMatch(25), 0, 0);
        LayoutParams btnContainerLayoutParmas = new LayoutParams(btnContainerLayoutWidth, LayoutParams.MATCH_PARENT);
        btnContainerLayoutParmas.addRule(CENTER_HORIZONTAL);
        btnContainerLayoutParmas.addRule(BELOW, titleTextView.getId());
        btnContainerLayoutParmas.addRule(ALIGN_BOTTOM, panelContainer.getId());
        btnContainerLayoutParmas.addRule(ALIGN_LEFT, panelContainer.getId());
        btnContainerLayoutParmas.addRule(ALIGN_RIGHT, panelContainer.getId());
        addView(btnContainerLayout, btnContainerLayoutParmas);

        int btnTextColor = UIUtil.getColor(activity, "kg_ui_account__btn_text");
        int btnHeight = sizeAdapter.heightMatch(75);
        int margin = sizeAdapter.heightMatch(45);
        // Text is fitted 10dp narrower than the button so it stays off the background edges.
        int btnTextWidth = btnContainerLayoutWidth - UIUtil.dp2px(activity, 10);

        TextView contactWithKeFuTextView = new TextView(activity);
        contactWithKeFuTextView.setSingleLine();
        contactWithKeFuTextView.setGravity(Gravity.CENTER);
        contactWithKeFuTextView.setTextColor(btnTextColor);
        contactWithKeFuTextView.setTextSize(14);
        contactWithKeFuTextView.setIncludeFontPadding(false);
        // Each button gets its own LayoutParams; all three share the same width, height and top
        // margin.
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(btnContainerLayoutWidth, btnHeight);
        layoutParams1.topMargin = margin;
        btnContainerLayout.addView(contactWithKeFuTextView, layoutParams1);
        contactWithKeFuTextView.setBackgroundResource(btnBgRes);
        TvUtil.autoFitText(contactWithKeFuTextView, kefu, btnTextWidth, btnHeight);

        TextView tv_btn_faq = new TextView(activity);
        tv_btn_faq.setSingleLine();
        tv_btn_faq.setGravity(Gravity.CENTER);
        tv_btn_faq.setTextColor(btnTextColor);
        tv_btn_faq.setTextSize(14);
        tv_btn_faq.setIncludeFontPadding(false);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(btnContainerLayoutWidth, btnHeight);
        layoutParams2.topMargin = margin;
        btnContainerLayout.addView(tv_btn_faq, layoutParams2);
        tv_btn_faq.setBackgroundResource(btnBgRes);
        TvUtil.autoFitText(tv_btn_faq, UIUtil.getString(activity, R.string.kg_ui_account__faq), btnTextWidth, btnHeight);

        TextView tv_btn_con_game_moderator = new TextView(activity);
        tv_btn_con_game_moderator.setSingleLine();
        tv_btn_con_game_moderator.setGravity(Gravity.CENTER);
        tv_btn_con_game_moderator.setTextColor(btnTextColor);
        tv_btn_con_game_moderator.setTextSize(14);
        tv_btn_con_game_moderator.setIncludeFontPadding(false);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(btnContainerLayoutWidth, btnHeight);
        layoutParams3.topMargin = margin;
        btnContainerLayout.addView(tv_btn_con_game_moderator, layoutParams3);
        tv_btn_con_game_moderator.setBackgroundResource(btnBgRes);
        TvUtil.autoFitText(tv_btn_con_game_moderator, UIUtil.getString(activity, R.string.kg_ui_account__contact_the_game_moderator), btnTextWidth, btnHeight);

        // add listener
        closeIconImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this popup through the inherited closeCurrentWindow without sending any
                // callback.
                closeCurrentWindow();
            }
        });

        // 联系客服，回调给调用方，不自己处理
        contactWithKeFuTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Codes are 4001 for this button, 4002 for the faq button and 4003 for the
                // moderator button. With no callback registered, a click does nothing, and the
                // popup stays open either way.
                if (KGUIAccount.getInstance().getCallback() != null) {
                    JSONObject msg = JsonUtil.put("eventCode", 4001);
                    KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(msg);
                }
            }
        });

        // 玩家自助，回调给调用方，不自己处理
        tv_btn_faq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (KGUIAccount.getInstance().getCallback() != null) {
                    // Like the other two buttons, the message holds only eventCode, with no
                    // parameters object.
                    JSONObject msg = JsonUtil.put("eventCode", 4002);
                    KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(msg);
                }
            }
        });

        // 联系游戏管理员，回调给调用方，不自己处理
        tv_btn_con_game_moderator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (KGUIAccount.getInstance().getCallback() != null) {
                    // The same null check applies: with no registered callback, the tap is
                    // ignored.
                    JSONObject msg = JsonUtil.put("eventCode", 4003);
                    KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(msg);
                }
            }
        });
    }

}
