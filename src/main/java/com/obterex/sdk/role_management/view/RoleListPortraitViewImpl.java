/*
 * Builds a portrait screen, entirely in code, that shows a user's account, lists their roles and
 * lets them switch to one of them. initView is called from the RoleListView constructor and
 * creates every view and field, so the public setters always find them in place. setUserData fills
 * the header and then calls RoleManagementApi.getRoleList; its callback shows exactly one of three
 * states: the role list, the empty view or the network-error view. The switch button reads the
 * selection from the shared RoleAdapter, passes that role's fpid to the stored
 * OnSwitchRoleListener and closes the screen, while the back arrow closes it and calls onCancel.
 */
package com.obterex.sdk.role_management.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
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

public class RoleListPortraitViewImpl extends RoleListView {

	private TextView tvName;
	private RoleAdapter roleAdapter;
	private EmptyView emptyView;
	private NetWorkErrView netWorkErr;
	private OnSwitchRoleListener switchRoleListener;
	private ImageView ivHead;
	private TextView btnSwitch;
	private TextView btnSwitchAccount;

	public RoleListPortraitViewImpl(Context context) {
		super(context);
		Version.print();
	}

	/**
	 * Runs inside the superclass constructor, before this class's constructor body. Sizes go
	 * through realSize and realSizeF, which are inherited and not defined here.
	 */
	@Override protected void initView () {
		Context mContext = getContext();
        // The background and logo are added before anything else, so every later child draws over
        // them.
        createPortraitSloganView();
		LinearLayout lyRoot = new LinearLayout(getContext());
		lyRoot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.addView(lyRoot);
		lyRoot.setOrientation(LinearLayout.VERTICAL);
		// Both children ask for MATCH_PARENT height, so the weights split the height inversely.
		// For a parent of height H, the leftover is H - 2H = -H. The spacer gets H - 5H/6 = H/6
		// and the content gets H - H/6 = 5H/6, so the card covers the lower five sixths.
		View arr = new View(getContext());
		LinearLayout.LayoutParams arrLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		arrLayoutParams.weight = 5;
		lyRoot.addView(arr, arrLayoutParams);
		RelativeLayout lyContent = new RelativeLayout(mContext);
		lyContent.setId(FunResUtil.generateViewId());
		LinearLayout.LayoutParams paramsC = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		paramsC.weight = 1;
		lyRoot.addView(lyContent, paramsC);

		// The header is a fixed height at the top of the content. rlBottom below it takes all the
		// remaining space.
		RelativeLayout rlHeader = new RelativeLayout(mContext);
		rlHeader.setId(FunResUtil.generateViewId());
		RelativeLayout.LayoutParams paramsH = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, realSize(380));
		paramsH.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lyContent.addView(rlHeader, paramsH);

		// The white card starts 40 below the header top, while the avatar is aligned to the header
		// top, so the avatar sticks out above the card's edge.
		View ivHBg = new View(mContext);
		RelativeLayout.LayoutParams ivHBgParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ivHBgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		ivHBgParams.addRule(RelativeLayout.ALIGN_PARENT_START);
		ivHBgParams.topMargin = realSize(40);
		rlHeader.addView(ivHBg, ivHBgParams);
		GradientDrawable drawable = new GradientDrawable();
		// round only the two top corners
		drawable.setShape(GradientDrawable.RECTANGLE);
		float radius = realSize(10);
		// The eight values are x/y radius pairs, clockwise from the top-left corner, so the first
		// four cover the top-left and top-right corners.
		drawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
		drawable.setColor(Color.WHITE);
		ivHBg.setBackground(drawable);

		RelativeLayout rlBottom = new RelativeLayout(mContext);
		rlBottom.setId(FunResUtil.generateViewId());
		RelativeLayout.LayoutParams paramsBH = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		paramsBH.addRule(RelativeLayout.BELOW, rlHeader.getId());
		lyContent.addView(rlBottom, paramsBH);
		rlBottom.setBackgroundColor(Color.WHITE);

