/*
 * Builds and drives a full-screen role picker: a dimmed backdrop, a white account panel showing
 * the app icon, the account name and a switch-account button, and a grey panel holding the role
 * list and a switch-role button. initView creates every widget once, and the other methods rely on
 * the fields it sets. setUserData fills the panel and loads roles asynchronously. The result shows
 * exactly one of three states: the list with the switch button, the empty view, or the
 * network-error view. Role choice and cancel reach the caller through the OnSwitchRoleListener;
 * the switch-account tap goes through the FPClickListener.
 */
package com.obterex.sdk.role_management.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.AppUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunTvUtil;
import com.obterex.sdk.img_loader.ImgLoader;
import com.obterex.sdk.role_management.adapter.RoleAdapter;
import com.obterex.sdk.role_management.api.RoleManagementApi;
import com.obterex.sdk.role_management.bean.FPUser;
import com.obterex.sdk.role_management.bean.RoleData;
import com.obterex.sdk.role_management.interfaces.FPClickListener;
import com.obterex.sdk.role_management.interfaces.OnSwitchRoleListener;

import java.util.ArrayList;
import java.util.List;

import kg.sdk.obterex_account.role.res.Version;

public class RoleListViewImpl extends RoleListView {

    /**
     * Optional receiver for switch and cancel events; every use checks it for null, so clicks work
     * without one.
     */
    private OnSwitchRoleListener switchRoleListener;

    private EmptyView emptyView;

    private NetWorkErrView netWorkErr;

    private ImageView ivHead;

    private TextView btnSwitch;

    private TextView tvName;

    private RoleAdapter roleAdapter;

    private TextView btnSwitchAccount;

    public RoleListViewImpl(Context context) {
        super(context);
        Version.print();
    }

    /**
     * Lays the panels out from the screen end. The right panel takes 2/3 of the screen width and
     * the left panel 0.23 of it, so the dimmed backdrop stays visible in the remaining strip. For
     * example, a width of 1920 gives 1280 and 441.
     */
    @Override
    protected void initView() {
        final Context context = getContext();
        ImageView iv = new ImageView(context);
        iv.setScaleType(ImageView.ScaleType.FIT_START);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_START);
        // A full-size, translucent black layer sits under both panels and dims whatever is behind
        // this view.
        iv.setBackgroundColor(Color.parseColor("#90000000"));
        addView(iv, lp);
        RelativeLayout right = new RelativeLayout(context);
        right.setId(FunResUtil.generateViewId());
        // The left panel is positioned START_OF this id, so the right panel must get its id before
        // that rule is built.
        int rightWidth = (int) (scWidth() * 2 / 3);
        int leftWidth = (int) (scWidth() * 0.23);
        lp = new RelativeLayout.LayoutParams(rightWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_END);
        addView(right, lp);
        right.setBackgroundColor(Color.parseColor("#F2F2F2"));
        RelativeLayout left = new RelativeLayout(context);
        left.setId(FunResUtil.generateViewId());
        lp = new RelativeLayout.LayoutParams(leftWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.START_OF, right.getId());
        addView(left, lp);
        left.setBackgroundColor(Color.parseColor("#FFFFFF"));

