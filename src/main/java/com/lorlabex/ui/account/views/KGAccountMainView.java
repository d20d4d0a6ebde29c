/*
 * Builds an account screen by hand and keeps it in step with the shared account data. The
 * constructor creates every child view, sizes it with SizeAdapter or dp values, fits its text with
 * TvUtil, and positions it with RelativeLayout rules that point at the ids of views added before
 * it. The view registers itself as an Observer of KGUIAccountUserData. Each status it receives is
 * posted to the UI thread, turned into a toast or hint dialog by handleNotifyEvent, and followed
 * by updateAllUI, which redraws everything from the current account and its role list. User
 * actions never change the data directly: they send a JSONObject with an eventCode, and sometimes
 * parameters, to the callback set on KGUIAccount, and only when that callback is not null.
 */
package com.lorlabex.ui.account.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.lorlabex.tools.ImgLoader;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.SizeAdapter;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.widget.IToast;
import com.lorlabex.tools.widget.KGLoadingView;
import com.lorlabex.tools.widget.KGView;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.ui.account.KGUIAccount;
import com.lorlabex.ui.account.R;
import com.lorlabex.ui.account.user.CurrentRoleListData;
import com.lorlabex.ui.account.user.KGUIAccountUserData;
import com.lorlabex.ui.account.user.KGUIStatus;
import com.lorlabex.ui.account.user.LorlaBexUserData;
import com.lorlabex.ui.account.user.RoleData;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * A KGViewGroup that adds all its children with RelativeLayout.LayoutParams. Each child's place
 * comes from rules such as BELOW, ALIGN_LEFT and RIGHT_OF that name the ids of siblings. Any view
 * used as an anchor must therefore get an id through setId before the rules that refer to it are
 * added.
 */
public class KGAccountMainView extends KGViewGroup implements Observer {

    /**
     * The Activity is the context for every view and dialog built after construction. onDetached
     * also passes it to KGTools.resetAndRecycle.
     */
    private Activity      mActivity;
    /**
     * The drawable id is looked up by name once, and every IToast.show call in this view passes it
     * as the toast background.
     */
    private final int     mToastBgId;
    /**
     * 4 dp in pixels. It is subtracted from a box's width or height before text is auto-fitted
     * into that box, so the fitted text is a little smaller than the box it sits in.
     */
    private final int     textSpace;
    private final int     btnTextColor;
    /**
     * Built from the screen width and height plus the pair 1136 and 640. Every widthMatch and
     * heightMatch length in this view comes from it.
     */
    private final SizeAdapter mSizeAdapter;

    /**
     * These text views are created once, in the constructor. Afterwards the update methods change
     * only their text, text size and visibility.
     */
    private final TextView
            tv_kg_account,
            tv_keep_login,
            tv_role_count,
            tv_role_count_value,
            tv_one_key_banding,
            tv_tips_dot_def,
            tv_tips_def,
            tv_tips_dot_second,
            tv_tips_second,
            tv_role_tips;
    /**
     * view_arrow changes its drawable between the open and closed states of the account list. Its
     * measured size and right margin also set the size of each close icon in the account rows.
     */
    private final View
            view_arrow,
            view_keep_login,
            view_keep_login_yes,
            view_tips_bg;
    /**
     * ll_account_list holds the rows of the dropdown account list. ll_role_tips and
     * ll_refresh_roles are overlays that sit over the same area as the role grid.
     */
    private final LinearLayout
            ll_account_list,
            ll_role_tips,
            ll_refresh_roles;
    private final RelativeLayout
            rl_kg_account_and_arrow,
            rl_login_and_register;
    private final FrameLayout
            fl_role_list;
    /**
     * nsv_role_list scrolls the role grid, and nsv_account_list scrolls the dropdown account list.
     * The dropdown starts GONE.
     */
    private final NestedScrollView
            nsv_role_list,
            nsv_account_list;
    /**
     * A full-size layer that is shown only while the account list is open. A click on it, or its
     * close-window hook, closes the list.
     */
    private final KGView
            view_account_list_mask;
    private final ImageView
            iv_kg_avatar;

