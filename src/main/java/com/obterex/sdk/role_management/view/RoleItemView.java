/*
 * One card in the role list, showing a round avatar, the role name, the last-login time with its
 * label, and a level and server line. The constructor builds the fixed layout, and setData fills
 * it for a role and marks it selected when it matches the given last role. setData has to run
 * before updateBack, because updateBack reads the role that setData stores. A tap on the card
 * reports its role to the OnRoleClickListener passed in at construction.
 */
package com.obterex.sdk.role_management.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.AppUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunStrUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.img_loader.ImgLoader;
import com.obterex.sdk.img_loader.Request;
import com.obterex.sdk.img_loader.interfaces.ITransformDrawable;
import com.obterex.sdk.role_management.FunRole;
import com.obterex.sdk.role_management.bean.RoleData;

public class RoleItemView extends FunViewGroup<RoleItemView> {
    private final TextView tvName;

    private final TextView tvLoginTime;

    private final TextView tvDetail;

    private final ImageView ivHead;

    /**
     * Set by setData and read by updateBack and the click lambda; it stays null until setData
     * runs.
     */
    private RoleData currentRole;

    /**
     * Called with the card's role on every tap, so it must not be null once setData has set the
     * click handler.
     */
    private OnRoleClickListener roleClickListener;

    private final ImageView ivSelect;

