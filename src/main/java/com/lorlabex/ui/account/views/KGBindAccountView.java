/*
 * Builds a centred popup listing one row per supported social type, each showing its bound or
 * unbound state and a bind or unbind button. Rows are created once in the constructor from
 * KGUIAccount's account data. Each row is tagged with its SocialType and each button with a
 * Boolean bind state; later code finds rows and reads clicks only through those tags. Binding
 * sends an event code straight to the registered callback. Unbinding first opens a KGHintView
 * confirmation. After the data changes, updateAccountBindStatus re-reads it and restyles the
 * existing rows in place.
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
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.SizeAdapter;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.ui.account.KGUIAccount;
import com.lorlabex.ui.account.R;
import com.lorlabex.ui.account.user.KGUIAccountUserData;
import com.lorlabex.ui.account.user.SocialType;
import com.lorlabex.ui.account.user.SocialUserData;

import java.util.List;

import org.json.JSONObject;

/**
 * 绑定视图
 * <p>
 * 用于绑定账号、解绑账号
 */
class KGBindAccountView extends KGViewGroup {

    /**
     * Read once in the constructor and reused by createAccountView and updateAccountView, so both
     * must be assigned before the row loop runs.
     */
    private final int btnTextColor;
    private final int contentTextColor;

    /**
     * Scales design sizes from a 1136x640 reference to the current screen; createAccountView also
     * reads it for the button width, so it is set before any row is built.
     */
    private final SizeAdapter mSizeAdapter;
    /**
     * Vertical container holding one RelativeLayout row per social type; updateAccountView
     * searches it and updateAccountBindStatus trims it.
     */
    private final LinearLayout ll_account_list;

    private Activity mActivity;