    /**
     * Work is done in a fixed order: shared resources first, then observer registration, then each
     * screen region from top to bottom, and finally the click listeners. Later regions use the ids
     * and LayoutParams of earlier ones, so moving a block can leave a rule pointing at a view that
     * does not exist yet.
     */
    public KGAccountMainView(Activity activity) {
        super(activity);
        mActivity = activity;
        // The same toast background is reused for every message on this screen.
        mToastBgId = UIUtil.getDrawableId(activity, "kg_ui_account__bg_toast");

        // Clears any background the KGViewGroup base may set, so the full-screen ImageView added
        // next is what shows behind everything.
        setBackgroundDrawable(null);
        // Reference lengths used below, such as widthMatch(65) or heightMatch(100), are converted
        // through this adapter.
        mSizeAdapter = new SizeAdapter(UIUtil.scWidth(), UIUtil.scHeight(), 1136, 640);
        btnTextColor = UIUtil.getColor(activity, "kg_ui_account__btn_text");
        textSpace = UIUtil.dp2px(activity, 4);

        KGUIAccountUserData userData = KGUIAccount.getInstance().getKGUIAccountData();
        // Once registered, the data object can call update on this view. The observer is removed
        // again in onDetached.
        userData.addObserver(this);
        // The language from the user data is applied before any UIUtil.getString call below reads
        // a localized string.
        KGTools.setLang(userData.getLang());

        int contentTextColor = UIUtil.getColor(activity, "kg_ui_account__content");

        //region Background 背景
        ImageView iv_background = new ImageView(activity);
        // CENTER_CROP fills the whole view without distortion. The width and height of -1 (match
        // parent) stretch the background over the entire group.
        iv_background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams backgroundL = new RelativeLayout.LayoutParams(-1, -1);
        addView(iv_background, backgroundL);
        int bgId = UIUtil.getDrawableId(activity, "kg_ui_account__bg_account");
        ImgLoader.load(bgId, iv_background);
        //endregion

        //region Top Title Background 顶部标题区域
        final int titleHeight = UIUtil.dp2px(activity, 35);

        Drawable title_bg = UIUtil.getDrawable(activity, "kg_ui_account__bg_top_title");
        final TextView title = new TextView(activity);
        // The title's id is the anchor for the close button, the contact area and the content
        // panel below it.
        title.setId(UIUtil.getId(activity, "kg_tools__title"));
        title.setGravity(Gravity.CENTER);
        title.setTextColor(UIUtil.getColor(activity, "kg_ui_account__title"));
        title.setTextSize(19);
        title.setIncludeFontPadding(false);
        // The width comes from UIUtil.getRatioWidth for the title background at titleHeight. The
        // fitted text is then bounded by titleL.width and titleL.height.
        final RelativeLayout.LayoutParams titleL = new RelativeLayout.LayoutParams(UIUtil.getRatioWidth(title_bg, titleHeight), titleHeight);
        titleL.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(title, titleL);
        title.setBackgroundDrawable(title_bg);

        // 设置标题文字
        int titleTextWidth = titleL.width - textSpace;
        int titleTextHeight = titleL.height - textSpace;
        String titleStr = UIUtil.getString(activity, R.string.kg_ui_account__account);
        TvUtil.autoFitText(title, titleStr, titleTextWidth, titleTextHeight);

        // iv_back gets no layout rules and no id, so it sits at the group's top-left corner and
        // cannot serve as an anchor.
        View iv_back = new View(activity);
        Drawable backImgDrawable = UIUtil.getDrawable(activity, "kg_ui_account__btn_back");
        RelativeLayout.LayoutParams backL = new RelativeLayout.LayoutParams(UIUtil.getRatioWidth(backImgDrawable, titleHeight), titleHeight);
        addView(iv_back, backL);
        iv_back.setBackgroundDrawable(backImgDrawable);

        Drawable closeImgDrawable = UIUtil.getDrawable(activity, "kg_ui_account__btn_close");
        int kgUIAccount__btn_close_width = UIUtil.getRatioWidth(closeImgDrawable, titleHeight);
        View iv_close = new View(activity);
        RelativeLayout.LayoutParams closeL = new RelativeLayout.LayoutParams(kgUIAccount__btn_close_width, titleHeight);
        // The close button is aligned to the right edge of the parent and to the title's bottom
        // edge, so it shares the title's strip.
        closeL.addRule(RelativeLayout.ALIGN_BOTTOM, title.getId());
        closeL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // The contact container runs from the title's right edge to just short of the close
        // button. Its rightMargin equals the close button's width, and its bottom is aligned to
        // the title.
        LinearLayout ll_contact_kg = new LinearLayout(activity);
        ll_contact_kg.setGravity(Gravity.CENTER);
        ll_contact_kg.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams contactKGL = new RelativeLayout.LayoutParams(-1, -1);
        contactKGL.rightMargin = kgUIAccount__btn_close_width;
        contactKGL.addRule(RelativeLayout.RIGHT_OF, title.getId());
        contactKGL.addRule(RelativeLayout.ALIGN_BOTTOM, title.getId());
        addView(ll_contact_kg, contactKGL);

        final TextView tv_contact_kg = new TextView(activity);
        tv_contact_kg.setGravity(Gravity.CENTER);
        tv_contact_kg.setTextColor(btnTextColor);
        tv_contact_kg.setTextSize(14);
        tv_contact_kg.setIncludeFontPadding(false);
        // The button is titleHeight minus btnSpace twice. For example, with a 35 dp strip and 3 dp
        // gaps, 35 - 6 = 29 dp tall, centered by the equal top and bottom margins.
        int btnSpace = UIUtil.dp2px(activity, 3);
        int tv_contact_kgWidth = mSizeAdapter.widthMatch(145);
        int tv_contact_kgHeight = titleHeight - btnSpace * 2;
        int tv_contact_kgVPadding = textSpace;
        LinearLayout.LayoutParams tv_contact_kgL = new LinearLayout.LayoutParams(tv_contact_kgWidth, tv_contact_kgHeight);
        tv_contact_kgL.bottomMargin = btnSpace;
        tv_contact_kgL.topMargin = btnSpace;
        ll_contact_kg.addView(tv_contact_kg, tv_contact_kgL);
        int kgUIAccount__btn_bg_green = UIUtil.getDrawableId(activity, "kg_ui_account__btn_green_small");
        tv_contact_kg.setBackgroundResource(kgUIAccount__btn_bg_green);

        // 设置按钮文字
        String tv_contact_kgStr = UIUtil.getString(activity, R.string.kg_ui_account__contact_customer_service);
        // Only the height is reduced by textSpace here; the full button width is offered to the
        // text.
        TvUtil.autoFitText(tv_contact_kg, tv_contact_kgStr, tv_contact_kgWidth, tv_contact_kgHeight - tv_contact_kgVPadding);

        // The close button is added after the contact container, so it is drawn above it.
        addView(iv_close, closeL);
        iv_close.setBackgroundDrawable(closeImgDrawable);
        //endregion

        //region Content Center 中间卡片
        int content_margin_top = UIUtil.dp2px(activity, 7);
        int content_margin_bottom = UIUtil.dp2px(activity, 10);

        // The content card is the screen width minus widthMatch(65) on each side. For example, on
        // a 1920 px screen with widthMatch(65) at 110, content_width is 1920 - 220 = 1700.
        int content_width = UIUtil.scWidth() - mSizeAdapter.widthMatch(65) * 2;
        // -1 is MATCH_PARENT. Combined with BELOW title and bottomMargin, the card runs from under
        // the title down to near the bottom of the group.
        int content_height = -1;

        View view_Content = new View(activity);
        // The content card's id is the anchor for the logo strip, the avatar, the tips box, the
        // bottom buttons and the other-platform bar.
        view_Content.setId(R.id.kg_ui_account__content_area);
        RelativeLayout.LayoutParams contentL = new RelativeLayout.LayoutParams(content_width, content_height);
        contentL.topMargin = content_margin_top;
        contentL.bottomMargin = content_margin_bottom;
        contentL.addRule(RelativeLayout.BELOW, title.getId());
        contentL.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(view_Content, contentL);
        view_Content.setBackgroundResource(UIUtil.getDrawableId(activity, "kg_ui_account__bg_account_panel"));

        int content_margin_hor = UIUtil.dp2px(activity, 5);

        RelativeLayout rl_logo_And_KG = new RelativeLayout(activity);
        rl_logo_And_KG.setId(R.id.kg_ui_account__logo_and_lorlabex);
        int rl_logo_And_KGHeight = mSizeAdapter.heightMatch(40);
        RelativeLayout.LayoutParams logoAndKGL = new RelativeLayout.LayoutParams(-1, rl_logo_And_KGHeight);
        logoAndKGL.addRule(RelativeLayout.ALIGN_TOP, view_Content.getId());
        logoAndKGL.addRule(RelativeLayout.ALIGN_LEFT, view_Content.getId());
        logoAndKGL.addRule(RelativeLayout.ALIGN_RIGHT, view_Content.getId());
        // The sides use content_margin_bottom (10 dp) and the top uses content_margin_hor (5 dp).
        // The strip spans the card's width minus 10 dp on each side.
        logoAndKGL.rightMargin = logoAndKGL.leftMargin = content_margin_bottom;
        logoAndKGL.topMargin = content_margin_hor;
        addView(rl_logo_And_KG, logoAndKGL);
        int rl_logo_And_KGBg = UIUtil.getDrawableId(activity, "kg_ui_account__title_kg_bg");
        rl_logo_And_KG.setBackgroundResource(rl_logo_And_KGBg);

        int rl_logo_And_KGPadding = UIUtil.dp2px(activity, 2);

        ImageView iv_logo = new ImageView(activity);
        // The 2 dp top and bottom padding keeps the FIT_CENTER logo off the strip's edges. Width
        // -2 lets the logo take its scaled width in the center.
        iv_logo.setPadding(0, rl_logo_And_KGPadding, 0, rl_logo_And_KGPadding);
        iv_logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams iv_logoL = new RelativeLayout.LayoutParams(-2, -1);
        iv_logoL.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl_logo_And_KG.addView(iv_logo, iv_logoL);
        int kg_logo = UIUtil.getDrawableId(activity, "kg_ui_account__title_kglogo");
        iv_logo.setImageResource(kg_logo);

        TextView tv_what_is_lorlabex = new TextView(activity);
        tv_what_is_lorlabex.setTextColor(0xFF845A2D);
        tv_what_is_lorlabex.setTextSize(14);
        tv_what_is_lorlabex.setGravity(Gravity.CENTER);
        tv_what_is_lorlabex.setIncludeFontPadding(false);
        // Wrap width, full strip height, and placed at the strip's right with a margin of 15 dp
        // (content_margin_bottom + content_margin_hor).
        RelativeLayout.LayoutParams what_is_lorlabexL = new RelativeLayout.LayoutParams(-2, -1);
        what_is_lorlabexL.rightMargin = content_margin_bottom + content_margin_hor;
        what_is_lorlabexL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        what_is_lorlabexL.addRule(RelativeLayout.CENTER_VERTICAL);
        rl_logo_And_KG.addView(tv_what_is_lorlabex, what_is_lorlabexL);

        // 设置 「什么是 LorlaBex」文字
        SpannableString tv_what_is_lorlabexStr = new SpannableString(UIUtil.getText(activity, R.string.kg_ui_account__what_is_lorlabex));
        // The underline covers the whole string from 0 to its length. EXCLUSIVE_EXCLUSIVE keeps it
        // from growing if text is later inserted at either end.
        tv_what_is_lorlabexStr.setSpan(new UnderlineSpan(), 0, tv_what_is_lorlabexStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The spanned text is fitted with autoFitHtml so the underline span is kept. The box is
        // widthMatch(300) wide and the strip height minus textSpace tall.
        TvUtil.autoFitHtml(tv_what_is_lorlabex, tv_what_is_lorlabexStr, mSizeAdapter.widthMatch(300), rl_logo_And_KGHeight - textSpace);

        //endregion

        //region LorlaBex Account Avatar LorlaBex 账号信息区域
        final int kg_AvatarWidth = mSizeAdapter.heightMatch(100);
        final int mAccountAvatarMarginLeft = mSizeAdapter.widthMatch(50);
        int kg_AvatarMargin = UIUtil.dp2px(activity, 15);
        iv_kg_avatar = new ImageView(activity);
        iv_kg_avatar.setId(R.id.kg_ui_account__kg_avatar);
        // One pixel of padding on every side lets the frame background show as a border around the
        // cropped image.
        iv_kg_avatar.setPadding(1, 1, 1, 1);
        iv_kg_avatar.setBackgroundResource(UIUtil.getDrawableId(activity, "kg_ui_account__icon_account_frame"));
        iv_kg_avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams iv_kg_avatarL = new RelativeLayout.LayoutParams(kg_AvatarWidth, kg_AvatarWidth);
        iv_kg_avatarL.addRule(RelativeLayout.BELOW, rl_logo_And_KG.getId());
        iv_kg_avatarL.addRule(RelativeLayout.ALIGN_LEFT, view_Content.getId());
        iv_kg_avatarL.leftMargin = mAccountAvatarMarginLeft;
        iv_kg_avatarL.rightMargin = content_margin_hor;
        iv_kg_avatarL.topMargin = content_margin_top;
        addView(iv_kg_avatar, iv_kg_avatarL);

        // The login and register container covers the space right of the avatar, from its top edge
        // to its bottom edge. It stays GONE and empty until updateLoginAndRegisterStatus finds no
        // current account.
        rl_login_and_register = new RelativeLayout(activity);
        rl_login_and_register.setPadding(content_margin_hor, 0, 0, 0);
        RelativeLayout.LayoutParams rl_login_and_registerL = new RelativeLayout.LayoutParams(-2, -1);
        rl_login_and_registerL.addRule(RelativeLayout.RIGHT_OF, iv_kg_avatar.getId());
        rl_login_and_registerL.addRule(RelativeLayout.ALIGN_TOP, iv_kg_avatar.getId());
        rl_login_and_registerL.addRule(RelativeLayout.ALIGN_BOTTOM, iv_kg_avatar.getId());
        addView(rl_login_and_register, rl_login_and_registerL);
        rl_login_and_register.setVisibility(GONE);

        rl_kg_account_and_arrow = new RelativeLayout(activity);
        rl_kg_account_and_arrow.setId(R.id.kg_ui_account__kg_account_and_arrow);
        // Half the card width, minus the avatar's margins, minus its width, minus 15 dp. For
        // example, 850 - 85 - 10 - 180 - 30 = 545. This width is reused for the dropdown list, the
        // keep-login check position and the role-count value.
        int rl_kg_account_and_arrowWidth = (content_width / 2) - iv_kg_avatarL.leftMargin - iv_kg_avatarL.rightMargin - iv_kg_avatarL.width - kg_AvatarMargin;
        int rl_kg_account_and_arrowHeight = mSizeAdapter.heightMatch(45);
        RelativeLayout.LayoutParams rl_kg_account_and_arrowL = new RelativeLayout.LayoutParams(rl_kg_account_and_arrowWidth, rl_kg_account_and_arrowHeight);
        rl_kg_account_and_arrowL.addRule(RelativeLayout.RIGHT_OF, iv_kg_avatar.getId());
        rl_kg_account_and_arrowL.addRule(RelativeLayout.ALIGN_TOP, iv_kg_avatar.getId());
        addView(rl_kg_account_and_arrow, rl_kg_account_and_arrowL);
        rl_kg_account_and_arrow.setBackgroundResource(UIUtil.getDrawableId(activity, "kg_ui_account__bg_account_name"));

        int kgUIAccount__keep_login_margin_top = UIUtil.dp2px(activity, 3);
        int kgUIAccount__role_number_width = UIUtil.dp2px(activity, 17);

        view_arrow = new View(activity);
        // The arrow is two thirds of the row height, with width scaled by 34/23. For example, a 72
        // px row gives a 48 px arrow, 48 * 34 / 23 = 70 px wide after integer truncation.
        int rl_account_arrowHeight = 2 * rl_kg_account_and_arrowHeight / 3;
        int rl_account_arrowWidth = rl_account_arrowHeight * 34 / 23;
        RelativeLayout.LayoutParams rl_account_arrowL = new RelativeLayout.LayoutParams(rl_account_arrowWidth, rl_account_arrowHeight);
        rl_account_arrowL.leftMargin = content_margin_hor;
        rl_account_arrowL.rightMargin = content_margin_hor;
        rl_account_arrowL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rl_account_arrowL.addRule(RelativeLayout.CENTER_VERTICAL);
        rl_kg_account_and_arrow.addView(view_arrow, rl_account_arrowL);
        int arrow = UIUtil.getDrawableId(activity, "kg_ui_account__icon_on");
        view_arrow.setBackgroundResource(arrow);

        tv_kg_account = new TextView(activity);
        tv_kg_account.setSingleLine();
        tv_kg_account.setEllipsize(TextUtils.TruncateAt.END);
        tv_kg_account.setTextColor(getResources().getColor(android.R.color.holo_orange_light));
        tv_kg_account.setTextSize(14);
        // The right padding reserves the arrow's width plus 7 dp. Because the text is single-line
        // with an END ellipsis, long names are cut before they reach the arrow.
        tv_kg_account.setPadding(content_margin_top, 0, rl_account_arrowL.width + content_margin_top, 0);
        tv_kg_account.setIncludeFontPadding(false);
        RelativeLayout.LayoutParams tv_kg_accountL = new RelativeLayout.LayoutParams(-1, -2);
        tv_kg_accountL.addRule(RelativeLayout.CENTER_VERTICAL);
        rl_kg_account_and_arrow.addView(tv_kg_account, tv_kg_accountL);

        int kgUIAccount__keep_login_img_width_height = mSizeAdapter.heightMatch(44);
        // The tick image is 3 dp larger than the check box it sits on.
        int kgUIAccount__keep_login_yes_img_width_height = UIUtil.dp2px(activity, 3) + kgUIAccount__keep_login_img_width_height;

        // 这里计算完是因为整个图标的大小是：2g(卡片头像高度)
        //                                          = 1g(顶部名称+箭头高度)
        //                                          + 2 * kg(「保持登录状态」文字高度)
        // 所以要 (2g - g) / 2 == kg
        // kg == (2g - g) / 2;
        int kgUIAccount__keep_login_running_height = (kg_AvatarWidth - rl_kg_account_and_arrowHeight) / 2;

        tv_keep_login = new TextView(activity);
        RelativeLayout.LayoutParams tv_keep_accountL = new RelativeLayout.LayoutParams(-2, kgUIAccount__keep_login_running_height);
        tv_keep_login.setId(R.id.kg_ui_account__keep_login_text);
        tv_keep_login.setTextColor(contentTextColor);
        tv_keep_login.setTextSize(12);
        tv_keep_login.setSingleLine();
        tv_keep_login.setPadding(content_margin_top, 0, 0, 0);
        tv_keep_login.setIncludeFontPadding(false);
        tv_keep_login.setGravity(Gravity.CENTER_VERTICAL);

        // Bottom-aligned with the avatar, so the keep-login text fills the lowest 54 px band
        // beside it.
        tv_keep_accountL.addRule(RelativeLayout.ALIGN_BOTTOM, iv_kg_avatar.getId());
        tv_keep_accountL.addRule(RelativeLayout.RIGHT_OF, iv_kg_avatar.getId());
        addView(tv_keep_login, tv_keep_accountL);

        // The labels may use two thirds of the name row's width. For example, 545 * 2 / 3 = 363
        // px.
        int keep_login_width = rl_kg_account_and_arrowWidth * 2 / 3;

        // Auto Fit Text
        String keep_login_text = UIUtil.getString(activity, R.string.kg_ui_account__keep_login);
        TvUtil.autoFitText(tv_keep_login, keep_login_text, keep_login_width, kgUIAccount__keep_login_running_height - textSpace / 2);

        view_keep_login = new View(activity);
        view_keep_login.setId(R.id.kg_ui_account__keep_login);
        RelativeLayout.LayoutParams view_keep_loginL = new RelativeLayout.LayoutParams(kgUIAccount__keep_login_img_width_height, kgUIAccount__keep_login_img_width_height);
        // The margin is measured from the avatar's right edge. It puts the check box at the right
        // end of the name row's width, one arrow margin in from that end. For example, 545 - 70 -
        // 10 = 465 px.
        view_keep_loginL.leftMargin = rl_kg_account_and_arrowWidth - view_keep_loginL.width - rl_account_arrowL.leftMargin;

        view_keep_loginL.addRule(RelativeLayout.ALIGN_BOTTOM, iv_kg_avatar.getId());
        view_keep_loginL.addRule(RelativeLayout.RIGHT_OF, iv_kg_avatar.getId());
        addView(view_keep_login, view_keep_loginL);
        int icon_check_bg = UIUtil.getDrawableId(activity, "kg_ui_account__bg_check");
        view_keep_login.setBackgroundResource(icon_check_bg);

        view_keep_login_yes = new View(activity);
        // The tick is aligned to the check box's left and bottom edges. Its extra 3 dp therefore
        // sticks out above and to the right of the box.
        RelativeLayout.LayoutParams kgUIAccount__keep_login_yesL = new RelativeLayout.LayoutParams(kgUIAccount__keep_login_yes_img_width_height, kgUIAccount__keep_login_yes_img_width_height);
        kgUIAccount__keep_login_yesL.addRule(RelativeLayout.ALIGN_LEFT, view_keep_login.getId());
        kgUIAccount__keep_login_yesL.addRule(RelativeLayout.ALIGN_BOTTOM, view_keep_login.getId());
        addView(view_keep_login_yes, kgUIAccount__keep_login_yesL);
        int icon_check = UIUtil.getDrawableId(activity, "kg_ui_account__icon_check");
        view_keep_login_yes.setBackgroundResource(icon_check);

        tv_role_count = new TextView(activity);
        tv_role_count.setId(R.id.kg_ui_account__role_count);
        tv_role_count.setTextColor(contentTextColor);
        tv_role_count.setTextSize(12);
        tv_role_count.setSingleLine();
        tv_role_count.setPadding(content_margin_top, 0, content_margin_hor, 0);
        tv_role_count.setIncludeFontPadding(false);
        tv_role_count.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams tv_role_countL = new RelativeLayout.LayoutParams(-2, kgUIAccount__keep_login_running_height);
        tv_role_countL.addRule(RelativeLayout.ALIGN_BOTTOM, iv_kg_avatar.getId());
        // A bottom margin of one band height lifts the role-count label into the middle band,
        // directly above the keep-login line.
        tv_role_countL.bottomMargin = kgUIAccount__keep_login_running_height;
        tv_role_countL.addRule(RelativeLayout.RIGHT_OF, iv_kg_avatar.getId());
        addView(tv_role_count, tv_role_countL);

        // Auto Fit Text
        String role_count = UIUtil.getString(activity, R.string.kg_ui_account__role_number);
        TvUtil.autoFitText(tv_role_count, role_count, keep_login_width, kgUIAccount__keep_login_running_height - textSpace / 2);

        tv_role_count_value = new TextView(activity);
        tv_role_count_value.setTextColor(contentTextColor);
        tv_role_count_value.setTextSize(12);
        tv_role_count_value.setSingleLine();
        tv_role_count_value.setIncludeFontPadding(false);
        tv_role_count_value.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams tv_role_count_valueL = new RelativeLayout.LayoutParams(-2, kgUIAccount__keep_login_running_height);
        tv_role_count_valueL.addRule(RelativeLayout.ALIGN_BOTTOM, iv_kg_avatar.getId());
        tv_role_count_valueL.bottomMargin = kgUIAccount__keep_login_running_height;
        // The value sits right of the label in the same middle band. Its text is fitted later, in
        // updateCurrentRoleCount.
        tv_role_count_valueL.addRule(RelativeLayout.RIGHT_OF, tv_role_count.getId());
        addView(tv_role_count_value, tv_role_count_valueL);
        //endregion

        //region Tips 提示区域
        view_tips_bg = new View(activity);
        view_tips_bg.setId(R.id.kg_ui_account__tips_bg);
        // The tips box takes the right half of the card, inset by widthMatch(50) on its right. Its
        // top and height match the avatar.
        int tipsBgWidth = (content_width / 2) - mAccountAvatarMarginLeft;
        RelativeLayout.LayoutParams tips_bgL = new RelativeLayout.LayoutParams(tipsBgWidth, kg_AvatarWidth);
        tips_bgL.rightMargin = mAccountAvatarMarginLeft;
        tips_bgL.addRule(RelativeLayout.ALIGN_RIGHT, view_Content.getId());
        tips_bgL.addRule(RelativeLayout.ALIGN_TOP, iv_kg_avatar.getId());
        addView(view_tips_bg, tips_bgL);
        view_tips_bg.setBackgroundResource(UIUtil.getDrawableId(activity, "kg_ui_account__bg_tips"));

        tv_one_key_banding = new TextView(activity);
        tv_one_key_banding.setId(R.id.kg_ui_account__one_key_binding);
        tv_one_key_banding.setTextColor(btnTextColor);
        tv_one_key_banding.setTextSize(14);
        tv_one_key_banding.setSingleLine();
        tv_one_key_banding.setGravity(Gravity.CENTER);
        int tv_one_key_bandingHeight = mSizeAdapter.heightMatch(45);
        // The one-key button is one third of the tips box's width. It sits in the box's
        // bottom-right corner and stays GONE unless the account status is case 2.
        int tv_one_key_bandingWidth = tipsBgWidth / 3;
        RelativeLayout.LayoutParams tv_one_key_bandingL = new RelativeLayout.LayoutParams(tv_one_key_bandingWidth, tv_one_key_bandingHeight);
        tv_one_key_bandingL.rightMargin = tv_one_key_bandingL.bottomMargin = content_margin_hor;
        tv_one_key_bandingL.addRule(RelativeLayout.ALIGN_RIGHT, view_tips_bg.getId());
        tv_one_key_bandingL.addRule(RelativeLayout.ALIGN_BOTTOM, view_tips_bg.getId());
        addView(tv_one_key_banding, tv_one_key_bandingL);
        int kgUIAccount__btn_bg = UIUtil.getDrawableId(activity, "kg_ui_account__btn_green_small");
        tv_one_key_banding.setBackgroundResource(kgUIAccount__btn_bg);
        tv_one_key_banding.setVisibility(GONE);

        // 设置文字
        String tv_one_key_bandingStr = UIUtil.getString(activity, R.string.kg_ui_account__one_key_binding);
        TvUtil.autoFitText(tv_one_key_banding, tv_one_key_bandingStr, tv_one_key_bandingWidth - textSpace, tv_one_key_bandingHeight - textSpace);

        tv_tips_dot_def = new TextView(activity);
        tv_tips_dot_def.setId(R.id.kg_ui_account__tips_dot_def);
        tv_tips_dot_def.setTextSize(12);
        tv_tips_dot_def.setTypeface(Typeface.DEFAULT_BOLD);
        tv_tips_dot_def.setTextColor(contentTextColor);
        tv_tips_dot_def.setText(R.string.kg_ui_account__dot);
        tv_tips_dot_def.setPadding(content_margin_hor, kgUIAccount__keep_login_margin_top, content_margin_hor, 0);
        tv_tips_dot_def.setIncludeFontPadding(false);
        RelativeLayout.LayoutParams tv_tips_dot_defL = new RelativeLayout.LayoutParams(-2, -2);
        tv_tips_dot_defL.addRule(RelativeLayout.ALIGN_TOP, iv_kg_avatar.getId());
        tv_tips_dot_defL.addRule(RelativeLayout.ALIGN_LEFT, view_tips_bg.getId());
        addView(tv_tips_dot_def, tv_tips_dot_defL);

        tv_tips_def = new TextView(activity);
        tv_tips_def.setId(R.id.kg_ui_account__tips);
        tv_tips_def.setTextSize(12);
        tv_tips_def.setTextColor(contentTextColor);
        tv_tips_def.setPadding(0, kgUIAccount__keep_login_margin_top, content_margin_hor, 0);
        tv_tips_def.setIncludeFontPadding(false);
        RelativeLayout.LayoutParams tv_tipsL = new RelativeLayout.LayoutParams(-1, -2);
        tv_tipsL.addRule(RelativeLayout.RIGHT_OF, tv_tips_dot_def.getId());
        tv_tipsL.addRule(RelativeLayout.ALIGN_RIGHT, view_tips_bg.getId());
        // The first tip's text is bounded by the dot on its left, and by the tips box's right edge
        // and the one-key button on its right.
        tv_tipsL.addRule(RelativeLayout.LEFT_OF, tv_one_key_banding.getId());
        tv_tipsL.addRule(RelativeLayout.ALIGN_TOP, tv_tips_dot_def.getId());
        addView(tv_tips_def, tv_tipsL);

        // 默认不显示
        tv_tips_dot_second = new TextView(activity);
        tv_tips_dot_second.setId(R.id.kg_ui_account__tips_dot_second);
        tv_tips_dot_second.setTextSize(12);
        tv_tips_dot_second.setTypeface(Typeface.DEFAULT_BOLD);
        tv_tips_dot_second.setTextColor(contentTextColor);
        tv_tips_dot_second.setText(R.string.kg_ui_account__dot);
        tv_tips_dot_second.setPadding(content_margin_hor, 0, content_margin_hor, 0);
        tv_tips_dot_second.setIncludeFontPadding(false);
        RelativeLayout.LayoutParams tv_tips_dot_secondL = new RelativeLayout.LayoutParams(-2, -2);
        tv_tips_dot_secondL.addRule(RelativeLayout.ALIGN_LEFT, tv_tips_dot_def.getId());
        tv_tips_dot_secondL.addRule(RelativeLayout.BELOW, tv_tips_def.getId());
        addView(tv_tips_dot_second, tv_tips_dot_secondL);
        tv_tips_dot_second.setVisibility(GONE);

        // 默认不显示
        tv_tips_second = new TextView(activity);
        tv_tips_second.setTextSize(12);
        tv_tips_second.setTextColor(contentTextColor);
        tv_tips_second.setPadding(0, 0, content_margin_hor, 0);
        tv_tips_second.setIncludeFontPadding(false);
        RelativeLayout.LayoutParams tv_tips_secondL = new RelativeLayout.LayoutParams(-1, -2);
        tv_tips_secondL.addRule(RelativeLayout.RIGHT_OF, tv_tips_dot_def.getId());
        tv_tips_secondL.addRule(RelativeLayout.LEFT_OF, tv_one_key_banding.getId());
        tv_tips_secondL.addRule(RelativeLayout.ALIGN_RIGHT, view_tips_bg.getId());
        tv_tips_secondL.addRule(RelativeLayout.BELOW, tv_tips_def.getId());
        addView(tv_tips_second, tv_tips_secondL);
        tv_tips_second.setVisibility(GONE);

        // The second tip's text is fitted once here, into the box width minus its padding and 15
        // dp, and two thirds of the box height. The int expression is evaluated before being
        // widened to float, so 180 * 2 / 3 = 120. Case 0 of updateLoginTipsAndOneKeyBinding later
        // reads this text back with getText.
        int tipsBgWidthValue = tipsBgWidth - tv_tips_second.getPaddingLeft() - tv_tips_second.getPaddingRight() - UIUtil.dp2px(activity, 15);
        float tipsBgHeightValue = view_tips_bg.getLayoutParams().height * 2 / 3;

        Spanned tips_default_content_str = UIUtil.getHtml(activity, R.string.kg_ui_account__tips_status_0_1);
        TvUtil.moreLineAutoFitText(tv_tips_second, tips_default_content_str, tipsBgWidthValue, tipsBgHeightValue);
        // The dot copies the fitted size in pixels, so the bullet matches the text it precedes.
        tv_tips_dot_second.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_tips_second.getTextSize());
        //endregion

        //region bottom Button Area 底部按钮区域

        int bottom_btn_start_btn_margin = mSizeAdapter.widthMatch(50);
        int bottom_btn_margin = mSizeAdapter.widthMatch(20);
        // Three buttons share the card width, after two start margins and six gaps. For example,
        // with widthMatch(50) at 85 and widthMatch(20) at 34, the margins total 204 + 170 = 374,
        // and each button is (1700 - 374) / 3 = 442 px.
        int bottom_btn_containMargin = 6 * bottom_btn_margin + bottom_btn_start_btn_margin * 2;
        int bottom_btn_width = (content_width - bottom_btn_containMargin) / 3;
        int bottom_btn_height = mSizeAdapter.heightMatch(65);

        int bottom_btn_textWidth = bottom_btn_width - textSpace;
        int bottom_btn_textHeight = bottom_btn_height - textSpace;

        TextView binding_lorlabex_btn = new TextView(activity);
        binding_lorlabex_btn.setTextSize(14);
        binding_lorlabex_btn.setTextColor(btnTextColor);
        binding_lorlabex_btn.setSingleLine();
        binding_lorlabex_btn.setGravity(Gravity.CENTER);
        binding_lorlabex_btn.setIncludeFontPadding(false);
        RelativeLayout.LayoutParams binding_btn_kingsBtnL = new RelativeLayout.LayoutParams(bottom_btn_width, bottom_btn_height);
        binding_btn_kingsBtnL.addRule(RelativeLayout.ALIGN_BOTTOM, view_Content.getId());
        binding_btn_kingsBtnL.addRule(RelativeLayout.ALIGN_LEFT, view_Content.getId());
        // The left button is inset by one start margin plus one gap. The right button mirrors it,
        // and the middle button is centered horizontally.
        binding_btn_kingsBtnL.leftMargin = bottom_btn_start_btn_margin + bottom_btn_margin;
        binding_btn_kingsBtnL.bottomMargin = content_margin_bottom;
        addView(binding_lorlabex_btn, binding_btn_kingsBtnL);
        int binding_btn_bg = UIUtil.getDrawableId(activity, "kg_ui_account__btn_green");
        binding_lorlabex_btn.setBackgroundResource(binding_btn_bg);

        String binding_lorlabex_btnStr = UIUtil.getString(activity, R.string.kg_ui_account__account_bind_or_unbind);
        TvUtil.autoFitText(binding_lorlabex_btn, binding_lorlabex_btnStr, bottom_btn_textWidth, bottom_btn_textHeight);

        TextView switch_account_btn = new TextView(activity);
        switch_account_btn.setTextSize(14);
        switch_account_btn.setTextColor(btnTextColor);
        switch_account_btn.setSingleLine();
        switch_account_btn.setGravity(Gravity.CENTER);
        switch_account_btn.setIncludeFontPadding(false);
        RelativeLayout.LayoutParams switch_account_btnL = new RelativeLayout.LayoutParams(bottom_btn_width, bottom_btn_height);
        switch_account_btnL.addRule(RelativeLayout.CENTER_HORIZONTAL);
        switch_account_btnL.addRule(RelativeLayout.ALIGN_BOTTOM, view_Content.getId());
        switch_account_btnL.bottomMargin = content_margin_bottom;
        addView(switch_account_btn, switch_account_btnL);
        int switch_account_btnBG = UIUtil.getDrawableId(activity, "kg_ui_account__btn_blue");
        switch_account_btn.setBackgroundResource(switch_account_btnBG);

        String switch_account_btn_str = UIUtil.getString(activity, R.string.kg_ui_account__switch_account);
        TvUtil.autoFitText(switch_account_btn, switch_account_btn_str, bottom_btn_textWidth, bottom_btn_textHeight);

        TextView start_new_game_btn = new TextView(activity);
        // The start-new-game button's id anchors the other-platform bar, which sits above it.
        start_new_game_btn.setId(R.id.kg_ui_account__start_new_game);
        start_new_game_btn.setTextSize(14);
        start_new_game_btn.setTextColor(btnTextColor);
        start_new_game_btn.setSingleLine();
        start_new_game_btn.setGravity(Gravity.CENTER);
        start_new_game_btn.setIncludeFontPadding(false);
        RelativeLayout.LayoutParams start_new_game_btnL = new RelativeLayout.LayoutParams(bottom_btn_width, bottom_btn_height);
        start_new_game_btnL.addRule(RelativeLayout.ALIGN_BOTTOM, view_Content.getId());
        start_new_game_btnL.addRule(RelativeLayout.ALIGN_RIGHT, view_Content.getId());
        start_new_game_btnL.rightMargin = bottom_btn_start_btn_margin + bottom_btn_margin;
        start_new_game_btnL.bottomMargin = content_margin_bottom;
        addView(start_new_game_btn, start_new_game_btnL);
        int start_new_game_btnBg = UIUtil.getDrawableId(activity, "kg_ui_account__btn_blue");
        start_new_game_btn.setBackgroundResource(start_new_game_btnBg);

        String start_new_game_btnStr = UIUtil.getString(activity, R.string.kg_ui_account__start_new_game);
        TvUtil.autoFitText(start_new_game_btn, start_new_game_btnStr, bottom_btn_textWidth, bottom_btn_textHeight);

        TextView other_platform_account = new TextView(activity);
        other_platform_account.setId(R.id.kg_ui_account__other_platform);
        other_platform_account.setTextColor(UIUtil.getColor(activity, "kg_ui_account__small_title"));
        other_platform_account.setTextSize(14);
        other_platform_account.setGravity(Gravity.CENTER);
        other_platform_account.setIncludeFontPadding(false);
        RelativeLayout.LayoutParams binding_btnL = new RelativeLayout.LayoutParams(-1, mSizeAdapter.heightMatch(40));
        binding_btnL.leftMargin = binding_btnL.rightMargin = kg_AvatarMargin;
        binding_btnL.topMargin = kgUIAccount__keep_login_margin_top;
        binding_btnL.bottomMargin = content_margin_hor;
        // The bar is placed above the bottom buttons and spans the card minus 15 dp on each side.
        // Its height is heightMatch(40).
        binding_btnL.addRule(RelativeLayout.ABOVE, start_new_game_btn.getId());
        binding_btnL.addRule(RelativeLayout.ALIGN_LEFT, view_Content.getId());
        binding_btnL.addRule(RelativeLayout.ALIGN_RIGHT, view_Content.getId());
        addView(other_platform_account, binding_btnL);
        other_platform_account.setBackgroundResource(UIUtil.getDrawableId(activity, "kg_ui_account__title_kg_bg"));

        String other_platform_accountStr = UIUtil.getString(activity, R.string.kg_ui_account__other_platform_account);
        // The text gets the same width the bar has, card width minus both 15 dp margins, and the
        // bar height minus textSpace.
        int other_platform_accountWidth = content_width - binding_btnL.leftMargin - binding_btnL.rightMargin;
        int other_platform_accountHeight = binding_btnL.height - textSpace;
        TvUtil.autoFitText(other_platform_account, other_platform_accountStr, other_platform_accountWidth, other_platform_accountHeight);

        View other_platform_top_divider = new View(activity);
        other_platform_top_divider.setId(R.id.kg_ui_account__other_platform_top_divider);
        // A 1.5 dp divider sits above the other-platform bar. The role grid, the role tips, the
        // refresh panel and the dropdown list all stop at this divider.
        RelativeLayout.LayoutParams other_platform_top_dividerL = new RelativeLayout.LayoutParams(-1, UIUtil.dp2px(activity, 1.5f));
        other_platform_top_dividerL.addRule(RelativeLayout.ABOVE, other_platform_account.getId());
        other_platform_top_dividerL.addRule(RelativeLayout.ALIGN_LEFT, other_platform_account.getId());
        other_platform_top_dividerL.addRule(RelativeLayout.ALIGN_RIGHT, other_platform_account.getId());
        other_platform_top_dividerL.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(other_platform_top_divider, other_platform_top_dividerL);
        other_platform_top_divider.setBackgroundResource(UIUtil.getDrawableId(activity, "kg_ui_account__title_other_divider"));
        //endregion

        //region Roles 角色列表区域
        nsv_role_list = new NestedScrollView(activity);
        int contentWidthMargin2 = mSizeAdapter.widthMatch(40) * 2;
        // The grid is the card width minus widthMatch(40) on each side. Its height is bounded by
        // BELOW the avatar and ABOVE the divider.
        int roleWidth = content_width - contentWidthMargin2;
        int roleHeight = -1;
        RelativeLayout.LayoutParams nsv_role_listL = new RelativeLayout.LayoutParams(roleWidth, roleHeight);
        nsv_role_listL.addRule(RelativeLayout.BELOW, iv_kg_avatar.getId());
        nsv_role_listL.addRule(RelativeLayout.ABOVE, other_platform_top_divider.getId());
        nsv_role_listL.addRule(RelativeLayout.CENTER_HORIZONTAL);
        nsv_role_listL.topMargin = content_margin_bottom;
        nsv_role_listL.bottomMargin = content_margin_hor;
        addView(nsv_role_list, nsv_role_listL);
        int role_list_bg = UIUtil.getDrawableId(activity, "kg_ui_account__role_list_bg");
        nsv_role_list.setBackgroundResource(role_list_bg);

        // The frame holds the role cards. createRoleView places each card by its margins, and the
        // wrap height lets the scroll view scroll once cards go past the visible area.
        fl_role_list = new FrameLayout(activity);
        fl_role_list.setPadding(0, 0, 0, content_margin_hor);
        // With clipping to padding off, cards can still draw into the frame's bottom padding.
        fl_role_list.setClipToPadding(false);
        nsv_role_list.addView(fl_role_list, new ViewGroup.LayoutParams(-1, -2));

        // The tips overlay covers the same area as the role grid. It is shown only when there is
        // no account or the account has no roles.
        ll_role_tips = new LinearLayout(activity);
        ll_role_tips.setOrientation(LinearLayout.VERTICAL);
        ll_role_tips.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams ll_role_tipsL = new RelativeLayout.LayoutParams(roleWidth, roleHeight);
        ll_role_tipsL.addRule(RelativeLayout.BELOW, iv_kg_avatar.getId());
        ll_role_tipsL.addRule(RelativeLayout.ABOVE, other_platform_top_divider.getId());
        ll_role_tipsL.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(ll_role_tips, ll_role_tipsL);
        ll_role_tips.setVisibility(View.GONE);

        tv_role_tips = new TextView(activity);
        tv_role_tips.setSingleLine();
        tv_role_tips.setBackgroundDrawable(null);
        tv_role_tips.setGravity(Gravity.CENTER);
        tv_role_tips.setTextColor(contentTextColor);
        tv_role_tips.setTextSize(14);
        tv_role_tips.setPadding(0, content_margin_top, 0, content_margin_top);
        ll_role_tips.addView(tv_role_tips, new RelativeLayout.LayoutParams(-1, -2));
        int no_bounds_role_str_bg = UIUtil.getDrawableId(activity, "kg_ui_account__bg_roles_tips");
        tv_role_tips.setBackgroundResource(no_bounds_role_str_bg);
        tv_role_tips.setIncludeFontPadding(false);

        String role_tips_str = UIUtil.getString(activity, R.string.kg_ui_account__role_list_tips);
        // Room for one 15 sp line plus the 7 dp top and bottom padding set on the text.
        float role_tips_height = UIUtil.sp2px(activity, 15) + (2 * content_margin_top);
        TvUtil.autoFitText(tv_role_tips, role_tips_str, roleWidth, role_tips_height);

        ll_refresh_roles = new LinearLayout(activity);
        ll_refresh_roles.setOrientation(LinearLayout.VERTICAL);
        ll_refresh_roles.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams ll_refresh_rolesL = new RelativeLayout.LayoutParams(-1, -1);
        // contentL's side margins are never set, so both margins of the refresh panel equal the
        // avatar's left margin, measured from the group's edges.
        ll_refresh_rolesL.leftMargin = contentL.leftMargin + iv_kg_avatarL.leftMargin;
        ll_refresh_rolesL.rightMargin = contentL.rightMargin + iv_kg_avatarL.leftMargin;
        ll_refresh_rolesL.addRule(RelativeLayout.BELOW, iv_kg_avatar.getId());
        ll_refresh_rolesL.addRule(RelativeLayout.ABOVE, other_platform_top_divider.getId());
        addView(ll_refresh_roles, ll_refresh_rolesL);
        ll_refresh_roles.setVisibility(View.GONE);

        TextView tv_refresh_roles_hint = new TextView(activity);
        tv_refresh_roles_hint.setBackgroundDrawable(null);
        tv_refresh_roles_hint.setTextSize(14);
        tv_refresh_roles_hint.setTextColor(contentTextColor);
        tv_refresh_roles_hint.setIncludeFontPadding(false);
        ll_refresh_roles.addView(tv_refresh_roles_hint, new LinearLayout.LayoutParams(-2, -2));

        // These 10 are raw pixels, not dp. They are added straight to pixel heights in the two
        // fits below.
        int tv_refresh_roles_hintSpace = 10;
        String tv_refresh_roles_hintStr = UIUtil.getString(activity, R.string.kg_ui_account__role_list_refresh_hint);
        TvUtil.autoFitText(tv_refresh_roles_hint, tv_refresh_roles_hintStr, roleWidth, UIUtil.sp2px(activity, 14) + tv_refresh_roles_hintSpace);

        TextView tv_refresh_roles = new TextView(activity);
        tv_refresh_roles.setTextColor(btnTextColor);
        tv_refresh_roles.setTextSize(13);
        tv_refresh_roles.setGravity(Gravity.CENTER);
        tv_refresh_roles.setIncludeFontPadding(false);
        int tv_refresh_rolesWidth = mSizeAdapter.widthMatch(170);
        // One 13 sp line, plus twice content_margin_top, plus the 10 px extra, truncated to an
        // int.
        int tv_refresh_rolesHeight = (int) (UIUtil.sp2px(activity, 13) + (2 * content_margin_top) + tv_refresh_roles_hintSpace);
        LinearLayout.LayoutParams tv_refresh_rolesL = new LinearLayout.LayoutParams(tv_refresh_rolesWidth, tv_refresh_rolesHeight);
        tv_refresh_rolesL.topMargin = content_margin_top;
        ll_refresh_roles.addView(tv_refresh_roles, tv_refresh_rolesL);

        tv_refresh_roles.setBackgroundResource(UIUtil.getDrawableId(activity, "kg_ui_account__btn_blue_small"));

        String tv_refresh_rolesStr = UIUtil.getString(activity, R.string.kg_ui_account__refresh);
        TvUtil.autoFitText(tv_refresh_roles, tv_refresh_rolesStr, tv_refresh_rolesWidth, tv_refresh_rolesHeight);
        //endregion

        //region Mask 阴影
        view_account_list_mask = new KGView(activity);
        view_account_list_mask.setBackgroundDrawable(null);
        RelativeLayout.LayoutParams view_account_list_maskL = new RelativeLayout.LayoutParams(-1, -1);
        addView(view_account_list_mask, view_account_list_maskL);
        view_account_list_mask.setVisibility(GONE);
        //endregion

        //region LorlaBex Accounts LorlaBex 账号列表
        nsv_account_list = new NestedScrollView(activity);
        // The dropdown is as wide as the name row, hangs just below it, and may grow down as far
        // as the divider. It is added after the mask, so it is drawn above it.
        RelativeLayout.LayoutParams accountsL = new RelativeLayout.LayoutParams(rl_kg_account_and_arrowWidth, -2);
        accountsL.addRule(RelativeLayout.ALIGN_LEFT, rl_kg_account_and_arrow.getId());
        accountsL.addRule(RelativeLayout.BELOW, rl_kg_account_and_arrow.getId());
        accountsL.addRule(RelativeLayout.ABOVE, other_platform_top_divider.getId());
        addView(nsv_account_list, accountsL);
        nsv_account_list.setVisibility(GONE);

        // Account rows and their divider lines are kept at the front of this list. The four fixed
        // entries from createLoginMoreAndRegisterNewAccountView stay at the end. openKGAccountList
        // relies on this order.
        ll_account_list = new LinearLayout(activity);
        ll_account_list.setOrientation(LinearLayout.VERTICAL);
        nsv_account_list.addView(ll_account_list, new FrameLayout.LayoutParams(-2, -2));
        //endregion

        //region Nodes 节点
        // 返回
        iv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });

        // 关闭
        iv_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });

        // 联系客服
        tv_contact_kg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help view is shown through KGTools as its own window.
                KGTools.showKGView(mActivity, new KGHelpView(mActivity));
            }
        });

        // Sends event 1003 with no parameters. If no callback is set, the tap does nothing.
        tv_what_is_lorlabex.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (KGUIAccount.getInstance().getCallback() != null) {
                    JSONObject jsonObject = JsonUtil.put("eventCode", 1003);
                    KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(jsonObject);
                }
            }
        });

        // 一键绑定
        tv_one_key_banding.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a confirmation first; any event is sent only after the dialog's bind
                // button is pressed.
                clickOneKeyBind();
            }
        });

        // 绑定、解绑 KG 账号
        binding_lorlabex_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                KGTools.showKGView(mActivity, new KGBindAccountView(mActivity));
            }
        });

        // 切换账号
        switch_account_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                KGTools.showKGView(mActivity, new KGSwitchAccountView(mActivity));
            }
        });

        // 开始新游戏
        start_new_game_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickStartNewGame();
            }
        });

        // 打开 KingsGroups 列表
        rl_kg_account_and_arrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openKGAccountList();
            }
        });

        // Any touch that reaches this listener on the dropdown closes it. Returning true marks the
        // event as consumed.
        nsv_account_list.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeKGAccountList();
                return true;
            }
        });

        // Back 关闭
        view_account_list_mask.setOnCloseCurrentWindow(new Runnable() {
            @Override
            public void run() {
                closeKGAccountList();
            }
        });

        // 点击遮罩关闭列表
        view_account_list_mask.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKGAccountList();
            }
        });

        // 保持登录
        view_keep_login.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickKeepLogin();
            }
        });

        // 刷新角色列表
        tv_refresh_roles.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the callback for event 1006 with the current account's uid and token. The
                // role list is redrawn when a status notification comes back.
                if (KGUIAccount.getInstance().getCallback() != null) {
                    LorlaBexUserData accountsData = KGUIAccount.getInstance().getKGUIAccountData().getCurrentKGAccount();
                    JSONObject jsonObject = JsonUtil.put("eventCode", 1006);
                    JSONObject parameters = new JSONObject();
                    JsonUtil.put(jsonObject, "parameters", parameters);
                    JsonUtil.put(parameters, "kgAccountId", accountsData.getUid());
                    JsonUtil.put(parameters, "kgAccountToken", accountsData.getToken());
                    KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(jsonObject);
                }
            }
        });
        //endregion
    }

    /**
     * An empty account list redraws at once, with roles treated as up to date. Otherwise, and only
     * when a callback is set, it marks a current account and asks for its roles with event 1006.
     * In that branch the screen is not redrawn here; the redraw happens when the next status
     * reaches handleNotifyEvent.
     */
    @Override
    protected void onAttached() {
        KGUIAccountUserData userData = KGUIAccount.getInstance().getKGUIAccountData();
        List<LorlaBexUserData> list = userData.getKingsGroupsList();
        if (list.isEmpty()) {
            updateAllUI(true);
            return;
        }

        if (KGUIAccount.getInstance().getCallback() != null) {
            list = userData.getKingsGroupsList();
            LorlaBexUserData currentKGAccount = null;
            // The first account flagged current wins. If none is flagged, the first in the list is
            // flagged and used. For example, with accounts A, B and C and only B flagged, B
            // becomes the current account.
            for (LorlaBexUserData accountsData : list) {
                if (accountsData.isCurrent()) {
                    currentKGAccount = accountsData;
                    break;
                }
            }
            if (currentKGAccount == null) {
                currentKGAccount = list.get(0);
                currentKGAccount.setIsCurrent(true);
            }
            userData.setLorlaBexUserData(currentKGAccount);

            if (KGUIAccount.getInstance().getCallback() != null) {
                // The uid and token are read back from the shared data after setLorlaBexUserData,
                // not from the local variable.
                LorlaBexUserData accountsData = KGUIAccount.getInstance().getKGUIAccountData().getCurrentKGAccount();
                JSONObject jsonObject = JsonUtil.put("eventCode", 1006);
                JSONObject parameters = new JSONObject();
                JsonUtil.put(jsonObject, "parameters", parameters);
                JsonUtil.put(parameters, "kgAccountId", accountsData.getUid());
                JsonUtil.put(parameters, "kgAccountToken", accountsData.getToken());
                KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(jsonObject);
            }

        }
    }

    /**
     * Checking for two children makes repeated calls harmless. The buttons are built only the
     * first time no current account is found.
     */
    private void createLoginAndRegister() {
        if (rl_login_and_register.getChildCount() == 2) {
            return;
        }
        int child_margin = UIUtil.dp2px(mActivity, 5);
        // Two buttons and a 5 dp gap share the avatar's height. For example, with a 180 px avatar
        // and a 10 px gap, each button is 85 px tall and 4.5 * 85 = 382 px wide.
        int child_height = (iv_kg_avatar.getLayoutParams().height - child_margin) / 2;
        int child_width = (int) (4.5f * child_height);
        TextView tv_login = new TextView(mActivity);
        tv_login.setTextSize(14);
        tv_login.setTextColor(btnTextColor);
        tv_login.setGravity(Gravity.CENTER);
        tv_login.setIncludeFontPadding(false);
        tv_login.setBackgroundResource(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_green_small"));
        RelativeLayout.LayoutParams tv_loginL = new RelativeLayout.LayoutParams(child_width, child_height);

        TextView tv_register = new TextView(mActivity);
        tv_register.setTextSize(14);
        tv_register.setTextColor(btnTextColor);
        tv_register.setGravity(Gravity.CENTER);
        tv_register.setIncludeFontPadding(false);
        tv_register.setBackgroundResource(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_blue_small"));
        RelativeLayout.LayoutParams tv_registerL = new RelativeLayout.LayoutParams(child_width, child_height);
        // Login keeps the default top position, and register is pinned to the bottom, so the gap
        // between them is whatever height is left over.
        tv_registerL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        rl_login_and_register.addView(tv_login, tv_loginL);
        rl_login_and_register.addView(tv_register, tv_registerL);

        String login_str = UIUtil.getString(mActivity, R.string.kg_ui_account__login);
        String register_str = UIUtil.getString(mActivity, R.string.kg_ui_account__register);

        TvUtil.autoFitText(tv_login, login_str, child_width, child_height);
        TvUtil.autoFitText(tv_register, register_str, child_width, child_height);

        tv_login.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends event 1001 for login here, and 1002 for register below, each without
                // parameters.
                if (KGUIAccount.getInstance().getCallback() != null) {
                    JSONObject jsonObject = JsonUtil.put("eventCode", 1001);
                    KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(jsonObject);
                }
            }
        });
        tv_register.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (KGUIAccount.getInstance().getCallback() != null) {
                    JSONObject jsonObject = JsonUtil.put("eventCode", 1002);
                    KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(jsonObject);
                }
            }
        });
    }

    /**
     * 打开KingsGroup账号列表控件
     */
    private void openKGAccountList() {
        // If the mask is already visible, the list is taken to be open and a second tap is
        // ignored.
        if (view_account_list_mask.getVisibility() == VISIBLE) {
            return;
        }

        view_account_list_mask.setVisibility(VISIBLE);
        // Makes sure the four fixed entries exist before the account rows are counted against
        // them.
        createLoginMoreAndRegisterNewAccountView();

        List<LorlaBexUserData> list = KGUIAccount.getInstance().getKGUIAccountData().getKingsGroupsList();
        int nodeCount = list.size();
        // Each account needs two children, a row and a line. For example, 3 accounts and 6
        // children give 6 - 4 = 2, so 3 - 2 / 2 = 2 rows are added. With 1 account and 10
        // children, 6 > 2, so the first 4 children are removed.
        int jjyhCount = ll_account_list.getChildCount() - 4;
        int diff = 2 * nodeCount;
        if (jjyhCount > diff) {
            ll_account_list.removeViews(0, jjyhCount - diff);

        } else if (jjyhCount < diff) {
            nodeCount = nodeCount - (jjyhCount / 2);
            int tv_item_nameMarginLR = getResources().getDimensionPixelOffset(R.dimen.kg_ui_account__kg_account_list_item_padding_hor);
            // Each call inserts a row and its line at the front, so the new rows end up ahead of
            // any existing ones. All rows are re-bound below, so it does not matter which row
            // shows which account.
            for (int i = 0; i < nodeCount; i++) {
                createAccountItemView(tv_item_nameMarginLR);
            }
        }

        int count = 0;
        jjyhCount = ll_account_list.getChildCount();
        for (int i = 0; i < jjyhCount; i++) {
            View child = ll_account_list.getChildAt(i);
            // Only account rows are LinearLayouts. The fixed entries and lines are TextViews and
            // plain Views, so count follows the account list order.
            if (child instanceof LinearLayout) {
                LorlaBexUserData accountsData = list.get(count);
                LinearLayout accountNodeRootLayout = (LinearLayout) child;
                TextView tv_item_name = (TextView) accountNodeRootLayout.getChildAt(0);
                ImageView iv_item_close = (ImageView) accountNodeRootLayout.getChildAt(1);
                tv_item_name.setText(accountsData.getName());

                if (accountsData.isCurrent()) {
                    int accountSelectBg = UIUtil.getDrawableId(mActivity, "kg_ui_account__account_name_panel_select");
                    accountNodeRootLayout.setBackgroundResource(accountSelectBg);
                    // The current account gets the highlighted background. Its close icon is made
                    // INVISIBLE rather than GONE, so it keeps its space and the name stays aligned
                    // with the other rows.
                    iv_item_close.setVisibility(INVISIBLE);

                } else {
                    accountNodeRootLayout.setBackgroundDrawable(null);
                    if (iv_item_close.getVisibility() != VISIBLE) {
                        iv_item_close.setVisibility(VISIBLE);
                    }
                }

                count++;
            }
        }

        int arrowClose = UIUtil.getDrawableId(mActivity, "kg_ui_account__icon_off");
        view_arrow.setBackgroundResource(arrowClose);
        nsv_account_list.setVisibility(VISIBLE);
        // Scales Y from 0 to 1 around the default pivot at the top-left, so the list unrolls
        // downward over 200 ms. No fill-after is kept.
        Animation showAnim = new ScaleAnimation(1.0f, 1.0f, 0f, 1.0f);
        showAnim.setDuration(200);
        showAnim.setRepeatCount(0);
        showAnim.setFillAfter(false);
        nsv_account_list.startAnimation(showAnim);
    }

    /**
     * The guard of more than two children means the fixed entries already exist, so they are built
     * only once.
     */
    private void createLoginMoreAndRegisterNewAccountView() {
        if (ll_account_list.getChildCount() > 2) {
            return;
        }
        KGLog.i("[sdk-log-UIAccount]", "[KGAccountMainView | createLoginMoreAndRegisterNewAccountView]");

        // These are measured sizes, so the name row must have been laid out. That holds here,
        // because this method runs from a tap on that row.
        int item_width = rl_kg_account_and_arrow.getWidth();
        int item_height = rl_kg_account_and_arrow.getHeight();
        int tv_item_nameMarginLR = mActivity.getResources().getDimensionPixelOffset(R.dimen.kg_ui_account__kg_account_list_item_padding_hor);

        TextView tv_login = new TextView(mActivity);
        tv_login.setTextColor(Color.BLACK);
        tv_login.setTextSize(13);
        tv_login.setSingleLine();
        tv_login.setBackgroundDrawable(null);
        tv_login.setIncludeFontPadding(false);
        tv_login.setGravity(Gravity.CENTER_VERTICAL);
        tv_login.setPadding(tv_item_nameMarginLR, 0, tv_item_nameMarginLR, 0);
        tv_login.setLayoutParams(new LinearLayout.LayoutParams(item_width, item_height));

        String login_more_str = UIUtil.getString(mActivity, R.string.kg_ui_account__login_more_account);
        TvUtil.autoFitText(tv_login, login_more_str, item_width, item_height);

        int line_bg = UIUtil.getDrawableId(mActivity, "kg_ui_account__account_name_line");
        int line_heigh = UIUtil.dp2px(mActivity, 1);
        View view_line_top = new View(mActivity);
        view_line_top.setBackgroundResource(line_bg);
        view_line_top.setLayoutParams(new RelativeLayout.LayoutParams(rl_kg_account_and_arrow.getWidth(), line_heigh));

        TextView tv_register_new = new TextView(mActivity);
        tv_register_new.setTextColor(Color.BLACK);
        tv_register_new.setTextSize(13);
        tv_register_new.setSingleLine();
        tv_register_new.setBackgroundDrawable(null);
        tv_register_new.setIncludeFontPadding(false);
        tv_register_new.setGravity(Gravity.CENTER_VERTICAL);
        tv_register_new.setPadding(tv_item_nameMarginLR, 0, tv_item_nameMarginLR, 0);
        tv_register_new.setLayoutParams(new LinearLayout.LayoutParams(item_width, item_height));

        String register_str = UIUtil.getString(mActivity, R.string.kg_ui_account__register_new_account);
        TvUtil.autoFitText(tv_register_new, register_str, item_width, item_height);

        View view_line_bottom = new View(mActivity);
        view_line_bottom.setBackgroundResource(line_bg);
        view_line_bottom.setLayoutParams(new RelativeLayout.LayoutParams(rl_kg_account_and_arrow.getWidth(), line_heigh));

        // The order is: login-more, line, register-new, line. These four children at the end are
        // what openKGAccountList subtracts.
        ll_account_list.addView(tv_login);
        ll_account_list.addView(view_line_top);
        ll_account_list.addView(tv_register_new);
        ll_account_list.addView(view_line_bottom);
        int account_name_panel = UIUtil.getDrawableId(mActivity, "kg_ui_account__account_name_panel");
        ll_account_list.setBackgroundResource(account_name_panel);

        tv_login.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is closed before the event is sent, for both of these entries.
                closeKGAccountList();
                if (KGUIAccount.getInstance().getCallback() != null) {
                    JSONObject jsonObject = JsonUtil.put("eventCode", 1001);
                    KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(jsonObject);
                }
            }
        });

        tv_register_new.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKGAccountList();
                if (KGUIAccount.getInstance().getCallback() != null) {
                    JSONObject jsonObject = JsonUtil.put("eventCode", 1002);
                    KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(jsonObject);
                }
            }
        });
    }

    /**
     * 生成账号名称条目
     *
     * @param tv_item_nameMarginLR 名称 X 轴 Margin
     */
    private void createAccountItemView(int tv_item_nameMarginLR) {
        // Rows copy the name row's measured size, so they line up with the row they drop down
        // from.
        int item_width = rl_kg_account_and_arrow.getWidth();
        int item_height = rl_kg_account_and_arrow.getHeight();

        LinearLayout accountItemLayout = new LinearLayout(mActivity);
        accountItemLayout.setGravity(Gravity.CENTER_VERTICAL);
        accountItemLayout.setOrientation(LinearLayout.HORIZONTAL);
        accountItemLayout.setLayoutParams(new RelativeLayout.LayoutParams(item_width, item_height));

        ImageView iv_item_close = new ImageView(mActivity);
        iv_item_close.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int close_image = UIUtil.getDrawableId(mActivity, "kg_ui_account__icon_close");
        iv_item_close.setImageResource(close_image);

        // The name leaves room for an icon as wide as the arrow plus the arrow's right margin. For
        // example, 545 - 70 - 10 = 465 px.
        int mAccountMarginRight = (int) view_arrow.getWidth();

        int imageWidth = (int) view_arrow.getWidth();
        int imageHeight = (int) view_arrow.getHeight();
        RelativeLayout.LayoutParams accountThumbLP = (RelativeLayout.LayoutParams) view_arrow.getLayoutParams();
        int close_imageMarginRight = accountThumbLP.rightMargin;
        // The close icon copies the arrow's measured size and right margin, so it sits where the
        // arrow sits in the row above.
        LinearLayout.LayoutParams item_closeL = new LinearLayout.LayoutParams(imageWidth, imageHeight);

        item_closeL.rightMargin = close_imageMarginRight;
        iv_item_close.setLayoutParams(item_closeL);

        TextView tv_item_name = new TextView(mActivity);
        tv_item_name.setEllipsize(TextUtils.TruncateAt.END);
        tv_item_name.setTextSize(13);
        tv_item_name.setTextColor(Color.parseColor("#333333"));
        tv_item_name.setSingleLine();
        tv_item_name.setBackgroundDrawable(null);
        tv_item_name.setIncludeFontPadding(false);
        tv_item_name.setGravity(Gravity.CENTER_VERTICAL);
        tv_item_name.setPadding(tv_item_nameMarginLR, 0, tv_item_nameMarginLR, 0);
        int tv_item_name_width = rl_kg_account_and_arrow.getWidth() - mAccountMarginRight - close_imageMarginRight;
        tv_item_name.setLayoutParams(new LinearLayout.LayoutParams(tv_item_name_width, item_height));

        accountItemLayout.addView(tv_item_name);
        accountItemLayout.addView(iv_item_close);

        int line_heigh = UIUtil.dp2px(mActivity, 1);
        View view_line = new View(mActivity);
        view_line.setLayoutParams(new RelativeLayout.LayoutParams(rl_kg_account_and_arrow.getWidth(), line_heigh));
        view_line.setBackgroundResource(UIUtil.getDrawableId(mActivity, "kg_ui_account__account_name_line"));

        // 账号条目插入到列表顶部，分隔线紧随其后
        ll_account_list.addView(accountItemLayout, 0);
        ll_account_list.addView(view_line, 1);

        accountItemLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKGAccountList();
                // The index among account rows equals the index in getKingsGroupsList, because
                // openKGAccountList binds rows in list order.
                int position = getKGAccountPosition(v);
                LorlaBexUserData accountsData = KGUIAccount.getInstance().getKGUIAccountData().getKingsGroupsList().get(position);

                // Tapping the current account does nothing. Otherwise the new name is shown at
                // once, the cached roles and role cards are cleared, and event 1004 is sent with
                // the chosen uid.
                if (!accountsData.isCurrent()) {
                    if (KGUIAccount.getInstance().getCallback() != null) {
                        int kg_accountWidth = rl_kg_account_and_arrow.getLayoutParams().width - textSpace;
                        int kg_accountHeight = rl_kg_account_and_arrow.getLayoutParams().height - textSpace;
                        TvUtil.autoFitText(tv_kg_account, accountsData.getName(), kg_accountWidth, kg_accountHeight);
                        KGUIAccount.getInstance().getKGUIAccountData().getCurrentRoleListData().clear();
                        fl_role_list.removeAllViews();

                        JSONObject jsonObject = JsonUtil.put("eventCode", 1004);
                        JSONObject parameters = new JSONObject();
                        JsonUtil.put(jsonObject, "parameters", parameters);
                        JsonUtil.put(parameters, "kgAccountId", accountsData.getUid());
                        KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(jsonObject);
                    }
                }
            }
        });

        iv_item_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKGAccountList();
                // The tap lands on the icon, so getKGAccountPosition climbs to the row that holds
                // it.
                int position = getKGAccountPosition(v);
                LorlaBexUserData accountsData = KGUIAccount.getInstance().getKGUIAccountData().getKingsGroupsList().get(position);

                // The current account cannot be removed; a toast says so. Any other account needs
                // confirmation. On confirm, the success toast is shown and then event 1005 is sent
                // with the uid captured at the tap.
                if (accountsData.isCurrent()) {
                    IToast.show(mActivity, UIUtil.getText(mActivity, R.string.kg_ui_account__current_account_in_use_and_cannot_delete), mToastBgId);

                } else {
                    KGHintView kgHintView = new KGHintView(mActivity);
                    kgHintView.setTitleText(R.string.kg_ui_account__tips)
                            .setMessage(R.string.kg_ui_account__sure_delete_account_hint)
                            .setFirstBtnText(R.string.kg_ui_account__cancel)
                            .setSecondBtnText(R.string.kg_ui_account__confirm)
                            .setFirstBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_blue"))
                            .setSecondBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_popup_red"))
                            .setOnFirstBtnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    kgHintView.closeCurrentWindow();
                                }
                            })
                            .setOnSecondBtnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    kgHintView.closeCurrentWindow();
                                    IToast.show(mActivity, UIUtil.getText(mActivity, R.string.kg_ui_account__delete_succeed), mToastBgId);
                                    if (KGUIAccount.getInstance().getCallback() != null) {
                                        JSONObject jsonObject = JsonUtil.put("eventCode", 1005);
                                        JSONObject parameters = new JSONObject();
                                        JsonUtil.put(jsonObject, "parameters", parameters);
                                        JsonUtil.put(parameters, "kgAccountId", accountsData.getUid());
                                        KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(jsonObject);
                                    }
                                }
                            }).show();
                }
            }
        });
    }

    private void closeKGAccountList() {
        // A non-null getAnimation() means an open or close animation is still attached, so the
        // call is ignored then. This stops taps during the animation from restarting it.
        if ((view_account_list_mask.getVisibility() != GONE) &&
                nsv_account_list.getAnimation() == null) {

            int arrowOn = UIUtil.getDrawableId(mActivity, "kg_ui_account__icon_on");
            view_arrow.setBackgroundResource(arrowOn);

            nsv_account_list.setVisibility(GONE);
            // The mirror of the opening animation: it scales Y from 1 to 0 over 200 ms. The mask
            // stays until the animation ends, so the screen stays blocked while the list shrinks.
            Animation showAnim = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0f);
            showAnim.setDuration(200);
            showAnim.setRepeatCount(0);
            showAnim.setFillAfter(false);
            nsv_account_list.startAnimation(showAnim);
            showAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view_account_list_mask.setVisibility(GONE);
                    nsv_account_list.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) { }
            });
        }
    }

    /**
     * 获取 LorlaBex 账号条目名称项的位置
     *
     * @return 返回选定的位置
     */
    private int getKGAccountPosition(View view) {
        int position = 0;

        // A tap on the close icon passes the ImageView. Its parent is the row LinearLayout, so the
        // search starts again from there.
        if (!(view instanceof LinearLayout)) {
            return getKGAccountPosition((LinearLayout) view.getParent());
        }

        int childCount = ll_account_list.getChildCount();
        // Counts the account rows that come before the match. For example, with [row, line, row,
        // line, ...] and the second row tapped, the result is 1. If there is no match, the result
        // is the number of rows.
        for (int i = 0; i < childCount; i++) {
            View child = ll_account_list.getChildAt(i);
            if (!(child instanceof LinearLayout)) {
                continue;
            }

            if (child == view) {
                break;
            }
            position++;
        }

        return position;
    }

    private CusRoleView createRoleView(int position, int role_itemWidth, int role_itemHeight, int viewMarginHor, int viewMarginTop) {
        // Two columns: even positions go left and odd positions go right.
        int column = position % 2;

        CusRoleView roleView = new CusRoleView(mActivity, role_itemWidth, role_itemHeight);

        FrameLayout.LayoutParams roleViewL = new FrameLayout.LayoutParams(role_itemWidth, role_itemHeight);
        // For example, position 3 with cards 400 by 150, a 20 px side margin and a 15 px top
        // margin gives column 1 and row 1. That puts the card at left 400 + 40 = 440 and top 165 +
        // 15 = 180.
        roleViewL.leftMargin = role_itemWidth * column + viewMarginHor * (column + 1);
        roleViewL.topMargin = (position / 2) * (role_itemHeight + viewMarginTop) + viewMarginTop;
        fl_role_list.addView(roleView, roleViewL);

        roleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSwitchRole((CusRoleView) v);
            }
        });

        return roleView;
    }

    /**
     * 获取当前角色视图所在容器的位置
     *
     * @param roleView 角色视图
     * @return 返回子角色视图所在容器的位置
     */
    private int getRoleViewPosition(CusRoleView roleView) {
        // Because updateRoleList adds cards in list order, the child index is also the index into
        // the role list. A view that is not found gives 0, the first role.
        int viewCount = fl_role_list.getChildCount();
        for (int i = 0; i < viewCount; i++) {
            View child = fl_role_list.getChildAt(i);
            if (child == roleView) {
                return i;
            }
        }

        return 0;
    }

    private void clickSwitchRole(CusRoleView v) {
        int position = getRoleViewPosition(v);
        // The role is looked up by the card's index in the cached role list.
        RoleData roleData = KGUIAccount.getInstance().getKGUIAccountData().getCurrentRoleListData().getRoleList().get(position);

        // Tapping the role already in use does nothing. A role that cannot be selected gets a
        // toast instead of a dialog.
        if (roleData.isNow()) return;

        if (!roleData.IsSelect()) {
            IToast.show(mActivity, UIUtil.getText(mActivity, R.string.kg_ui_account__cannot_switch), mToastBgId);
            return;
        }

        KGHintView hintView = new KGHintView(mActivity);
        hintView.setTitleText(R.string.kg_ui_account__switch_account)
                .setFirstBtnText(R.string.kg_ui_account__cancel)
                .setFirstBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_blue"));

        // 已绑定账号的角色切换 1
        if (KGUIAccount.getInstance().getKGUIAccountData().isBindAccount()) {
            // For a bound account a single confirm sends event 1007. The parameters are the role's
            // fpid and the current account's uid, token, name and level.
            hintView.setMessage(R.string.kg_ui_account__sure_switch_role_1)
                    .setSecondBtnText(R.string.kg_ui_account__confirm)
                    .setSecondBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_blue"))
                    .setOnFirstBtnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hintView.closeCurrentWindow();
                        }
                    }).setOnSecondBtnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hintView.closeCurrentWindow();
                            if (KGUIAccount.getInstance().getCallback() != null) {
                                LorlaBexUserData accountsData = KGUIAccount.getInstance().getKGUIAccountData().getCurrentKGAccount();
                                JSONObject jsonObject = JsonUtil.put("eventCode", 1007);
                                JSONObject roles = JsonUtil.put("fpid", roleData.getFpid());
                                JsonUtil.put(roles, "kgAccountId", accountsData.getUid());
                                JsonUtil.put(roles, "kgAccountToken", accountsData.getToken());
                                JsonUtil.put(roles, "kgAccountName", accountsData.getName());
                                JsonUtil.put(roles, "kgAccountLevel", accountsData.getLevel());
                                JsonUtil.put(jsonObject, "parameters", roles);
                                KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(jsonObject);
                            }
                        }
                    }).show();
            // Returning here keeps the unbound flow below from reconfiguring the dialog that was
            // just shown.
            return;
        }

        // 没有绑定账号的角色切换 2/3
        hintView.setMessage(UIUtil.getHtml(mActivity, R.string.kg_ui_account__sure_switch_role_2))
                .setSecondBtnText(R.string.kg_ui_account__sure)
                .setSecondBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_popup_red"))
                .setOnFirstBtnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hintView.closeCurrentWindow();
                    }
                }).setOnSecondBtnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The first confirm doesn't close the dialog. It swaps in the second
                        // warning and a new second-button listener, then calls show again. Only
                        // the second confirm sends the same 1007 event.
                        hintView.setMessage(UIUtil.getHtml(mActivity, R.string.kg_ui_account__start_new_game_hint_2))
                                .setOnSecondBtnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        hintView.closeCurrentWindow();
                                        if (KGUIAccount.getInstance().getCallback() != null) {
                                            LorlaBexUserData accountsData = KGUIAccount.getInstance().getKGUIAccountData().getCurrentKGAccount();
                                            JSONObject jsonObject = JsonUtil.put("eventCode", 1007);
                                            JSONObject roles = JsonUtil.put("fpid", roleData.getFpid());
                                            JsonUtil.put(roles, "kgAccountId", accountsData.getUid());
                                            JsonUtil.put(roles, "kgAccountToken", accountsData.getToken());
                                            JsonUtil.put(roles, "kgAccountName", accountsData.getName());
                                            JsonUtil.put(roles, "kgAccountLevel", accountsData.getLevel());
                                            JsonUtil.put(jsonObject, "parameters", roles);
                                            KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(jsonObject);
                                        }
                                    }
                                }).show();
                    }
                }).show();
    }

    private void clickOneKeyBind() {
        String messageStr = UIUtil.getString(mActivity, R.string.kg_ui_account__sure_one_key_bind_hint);
        LorlaBexUserData accountsData = KGUIAccount.getInstance().getKGUIAccountData().getCurrentKGAccount();
        KGHintView hintView = new KGHintView(mActivity);

        // The bind prompt fills the current account's name into the string with String.format.
        hintView.setTitleText(R.string.kg_ui_account__bind_kg_account)
                .setMessage(String.format(messageStr, accountsData.getName()))
                .setFirstBtnText(R.string.kg_ui_account__cancel)
                .setFirstBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_blue"))
                .setSecondBtnText(R.string.kg_ui_account__bind)
                .setSecondBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_green"))
                .setOnFirstBtnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hintView.closeCurrentWindow();
                    }
                }).setOnSecondBtnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hintView.closeCurrentWindow();
                        List<RoleData> list = KGUIAccount.getInstance().getKGUIAccountData().getCurrentRoleListData().getRoleList();
                        // With six or more roles already cached, the failure hint appears and no
                        // event is sent. For example, 6 roles means the dialog and no 1008 event.
                        if (list.size() >= 6) {
                            oneKeyBindFailedHint(UIUtil.getText(mActivity, R.string.kg_ui_account__bind_failed_hint));

                        } else {
                            if (KGUIAccount.getInstance().getCallback() != null) {
                                // The current account is read again when confirm is pressed. The
                                // parameters are uid, token, name and level.
                                LorlaBexUserData accountsData = KGUIAccount.getInstance().getKGUIAccountData().getCurrentKGAccount();
                                JSONObject jsonObject = JsonUtil.put("eventCode", 1008);
                                JSONObject parameters = new JSONObject();
                                JsonUtil.put(jsonObject, "parameters", parameters);
                                JsonUtil.put(parameters, "kgAccountId", accountsData.getUid());
                                JsonUtil.put(parameters, "kgAccountToken", accountsData.getToken());
                                JsonUtil.put(parameters, "kgAccountName", accountsData.getName());
                                JsonUtil.put(parameters, "kgAccountLevel", accountsData.getLevel());
                                KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(jsonObject);
                            }
                        }
                    }
                }).show();
    }

    private void oneKeyBindFailedHint(CharSequence msg) {
        KGHintView hintView = new KGHintView(mActivity);

        // TextUtils.isEmpty is true for null as well as "", so both fall back to the default
        // bind-failed text. Status 1102 passes its server message through here.
        if (TextUtils.isEmpty(msg)) {
            hintView.setMessage(R.string.kg_ui_account__bind_failed_hint);

        } else {
            hintView.setMessage(msg);
        }

        hintView.setTitleText(R.string.kg_ui_account__bind_failed)
                .setFirstBtnText(R.string.kg_ui_account__sure)
                .setFirstBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_blue"))
                .setOnlyOneButton()
                .setOnFirstBtnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hintView.closeCurrentWindow();
                    }
                }).show();
    }

    private void clickStartNewGame() {
        boolean isBinding = KGUIAccount.getInstance().getKGUIAccountData().isBindAccount();
        KGHintView hintView = new KGHintView(mActivity);

        // A bound account confirms once. An unbound account is warned twice in the same dialog,
        // first with hint 2 and then hint 3. Either path ends by sending event 1009 with no
        // parameters.
        if (isBinding) {
            hintView.setTitleText(R.string.kg_ui_account__tips)
                    .setMessage(R.string.kg_ui_account__start_new_game_hint_1)
                    .setFirstBtnText(R.string.kg_ui_account__cancel)
                    .setFirstBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_blue"))
                    .setSecondBtnText(R.string.kg_ui_account__sure)
                    .setSecondBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_popup_red"))
                    .setOnFirstBtnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hintView.closeCurrentWindow();
                        }
                    }).setOnSecondBtnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hintView.closeCurrentWindow();
                            if (KGUIAccount.getInstance().getCallback() != null) {
                                JSONObject jsonObject = JsonUtil.put("eventCode", 1009);
                                KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(jsonObject);
                            }
                        }
                    }).show();

        } else {
            hintView.setTitleText(R.string.kg_ui_account__tips)
                    .setMessage(UIUtil.getHtml(mActivity, R.string.kg_ui_account__start_new_game_hint_2))
                    .setFirstBtnText(R.string.kg_ui_account__cancel)
                    .setFirstBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_blue"))
                    .setSecondBtnText(R.string.kg_ui_account__sure)
                    .setSecondBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_popup_red"))
                    .setOnFirstBtnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hintView.closeCurrentWindow();
                        }
                    }).setOnSecondBtnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hintView.setMessage(UIUtil.getHtml(mActivity, R.string.kg_ui_account__start_new_game_hint_3))
                                    .setOnSecondBtnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            hintView.closeCurrentWindow();
                                            if (KGUIAccount.getInstance().getCallback() != null) {
                                                JSONObject jsonObject = JsonUtil.put("eventCode", 1009);
                                                KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(jsonObject);
                                            }
                                        }
                                    }).show();
                        }
                    }).show();
        }
    }

    private void clickKeepLogin() {
        List<LorlaBexUserData> list = KGUIAccount.getInstance().getKGUIAccountData().getKingsGroupsList();
        LorlaBexUserData accountsData = KGUIAccount.getInstance().getKGUIAccountData().getCurrentKGAccount();
        KGHintView hintView = new KGHintView(mActivity);

        // Turning keep-login off takes one confirm and sends event 1010 with the uid captured when
        // the dialog was built.
        if (accountsData.isKeepLogin()) {
            hintView.setTitleText(R.string.kg_ui_account__cancel_login_status)
                    .setMessage(R.string.kg_ui_account__cancel_keep_login_status_hint)
                    .setFirstBtnText(R.string.kg_ui_account__cancel)
                    .setSecondBtnText(R.string.kg_ui_account__confirm)
                    .setFirstBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_blue"))
                    .setSecondBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_popup_red"))
                    .setOnFirstBtnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hintView.closeCurrentWindow();
                        }
                    }).setOnSecondBtnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hintView.closeCurrentWindow();
                            if (KGUIAccount.getInstance().getCallback() != null) {
                                JSONObject jsonObject = JsonUtil.put("eventCode", 1010);
                                JSONObject parameters = new JSONObject();
                                JsonUtil.put(jsonObject, "parameters", parameters);
                                JsonUtil.put(parameters, "kgAccountId", accountsData.getUid());
                                KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(jsonObject);
                            }
                        }
                    }).show();

        } else {
            // Turning it on is refused when five or more accounts are saved. In that case only an
            // information dialog with one button is shown, and no event is sent.
            if (list.size() >= 5) {
                hintView.setTitleText(R.string.kg_ui_account__tips)
                        .setMessage(R.string.kg_ui_account__keep_login_status_failed_hint)
                        .setFirstBtnText(R.string.kg_ui_account__confirm)
                        .setOnFirstBtnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hintView.closeCurrentWindow();
                            }
                        }).setOnlyOneButton().show();

            } else {
                hintView.setTitleText(R.string.kg_ui_account__keep_login_status)
                        .setMessage(R.string.kg_ui_account__open_keep_login_hint)
                        .setFirstBtnText(R.string.kg_ui_account__cancel)
                        .setSecondBtnText(R.string.kg_ui_account__open)
                        .setFirstBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_blue"))
                        .setSecondBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_green"))
                        .setOnFirstBtnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hintView.closeCurrentWindow();
                            }
                        }).setOnSecondBtnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hintView.closeCurrentWindow();
                                if (KGUIAccount.getInstance().getCallback() != null) {
                                    // Event 1011 asks to turn keep-login on for the current
                                    // account's uid.
                                    JSONObject jsonObject = JsonUtil.put("eventCode", 1011);
                                    JSONObject parameters = new JSONObject();
                                    JsonUtil.put(jsonObject, "parameters", parameters);
                                    JsonUtil.put(parameters, "kgAccountId", accountsData.getUid());
                                    KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(jsonObject);
                                }
                            }
                        }).show();
            }
        }
    }

    private void showLoading() {
        // Shows a loading window only when none is open, so repeated 5001 statuses don't stack
        // spinners.
        if (KGWindowManager.getNativeWindow(KGLoadingView.class) == null) {
            KGTools.showKGView(mActivity, new KGLoadingView(mActivity));
        }
    }

    @Override
    protected void onDetached() {
        // Once detached, this view is no longer notified. The observer was added in the
        // constructor.
        KGUIAccount.getInstance().getKGUIAccountData().deleteObserver(this);
        KGTools.resetAndRecycle(mActivity);
    }

    @Override
    public void update(Observable o, Object arg) {
        // arg must be a KGUIStatus; any other type fails this cast.
        KGUIStatus kguiStatus = (KGUIStatus) arg;
        // post queues the work on this view's message queue, so the UI changes run on the UI
        // thread whichever thread notified.
        post(new Runnable() {
            @Override
            public void run() {
                // Statuses 5001 and 5002 only open or close the loading window and skip the
                // redraw. Every other code goes through handleNotifyEvent, which ends in
                // updateAllUI.
                if (kguiStatus.getStatusCode() == 5001) {
                    showLoading();

                } else if (kguiStatus.getStatusCode() == 5002) {
                    KGWindowManager.closeWindow(KGLoadingView.class);

                } else {
                    handleNotifyEvent(kguiStatus.getStatusCode(), kguiStatus.getStatusMessage());
                }
            }
        });
    }

    private void handleNotifyEvent(int code, String msg) {
        // Only code 1104 sets this to false. That shows the refresh panel and hides the role tips
        // during the redraw at the end.
        boolean isUpdateRoles = true;

        // Codes 1105 and 1106 do the same thing. Each closes any open hint dialog, then reports
        // the keep-login state the current account now has.
        if (code == 1105) {
            KGWindowManager.closeWindow(KGHintView.class);
            if (KGUIAccount.getInstance().getKGUIAccountData().getCurrentKGAccount().isKeepLogin()) {
                IToast.show(mActivity, UIUtil.getHtml(mActivity, R.string.kg_ui_account__open_keep_login_status), mToastBgId);

            } else {
                IToast.show(mActivity, UIUtil.getText(mActivity, R.string.kg_ui_account__not_open_keep_login_status), mToastBgId);
            }

        } else if (code == 1106) {
            KGWindowManager.closeWindow(KGHintView.class);
            if (KGUIAccount.getInstance().getKGUIAccountData().getCurrentKGAccount().isKeepLogin()) {
                IToast.show(mActivity, UIUtil.getHtml(mActivity, R.string.kg_ui_account__open_keep_login_status), mToastBgId);

            } else {
                IToast.show(mActivity, UIUtil.getText(mActivity, R.string.kg_ui_account__not_open_keep_login_status), mToastBgId);
            }

        } else if (code == 1111) {
            KGWindowManager.closeWindow(KGHintView.class);
            IToast.show(mActivity, UIUtil.getText(mActivity, R.string.kg_ui_account__current_account_already_login), mToastBgId);

        } else if (code == 1109) {
            IToast.show(mActivity, UIUtil.getText(mActivity, R.string.kg_ui_account__open_succeed), mToastBgId);

        } else if (code == 1110) {
            IToast.show(mActivity, UIUtil.getText(mActivity, R.string.kg_ui_account__closed), mToastBgId);

        } else if (code == 1104) {
            // Code 1104 only closes the loading window. The redraw then shows the refresh panel.
            KGWindowManager.closeWindow(KGLoadingView.class);
            isUpdateRoles = false;

        } else if (code == 1101) {
            IToast.show(mActivity, UIUtil.getText(mActivity, R.string.kg_ui_account__bind_succeed), mToastBgId);

        } else if (code == 1102) {
            KGWindowManager.closeWindow(KGLoadingView.class);
            // The message from the status becomes the dialog text; an empty message falls back to
            // the default.
            oneKeyBindFailedHint(msg);

        } else if (code == 1103) {
            KGWindowManager.closeWindow(KGLoadingView.class);
            KGHintView hintView = new KGHintView(mActivity);

            hintView.setTitleText(R.string.kg_ui_account__switch_role_failed)
                    .setMessage(msg)
                    .setOnlyOneButton()
                    .setFirstBtnText(R.string.kg_ui_account__confirm)
                    .setFirstBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_blue"))
                    .setOnFirstBtnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hintView.closeCurrentWindow();
                        }
                    }).show();

        } else if (code == 1107) {
            KGWindowManager.closeWindow(KGLoadingView.class);
            LorlaBexUserData accountsData = KGUIAccount.getInstance().getKGUIAccountData().getCurrentKGAccount();
            String str = UIUtil.getString(mActivity, R.string.kg_ui_account__switch_account_to);
            // The switch toast names the account that is current after the switch.
            str = String.format(str, accountsData.getName());
            IToast.show(mActivity, str, mToastBgId);

        } else if (code == 1108) {
            KGWindowManager.closeWindow(KGLoadingView.class);
            KGHintView hintView = new KGHintView(mActivity);

            // With the close button hidden, the dialog can only be left through one of its two
            // buttons.
            hintView.setTitleText(R.string.kg_ui_account__tips)
                    .setMessage(R.string.kg_ui_account__login_invalid_and_hide_account)
                    .setHideCloseButton()
                    .setFirstBtnText(R.string.kg_ui_account__cancel)
                    .setFirstBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_blue"))
                    .setSecondBtnText(R.string.kg_ui_account__login)
                    .setSecondBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_green"))
                    .setOnFirstBtnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hintView.closeCurrentWindow();

                            int accountCount = KGUIAccount.getInstance().getKGUIAccountData().getKingsGroupsList().size();
                            // The cancel toast depends on how many accounts remain. More than one
                            // gives the switched-to-recent text; otherwise it asks to log in
                            // again. Then event 1005 is sent with the current uid.
                            if (accountCount > 1) {
                                IToast.show(mActivity, UIUtil.getText(mActivity, R.string.kg_ui_account__current_account_invalid_and_switch_to_recently_login), mToastBgId);

                            } else {
                                IToast.show(mActivity, UIUtil.getText(mActivity, R.string.kg_ui_account__current_account_invalid_and_please_login_again), mToastBgId);
                            }

                            if (KGUIAccount.getInstance().getCallback() != null) {
                                LorlaBexUserData accountsData = KGUIAccount.getInstance().getKGUIAccountData().getCurrentKGAccount();
                                JSONObject jsonObject = JsonUtil.put("eventCode", 1005);
                                JSONObject parameters = new JSONObject();
                                JsonUtil.put(jsonObject, "parameters", parameters);
                                JsonUtil.put(parameters, "kgAccountId", accountsData.getUid());
                                KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(jsonObject);
                            }
                        }
                    }).setOnSecondBtnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (KGUIAccount.getInstance().getCallback() != null) {
                                LorlaBexUserData accountsData = KGUIAccount.getInstance().getKGUIAccountData().getCurrentKGAccount();
                                JSONObject jsonObject = JsonUtil.put("eventCode", 1001);
                                JSONObject parameters = new JSONObject();
                                JsonUtil.put(jsonObject, "parameters", parameters);
                                // Event 1001 here carries the current account's name as a
                                // parameter, unlike the parameterless login events elsewhere.
                                JsonUtil.put(parameters, "kgAccountName", accountsData.getName());
                                KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(jsonObject);
                            }
                        }
                    }).show();

        } else if (code == 3101) {
            KGWindowManager.closeWindow(KGLoadingView.class);
            // The same failure message is shown twice: once as a toast and once in a single-button
            // dialog.
            IToast.show(mActivity, msg, mToastBgId);

            KGHintView hintView = new KGHintView(mActivity);
            hintView.setTitleText(R.string.kg_ui_account__switch_account_failed)
                    .setMessage(msg).setOnlyOneButton()
                    .setFirstBtnText(R.string.kg_ui_account__confirm)
                    .setFirstBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_blue"))
                    .setOnFirstBtnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hintView.closeCurrentWindow();
                        }
                    }).show();

        } else if (code == 2101) {
            KGWindowManager.closeWindow(KGLoadingView.class);
            IToast.show(mActivity, UIUtil.getText(mActivity, R.string.kg_ui_account__bind_succeed), mToastBgId);
            // If a bind view window is open, it refreshes its own bind status after a bind success
            // here, or an unbind success in 2103.
            KGBindAccountView kgBindAccountView = KGWindowManager.getNativeWindow(KGBindAccountView.class);
            if (kgBindAccountView != null) {
                kgBindAccountView.updateAccountBindStatus();
            }

        } else if (code == 2102) {
            KGWindowManager.closeWindow(KGLoadingView.class);
            KGHintView hintView = new KGHintView(mActivity);
            hintView.setTitleText(R.string.kg_ui_account__bind_failed)
                    .setMessage(msg)
                    .setFirstBtnText(R.string.kg_ui_account__confirm)
                    .setFirstBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_blue"))
                    .setOnlyOneButton()
                    .setOnFirstBtnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hintView.closeCurrentWindow();
                        }
                    }).show();

        } else if (code == 2103) {
            KGWindowManager.closeWindow(KGLoadingView.class);
            IToast.show(mActivity, UIUtil.getText(mActivity, R.string.kg_ui_account__unbind_succeed), mToastBgId);
            KGBindAccountView kgBindAccountView = KGWindowManager.getNativeWindow(KGBindAccountView.class);
            if (kgBindAccountView != null) {
                kgBindAccountView.updateAccountBindStatus();
            }

        } else if (code == 2104) {
            KGWindowManager.closeWindow(KGLoadingView.class);
            KGHintView hintView = new KGHintView(mActivity);
            hintView.setTitleText(R.string.kg_ui_account__unbind_failed)
                    .setMessage(msg)
                    .setFirstBtnText(R.string.kg_ui_account__confirm)
                    .setFirstBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_blue"))
                    .setOnlyOneButton()
                    .setOnFirstBtnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hintView.closeCurrentWindow();
                        }
                    }).show();
        }

        // Every code reaches this, including codes that match no branch. Those redraw without any
        // toast or dialog.
        updateAllUI(isUpdateRoles);
    }

    private void updateKGAccountAvatar(LorlaBexUserData accountsData) {
        // A missing account or a missing picture URL shows the built-in default avatar. Otherwise
        // ImgLoader loads the URL, with that default as its fallback image.
        if (accountsData == null || accountsData.getPictureUrl() == null) {
            iv_kg_avatar.setImageResource(UIUtil.getDrawableId(mActivity, "kg_ui_account__def_kg_avatar"));

        } else {
            String url = accountsData.getPictureUrl();
            // The URL is kept in the view's tag under its id (ImgLoader keeps its request in the
            // plain tag), so the same avatar is not loaded again on every redraw.
            if (!TextUtils.equals(url, (String) iv_kg_avatar.getTag(R.id.kg_ui_account__kg_avatar))) {
                iv_kg_avatar.setTag(R.id.kg_ui_account__kg_avatar, url);
                ImgLoader.loadUrl(url, iv_kg_avatar, UIUtil.getDrawableId(mActivity, "kg_ui_account__def_kg_avatar"));
            }
        }
    }

    private void updateLoginAndRegisterStatus(LorlaBexUserData accountsData) {
        // No current account shows the login and register buttons, building them on first use. Any
        // account hides them.
        if (accountsData == null) {
            createLoginAndRegister();
            rl_login_and_register.setVisibility(VISIBLE);

        } else {
            rl_login_and_register.setVisibility(GONE);
        }
    }

    private void updateKGAccountNameAndKeepLoginStatus(LorlaBexUserData accountsData) {
        // Without an account, the name row and all three keep-login views are hidden. With one,
        // the tick follows isKeepLogin.
        if (accountsData == null) {
            rl_kg_account_and_arrow.setVisibility(GONE);
            tv_keep_login.setVisibility(GONE);
            view_keep_login.setVisibility(GONE);
            view_keep_login_yes.setVisibility(GONE);

        } else {
            rl_kg_account_and_arrow.setVisibility(VISIBLE);
            tv_keep_login.setVisibility(VISIBLE);
            view_keep_login.setVisibility(VISIBLE);
            view_keep_login_yes.setVisibility(accountsData.isKeepLogin() ? VISIBLE : GONE);

            // The name is fitted into the row's LayoutParams size minus textSpace. These sizes are
            // known even before the first layout.
            int kg_accountWidth = rl_kg_account_and_arrow.getLayoutParams().width - textSpace;
            int kg_accountHeight = rl_kg_account_and_arrow.getLayoutParams().height - textSpace;
            TvUtil.autoFitText(tv_kg_account, accountsData.getName(), kg_accountWidth, kg_accountHeight);
        }
    }

    private void updateCurrentRoleCount(LorlaBexUserData accountsData, CurrentRoleListData currentRoleListData) {
        if (accountsData == null) {
            tv_role_count.setVisibility(GONE);
            tv_role_count_value.setVisibility(GONE);
        } else {
            tv_role_count.setVisibility(VISIBLE);
            tv_role_count_value.setVisibility(VISIBLE);

            // The count gets a quarter of the name row's width and one band height minus textSpace
            // / 2. For example, 545 / 4 = 136 px wide and (180 - 72) / 2 - 4 = 50 px tall.
            int role_count_value_width = (rl_kg_account_and_arrow.getLayoutParams().width) / 4;
            int role_count_value_height = ((iv_kg_avatar.getLayoutParams().height - rl_kg_account_and_arrow.getLayoutParams().height) / 2) - textSpace / 2;
            TvUtil.autoFitText(tv_role_count_value, currentRoleListData.getRoleNum(), role_count_value_width, role_count_value_height);
        }
    }

    /**
     * 按账号状态更新提示文字与一键绑定按钮
     *
     * @param accountsData KG账号信息
     */
    private void updateLoginTipsAndOneKeyBinding(LorlaBexUserData accountsData) {
        Spanned tips_str;
        // The text area is the tips box width minus its right padding and 15 dp.
        int tipsBgWidth = view_tips_bg.getLayoutParams().width - view_tips_bg.getPaddingRight() - UIUtil.dp2px(mActivity, 15);

        int paddingTB = tv_tips_dot_def.getPaddingTop() + tv_tips_dot_def.getPaddingBottom();
        // Each tip line gets a third of the box height after the dot's vertical padding, with
        // integer division. For example, (180 - 6) / 3 = 58.
        float tipsBgHeight = (view_tips_bg.getLayoutParams().height - paddingTB) / 3;

        KGUIAccountUserData userData = KGUIAccount.getInstance().getKGUIAccountData();
        // getAccountStatus decides which tip to show. Only 0 to 4 are handled; any other value
        // leaves the tips as they were.
        switch (userData.getAccountStatus(accountsData)) {

            case 0:
                tips_str = UIUtil.getHtml(mActivity, R.string.kg_ui_account__tips_status_0_0);
                TvUtil.autoFitHtml(tv_tips_def, tips_str, tipsBgWidth, tipsBgHeight);
                tv_tips_dot_def.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_tips_def.getTextSize());
                tv_one_key_banding.setVisibility(GONE);

                // The second tip is shown and fitted only when it isn't visible yet and its dot
                // has text. Later calls in case 0 return here without refitting it.
                if (tv_tips_dot_second.getVisibility() == VISIBLE || TextUtils.isEmpty(tv_tips_dot_second.getText())) {
                    return;
                }

                tv_tips_second.setVisibility(VISIBLE);
                tv_tips_dot_second.setVisibility(VISIBLE);
                // The second tip may take two line heights. Its size is then capped at the first
                // tip's size, so the second line is never larger than the first.
                TvUtil.moreLineAutoFitText(tv_tips_second, tv_tips_second.getText(), tipsBgWidth, tipsBgHeight * 2);
                if (tv_tips_second.getTextSize() > tv_tips_def.getTextSize()) {
                    tv_tips_second.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_tips_def.getTextSize());
                    tv_tips_dot_second.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_tips_def.getTextSize());
                }
                break;

            case 1:
                tips_str = UIUtil.getHtml(mActivity, R.string.kg_ui_account__tips_status_1);
                TvUtil.autoFitHtml(tv_tips_def, tips_str, tipsBgWidth, tipsBgHeight);
                tv_tips_dot_def.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_tips_def.getTextSize());
                tv_one_key_banding.setVisibility(GONE);
                // Cases 1 to 4 hide the second tip and its dot if they were showing. Only case 2
                // shows the one-key bind button.
                if (tv_tips_dot_second.getVisibility() == VISIBLE) {
                    tv_tips_dot_second.setVisibility(GONE);
                    tv_tips_second.setVisibility(GONE);
                }
                break;

            case 2:
                tips_str = UIUtil.getHtml(mActivity, R.string.kg_ui_account__tips_status_2);
                TvUtil.autoFitHtml(tv_tips_def, tips_str, tipsBgWidth, tipsBgHeight);
                tv_tips_dot_def.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_tips_def.getTextSize());
                tv_one_key_banding.setVisibility(VISIBLE);
                if (tv_tips_dot_second.getVisibility() == VISIBLE) {
                    tv_tips_dot_second.setVisibility(GONE);
                    tv_tips_second.setVisibility(GONE);
                }
                break;

            case 3:
                tips_str = UIUtil.getHtml(mActivity, R.string.kg_ui_account__tips_status_3);
                TvUtil.autoFitHtml(tv_tips_def, tips_str, tipsBgWidth, tipsBgHeight);
                tv_tips_dot_def.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_tips_def.getTextSize());
                tv_one_key_banding.setVisibility(GONE);
                if (tv_tips_dot_second.getVisibility() == VISIBLE) {
                    tv_tips_dot_second.setVisibility(GONE);
                    tv_tips_second.setVisibility(GONE);
                }
                break;

            case 4:
                tips_str = UIUtil.getHtml(mActivity, R.string.kg_ui_account__tips_status_4);
                TvUtil.autoFitHtml(tv_tips_def, tips_str, tipsBgWidth, tipsBgHeight);
                tv_tips_dot_def.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_tips_def.getTextSize());
                tv_one_key_banding.setVisibility(GONE);
                if (tv_tips_dot_second.getVisibility() == VISIBLE) {
                    tv_tips_dot_second.setVisibility(GONE);
                    tv_tips_second.setVisibility(GONE);
                }
                break;
        }
    }

    private void updateRefreshRoleButtonStatus(boolean isUpdateRoles) {
        // After role data is up to date the refresh panel is hidden. It shows only after code
        // 1104.
        if (isUpdateRoles) {
            ll_refresh_roles.setVisibility(GONE);

        } else {
            ll_refresh_roles.setVisibility(VISIBLE);
        }
    }

    private void updateRoleListTips(boolean isUpdateRoles, LorlaBexUserData accountsData, CurrentRoleListData currentRoleListData) {
        // The tips overlay shows when roles are up to date and there is either no account or an
        // empty role list. The text differs between those two cases. After code 1104 the refresh
        // panel takes the area instead.
        if (isUpdateRoles) {
            int role_tips_str_width = nsv_role_list.getLayoutParams().width;
            // One 15 sp line plus the text's own top and bottom padding.
            float role_tips_str_height = UIUtil.sp2px(mActivity, 15) + tv_role_tips.getPaddingTop() + tv_role_tips.getPaddingBottom();
            String role_tips_str;

            // 没有 KG 账号
            if (accountsData == null) {
                role_tips_str = UIUtil.getString(mActivity, R.string.kg_ui_account__role_list_tips);
                TvUtil.autoFitText(tv_role_tips, role_tips_str, role_tips_str_width, role_tips_str_height);
                ll_role_tips.setVisibility(VISIBLE);

            } else {
                // 无角色
                if (currentRoleListData.getRoleList().isEmpty()) {
                    ll_role_tips.setVisibility(VISIBLE);
                    role_tips_str = UIUtil.getString(mActivity, R.string.kg_ui_account__no_bound_roles);
                    TvUtil.autoFitText(tv_role_tips, role_tips_str, role_tips_str_width, role_tips_str_height);

                } else {
                    ll_role_tips.setVisibility(GONE);
                }
            }

        } else {
            ll_role_tips.setVisibility(GONE);
        }
    }

    private void updateRoleList(List<RoleData> rolesData) {
        int roleCount = rolesData.size();
        int childCount = fl_role_list.getChildCount();
        // An empty role list clears all cards. If there are no roles and no cards, nothing
        // happens.
        if (roleCount == 0 && childCount > 0) {
            fl_role_list.removeAllViews();
            return;
        }

        if (roleCount > 0) {
            // Surplus cards are removed from the end. For example, 2 roles and 5 cards removes the
            // cards at indexes 2 to 4.
            if (roleCount < childCount) {
                fl_role_list.removeViews(roleCount, childCount - roleCount);
            }

            int roleViewMarginHor = getResources().getDimensionPixelOffset(R.dimen.kg_ui_account__kg_role_item_margin_hor);
            int roleViewMarginTop = getResources().getDimensionPixelOffset(R.dimen.kg_ui_account__kg_role_item_top_margin);

            // Two cards and three side margins share the frame's measured width. For example,
            // (1000 - 60) / 2 = 470 px per card.
            int role_itemWidth = (fl_role_list.getWidth() - (3 * roleViewMarginHor)) / 2;
            int role_itemHeight = mSizeAdapter.heightMatch(115);

            // Existing cards keep their place and are only given new data. Missing indexes get new
            // cards, placed with the sizes computed on this call.
            for (int i = 0; i < rolesData.size(); i++) {
                View child = fl_role_list.getChildAt(i);
                if (child == null) {
                    child = createRoleView(i, role_itemWidth, role_itemHeight, roleViewMarginHor, roleViewMarginTop);
                }

                CusRoleView roleView = (CusRoleView) child;
                roleView.updateUI(rolesData.get(i));
            }
        }
    }

    /**
     * Reads the current account, which may be null when there is none, and its role data once. It
     * passes them to each part in turn; each update method handles a null account itself.
     */
    private void updateAllUI(boolean isUpdateRoles) {
        KGUIAccountUserData userData = KGUIAccount.getInstance().getKGUIAccountData();
        LorlaBexUserData accountsData = userData.getCurrentKGAccount();
        CurrentRoleListData currentRoleListData = userData.getCurrentRoleListData();

        updateKGAccountAvatar(accountsData);
        updateLoginAndRegisterStatus(accountsData);
        updateKGAccountNameAndKeepLoginStatus(accountsData);
        updateCurrentRoleCount(accountsData, currentRoleListData);
        updateLoginTipsAndOneKeyBinding(accountsData);
        updateRefreshRoleButtonStatus(isUpdateRoles);
        updateRoleListTips(isUpdateRoles, accountsData, currentRoleListData);
        updateRoleList(currentRoleListData.getRoleList());
    }
}
