/*
 * Shows a panel that lists one button per social platform the account data supports and, when one
 * is tapped, opens a KGHintView asking the user to confirm switching to that platform. The
 * constructor lays out the title strip, close icon, bottom hint text and a vertical list, then
 * calls createAccountView for each supported type. Each row carries its SocialType as a tag; its
 * click listener maps the tag to an event code and picks showBoundView or showUnbindView from the
 * account's bound state. Confirming in those dialogs closes the dialog and, when a callback is
 * registered, passes it a JSON object holding eventCode.
 */
package com.lorlabex.ui.account.views;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.SizeAdapter;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.ui.account.KGUIAccount;
import com.lorlabex.ui.account.R;
import com.lorlabex.ui.account.user.KGUIAccountUserData;
import com.lorlabex.ui.account.user.SocialType;
import com.lorlabex.ui.account.user.SocialUserData;

import org.json.JSONObject;

class KGSwitchAccountView extends KGViewGroup {

    /**
     * Vertical container filled by createAccountView, one row per supported social type, in the
     * order getSupportSocialType returns them.
     */
    private final LinearLayout ll_account_list;
    /**
     * Read once in the constructor before the rows are built, because createAccountView applies it
     * to every row label.
     */
    private final int btnTextColor;
    private Activity mActivity;

