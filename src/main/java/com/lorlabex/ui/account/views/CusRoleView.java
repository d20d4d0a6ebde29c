/*
 * Builds one selectable role row in code: a square avatar on the left and three label/value text
 * pairs to its right, placed at the top, middle and bottom. A check icon sits at the top-right
 * corner and a translucent mask covers the whole row. The constructor derives every size from the
 * given row width and height and fits the three labels once. updateUI later fills the values on
 * the view's UI queue, gives each value its label's text size, and switches the mask, check and
 * background from the role's selection flags.
 */
package com.lorlabex.ui.account.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.tools.ImgLoader;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.ui.account.R;
import com.lorlabex.ui.account.user.RoleData;

class CusRoleView extends RelativeLayout {

    /**
     * Width left for a value after the avatar, both avatar margins, the label column and the
     * value's left padding. With viewWidth 400, viewHeight 100, avatarMargin 10 and maxMargin 10
     * px, this gives 400 - 20 - 80 - 75 - 10 = 215.
     */
    private final int valueMaxWidth;
    /**
     * Height bound shared by every label and value, which is one third of the avatar side.
     */
    private final float maxHeight;

    private final TextView tv_king_value;
    private final TextView tv_role_name_value;
    private final TextView tv_level_value;
    private final TextView tv_king;
    private final TextView tv_role_name;
    private final TextView tv_level;

    private final ImageView iv_avatar;

    private final View view_current;
    private final View view_mask;

    CusRoleView(final Context context, int viewWidth, int viewHeight) {
        super(context);

        iv_avatar = new ImageView(context);
        iv_avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv_avatar.setId(R.id.kg_ui_account__role_avatar);
        iv_avatar.setBackgroundResource(
                UIUtil.getDrawableId(context, "kg_ui_account__icon_account_frame"));

        int contentColor = UIUtil.getColor(context, "kg_ui_account__content");
        int btnTextColor = UIUtil.getColor(context, "kg_ui_account__btn_text");

        int avatarMargin = context.getResources()
                .getDimensionPixelOffset(R.dimen.kg_ui_account__kg_role_avatar_margin);
        // Avatar margins on both sides; this total is subtracted from the height for the avatar
        // side and from the width for the text columns.
        int marginCount = avatarMargin * 2;

        // Square side; with viewHeight 100 and margin 10 the avatar is 80 px, leaving 10 px above
        // and below when centred vertically.
        int avatarSize = viewHeight - marginCount;

        LayoutParams lp = new LayoutParams(avatarSize, avatarSize);
        lp.setMargins(avatarMargin, 0, avatarMargin, 0);
        lp.addRule(CENTER_VERTICAL);
        addView(iv_avatar, lp);

        int maxMargin = UIUtil.dp2px(context, 5);
        // Label column width: a quarter of the space right of the avatar, e.g. (400 - 80 - 20) / 4
        // = 75.
        int CharWidth = (viewWidth - avatarSize - marginCount) / 4;
        int tvLeftRightMargin = UIUtil.dp2px(context, 5);
        // Integer division runs before widening to float, so 80 / 3 gives 26, not 26.67.
        maxHeight = avatarSize / 3;
        valueMaxWidth = viewWidth - marginCount - avatarSize
                - CharWidth - maxMargin;

        tv_king = new TextView(context);
        tv_king.setId(R.id.kg_ui_account__role_king);
        tv_king.setTextSize(12);
        tv_king.setTextColor(contentColor);
        tv_king.setGravity(Gravity.CENTER_VERTICAL);
        tv_king.setIncludeFontPadding(false);
        tv_king.setSingleLine();
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = tvLeftRightMargin;
        // Anchoring needs the avatar id set above; each label also gets an id so its value can be
        // placed RIGHT_OF it.
        lp.addRule(RelativeLayout.RIGHT_OF, iv_avatar.getId());
        addView(tv_king, lp);
        // The label is fitted within CharWidth by maxHeight; the text size it ends with is what
        // updateUI later copies onto the matching value.
        TvUtil.autoFitText(tv_king, UIUtil.getString(context, R.string.kg_ui_account__king), CharWidth, maxHeight);

        // Value views get no id because no sibling is positioned relative to them.
        tv_king_value = new TextView(context);
        tv_king_value.setTextColor(btnTextColor);
        tv_king_value.setPadding(maxMargin, 0, 0, 0);
        tv_king_value.setSingleLine();
        tv_king_value.setIncludeFontPadding(false);
        tv_king_value.setGravity(Gravity.CENTER_VERTICAL);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = tvLeftRightMargin;
        lp.addRule(RelativeLayout.RIGHT_OF, tv_king.getId());
        addView(tv_king_value, lp);

        tv_role_name = new TextView(context);
        tv_role_name.setId(R.id.kg_ui_account__role_name);
        tv_role_name.setTextSize(12);
        tv_role_name.setTextColor(contentColor);
        tv_role_name.setSingleLine();
        tv_role_name.setIncludeFontPadding(false);
        tv_role_name.setGravity(Gravity.CENTER_VERTICAL);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The three rows share one column: king at the top with a margin, name centred vertically,
        // level at the bottom with a margin.
        lp.addRule(CENTER_VERTICAL);
        lp.addRule(RelativeLayout.RIGHT_OF, iv_avatar.getId());
        addView(tv_role_name, lp);
        TvUtil.autoFitText(tv_role_name, UIUtil.getString(context, R.string.kg_ui_account__name), CharWidth, maxHeight);

        tv_role_name_value = new TextView(context);
        tv_role_name_value.setTextColor(btnTextColor);
        tv_role_name_value.setPadding(maxMargin, 0, 0, 0);
        tv_role_name_value.setSingleLine();
        tv_role_name_value.setIncludeFontPadding(false);
        tv_role_name_value.setGravity(Gravity.CENTER_VERTICAL);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_VERTICAL);
        lp.addRule(RelativeLayout.RIGHT_OF, tv_role_name.getId());
        addView(tv_role_name_value, lp);