		// The back arrow is added to this view rather than to the card, so it sits in the top
		// corner over the background. Its click closes the screen first and then reports the
		// cancel.
		ImageView ivBack = new ImageView(mContext);
		RelativeLayout.LayoutParams ivBackParams = new RelativeLayout.LayoutParams(realSize(46), realSize(45));
		ivBackParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		ivBackParams.addRule(RelativeLayout.ALIGN_PARENT_START);
		ivBackParams.topMargin = realSize(30);
		ivBackParams.setMarginStart(30);
		this.addView(ivBack, ivBackParams);
		ImgLoader.load("android_asset://role-management/fp_role_management__back.png")
				.asDrawable().into(ivBack);
		ivBack.setOnClickListener(v -> {
			closeCurrentView();
			if (switchRoleListener != null) {
				switchRoleListener.onCancel();
			}
		});

		// The white oval background combined with the 6-unit padding shows as a white ring around
		// the app icon that setUserData puts here.
		ivHead = new ImageView(mContext);
		ivHead.setId(FunResUtil.generateViewId());
		int margin6 = realSize(6);
		ivHead.setPadding(margin6, margin6, margin6, margin6);
		RelativeLayout.LayoutParams ivHParams = new RelativeLayout.LayoutParams(realSize(162), realSize(162));
		ivHParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ivHParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlHeader.addView(ivHead, ivHParams);
		GradientDrawable drawableId = new GradientDrawable();
		drawableId.setShape(GradientDrawable.OVAL);
		drawableId.setSize(realSize(162), realSize(162));
		drawableId.setColor(Color.WHITE);
		ivHead.setBackground(drawableId);


		// The name row holds the account label badge and the account name, centred under the
		// avatar.
		LinearLayout lyName = new LinearLayout(mContext);
		lyName.setId(FunResUtil.generateViewId());
		lyName.setOrientation(LinearLayout.HORIZONTAL);
		lyName.setGravity(Gravity.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams lyNameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, realSize(40));
		lyNameParams.topMargin = realSize(10);
		lyNameParams.addRule(RelativeLayout.BELOW, ivHead.getId());
		rlHeader.addView(lyName, lyNameParams);