    KGSwitchAccountView(Activity activity) {
        super(activity);
        this.mActivity = activity;
        this.setBackgroundColor(UIUtil.getColor(activity, "kg_tools__translucent"));

        // Sizes here are given in a 1280 by 720 frame, not the 1136 by 640 one KGHintView uses;
        // the panel is widthMatch(800) by heightMatch(560).
        SizeAdapter mSizeAdapter  = new SizeAdapter(UIUtil.scWidth(), UIUtil.scHeight(), 1280, 720);
        int hintViewW       	  = mSizeAdapter.widthMatch(800);
        int hintViewH             = mSizeAdapter.heightMatch(560);
        int titleH                = UIUtil.dp2px(activity, 35);

        View codeBg = new RelativeLayout(activity);
        codeBg.setId(UIUtil.getId(activity, "kg_tools__message_panel"));

        LayoutParams codeBgLP = new LayoutParams(hintViewW, hintViewH);
        codeBgLP.addRule(CENTER_IN_PARENT);
        this.addView(codeBg, codeBgLP);
        codeBg.setBackgroundResource(UIUtil.getDrawableId(activity, "kg_ui_account__bg_popup"));

        TextView tv_title = new TextView(activity);
        tv_title.setId(UIUtil.getId(activity, "kg_tools__title"));
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setTextColor(UIUtil.getColor(activity, "kg_ui_account__pop_title"));
        tv_title.setTextSize(18);
        tv_title.setIncludeFontPadding(false);
        LayoutParams tvTitleLP = new LayoutParams(hintViewW, titleH);
        tvTitleLP.addRule(ALIGN_TOP, codeBg.getId());
        tvTitleLP.addRule(CENTER_HORIZONTAL);
        this.addView(tv_title, tvTitleLP);
        tv_title.setBackgroundResource(UIUtil.getDrawableId(activity, "kg_ui_account__bg_popup_title"));

        // Two title heights are left out of the title's text width, as in KGHintView.setTitleText,
        // to clear the close icon square at the right end.
        int titlePadding = titleH * 2;
        int titleWidth = hintViewW - titlePadding;
        TvUtil.autoFitText(tv_title, UIUtil.getString(activity, R.string.kg_ui_account__switch_account), titleWidth, titleH);

        ImageView iv_close = new ImageView(activity);
        iv_close.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv_close.setBackgroundDrawable(null);

        // The close icon is pinned to the panel's top right corner, inside the title strip.
        LayoutParams iv_closeLP = new LayoutParams(titleH, titleH);
        iv_closeLP.addRule(ALIGN_TOP, codeBg.getId());
        iv_closeLP.addRule(ALIGN_RIGHT, codeBg.getId());
        this.addView(iv_close, iv_closeLP);
        iv_close.setBackgroundResource(UIUtil.getDrawableId(activity, "kg_ui_account__btn_popup_close"));

        // The hint is anchored to the panel's bottom edge, heightMatch(40) above it, and the
        // account list is placed above the hint.
        TextView tv_hints = new TextView(activity);
        tv_hints.setId(R.id.kg_ui_account__switch_account_hint);
        tv_hints.setTextSize(14);
        tv_hints.setGravity(Gravity.CENTER);
        tv_hints.setIncludeFontPadding(false);
        tv_hints.setTextColor(UIUtil.getColor(activity, "kg_ui_account__content"));
        // hintPadding is reused for three values: first this 30dp side padding, then the fit width
        // widthMatch(800), then the 3dp icon padding passed to createAccountView.
        int hintPadding = UIUtil.dp2px(activity, 30);
        tv_hints.setPadding(hintPadding, 0, hintPadding, 0);
        LayoutParams tvHintsLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tvHintsLP.addRule(ALIGN_LEFT, codeBg.getId());
        tvHintsLP.addRule(ALIGN_RIGHT, codeBg.getId());
        tvHintsLP.addRule(ALIGN_BOTTOM, codeBg.getId());
        tvHintsLP.bottomMargin = mSizeAdapter.heightMatch(40);
        this.addView(tv_hints, tvHintsLP);

        hintPadding = mSizeAdapter.widthMatch(800);

        // The hint text is fitted over several lines, bounded by the panel width and a height of
        // 32sp converted to pixels.
        TvUtil.moreLineAutoFitText(tv_hints, UIUtil.getString(activity, R.string.kg_ui_account__switch_account_hint), hintPadding, UIUtil.sp2px(activity, 32));

        // Used both as the list's gap under the title and as each row's top margin.
        int list_margin_top = mSizeAdapter.heightMatch(30);

        ll_account_list = new LinearLayout(activity);
        ll_account_list.setOrientation(LinearLayout.VERTICAL);
        ll_account_list.setGravity(Gravity.CENTER_HORIZONTAL);
        // Fills the space between the title strip and the hint; rows are centered horizontally.
        LayoutParams llAccountListLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        llAccountListLP.addRule(BELOW, tv_title.getId());
        llAccountListLP.addRule(ABOVE, tv_hints.getId());
        llAccountListLP.topMargin = list_margin_top;
        this.addView(ll_account_list, llAccountListLP);

        // Row size and icon left margin in the 1280 by 720 frame: each row is widthMatch(480) by
        // heightMatch(70), with widthMatch(30) before the icon.
        int btnW   = mSizeAdapter.widthMatch(480);
        int btnH   = mSizeAdapter.heightMatch(70);
        int margin = mSizeAdapter.widthMatch(30);
                  hintPadding = UIUtil.dp2px(activity, 3);

        btnTextColor  = UIUtil.getColor(activity, "kg_ui_account__btn_text");

        KGUIAccountUserData mUserData = KGUIAccount.getInstance().getKGUIAccountData();

        // Each supported type must map to non-null user data, because createAccountView calls
        // getType on it at once.
        for (SocialType type : mUserData.getSupportSocialType()) {
            createAccountView(mUserData.getSocialUserDataByType(type), btnW, btnH, list_margin_top, margin, hintPadding);
        }

        // Closing goes straight to KGViewGroup.closeCurrentWindow; this view keeps no showing flag
        // of its own.
        iv_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });

    }

    /**
     * Builds one row: a square icon and a centered label inside a horizontal layout with the blue
     * button background, appended to ll_account_list. The row's SocialType tag is what the click
     * listener reads back to choose the event code.
     */
    private void createAccountView(SocialUserData data, int btnW, int btnH, int topMargin, int leftMargin, int padding) {

        SocialType accountType = data.getType();

        LinearLayout ll_item_layout = new LinearLayout(mActivity);
        ll_item_layout.setOrientation(LinearLayout.HORIZONTAL);
        ll_item_layout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams llItemLayoutLP = new LinearLayout.LayoutParams(btnW, btnH);
        llItemLayoutLP.topMargin = topMargin;

        ll_item_layout.setLayoutParams(llItemLayoutLP);
        ll_item_layout.setBackgroundResource(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_blue"));
        ll_item_layout.setTag(accountType);

        View view_icon = new View(mActivity);
        // The icon fills the row height less the top and bottom padding and one extra pixel; with
        // btnH 70 and padding 9 it is 70 - 18 - 1 = 51 px square.
        int mIconSize = btnH - padding * 2 - 1;
        LinearLayout.LayoutParams llIconLP = new LinearLayout.LayoutParams(mIconSize, mIconSize);
        llIconLP.leftMargin = leftMargin;
        llIconLP.bottomMargin = padding;
        llIconLP.topMargin = padding;
        view_icon.setLayoutParams(llIconLP);

        TextView tv_item_text = new TextView(mActivity);
        tv_item_text.setTextSize(14);
        tv_item_text.setSingleLine();
        tv_item_text.setGravity(Gravity.CENTER);
        tv_item_text.setTextColor(btnTextColor);
        tv_item_text.setIncludeFontPadding(false);
        // -1 is MATCH_PARENT, so the label takes the width left after the icon and its margin.
        LinearLayout.LayoutParams tvItemTextLP = new LinearLayout.LayoutParams(-1, btnH);
        tv_item_text.setLayoutParams(tvItemTextLP);

        ll_item_layout.addView(view_icon);
        ll_item_layout.addView(tv_item_text);

        ll_account_list.addView(ll_item_layout);

        // Only Wechat, Facebook, Google and VK get an icon; any other type leaves the icon view
        // without a background, though it still takes its space.
        if (SocialType.Wechat.equals(accountType)) {
            view_icon.setBackgroundResource(UIUtil.getDrawableId(mActivity, "kg_ui_account__icon_account_wechat"));
        } else if (SocialType.Facebook.equals(accountType)) {
            view_icon.setBackgroundResource(UIUtil.getDrawableId(mActivity, "kg_ui_account__icon_account_facebook"));
        } else if (SocialType.Google.equals(accountType)) {
            view_icon.setBackgroundResource(UIUtil.getDrawableId(mActivity, "kg_ui_account__icon_account_google"));
        } else if (SocialType.VK.equals(accountType)) {
            view_icon.setBackgroundResource(UIUtil.getDrawableId(mActivity, "kg_ui_account__icon_account_vk"));
        }

        // The fit width subtracts the icon size twice plus its left margin, leaving a gap on the
        // right equal to the icon; with btnW 480, icon 51 and margin 30 it is 480 - 51 - 30 - 51 =
        // 348 px.
        int _textW = btnW - mIconSize - leftMargin - mIconSize;
        // The label is the enum constant's name, not a localized string.
        TvUtil.autoFitText(tv_item_text, accountType.name(), _textW, btnH);

        ll_item_layout.setOnClickListener(view -> {
            // Codes per platform: Facebook 3001, Google 3002, Wechat 3003, VK 3004; any other tag
            // leaves eventCode 0 and targetType null.
            int eventCode = 0;
            SocialType targetType = null;

            Object tag = view.getTag();

            if (SocialType.Wechat.equals(tag)) {
                eventCode = 3003;
                targetType = SocialType.Wechat;
            } else if (SocialType.Facebook.equals(tag)) {
                eventCode = 3001;
                targetType = SocialType.Facebook;
            } else if (SocialType.Google.equals(tag)) {
                eventCode = 3002;
                targetType = SocialType.Google;
            } else if (SocialType.VK.equals(tag)) {
                eventCode = 3004;
                targetType = SocialType.VK;
            }

            // Bound state is read at click time from the shared account data, so it reflects any
            // change since the list was built.
            if (KGUIAccount.getInstance().getKGUIAccountData().isBindAccount()) {
                showBoundView(eventCode, targetType);
            } else {
                showUnbindView(eventCode);
            }

        });
    }

    /**
     * Builds the dialog for an account that is already bound. If the tapped platform itself is
     * bound, the message names that platform and only a red confirm button is set up; otherwise
     * cancel and confirm buttons share one blue drawable.
     */
    private void showBoundView(int eventCode, SocialType targetType) {

        if (KGUIAccount.getInstance().getKGUIAccountData().getSocialUserDataByType(targetType).isBinding()) {

            String hint = UIUtil.getString(mActivity, R.string.kg_ui_account__switch_role_to_same_social_platform);

            // Stays empty for a type outside the four handled below.
            String platform = "";

            if (targetType == SocialType.Google) {
                platform = UIUtil.getString(mActivity, R.string.kg_ui_account__google_account);
            } else if (targetType == SocialType.Facebook) {
                platform = UIUtil.getString(mActivity, R.string.kg_ui_account__fb_account);
            } else if (targetType == SocialType.VK) {
                platform = UIUtil.getString(mActivity, R.string.kg_ui_account__vk_account);
            } else if (targetType == SocialType.Wechat) {
                platform = UIUtil.getString(mActivity, R.string.kg_ui_account__wechat_account);
            }

            // The platform name fills both format arguments of the hint string.
            hint = String.format(hint, platform, platform);

            KGHintView hintView = new KGHintView(mActivity);
            hintView.setTitleText(R.string.kg_ui_account__switch_account)
                    .setMessage(hint)
                    .setFirstBtnText(R.string.kg_ui_account__confirm)
                    .setFirstBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_popup_red"))
                    .setOnFirstBtnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The dialog is closed before the callback runs; with no callback
                            // registered the tap only closes it.
                            hintView.closeCurrentWindow();
                            if (KGUIAccount.getInstance().getCallback() != null) {
                                JSONObject result = JsonUtil.put("eventCode", eventCode);
                                KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(result);
                            }
                        }
                    }).show();

        } else {

            // One Drawable instance is set as the background of both buttons.
            Drawable btnColor = UIUtil.getDrawable(mActivity, "kg_ui_account__btn_blue");

            KGHintView hintView = new KGHintView(mActivity);
            hintView.setTitleText(R.string.kg_ui_account__switch_account)
                    .setMessage(R.string.kg_ui_account__sure_switch_role_1)
                    .setFirstBtnText(R.string.kg_ui_account__cancel)
                    .setFirstBtnBackground(btnColor)
                    .setSecondBtnText(R.string.kg_ui_account__confirm)
                    .setSecondBtnBackground(btnColor)

                    .setOnFirstBtnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            hintView.closeCurrentWindow();
                        }
                    })

                    .setOnSecondBtnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            hintView.closeCurrentWindow();
                            if (KGUIAccount.getInstance().getCallback() != null) {
                                JSONObject result = JsonUtil.put("eventCode", eventCode);
                                KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(result);
                            }
                        }
                    }).show();
        }

    }

    /**
     * Used when the account is not bound: the first confirm tap swaps in a second warning, and
     * only a confirm tap after that sends eventCode.
     */
    private void showUnbindView(int eventCode) {
        KGHintView hintView = new KGHintView(mActivity);
        hintView.setTitleText(R.string.kg_ui_account__switch_account)
            .setMessage(UIUtil.getHtml(mActivity, R.string.kg_ui_account__sure_switch_role_2))
            .setFirstBtnText(R.string.kg_ui_account__cancel)
            .setFirstBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_blue"))
            .setSecondBtnText(R.string.kg_ui_account__confirm)
            .setSecondBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_popup_red"))

            .setOnFirstBtnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    hintView.closeCurrentWindow();
                }
            })

            .setOnSecondBtnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ask for a second confirmation before sending the event
                    hintView.setMessage(UIUtil.getHtml(mActivity, R.string.kg_ui_account__start_new_game_hint_2))
                            .setOnSecondBtnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // This replacement listener handles the next confirm tap; it
                                    // closes the dialog and, when a callback is registered, sends
                                    // the same eventCode.
                                    hintView.closeCurrentWindow();
                                    if (KGUIAccount.getInstance().getCallback() != null) {
                                        JSONObject result = JsonUtil.put("eventCode", eventCode);
                                        KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(result);
                                    }
                                }
                            }).show();
                }
            }).show();
    }
}
