/*
 * Draws one role card. It shows a round avatar, the role name with the last login time at the end
 * of the same line, level and server on a second line, and a small check icon in the top start
 * corner for the current role. A text that fills the whole card covers it for rows with no role.
 * The constructor builds all children using design sizes scaled by a FunSizeAdapter picked from
 * the orientation. setData either clears the card into its empty state, or fills it and calls
 * updateBack to compare the role's fpid with the current one.
 */
package com.obterex.sdk.account.view.user_center.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunStrUtil;
import com.obterex.sdk.account.bean.FPGameRole;
import com.obterex.sdk.account.utils.DensityUtils;
import com.obterex.sdk.img_loader.ImgLoader;
import com.obterex.sdk.img_loader.Request;
import com.obterex.sdk.img_loader.interfaces.ITransformDrawable;

public class RoleItemView extends RelativeLayout {
    private OnRoleClickListener roleClickListener;
    private FunSizeAdapter funSizeAdapter;
    private ImageView ivSelect;
    private ImageView ivHead;
    private TextView tvName;

    private FPGameRole currentRole;

    private TextView tvDetail;
    private TextView tvLoginTime;
    private TextView tvEmpty;

    public RoleItemView(Context context, OnRoleClickListener roleClickListener) {
        super(context);
        if (DensityUtils.isLandscape(context)) {
            funSizeAdapter = FunSizeAdapter.obtain(1332, 750);
        } else {
            funSizeAdapter = FunSizeAdapter.obtain(750, 1332);
        }
        this.roleClickListener = roleClickListener;
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, realSize(121));
        layoutParams.setMargins(realSize(24), realSize(12), realSize(24), realSize(12));
        setLayoutParams(layoutParams);
        initView(context);
    }

    private void initView(Context context) {
        final int detailSize = realSize(20);
        final int nameHeight = realSize(30);
        final int headSize = realSize(80);
        ivSelect = new ImageView(context);
        // The check icon is 18 units square, sits 7 units in from the top and start edges, and
        // stays hidden until updateBack marks this role.
        LayoutParams lpSelect = new LayoutParams(realSize(18), realSize(18));
        lpSelect.addRule(RelativeLayout.ALIGN_PARENT_START);
        lpSelect.setMarginStart(realSize(7));
        lpSelect.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lpSelect.topMargin = realSize(7);
        addView(ivSelect, lpSelect);
        ivSelect.setVisibility(View.GONE);
        ImgLoader.load("android_asset://user_center/fp__user_center_select_icon.png")
                .into(ivSelect);

        //创建ivHead
        ivHead = new ImageView(context);
        //设置id 随机
        ivHead.setId(FunResUtil.generateViewId());
        LayoutParams lpHead = new LayoutParams(headSize, headSize);
        lpHead.addRule(RelativeLayout.ALIGN_PARENT_START);
        lpHead.setMarginStart(realSize(20));
        lpHead.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(ivHead, lpHead);

        //创建tvName
        tvName = new TextView(context);
        //设置id 随机
        tvName.setId(FunResUtil.generateViewId());
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(24));
        tvName.setTextColor(Color.parseColor("#333333"));
        tvName.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams lpName = new LayoutParams(LayoutParams.WRAP_CONTENT, nameHeight);
        lpName.addRule(RelativeLayout.END_OF, ivHead.getId());
        lpName.setMarginStart(realSize(16));
        lpName.topMargin = realSize(27);
        addView(tvName, lpName);


        //创建tvLoginTime
        tvLoginTime = new TextView(context);
        //设置id 随机
        tvLoginTime.setId(FunResUtil.generateViewId());
        tvLoginTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, detailSize);
        tvLoginTime.setTextColor(Color.parseColor("#666666"));
        tvLoginTime.setGravity(RelativeLayout.CENTER_VERTICAL);
        // Name and login time share the 30-unit nameHeight and ALIGN_TOP, so both sit on the first
        // line, with the time against the end edge.
        LayoutParams lpLoginTime = new LayoutParams(LayoutParams.WRAP_CONTENT, nameHeight);
        lpLoginTime.addRule(RelativeLayout.ALIGN_PARENT_END);
        lpLoginTime.setMarginEnd(realSize(17));
        lpLoginTime.addRule(RelativeLayout.ALIGN_TOP, tvName.getId());
        addView(tvLoginTime, lpLoginTime);


        //创建tvDetail textview size 20 color #999999
        tvDetail = new TextView(context);
        //设置id 随机
        tvDetail.setId(FunResUtil.generateViewId());
        tvDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, detailSize);
        tvDetail.setTextColor(Color.parseColor("#999999"));
        LayoutParams lpDetail = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpDetail.addRule(RelativeLayout.ALIGN_START, tvName.getId());
        lpDetail.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lpDetail.bottomMargin = realSize(27);
        addView(tvDetail, lpDetail);




        //设置背景
        setBackgroundResource(FunResUtil.getDrawable("fp_user_center__card"));
        // The empty text is added last, so it is drawn above the other children and covers the
        // card when visible; it fills the card inside a 12-unit margin.
        tvEmpty = new TextView(context);
        tvEmpty.setGravity(Gravity.CENTER);
        String text = FunResUtil.getString("fp_account_ui__role_empty");
        tvEmpty.setText(text);
        // This size is 30 raw pixels and does not go through realSize, unlike the other text
        // sizes.
        tvEmpty.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
        tvEmpty.setTextColor(Color.parseColor("#FF111111"));
        tvEmpty.setVisibility(View.GONE);
        LayoutParams layoutParams = new LayoutParams(-1, -1);
        int size = realSize(12);
        layoutParams.setMargins(size, size, size, size);
        addView(tvEmpty, layoutParams);
    }

    public void setData(FPGameRole role,long cureeentFpid) {
        currentRole = role;
        // A role with fpid 0, such as a padding row from RoleAdapter whose fpid stays 0, shows
        // only the empty text. All texts, the avatar and the selection are cleared because an
        // earlier bind may have filled them.
        if (role.fpid==0){
            tvEmpty.setVisibility(View.VISIBLE);
            tvName.setText("");
            tvName.setText("");
            tvLoginTime.setText("");
            tvDetail.setText("");
            ivHead.setImageDrawable(null);
            ivSelect.setVisibility(View.GONE);
            setSelected(false);
            return;
        }
        // Hides the empty text that an earlier empty bind may have shown.
        tvEmpty.setVisibility(View.GONE);
        // The avatar bitmap is wrapped in a circular RoundedBitmapDrawable built with the
        // resources of FunSdk.getActivity().
        ImgLoader.load(role.avatar)
                .transformDrawable(new ITransformDrawable() {
                    @Override
                    public Drawable transform(Request request, Bitmap bitmap) {
                        // 将 Bitmap 转换为圆形 Drawable
                        RoundedBitmapDrawable bitmapDrawable =
                                RoundedBitmapDrawableFactory.create(FunSdk.getActivity()
                                        .getResources(), bitmap);
                        bitmapDrawable.setCircular(true);
                        return bitmapDrawable;
                    }

                    @Override
                    public String getKey(Request request) {
                        return null;
                    }

                    @Override
                    public boolean isCreateBitmap() {
                        return false;
                    }


                })
                .asDrawable()
                .into(ivHead);
        tvName.setText(role.role_name);
        // lastlogin is multiplied by 1000L to turn seconds into milliseconds, and the long literal
        // keeps the product in long arithmetic; for example, a lastlogin of 90 gives 90000.
        String format = FunStrUtil.format(FunResUtil.getString("fp_role_management__login_time"), getTime(role.lastlogin * 1000L));
        tvLoginTime.setText(format);
        //第二行 等级 服务器
        String level = FunStrUtil.format(FunResUtil.getString("fp_role_management__level"), role.level);
        String server = FunStrUtil.format(FunResUtil.getString("fp_role_management__server"), role.server_name);
        // Level and server share one line, separated by four spaces.
        String format1 = level + "    " + server;
        tvDetail.setText(format1);
        // Only a full bind installs a listener, and it reports the role just bound.
        setOnClickListener(v -> roleClickListener.onRoleClick(role));
        updateBack(cureeentFpid);
    }


    /**
     * Shows the check icon and sets the card's selected state only when the bound role's fpid
     * equals cureeentFpid. It reads currentRole, so setData must run first.
     */
    public void updateBack(long cureeentFpid){
        if (currentRole.fpid==cureeentFpid){
            ivSelect.setVisibility(View.VISIBLE);
            setSelected(true);
        }else {
            ivSelect.setVisibility(View.GONE);
            setSelected(false);
        }
    }

    private int realSize(int size) {
        return funSizeAdapter.realSize(size);
    }

    private float realSizeF(int size) {
        return funSizeAdapter.realSizeF(size);
    }


    /**
     * Formats the millis with a month-day hour:minute:second pattern in the device's default time
     * zone, using the 24-hour clock for HH.
     */
    private static String getTime(long millis) {
        return DateFormat.format("MM-dd HH:mm:ss", millis).toString();
    }

    public interface OnRoleClickListener {
        void onRoleClick(FPGameRole gameRole);
    }
}