		/**
		 * 账号
		 */
		TextView tvPrompt = new TextView(mContext);
		tvPrompt.setTextColor(Color.WHITE);
		tvPrompt.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(23));
		tvPrompt.setTypeface(Typeface.DEFAULT_BOLD);
		tvPrompt.setGravity(Gravity.CENTER);
		tvPrompt.setBackgroundResource(FunResUtil.getDrawable("fp_role_management__role_black_bg"));
		tvPrompt.setText(FunResUtil.getString("fp_role_management__account_id"));
		RelativeLayout.LayoutParams vgvPParams = new RelativeLayout.LayoutParams(realSize(34), realSize(34));
		vgvPParams.addRule(RelativeLayout.CENTER_VERTICAL);
		lyName.addView(tvPrompt, vgvPParams);

		tvName = new TextView(mContext);
		tvName.setId(FunResUtil.generateViewId());
		tvName.setTextColor(Color.parseColor("#333333"));
		tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(26));
		tvName.setTypeface(Typeface.DEFAULT_BOLD);
		tvName.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams vgvNParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		vgvNParams.setMarginStart(realSize(7));
		lyName.addView(tvName, vgvNParams);

		// Its click handler is attached only by setOnClickListener. Its text is fitted into the
		// 149x49 box by autoFitMoreLine.
		btnSwitchAccount = new TextView(mContext);
		RelativeLayout.LayoutParams btnASParams = new RelativeLayout.LayoutParams(realSize(149), realSize(49));
		btnASParams.addRule(RelativeLayout.BELOW, tvName.getId());
		btnASParams.topMargin = realSize(20);
		btnASParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		btnASParams.addRule(RelativeLayout.BELOW, lyName.getId());
		btnASParams.topMargin = realSize(16);
		btnSwitchAccount.setTextColor(Color.parseColor("#C3C3C3"));
		btnSwitchAccount.setGravity(Gravity.CENTER);
		rlHeader.addView(btnSwitchAccount, btnASParams);
		btnSwitchAccount.setBackgroundResource(FunResUtil.getDrawable("fp_role_management__role_gray_btn"));
		FunTvUtil.autoFitMoreLine(btnSwitchAccount, FunResUtil.getString("fp_role_management__switch_account"),
				btnASParams.width, btnASParams.height);

		// The adapter holds the current selection, which the switch button reads. The list fills
		// rlBottom, inset 24 on every side.
		RecyclerView mRecyclerView = new RecyclerView(mContext);
		mRecyclerView.setItemViewCacheSize(-1);
		roleAdapter = new RoleAdapter(FunSdk.getActivity());
		mRecyclerView.setAdapter(roleAdapter);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
		mRecyclerView.setId(FunResUtil.generateViewId());
		RelativeLayout.LayoutParams recyclerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		recyclerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		int margin = realSize(24);
		recyclerParams.setMargins(margin, margin, margin, margin);
		rlBottom.addView(mRecyclerView, recyclerParams);

		// Added after the list, so it draws over the list's lower part, pinned at the bottom
		// centre.
		btnSwitch = new TextView(mContext);
		btnSwitch.setId(FunResUtil.generateViewId());
		btnSwitch.setTextColor(Color.parseColor("#FFF6E9"));
		btnSwitch.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(23));
		btnSwitch.setGravity(Gravity.CENTER);
		btnSwitch.setPadding(realSize(10), 0, realSize(10), 0);
		RelativeLayout.LayoutParams btnSParams = new RelativeLayout.LayoutParams(realSize(270), realSize(90));
		btnSParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		btnSParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		btnSParams.bottomMargin = realSize(49);
		rlBottom.addView(btnSwitch, btnSParams);
		FunTvUtil.autoFitMoreLine(btnSwitch, FunResUtil.getString("fp_role_management__switch_role"),
				btnSParams.width, btnSParams.height);
		// With no selected role the click does nothing and the screen stays open. With a
		// selection, the view closes even when no listener is set.
		btnSwitch.setOnClickListener(v -> {
			RoleData role = roleAdapter.getSelectRole();
			if (role == null) {
				return;
			}
			if (switchRoleListener != null) {
				RoleData roleData = roleAdapter.getSelectRole();
				switchRoleListener.onSwitchRole(roleData.getFpid());
			}
			closeCurrentView();
		});
		ImgLoader.load("android_asset://role-management/fp_role_management__switch_role.png").asDrawable()
				.into(btnSwitch);

		// The empty and error views start hidden. Each keeps its own size, copied from its layout
		// params, and is centred in rlBottom.
		emptyView = EmptyView.showEmpty(mContext,getSizeAdapter());
		emptyView.setVisibility(GONE);
		RelativeLayout.LayoutParams ev = new RelativeLayout.LayoutParams(emptyView.getLayoutParams());
		ev.addRule(RelativeLayout.CENTER_IN_PARENT);
		rlBottom.addView(emptyView, ev);

		netWorkErr = NetWorkErrView.showNetWorkErr(mContext,getSizeAdapter(),null);
		netWorkErr.setVisibility(GONE);
		RelativeLayout.LayoutParams nw = new RelativeLayout.LayoutParams(netWorkErr.getLayoutParams());
		nw.addRule(RelativeLayout.CENTER_IN_PARENT);
		rlBottom.addView(netWorkErr, nw);

	}

	/**
	 * Calling this again with the same user repeats the whole load. The error view's retry action
	 * is set to do exactly that.
	 */
	@Override public void setUserData (FPUser user) {
		tvName.setText(user.getAccountName());
		if (roleAdapter!=null){
			roleAdapter.setFpid(user.getLoggedRoleId());
		}
		netWorkErr.setRun(() -> setUserData(user));
		// If a bitmap is available it is cropped to a circle; otherwise the plain icon drawable is
		// used.
		Bitmap iconBitmap = AppUtils.getIconBitMap(getContext());
		if(iconBitmap != null){
			RoundedBitmapDrawable rb = RoundedBitmapDrawableFactory.create(FunSdk.getActivity().getResources(), iconBitmap);
			rb.setCircular(true);
			ivHead.setImageDrawable(rb);
		}else {
			ivHead.setImageDrawable(AppUtils.getIcon(getContext()));
		}
		// The loading view is queued with post, and the request callback dismisses it before
		// anything else runs.
		post(FPLoadingView::showView);
		RoleManagementApi.getRoleList(user, (i, msg, roleList) -> {
			FPLoadingView.dismissView();
			// Only code 0 counts as success. Any other code shows the error view and clears the
			// list.
			if (i == 0) {
				if (!roleList.isEmpty()) {
					btnSwitch.setVisibility(VISIBLE);
					emptyView.setVisibility(GONE);
					netWorkErr.setVisibility(GONE);
					// the currently logged role goes first
					List<RoleData> list = new ArrayList<>();
					// Example: the roles are [A(1), B(2), C(3)] and the logged role is 2, so list
					// becomes [B] and roleList becomes [A, C], giving [B, A, C]. The break comes
					// right after remove, so the loop never advances past the removal. If no role
					// matches, the original order is kept. Note that roleList itself is changed.
					for (RoleData roleData : roleList) {
						if (roleData.getFpid() == user.getLoggedRoleId()) {
							list.add(roleData);
							roleList.remove(roleData);
							break;
						}
					}
					list.addAll(roleList);
					updateRoleList(list);
				} else {
					emptyView.setVisibility(VISIBLE);
					netWorkErr.setVisibility(GONE);
					btnSwitch.setVisibility(GONE);
					updateRoleList(new ArrayList<>());
				}
			} else {
				netWorkErr.setVisibility(VISIBLE);
				emptyView.setVisibility(GONE);
				btnSwitch.setVisibility(GONE);
				updateRoleList(new ArrayList<>());
			}
		});
	}

	/**
	 * Replaces the adapter's whole contents. An empty list clears the rows.
	 */
	@Override protected void updateRoleList (List<RoleData> list) {
		roleAdapter.updateList(list);
	}

	/**
	 * The listener is attached only to the switch-account button, and a later call replaces it.
	 * Returns this so calls can be chained.
	 */
	@Override public RoleListView setOnClickListener (FPClickListener<RoleListView> listener) {
		btnSwitchAccount.setOnClickListener(v -> {
			listener.onClick(RoleListPortraitViewImpl.this, v);
		});
		return RoleListPortraitViewImpl.this;
	}

	/**
	 * Stored and read at click time, so it may be set before or after setUserData. Null is
	 * allowed, because both click handlers check for it.
	 */
	@Override public RoleListView setOnSwitchRoleListener (OnSwitchRoleListener switchRoleListener) {
		this.switchRoleListener = switchRoleListener;
		return this;
	}

	/**
	 * The background is stretched to fill the view. The logo's top margin is scHeight divided by
	 * 12 using integer division: for example 1332 gives 111.
	 */
	public void createPortraitSloganView() {
        ImageView backgroundView = new ImageView(getContext());
        backgroundView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
        this.addView(backgroundView);
        ImgLoader.load("android_asset://fp_res/fp__background_p.png").asDrawable().autoMirrored().into(backgroundView);
        ImageView logoView = new ImageView(getContext());
        RelativeLayout.LayoutParams logoViewParams = new RelativeLayout.LayoutParams(realSize(262), realSize(66));
        logoViewParams.topMargin = getSizeAdapter().scHeight() / 12;
        logoViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        logoViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.addView(logoView, logoViewParams);
        ImgLoader.load("android_asset://fp_res/fp__logo_white.png").asDrawable().into(logoView);
    }
}
