/*
 * Draws one game card in a RelativeLayout. It shows a round icon at the start, the game name with
 * a role count line beside it, and a check icon at the end that marks the game whose appId matches
 * the SDK's AppId. The constructor builds the children using design sizes scaled by a
 * FunSizeAdapter chosen from the orientation. setData fills the children and records the game, and
 * updateBack then sets the selection from that recorded game. Clicks go to the OnGameClickListener
 * given at construction.
 */
package com.obterex.sdk.account.view.user_center.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.obterex.sdk.account.FPAccountSDK;
import com.obterex.sdk.account.bean.FPGame;
import com.obterex.sdk.account.utils.DensityUtils;
import com.obterex.sdk.img_loader.ImgLoader;
import com.obterex.sdk.img_loader.Request;
import com.obterex.sdk.img_loader.interfaces.ITransformDrawable;

public class GameItemView extends RelativeLayout {
    private OnGameClickListener roleClickListener;
    private FunSizeAdapter funSizeAdapter;
    private ImageView ivSelect;
    private ImageView ivHead;
    private TextView tvName;

    private FPGame currentRole;

    private TextView tvDetail;

    public GameItemView(Context context, OnGameClickListener roleClickListener) {
        super(context);
        // Landscape uses a 1332 by 750 adapter and portrait uses 750 by 1332, fixed for the life
        // of this view.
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
        // The check icon starts hidden, and updateBack shows it only for the game whose appId
        // matches the SDK's.
        ivSelect = new ImageView(context);
        LayoutParams lpSelect = new LayoutParams(realSize(22), realSize(22));
        lpSelect.addRule(RelativeLayout.ALIGN_PARENT_END);
        lpSelect.setMarginEnd(realSize(26));
        lpSelect.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(ivSelect, lpSelect);
        ivSelect.setVisibility(View.GONE);
        ImgLoader.load("android_asset://user_center/fp__user_center_select_icon.png")
                .into(ivSelect);

        //创建ivHead
        ivHead = new ImageView(context);
        //设置id 随机
        ivHead.setId(FunResUtil.generateViewId());
        LayoutParams lpHead = new LayoutParams(realSize(80), realSize(80));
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
        // END_OF places the name right after the head image, and this rule can only refer to
        // ivHead because ivHead was given an id above.
        lpName.addRule(RelativeLayout.END_OF, ivHead.getId());
        lpName.setMarginStart(realSize(16));
        lpName.topMargin = realSize(27);
        addView(tvName, lpName);


        //创建tvDetail textview size 20 color #999999
        tvDetail = new TextView(context);
        //设置id 随机
        tvDetail.setId(FunResUtil.generateViewId());
        // detailSize is the int from realSize(20) and is applied as a pixel size.
        tvDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, detailSize);
        tvDetail.setTextColor(Color.parseColor("#999999"));
        LayoutParams lpDetail = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The detail line starts at the same edge as the name and is pinned to the bottom of the
        // card.
        lpDetail.addRule(RelativeLayout.ALIGN_START, tvName.getId());
        lpDetail.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lpDetail.bottomMargin = realSize(27);
        addView(tvDetail, lpDetail);




        //设置背景
        setBackgroundResource(FunResUtil.getDrawable("fp_user_center__card"));
    }

    /**
     * Records the game in currentRole; updateBack reads that field, so setData has to run before
     * it.
     */
    public void setData(FPGame role) {
        currentRole = role;
        // The decoded bitmap is wrapped in a circular RoundedBitmapDrawable, so the icon is drawn
        // as a circle; the resources come from FunSdk.getActivity() rather than from this view's
        // context.
        ImgLoader.load(role.icon)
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
        tvName.setText(role.name);
        // Puts role_count into the fp_account_ui__game_role_count string resource through
        // FunStrUtil.format.
        String format = FunStrUtil.format(FunResUtil.getString("fp_account_ui__game_role_count"), role.role_count);
        tvDetail.setText(format);
        // Each bind replaces the click listener with one for the game just bound.
        setOnClickListener(v -> roleClickListener.onGameClick(role));
        updateBack();
    }


    /**
     * Shows the check icon and sets the card's selected state when the bound game's appId equals
     * the AppId in the SDK's info; any other game gets a hidden icon and is not selected.
     */
    public void updateBack(){
        if (currentRole.appId.equals(FPAccountSDK.getInstance().getFpInfo().AppId)){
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

    public interface OnGameClickListener {
        void onGameClick(FPGame gameRole);
    }
}