        tv_level = new TextView(context);
        tv_level.setId(R.id.kg_ui_account__role_level);
        tv_level.setTextSize(12);
        tv_level.setSingleLine();
        tv_level.setTextColor(contentColor);
        tv_level.setIncludeFontPadding(false);
        tv_level.setGravity(Gravity.CENTER_VERTICAL);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = tvLeftRightMargin;
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.RIGHT_OF, iv_avatar.getId());
        addView(tv_level, lp);
        TvUtil.autoFitText(tv_level, UIUtil.getString(context, R.string.kg_ui_account__level), CharWidth, maxHeight);

        tv_level_value = new TextView(context);
        tv_level_value.setTextColor(btnTextColor);
        tv_level_value.setPadding(maxMargin, 0, 0, 0);
        tv_level_value.setSingleLine();
        tv_level_value.setIncludeFontPadding(false);
        tv_level_value.setGravity(Gravity.CENTER_VERTICAL);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = tvLeftRightMargin;
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.RIGHT_OF, tv_level.getId());
        addView(tv_level_value, lp);

        view_current = new View(context);
        int iconWidth = viewHeight / 3;
        // Keeps a 60:53 width-to-height ratio; multiplying before dividing keeps precision, e.g.
        // viewHeight 100 gives 33 high and 33 * 60 / 53 = 37 wide. With no vertical rule it sits
        // at the top.
        lp = new LayoutParams(iconWidth * 60 / 53, iconWidth);
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.rightMargin = UIUtil.dp2px(context, 20);
        addView(view_current, lp);

        view_mask = new View(context);
        // ARGB black with alpha 0x8C (140 of 255), roughly 55% opaque.
        view_mask.setBackgroundColor(0x8C000000);
        // -1 is MATCH_PARENT; added last, the mask is drawn above every other child.
        lp = new LayoutParams(-1, -1);
        addView(view_mask, lp);
        KGLog.v("[sdk-log-UIAccount]", "[CusRoleView] ==> create cusRoleView succeed");
    }

    /**
     * Posting moves the work onto the view's UI-thread queue, so callers on any thread are handled
     * and it runs after construction.
     */
    public void updateUI(final RoleData role) {
        post(new Runnable() {
            @Override
            public void run() {
                // getTextSize returns pixels, so the unit must be PX; the default sp unit would
                // scale the copied size a second time.
                tv_king_value.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_king.getTextSize());
                tv_role_name_value.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_role_name.getTextSize());
                tv_level_value.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_level.getTextSize());
                TvUtil.autoFitText(tv_king_value, role.getKingdom(), valueMaxWidth, maxHeight);
                TvUtil.autoFitText(tv_role_name_value, role.getPlayerName(), valueMaxWidth, maxHeight);
                TvUtil.autoFitText(tv_level_value, role.getCityLevel(), valueMaxWidth, maxHeight);

                // The tag holds the last requested icon URL, so rebinding the same role skips a
                // reload. The default avatar drawable is passed to the loader along with the URL.
                if (!role.getPlayerIcon().equals(iv_avatar.getTag())) {
                    iv_avatar.setTag(role.getPlayerIcon());
                    ImgLoader.loadUrl(role.getPlayerIcon(), iv_avatar,
                            UIUtil.getDrawableId(getContext(), "kg_ui_account__def_role_avatar"));
                }

                // Selected rows hide the mask; unselected rows show the dimming mask on the plain
                // background.
                if (role.IsSelect()) {
                    view_mask.setVisibility(View.INVISIBLE);
                    // Only the current role gets the check icon and the second background.
                    if (role.isNow()) {
                        view_current.setBackgroundResource(UIUtil.getDrawableId(getContext(),
                                "kg_ui_account__icon_list_check"));
                        setBackgroundResource(
                                UIUtil.getDrawableId(getContext(), "kg_ui_account__bg_list_2"));
                    } else {
                        // Clears the check left over if this row was previously the current role.
                        view_current.setBackgroundDrawable(null);
                        setBackgroundResource(UIUtil.getDrawableId(getContext(), "kg_ui_account__bg_list_1"));
                    }
                } else {
                    view_mask.setVisibility(View.VISIBLE);
                    setBackgroundResource(UIUtil.getDrawableId(getContext(), "kg_ui_account__bg_list_1"));
                }
            }
        });
    }
}