    KGBindAccountView(Activity activity) {
        super(activity);
        mActivity = activity;

        setBackgroundColor(UIUtil.getColor(activity, "kg_tools__translucent"));

        // 布局适配
        mSizeAdapter = new SizeAdapter(UIUtil.scWidth(), UIUtil.scHeight()
                , 1136, 640);

        // 标题 & 关闭按钮
        int mDefaultHeight = UIUtil.dp2px(activity, 35);

        // An empty View that only draws the popup background; its id lets the title, close button,
        // hint and list be placed against its edges with ALIGN rules.
        View panelContainer = new View(activity);
        panelContainer.setId(UIUtil.getId(activity, "kg_tools__message_panel"));
        // 布局大小
        int panelWidth = mSizeAdapter.widthMatch(830);
        int panelHeight = mSizeAdapter.heightMatch(470);
        LayoutParams panelContainerLayoutParams = new LayoutParams(
                panelWidth, panelHeight);
        panelContainerLayoutParams.addRule(CENTER_IN_PARENT);
        addView(panelContainer, panelContainerLayoutParams);
        panelContainer.setBackgroundResource(UIUtil.getDrawableId(activity, "kg_ui_account__bg_popup"));

        TextView titleTextView = new TextView(activity);
        titleTextView.setId(UIUtil.getId(activity, "kg_tools__title"));
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTextColor(UIUtil.getColor(activity, "kg_ui_account__pop_title"));
        titleTextView.setTextSize(18);
        titleTextView.setSingleLine();
        titleTextView.setIncludeFontPadding(false);
        // 标题布局参数
        LayoutParams titleLayoutParams = new LayoutParams(panelWidth, mDefaultHeight);
        titleLayoutParams.addRule(CENTER_HORIZONTAL);
        titleLayoutParams.addRule(ALIGN_TOP, panelContainer.getId());
        addView(titleTextView, titleLayoutParams);
        titleTextView.setBackgroundResource(UIUtil.getDrawableId(activity, "kg_ui_account__bg_popup_title"));
        // The fit width leaves one title height on each side: the square close button of that size
        // sits at the right, and reserving both sides keeps the centred text symmetric and clear
        // of it.
        TvUtil.autoFitText(titleTextView, UIUtil.getString(activity, R.string.kg_ui_account__account_manager), panelWidth - mDefaultHeight * 2, mDefaultHeight);

        Drawable closeDrawable = UIUtil.getDrawable(activity, "kg_ui_account__btn_popup_close");
        ImageView closeIconImageView = new ImageView(activity);
        closeIconImageView.setId(UIUtil.getId(activity, "kg_tools__close"));
        closeIconImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        closeIconImageView.setBackgroundDrawable(null);
        LayoutParams closeLayoutParams =
                new LayoutParams(mDefaultHeight, mDefaultHeight);
        closeLayoutParams.addRule(ALIGN_TOP, panelContainer.getId());
        closeLayoutParams.addRule(ALIGN_RIGHT, panelContainer.getId());
        addView(closeIconImageView, closeLayoutParams);
        closeIconImageView.setBackgroundDrawable(closeDrawable);
        closeIconImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the window through the inherited closeCurrentWindow; no callback is sent.
                closeCurrentWindow();
            }
        });

        // 绑定提示信息
        TextView tv_tips = new TextView(activity);
        tv_tips.setId(R.id.kg_ui_account__tips);
        tv_tips.setGravity(Gravity.CENTER);
        tv_tips.setTextColor(UIUtil.getColor(activity, "kg_ui_account__content"));
        tv_tips.setTextSize(13);
        tv_tips.setIncludeFontPadding(false);
        int padding = UIUtil.dp2px(activity, 15);
        tv_tips.setPadding(padding, padding, padding, padding);
        LayoutParams tipsTextViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // A negative 2dp top margin pulls the hint up so it overlaps the bottom edge of the title
        // background.
        tipsTextViewLayoutParams.topMargin = -UIUtil.dp2px(activity, 2);
        tipsTextViewLayoutParams.addRule(BELOW, titleTextView.getId());
        tipsTextViewLayoutParams.addRule(ALIGN_LEFT, panelContainer.getId());
        tipsTextViewLayoutParams.addRule(ALIGN_RIGHT, panelContainer.getId());
        addView(tv_tips, tipsTextViewLayoutParams);
        // The height given to the fit is the 15dp padding above and below, plus the 13sp text
        // size, plus 10px of slack.
        TvUtil.autoFitText(tv_tips, UIUtil.getString(activity, R.string.kg_ui_account__account_bind_hint)
                , panelWidth - padding, padding * 2 + 10.0F + UIUtil.sp2px(activity, 13f));

        // account list
        ll_account_list = new LinearLayout(activity);
        ll_account_list.setBackgroundDrawable(null);
        ll_account_list.setPadding(0, 0, 0, UIUtil.dp2px(activity, 5));
        ll_account_list.setGravity(Gravity.CENTER_HORIZONTAL);
        ll_account_list.setOrientation(LinearLayout.VERTICAL);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT
                , LayoutParams.MATCH_PARENT);
        layoutParams.addRule(BELOW, tv_tips.getId());
        layoutParams.addRule(ALIGN_LEFT, panelContainer.getId());
        layoutParams.addRule(ALIGN_RIGHT, panelContainer.getId());
        // Aligned to the panel's bottom as well as below the hint, so the list fills the rest of
        // the panel inside the 10dp margins set next.
        layoutParams.addRule(ALIGN_BOTTOM, panelContainer.getId());

        int marginRight = UIUtil.dp2px(activity, 10);
        layoutParams.setMargins(marginRight, marginRight, marginRight, marginRight);
        addView(ll_account_list, layoutParams);

        KGUIAccountUserData userData = KGUIAccount.getInstance().getKGUIAccountData();
        // Row height is scaled from the panel height, multiplying before the integer division to
        // keep precision: with panelHeight 470, 65 * 470 = 30550 and 30550 / 479 = 63.
        int itemHeight = 65 * panelHeight / 479;
        int marginLeft = UIUtil.dp2px(activity, 20);
        // Used only for text fitting; the rows themselves are MATCH_PARENT and take their real
        // width from the list layout.
        int itemWidth = panelWidth - marginLeft * 2;

        // These must be set before the loop below, since createAccountView reads both fields.
        btnTextColor = UIUtil.getColor(activity, "kg_ui_account__btn_text");
        contentTextColor = UIUtil.getColor(activity, "kg_ui_account__content");

        // This call replaces the padding set earlier, leaving marginLeft on the left and right and
        // none on the top or bottom.
        ll_account_list.setPadding(marginLeft, 0, marginLeft, 0);

        // Rows appear in the order of getSupportSocialType; each row's tag comes from the getType
        // of the SocialUserData looked up for that type.
        for (SocialType type : userData.getSupportSocialType()) {
            createAccountView(userData.getSocialUserDataByType(type), itemWidth, itemHeight);
        }
    }

    /**
     * Appends one row to ll_account_list. Children are added in a fixed order: background (0),
     * icon (1), status text (2), button (3). updateAccountView reads them back by those indexes,
     * so the order must not change.
     */
    private void createAccountView(final SocialUserData socialUserData, int itemWidth, int itemHeight) {

        // The vertical item margin is also reused for the icon's side margins and in the text
        // width calculation.
        int margin = getContext().getResources().getDimensionPixelOffset(R.dimen.kg_ui_account__bind_and_unbind_item_margin_ver);
        final SocialType socialType = socialUserData.getType();
        boolean binding = socialUserData.isBinding();
        int btnWidth = mSizeAdapter.widthMatch(240);

        final RelativeLayout item = new RelativeLayout(mActivity);
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
        itemParams.bottomMargin = margin;
        itemParams.topMargin = margin;

        ll_account_list.addView(item, itemParams);
        // updateAccountView matches rows on this SocialType tag, and the click handler compares
        // against it.
        item.setTag(socialType);

        View touXiangView = new View(mActivity);
        // An opaque dark fill spanning the whole row behind the other children.
        touXiangView.setBackgroundColor(0xFF30302E);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
        item.addView(touXiangView, layoutParams);

        View touXiangImageView = new View(mActivity);
        LayoutParams touXiangImageLayoutParams =
                new LayoutParams(itemHeight, itemHeight);
        // The icon is a square of itemHeight with margin on both sides; its picture is chosen
        // further down by type.
        touXiangImageLayoutParams.rightMargin = margin;
        touXiangImageLayoutParams.leftMargin = margin;
        item.addView(touXiangImageView, touXiangImageLayoutParams);
        // Width left for the status text is the row minus the icon, its two margins and the
        // button. For example, itemWidth 700, itemHeight 63, margin 10 and btnWidth 200 give 700 -
        // 63 - 20 - 200 = 417.
        int textContentWidthflage = itemWidth - itemHeight - margin * 2 - btnWidth;

        // 绑定状态
        final TextView nicknameTextView = new TextView(mActivity);
        // Left padding of itemHeight + 3 * margin starts the text past the icon and its two
        // margins, plus one more margin of gap; with itemHeight 63 and margin 10 that is 93.
        nicknameTextView.setPadding(itemHeight + margin * 3, 0, 0, 0);
        nicknameTextView.setTextSize(12);
        nicknameTextView.setGravity(Gravity.CENTER_VERTICAL);
        // Bound rows use the content colour; unbound rows use opaque red.
        nicknameTextView.setTextColor(binding ? contentTextColor : 0XFFFF0000);
        nicknameTextView.setBackgroundDrawable(null);
        nicknameTextView.setIncludeFontPadding(false);
        nicknameTextView.setSingleLine();
        LayoutParams nicknameTextViewLayoutParams =
                new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
        item.addView(nicknameTextView, nicknameTextViewLayoutParams);
        int textId = binding ? R.string.kg_ui_account__having_been_bound : R.string.kg_ui_account__not_bound;
        String text = UIUtil.getString(mActivity, textId);
        TvUtil.autoFitText(nicknameTextView, text, textContentWidthflage, itemHeight);

        // 绑定/解绑按钮
        final TextView bindTextView = new TextView(mActivity);
        bindTextView.setTextSize(14);
        bindTextView.setSingleLine();
        bindTextView.setGravity(Gravity.CENTER);
        bindTextView.setTextColor(btnTextColor);
        bindTextView.setIncludeFontPadding(false);
        bindTextView.setBackgroundResource(UIUtil.getDrawableId(mActivity, binding ? "kg_ui_account__btn_green_small" : "kg_ui_account__btn_blue_small"));
        LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(btnWidth, itemHeight);
        bindTextView.setLayoutParams(btnLayoutParams);
        // The click handler reads this Boolean tag and updateAccountView rewrites it, so a click
        // acts on the state last shown rather than the state at creation.
        bindTextView.setTag(binding);
        LayoutParams bindTextViewLayoutParams =
                new LayoutParams(btnWidth, itemHeight);
        // Pinned to the row's right edge, leaving the left side to the icon and status text.
        bindTextViewLayoutParams.addRule(ALIGN_PARENT_RIGHT);
        item.addView(bindTextView, bindTextViewLayoutParams);
        TvUtil.autoFitText(bindTextView, UIUtil.getString(mActivity, binding
                ? R.string.kg_ui_account__unbind
                : R.string.kg_ui_account__bind), btnWidth, itemHeight);


        // 账号类型图标
        if (SocialType.Wechat == socialType) {
            touXiangImageView.setBackgroundResource(UIUtil.getDrawableId(mActivity, "kg_ui_account__icon_account_wechat"));
        } else if (SocialType.Facebook == socialType) {
            touXiangImageView.setBackgroundResource(UIUtil.getDrawableId(mActivity, "kg_ui_account__icon_account_facebook"));
        } else if (SocialType.Google == socialType) {
            touXiangImageView.setBackgroundResource(UIUtil.getDrawableId(mActivity, "kg_ui_account__icon_account_google"));
        } else if (SocialType.VK == socialType) {
            touXiangImageView.setBackgroundResource(UIUtil.getDrawableId(mActivity, "kg_ui_account__icon_account_vk"));
        } else if (SocialType.LorlaBex == socialType) {
            touXiangImageView.setBackgroundResource(UIUtil.getDrawableId(mActivity, "kg_ui_account__icon_account_kg"));
        }

        // 绑定或者解绑：通过 eventCode 回调给调用方
        bindTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the state from the button tag rather than the captured binding flag, so
                // refreshes made by updateAccountView are honoured.
                boolean isBind = (boolean) v.getTag();
                int eventCode = 0;

                // A bound account asks for confirmation before unbinding. Unbind codes are the
                // even numbers 2002/2004/2006/2008. A LorlaBex row leaves the code at 0 and
                // socialId at null.
                if (isBind) {
                    String socialId = null;
                    // Account data is fetched again at click time, so the socialId sent reflects
                    // the data now, not at row creation.
                    KGUIAccountUserData userData = KGUIAccount.getInstance().getKGUIAccountData();
                    if (SocialType.Wechat == item.getTag()) {
                        socialId = userData.getSocialUserDataByType(SocialType.Wechat).getSocialId();
                        eventCode = 2006;
                    } else if (SocialType.Facebook == item.getTag()) {
                        socialId = userData.getSocialUserDataByType(SocialType.Facebook).getSocialId();
                        eventCode = 2002;
                    } else if (SocialType.Google == item.getTag()) {
                        socialId = userData.getSocialUserDataByType(SocialType.Google).getSocialId();
                        eventCode = 2004;
                    } else if (SocialType.VK == item.getTag()) {
                        socialId = userData.getSocialUserDataByType(SocialType.VK).getSocialId();
                        eventCode = 2008;
                    }
                    // 显示解绑提示视图
                    showUnbindView(eventCode, socialId);
                    // Returning here skips the bind path; the unbind code is sent only from the
                    // confirmation dialog.
                    return;
                }

                // 绑定
                if (SocialType.Wechat == item.getTag()) {
                    eventCode = 2005;
                } else if (SocialType.Facebook == item.getTag()) {
                    eventCode = 2001;
                } else if (SocialType.Google == item.getTag()) {
                    eventCode = 2003;
                } else if (SocialType.VK == item.getTag()) {
                    eventCode = 2007;
                }
                KGLog.d("[sdk-log-UIAccount]", "[KGBindAccountView] ==> click bind: code = " + eventCode);
                // The click is always logged; with no registered callback, nothing else happens.
                if (KGUIAccount.getInstance().getCallback() != null) {
                    // The bind message carries only eventCode, with no parameters object.
                    JSONObject msg = JsonUtil.put("eventCode", eventCode);
                    KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(msg);
                }
            }
        });
    }

    /**
     * Opens a confirmation dialog for an unbind. Cancel only closes it; confirm closes it and then
     * reports the code. The row is not restyled here; that waits until the caller invokes
     * updateAccountBindStatus.
     */
    private void showUnbindView(int eventCode, String socialId) {
        // If a KGHintView window is already open, nothing happens, so repeated taps do not stack
        // dialogs.
        if (KGWindowManager.getNativeWindow(KGHintView.class) != null) return;

        KGHintView kghintview = new KGHintView(mActivity);
        kghintview.setTitleText(R.string.kg_ui_account__unbind)
                .setMessage(R.string.kg_ui_account__sure_unbind_hint)
                .setFirstBtnText(R.string.kg_ui_account__cancel)
                .setSecondBtnText(R.string.kg_ui_account__sure)
                .setFirstBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_blue"))
                .setSecondBtnBackground(UIUtil.getDrawableId(mActivity, "kg_ui_account__btn_popup_red"))
                .setOnFirstBtnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        kghintview.closeCurrentWindow();
                    }
                }).setOnSecondBtnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed first, whether or not a callback is registered.
                kghintview.closeCurrentWindow();
                if (KGUIAccount.getInstance().getCallback() != null) {
                    JSONObject msg = JsonUtil.put("eventCode", eventCode);
                    JSONObject params = new JSONObject();
                    JsonUtil.put(params, "socialId", socialId);
                    // The resulting message has eventCode at the top level and socialId nested
                    // under parameters.
                    JsonUtil.put(msg, "parameters", params);
                    KGUIAccount.getInstance().getCallback().onKGUIAccountCallback(msg);
                }
            }
        }).show();
    }

    /**
     * Finds the row whose tag equals the data's SocialType by a linear scan, then restyles its
     * status text and button for the current bind state. If no row carries that tag, the call does
     * nothing.
     */
    private void updateAccountView(SocialUserData userData) {
        int childCount = ll_account_list.getChildCount();
        SocialType userDataType = userData.getType();

        RelativeLayout view = null;

        for (int i = 0; i < childCount; i++) {
            View childAt = ll_account_list.getChildAt(i);
            Object tag = childAt.getTag();

            // Calling equals on the type means rows with a null or different tag never match.
            if (!userDataType.equals(tag)) continue;
            view = (RelativeLayout) childAt;
            break;
        }

        if (null == view) return;

        int margin = getContext().getResources()
                .getDimensionPixelOffset(R.dimen.kg_ui_account__bind_and_unbind_item_margin_ver);
        // Sizes come from the laid-out row and button rather than computed values, so they are
        // meaningful only after layout; before it, getWidth and getHeight return 0.
        int contentViewWidth = view.getWidth() - view.getHeight() - margin * 2 - view.getChildAt(3).getWidth();
        boolean binding = userData.isBinding();
        // Indexes 2 and 3 rely on the child order set in createAccountView.
        TextView nicknameTextView = (TextView) view.getChildAt(2);
        nicknameTextView.setTextColor(binding ? contentTextColor : 0XFFFF0000);
        TvUtil.autoFitText(nicknameTextView, UIUtil.getString(mActivity, binding ? R.string.kg_ui_account__having_been_bound : R.string.kg_ui_account__not_bound), contentViewWidth, view.getHeight());

        TextView bindTextView = (TextView) (view.getChildAt(3));
        bindTextView.setBackgroundResource(UIUtil.getDrawableId(mActivity, binding
                ? "kg_ui_account__btn_green_small"
                : "kg_ui_account__btn_blue_small"));
        TvUtil.autoFitText(bindTextView, UIUtil.getString(mActivity, binding
                ? R.string.kg_ui_account__unbind
                : R.string.kg_ui_account__bind), bindTextView.getWidth(), bindTextView.getHeight());
        // Updating the tag is what switches the next click between bind and unbind.
        bindTextView.setTag(binding);
    }

    /**
     * Re-reads the account data and refreshes every row except the LorlaBex one.
     */
    void updateAccountBindStatus() {
        List<SocialUserData> socialList = KGUIAccount.getInstance().getKGUIAccountData().getSocialList();
        int childCount = ll_account_list.getChildCount();
        int socialListSize = socialList.size();

        // Surplus rows are removed from the end: with 5 rows and 3 entries, removeViews(3, 2)
        // drops rows 3 and 4. When there are more entries than rows, nothing is added.
        if (childCount > socialListSize) {
            ll_account_list.removeViews(socialListSize, childCount - socialListSize);
        }

        // Rows are matched by tag rather than position, so the list order need not match the row
        // order.
        for (SocialUserData userData : socialList) {
            if (userData.getType() == SocialType.LorlaBex) continue;
            updateAccountView(userData);
        }
    }

}