        ImageView back = new ImageView(context);
        lp = new RelativeLayout.LayoutParams(realSize(36), realSize(35));
        // Anchored to the start of the left panel, so the back icon sits in the dimmed strip
        // rather than inside a panel.
        lp.addRule(RelativeLayout.START_OF, left.getId());
        lp.setMarginEnd(realSize(17));
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.topMargin = realSize(21);
        addView(back, lp);
        ImgLoader.load("android_asset://role-management/fp_role_management__back.png")
                .asDrawable()
                .into(back);
        // Closes the view before notifying, so the caller's onCancel runs after the close request.
        back.setOnClickListener(v -> {
            closeCurrentView();
            if (switchRoleListener != null) {
                switchRoleListener.onCancel();
            }
        });
        ivHead = new ImageView(context);
        ivHead.setId(FunResUtil.generateViewId());
        lp = new RelativeLayout.LayoutParams(realSize(162), realSize(162));
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.topMargin = realSize(57);
        left.addView(ivHead, lp);
        LinearLayout name = new LinearLayout(context);
        name.setId(FunResUtil.generateViewId());
        name.setOrientation(LinearLayout.HORIZONTAL);
        name.setGravity(Gravity.CENTER_HORIZONTAL);
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, realSize(40));
        lp.addRule(RelativeLayout.BELOW, ivHead.getId());
        lp.topMargin = realSize(10);
        left.addView(name, lp);

        TextView tvTag = new TextView(context);
        tvTag.setTextColor(Color.WHITE);
        tvTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(23));
        tvTag.setTypeface(Typeface.DEFAULT_BOLD);
        tvTag.setGravity(Gravity.CENTER);
        tvTag.setBackgroundResource(FunResUtil.getDrawable("fp_role_management__role_black_bg"));
        tvTag.setText(FunResUtil.getString("fp_role_management__account_id"));
        lp = new RelativeLayout.LayoutParams(realSize(34), realSize(34));
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        name.addView(tvTag, lp);

        tvName = new TextView(context);
        tvName.setId(FunResUtil.generateViewId());
        tvName.setTextColor(Color.parseColor("#333333"));
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(26));
        tvName.setTypeface(Typeface.DEFAULT_BOLD);
        tvName.setGravity(Gravity.CENTER);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.setMarginStart(realSize(7));
        name.addView(tvName, lp);

        // The second BELOW rule and topMargin replace the first pair, so the button ends up 16
        // scaled units under the name row.
        btnSwitchAccount = new TextView(context);
        lp = new RelativeLayout.LayoutParams(realSize(149), realSize(49));
        lp.addRule(RelativeLayout.BELOW, tvName.getId());
        lp.topMargin = realSize(20);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.BELOW, name.getId());
        lp.topMargin = realSize(16);
        btnSwitchAccount.setTextColor(Color.parseColor("#C3C3C3"));
        btnSwitchAccount.setGravity(Gravity.CENTER);
        left.addView(btnSwitchAccount, lp);
        btnSwitchAccount.setBackgroundResource(FunResUtil.getDrawable("fp_role_management__role_gray_btn"));
        // Fits the label into the button's fixed scaled width and height, so those values must be
        // set on lp before this call.
        FunTvUtil.autoFitMoreLine(btnSwitchAccount, FunResUtil.getString("fp_role_management__switch_account"), lp.width, lp.height);

        RecyclerView listView = new RecyclerView(context);
        listView.setItemViewCacheSize(-1);
        roleAdapter = new RoleAdapter(FunSdk.getActivity());
        listView.setAdapter(roleAdapter);
        listView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        listView.setId(FunResUtil.generateViewId());
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.setMargins(realSize(24), realSize(24), realSize(24), realSize(24));
        right.addView(listView, lp);

        btnSwitch = new TextView(context);
        btnSwitch.setId(FunResUtil.generateViewId());
        btnSwitch.setTextColor(Color.parseColor("#FFF6E9"));
        btnSwitch.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(23));
        btnSwitch.setGravity(Gravity.CENTER);
        btnSwitch.setPadding(realSize(10), 0, realSize(10), 0);
        lp = new RelativeLayout.LayoutParams(realSize(270), realSize(90));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.bottomMargin = realSize(49);
        right.addView(btnSwitch, lp);
        FunTvUtil.autoFitMoreLine(btnSwitch, FunResUtil.getString("fp_role_management__switch_role"), lp.width, lp.height);
        // A tap with no selected role does nothing and leaves the view open; otherwise the
        // listener gets the selected role's fpid and the view closes.
        btnSwitch.setOnClickListener(v -> {
            if (roleAdapter.getSelectRole() == null) {
                return;
            }
            if (switchRoleListener != null) {
                RoleData selectRole = roleAdapter.getSelectRole();
                switchRoleListener.onSwitchRole(selectRole.getFpid());
            }
            closeCurrentView();
        });
        ImgLoader.load("android_asset://role-management/fp_role_management__switch_role.png")
                .asDrawable()
                .into(btnSwitch);
        // The empty and error views are created hidden and centred in the right panel; setUserData
        // toggles them together with btnSwitch.
        emptyView = EmptyView.showEmpty(context, getSizeAdapter());
        emptyView.setVisibility(View.GONE);
        lp = new RelativeLayout.LayoutParams(emptyView.getLayoutParams());
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        right.addView(emptyView, lp);
        // Starts with a null action; setUserData later installs a retry that reloads the same
        // user.
        netWorkErr = NetWorkErrView.showNetWorkErr(context, getSizeAdapter(), null);
        netWorkErr.setVisibility(View.GONE);
        lp = new RelativeLayout.LayoutParams(netWorkErr.getLayoutParams());
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        right.addView(netWorkErr, lp);
    }

    /**
     * Shows the account, then requests its roles and switches the right panel to the matching
     * state. Requires initView to have run, because the widget fields are dereferenced directly.
     */
    @Override
    public void setUserData(FPUser user) {
        tvName.setText(user.getAccountName());
        if (roleAdapter != null) {
            // Passes the logged-in role id to the adapter, which keeps it alongside the list.
            roleAdapter.setFpid(user.getLoggedRoleId());
        }
        // Re-registering on every call makes the error view's retry repeat this whole method for
        // the latest user.
        netWorkErr.setRun(() -> setUserData(user));
        // Uses a circular crop of the app icon bitmap when one is available, and otherwise falls
        // back to the plain icon drawable.
        Bitmap bitmap = AppUtils.getIconBitMap(getContext());
        if (bitmap != null) {
            RoundedBitmapDrawable roundedBitmapDrawable =
                    RoundedBitmapDrawableFactory.create(FunSdk.getActivity().getResources(), bitmap);
            roundedBitmapDrawable.setCircular(true);
            ivHead.setImageDrawable(roundedBitmapDrawable);
        } else {
            ivHead.setImageDrawable(AppUtils.getIcon(getContext()));
        }
        // The loading indicator is posted to the view's message queue; the response callback
        // dismisses it whatever the outcome.
        post(FPLoadingView::showView);
        RoleManagementApi.getRoleList(user, (code, msg, roleList) -> {
            FPLoadingView.dismissView();
            // Code 0 with roles shows the list, code 0 with no roles shows the empty view, and any
            // other code shows the error view. The last two clear the list and hide btnSwitch.
            if (code == 0) {
                if (!roleList.isEmpty()) {
                    btnSwitch.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    netWorkErr.setVisibility(View.GONE);
                    //将当前登录角色排到最前面
                    List<RoleData> newList = new ArrayList<>();
                    // Moves at most one matching role to the front. The break right after remove
                    // stops the for-each before it touches the changed list again. For example,
                    // roles A, B and C with B logged in become B, A, C.
                    for (RoleData roleData : roleList) {
                        if (roleData.getFpid() == user.getLoggedRoleId()) {
                            newList.add(roleData);
                            roleList.remove(roleData);
                            break;
                        }
                    }
                    newList.addAll(roleList);
                    updateRoleList(newList);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    netWorkErr.setVisibility(View.GONE);
                    btnSwitch.setVisibility(View.GONE);
                    updateRoleList(new ArrayList<>());
                }
            } else {
                netWorkErr.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                btnSwitch.setVisibility(View.GONE);
                updateRoleList(new ArrayList<>());
            }
        });
    }

    @Override
    protected void updateRoleList(List<RoleData> roleDataList) {
        roleAdapter.updateList(roleDataList);
    }

    @Override
    public RoleListView setOnClickListener(FPClickListener<RoleListView> listener) {
        btnSwitchAccount.setOnClickListener(v -> listener.onClick(this, v));
        return this;
    }

    @Override
    public RoleListView setOnSwitchRoleListener(OnSwitchRoleListener switchRoleListener) {
        this.switchRoleListener = switchRoleListener;
        return this;
    }


}