    public RoleItemView(Context context, OnRoleClickListener roleClickListener) {
        super(context);
        setGroupAndViewId(FunRole.VIEW_GROUP, RoleItemView.class.getName());
        Configuration cf = context.getResources().getConfiguration();
        int ori = cf.orientation ;
        // Swaps the design frame with orientation so that realSize scales against the matching
        // axes.
        if (ori == Configuration.ORIENTATION_LANDSCAPE){
            setAxureSize(1332, 750);
        }else {
            setAxureSize(750, 1332);
        }
        this.roleClickListener = roleClickListener;
        // Each card is 121 design units tall, with 5 units above and below it to separate it from
        // its neighbours.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, realSize(121));
        layoutParams.setMargins(0, realSize(5), 0, realSize(5));
        setLayoutParams(layoutParams);
        // Shared size and row height for the three secondary text views.
        int textSize = realSize(20);
        int textHeight = realSize(30);

         // Check mark in the top start corner, 7 units from both edges; it stays hidden until
         // updateBack matches this card's role.
         ivSelect = new ImageView(context);
        RelativeLayout.LayoutParams selectSize = new RelativeLayout.LayoutParams(realSize(18), realSize(18));
        selectSize.addRule(RelativeLayout.ALIGN_PARENT_START);
        selectSize.setMarginStart(realSize(7));
        selectSize.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        selectSize.topMargin = realSize(7);
        addView(ivSelect, selectSize);
        ivSelect.setVisibility(GONE);
        ImgLoader.load("android_asset://role-management/fp_role_management__select_icon.png").into(ivSelect);

        ivHead = new ImageView(context);
        // Generated ids let the RelativeLayout rules below place other views relative to this one.
        ivHead.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(realSize(80), realSize(80));
        params1.addRule(RelativeLayout.ALIGN_PARENT_START);
        params1.setMarginStart(realSize(20));
        params1.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(ivHead, params1);

        tvName = new TextView(context);
        tvName.setId(FunResUtil.generateViewId());
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(24));
        tvName.setTextColor(Color.parseColor("#333333"));
        tvName.setTypeface(Typeface.DEFAULT_BOLD);
        tvName.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, textHeight);
        // The name sits after the avatar with a 16-unit gap and 27 units from the top; the detail
        // line and login time align to it.
        params2.addRule(RelativeLayout.END_OF, ivHead.getId());
        params2.setMarginStart(realSize(16));
        params2.topMargin = realSize(27);
        addView(tvName, params2);

        tvLoginTime = new TextView(context);
        tvLoginTime.setId(FunResUtil.generateViewId());
        tvLoginTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Text and layout direction are forced to left-to-right so the date and time keep their
        // digit order inside right-to-left layouts.
        tvLoginTime.setTextDirection(View.TEXT_DIRECTION_LTR);
        tvLoginTime.setLayoutDirection(LAYOUT_DIRECTION_LTR);
        tvLoginTime.setTextColor(Color.parseColor("#666666"));
        tvLoginTime.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, textHeight);
        // Pinned to the end edge and aligned to the top of the name, so the time sits on the same
        // row as the name.
        params3.addRule(RelativeLayout.ALIGN_PARENT_END);
        params3.setMarginEnd(realSize(17));
        params3.addRule(RelativeLayout.ALIGN_TOP, tvName.getId());
        addView(tvLoginTime, params3);

        TextView tvFix = new TextView(context);
        tvFix.setId(FunResUtil.generateViewId());
        tvFix.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tvFix.setTextColor(Color.parseColor("#666666"));
        tvFix.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, textHeight);
        // The label sits just before the time value and on the same row, which keeps label and
        // value next to each other in either layout direction.
        params4.addRule(RelativeLayout.START_OF, tvLoginTime.getId());
        params4.addRule(RelativeLayout.ALIGN_TOP, tvLoginTime.getId());
        // The "{0}" placeholder is removed and the label shown by itself. For a template such as
        // "Login {0}" this leaves "Login ", and the value goes in tvLoginTime.
        tvFix.setText(FunResUtil.getString("fp_role_management__login_time").replace("{0}", ""));
        addView(tvFix, params4);

        tvDetail = new TextView(context);
        tvDetail.setId(FunResUtil.generateViewId());
        tvDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tvDetail.setTextColor(Color.parseColor("#666666"));
        RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Starts level with the name's start edge and sits 27 units above the bottom, mirroring
        // the name's top margin.
        params5.addRule(RelativeLayout.ALIGN_START, tvName.getId());
        params5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params5.bottomMargin = realSize(27);
        addView(tvDetail, params5);

        setBackgroundResource(FunResUtil.getDrawable("fp_role_management__role_card"));
    }

    /**
     * 数据设置
     *
     * @param currentRole 角色信息
     * @param lastRole    选中的角色，可与currentRole相同
     */
    public void setData(RoleData currentRole, RoleData lastRole) {
        // Stored first because the click handler and updateBack both read it; a null role would
        // throw on the next line.
        this.currentRole = currentRole;
        // Without an avatar URL the app's own icon is used, cropped to a circle when it can be had
        // as a bitmap and shown unchanged otherwise.
        if (TextUtils.isEmpty(currentRole.getAvatar())) {
            Bitmap iconBitMap = AppUtils.getIconBitMap(getContext());
            if (iconBitMap != null) {
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(FunSdk.getActivity().getResources(), iconBitMap);
                circularBitmapDrawable.setCircular(true);
                ivHead.setImageDrawable(circularBitmapDrawable);
            } else {
                ivHead.setImageDrawable(AppUtils.getIcon(getContext()));
            }
        } else {
            // Once the avatar has loaded, it is wrapped in a circular RoundedBitmapDrawable so
            // that remote avatars match the rounded fallback icon.
            ITransformDrawable transformDrawable = new ITransformDrawable() {
                @Override
                public String getKey(Request request) {
                    return null;
                }

                @Override
                public boolean isCreateBitmap() {
                    return false;
                }

                @Override
                public Drawable transform(Request request, Bitmap bitmap) {
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(FunSdk.getActivity().getResources(), bitmap);
                    circularBitmapDrawable.setCircular(true);
                    return circularBitmapDrawable;
                }
            };
            ImgLoader.load(currentRole.getAvatar()).transformDrawable(transformDrawable).asDrawable().into(ivHead);
        }

        tvName.setText(currentRole.getRole_name());
        // getLastLogin is taken as seconds and turned into milliseconds inside getTime.
        tvLoginTime.setText(getTime(currentRole.getLastLogin()));
        String title;
        // With an honor level, the level text and the server text are joined by four spaces and
        // passed together as the single argument of the honor template; without one, the level
        // template is formatted alone and the spaced server text is added after it.
        if (!TextUtils.isEmpty(currentRole.getHonor_level())) {
            title = FunStrUtil.format(FunResUtil.getString("fp_role_management__honor_level"),
                    currentRole.getHonor_level() + "    " + FunStrUtil.format(FunResUtil.getString("fp_role_management__server"), currentRole.getServer_name()));
        } else {
            title = FunStrUtil.format(FunResUtil.getString("fp_role_management__level"),
                    currentRole.getLevel()) + "    " + FunStrUtil.format(FunResUtil.getString("fp_role_management__server"), currentRole.getServer_name());
        }
        tvDetail.setText(title);
        // Set again on each setData, so a card that is reused reports the role it shows now.
        setOnClickListener(v -> roleClickListener.onRoleClick(currentRole));
        // Sets the selection mark for the new data straight away.
        updateBack(lastRole);
    }

    public void updateBack(RoleData lastRole) {
        // Selection depends on RoleData.equals; a null lastRole never matches, so passing null
        // clears the mark. currentRole must already be set by setData.
        if (currentRole.equals(lastRole)) {
            ivSelect.setVisibility(VISIBLE);
            // setSelected also marks the view itself selected, alongside the check mark.
            setSelected(true);
        } else {
            ivSelect.setVisibility(GONE);
            setSelected(false);
        }
    }

    /**
     * 返回单击逻辑接口
     */
    public interface OnRoleClickListener {
        void onRoleClick(RoleData roleData);
    }

    private static String getTime(long lastLogin) {
        // Seconds are converted to milliseconds; for example 60 becomes 60000 ms, which is one
        // minute after the epoch.
        long msTime = lastLogin * 1000L;
        // Formats in the device's default time zone with no year, so 0 seconds shows as "01-01
        // 00:00:00" in UTC.
        return DateFormat.format("MM-dd HH:mm:ss", msTime).toString();
    }
}
