/*
 * Builds a landscape user-center overlay entirely in code: a dimmed full-screen backdrop, a white
 * left panel with the app icon, the user's display name, a switch-account button and an account
 * tab, and a grey right panel that switches between account-binding rows, setting rows and a role
 * list. The constructor runs initView, which builds the tree, then initRightViews fills the three
 * right-hand lists, and selectRightView picks which one is visible and restyles the tab and
 * setting icon. Clicks go to the inherited userCenterListener, and most of them are also reported
 * through FunBiUtils. A bind-success listener is registered in the constructor and removed on
 * detach, and it rebuilds the account rows.
 */
package com.obterex.sdk.account.view.user_center.landscape;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.event_dispatch.FunEventHandler;
import com.milavia.sdk.base.utils.AppUtils;
import com.milavia.sdk.base.utils.FunBiUtils;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.bean.FPGame;
import com.obterex.sdk.account.bean.FPGameRole;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.notify.EventHandler;
import com.obterex.sdk.account.utils.FPHelper;
import com.obterex.sdk.account.view.user_center.UserCenterView;
import com.obterex.sdk.account.view.user_center.item.AccountAdapter;
import com.obterex.sdk.account.view.user_center.item.AccountData;
import com.obterex.sdk.account.view.user_center.item.RoleAdapter;
import com.obterex.sdk.account.view.user_center.item.SettingAdapter;
import com.obterex.sdk.account.view.user_center.item.SettingData;
import com.obterex.sdk.account.view.widget.EmptyView;
import com.obterex.sdk.account.view.widget.NetWorkErrView;
import com.obterex.sdk.img_loader.ImgLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All child views are created and attached during construction, so any field below that initView
 * assigns is non-null once a constructor returns.
 */
public class UserCenterLandscapeView extends UserCenterView {

    /**
     * Passed unchanged to the RoleAdapter when the role list is created.
     */
    private final long roleID;
    private ImageView ivBack;
    private ImageView ivAccount;
    private LinearLayout llAccount, llSetting, llRole;
    private ImageView ivSetting;
    private RecyclerView rvAccount;
    private AccountAdapter accountAdapter;
    private SettingAdapter settingAdapter;
    private EmptyView empty;
    private NetWorkErrView netWorkErr;
    private RelativeLayout rlRight;
    private LinearLayout llAccountTab;
    private TextView tvAccount;
    /**
     * Reused by refreshBindInfo, which clears and refills it and passes the same instance to the
     * adapter on every rebuild.
     */
    private List<AccountData> accountList = new ArrayList<>();
    private List<SettingData> settingList = new ArrayList<>();
    private RoleAdapter roleAdapter;
    private final FPUser mUser;
    private TextView btnSwitchAccount;
    /**
     * Decides which bind rows appear. With the three-argument constructor it stays empty, so
     * refreshBindInfo adds no account rows at all.
     */
    private List<Integer> bindTypeList = new ArrayList<>();
    /**
     * Kept in a field so that onDetachedFromWindow can unregister the same listener instance that
     * was registered.
     */
    private FunEventHandler.FunEventListener bindListener;

    /**
     * The listener is registered before initView, but it only calls refreshBindInfo when an event
     * arrives later, by which time accountAdapter exists.
     */
    public UserCenterLandscapeView(Context context, FPUser user, long roleID) {
        super(context);
        this.mUser = user;
        this.roleID = roleID;
        registerEventHandler();
        initView(user);
    }

    public UserCenterLandscapeView(Context context, FPUser user, long roleID,List<Integer> bindTypeList) {
        super(context);
        this.mUser = user;
        this.roleID = roleID;
        registerEventHandler();
        // Must be assigned before initView, because initRightViews calls refreshBindInfo and that
        // filters the rows by this list.
        this.bindTypeList = bindTypeList;
        initView(user);
    }
    /**
     * Instance field initializers run after super(context) but before the rest of the constructor
     * body, so this adapter is ready when initView calls realSize.
     */
    FunSizeAdapter funSizeAdapter = FunSizeAdapter.obtain(1332, 750);

    private void initView(FPUser user) {
        Context context = getContext();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        params.addRule(RelativeLayout.ALIGN_PARENT_START);

        // Added first, so it sits beneath every other child, dims the whole screen and catches
        // taps that land outside the panels.
        View backDrop = new View(context);
        backDrop.setBackgroundColor(Color.parseColor("#90000000"));
        addView(backDrop, new RelativeLayout.LayoutParams(-1, -1));

        rlRight = new RelativeLayout(context);
        rlRight.setId(FunResUtil.generateViewId());
        int scWidth = funSizeAdapter.scWidth();
        // The panel widths come from the current screen width. For example, with scWidth 1600,
        // leftWidth = (int)(1600 * 0.23) = 368 and rightWidth = 1600 * 2 / 3 = 1066.
        int leftWidth = (int) ((float) scWidth * 0.23);
        int rightWidth = scWidth * 2 / 3;
        RelativeLayout.LayoutParams rlRightParams = new RelativeLayout.LayoutParams(rightWidth, -1);
        rlRightParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        addView(rlRight, rlRightParams);
        rlRight.setBackgroundColor(Color.parseColor("#F2F2F2"));
        // The chain is anchored at the end edge: rlRight is aligned to the parent end, this
        // one-unit line sits just before it, and rlLeft sits just before the line. The ids must
        // therefore be set before the START_OF rules refer to them.
        View separateLine = new View(context);
        separateLine.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(1.0F), -1);
        lineParams.addRule(RelativeLayout.START_OF, rlRight.getId());
        addView(separateLine, lineParams);
        separateLine.setBackgroundColor(Color.parseColor("#E8E8E8"));

        RelativeLayout rlLeft = new RelativeLayout(context);
        rlLeft.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams llAreaParams = new RelativeLayout.LayoutParams(leftWidth, -1);
        llAreaParams.addRule(RelativeLayout.START_OF, separateLine.getId());
        addView(rlLeft, llAreaParams);
        rlLeft.setBackgroundColor(Color.parseColor("#FFFFFF"));

        // Placed on the root, before the start edge of rlLeft, so the back arrow appears on the
        // backdrop outside the left panel. autoMirrored lets it flip in right-to-left layouts.
        ivBack = new ImageView(context);
        RelativeLayout.LayoutParams ivBackParams = new RelativeLayout.LayoutParams(
                realSize(36), realSize(35));
        ivBackParams.addRule(RelativeLayout.START_OF, rlLeft.getId());
        ivBackParams.setMarginEnd(realSize(17));
        ivBackParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ivBackParams.topMargin = realSize(21);
        addView(ivBack, ivBackParams);
        ImgLoader.load("android_asset://user_center/fp__user_center_back.png").asDrawable().autoMirrored().into(ivBack);
        // Back acts in two steps: while the role list is open it only hides that list and any
        // empty or error view. Otherwise it asks the listener to close. Nothing happens while
        // userCenterListener is null.
        ivBack.setOnClickListener(v -> {
            if (userCenterListener != null) {
                if (llRole.getVisibility() == VISIBLE) {
                    llRole.setVisibility(GONE);
                    if (empty != null) {
                        empty.setVisibility(GONE);
                    }
                    if (netWorkErr != null) {
                        netWorkErr.setVisibility(GONE);
                    }
                } else {
                    userCenterListener.onBackPress();
                }
            }
        });

        // Android's setOnClickListener marks the view clickable even when given null, so taps on
        // the left panel are consumed here instead of reaching the backdrop's close handler.
        rlLeft.setOnClickListener(null);
        // Same two-step back behaviour as the arrow, so tapping the dimmed area closes the role
        // list first and the whole view second.
        backDrop.setOnClickListener(v -> {
            if (userCenterListener != null) {
                if (llRole.getVisibility() == VISIBLE) {
                    llRole.setVisibility(GONE);
                    if (empty != null) {
                        empty.setVisibility(GONE);
                    }
                    if (netWorkErr != null) {
                        netWorkErr.setVisibility(GONE);
                    }
                } else {
                    userCenterListener.onBackPress();
                }
            }
        });

        // Its image is not set here, because selectRightView loads the normal or selected setting
        // icon each time the selection changes.
        ivSetting = new ImageView(context);
        RelativeLayout.LayoutParams ivSettingParams = new RelativeLayout.LayoutParams(realSize(50), realSize(50));
        ivSettingParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        ivSettingParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ivSettingParams.setMarginEnd(realSize(10));
        ivSettingParams.topMargin = realSize(10);
        rlLeft.addView(ivSetting, ivSettingParams);

        // Grey strip across the bottom of the left panel, realSize(118) tall, behind the account
        // tab.
        View accountLine = new View(context);
        RelativeLayout.LayoutParams lineFrameParams = new RelativeLayout.LayoutParams(rlLeft.getLayoutParams().width, realSize(118));
        lineFrameParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lineFrameParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        accountLine.setBackgroundColor(Color.parseColor("#F2F2F2"));
        rlLeft.addView(accountLine, lineFrameParams);

        // The bottom tab block is added to the root rather than to rlLeft, and aligned to rlLeft's
        // start. That lets it be wider than the panel.
        LinearLayout llLine = new LinearLayout(context);
        llLine.setOrientation(LinearLayout.VERTICAL);
        // Width is leftWidth plus realSize(8). Since it is aligned to rlLeft's start, it extends
        // past the panel's end edge over the separator line toward the right panel.
        RelativeLayout.LayoutParams llLineParams = new RelativeLayout.LayoutParams(rlLeft.getLayoutParams().width + realSize(8), lineFrameParams.height);
        llLineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        llLineParams.addRule(RelativeLayout.ALIGN_START, rlLeft.getId());
        addView(llLine, llLineParams);

        LinearLayout.LayoutParams lineParams1 = new LinearLayout.LayoutParams(rlLeft.getLayoutParams().width, realSize(1));
        View accountLine0 = new View(context);
        accountLine0.setBackgroundColor(Color.parseColor("#EBEBEB"));
        View accountLine1 = new View(context);
        accountLine1.setBackgroundColor(Color.parseColor("#EBEBEB"));
        llLine.addView(accountLine0, lineParams1);

        // Vertical stack: a one-unit line, this tab, then another line. Its id is generated
        // because selectRightView compares against this view to choose the account panel.
        llAccountTab = new LinearLayout(context);
        llAccountTab.setId(FunResUtil.generateViewId());
        llAccountTab.setOrientation(LinearLayout.HORIZONTAL);
        llAccountTab.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lineParams2 = new LinearLayout.LayoutParams(rlLeft.getLayoutParams().width + realSize(7), realSize(117));
        llLine.addView(llAccountTab, lineParams2);

        llLine.addView(accountLine1, lineParams1);
        RelativeLayout.LayoutParams tvAccountParams = new RelativeLayout.LayoutParams(-2, -2);
        tvAccountParams.setMarginStart(realSize(9));
        ivAccount = new ImageView(context);
        llAccountTab.addView(ivAccount, new RelativeLayout.LayoutParams(realSize(47), realSize(41)));
        tvAccount = new TextView(context);
        tvAccount.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(26));
        tvAccount.setTypeface(Typeface.DEFAULT_BOLD);

        tvAccount.setText(FunResUtil.getString("fp_account_ui__my_account"));
        llAccountTab.addView(tvAccount, tvAccountParams);

        // Centred app icon near the top. A bitmap is shown as a circular RoundedBitmapDrawable;
        // when AppUtils returns no bitmap, the plain icon drawable is used uncropped.
        ImageView ivIcon = new ImageView(context);
        ivIcon.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams ivIconParams = new RelativeLayout.LayoutParams(realSize(162)
                , realSize(162));
        ivIconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ivIconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ivIconParams.topMargin = realSize(57);
        rlLeft.addView(ivIcon, ivIconParams);
        Bitmap bitmap = AppUtils.getIconBitMap(getContext());
        if (bitmap != null) {
            RoundedBitmapDrawable roundedBitmapDrawable =
                    RoundedBitmapDrawableFactory.create(FunSdk.getActivity().getResources(), bitmap);
            roundedBitmapDrawable.setCircular(true);
            ivIcon.setImageDrawable(roundedBitmapDrawable);
        } else {
            ivIcon.setImageDrawable(AppUtils.getIcon(getContext()));
        }


        // Row under the icon holding a small badge label followed by the user's display name,
        // centred horizontally as a group.
        LinearLayout llContainer = new LinearLayout(context);
        llContainer.setId(FunResUtil.generateViewId());
        llContainer.setOrientation(LinearLayout.HORIZONTAL);
        llContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(-1, realSize(40));
        rlParams.addRule(RelativeLayout.BELOW, ivIcon.getId());
        rlParams.topMargin = realSize(10);
        rlLeft.addView(llContainer, rlParams);

        TextView tvIcon = new TextView(context);
        tvIcon.setTextColor(Color.WHITE);
        tvIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(23));
        tvIcon.setTypeface(Typeface.DEFAULT_BOLD);
        tvIcon.setGravity(Gravity.CENTER);
        tvIcon.setBackgroundResource(FunResUtil.getDrawable("fp_user_center__black_bg"));
        tvIcon.setText(FunResUtil.getString("fp_account_ui__account_id"));
        RelativeLayout.LayoutParams tvIconParams = new RelativeLayout.LayoutParams(realSize(34), realSize(34));
        tvIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        llContainer.addView(tvIcon, tvIconParams);

        TextView tvName = new TextView(context);
        tvName.setId(FunResUtil.generateViewId());
        tvName.setText(user.userDisplayName);
        // Forced left-to-right so the name keeps its character order even when the rest of the
        // layout is mirrored.
        tvName.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        tvName.setTextColor(Color.parseColor("#333333"));
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(26));
        tvName.setTypeface(Typeface.DEFAULT_BOLD);
        tvName.setGravity(RelativeLayout.CENTER_VERTICAL);
        RelativeLayout.LayoutParams tvNameParams = new RelativeLayout.LayoutParams(-2, -1);
        tvNameParams.setMarginStart(realSize(7));
        llContainer.addView(tvName, tvNameParams);

        // The later BELOW rule and topMargin replace the earlier ones, so the button ends up
        // realSize(16) below the name row.
        btnSwitchAccount = new TextView(context);
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(realSize(149)
                , realSize(49));
        btnParams.addRule(RelativeLayout.BELOW, tvName.getId());
        btnParams.topMargin = realSize(20);
        btnParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        btnParams.addRule(RelativeLayout.BELOW, llContainer.getId());
        btnParams.topMargin = realSize(16);
        btnSwitchAccount.setTextColor(Color.parseColor("#C3C3C3"));
        btnSwitchAccount.setText(FunResUtil.getString("fp_account_ui__switch_account"));
        btnSwitchAccount.setGravity(Gravity.CENTER);
        btnSwitchAccount.setBackgroundResource(FunResUtil.getDrawable("fp_user_center__gray_btn"));
        btnSwitchAccount.setOnClickListener(v -> {
            if (userCenterListener != null) {
                userCenterListener.onSwitchAccount();
            }
        });
        rlLeft.addView(btnSwitchAccount, btnParams);

        // The three right-hand panels fill rlRight and are stacked on top of one another. Only
        // visibility decides which is seen, and the role panel is added last, so it is on top.
        llSetting = new LinearLayout(context);
        llSetting.setOrientation(LinearLayout.VERTICAL);

        rlRight.addView(llSetting, new RelativeLayout.LayoutParams(-1, -1));
        llAccount = new LinearLayout(context);
        llAccount.setOrientation(LinearLayout.VERTICAL);
        rlRight.addView(llAccount, new RelativeLayout.LayoutParams(-1, -1));

        llRole = new LinearLayout(context);
        llRole.setOrientation(LinearLayout.VERTICAL);
        rlRight.addView(llRole, new RelativeLayout.LayoutParams(-1, -1));
        // Order matters: the RecyclerViews must be added to the panels before selectRightView
        // toggles the panels. The empty and error views are added afterwards so that they draw
        // above the panels.
        initRightViews(context);
        selectRightView(llAccountTab);
        // Both overlay views start hidden and are centred in the right panel. showErr and
        // updateRoleList later toggle the error view.
        empty = EmptyView.showEmpty(context, funSizeAdapter);
        empty.setVisibility(GONE);
        RelativeLayout.LayoutParams emptyParams = new RelativeLayout.LayoutParams(empty.getLayoutParams());
        emptyParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlRight.addView(empty, emptyParams);
        netWorkErr = NetWorkErrView.showNetWorkErr(context, funSizeAdapter, null);
        RelativeLayout.LayoutParams netWorkParams = new RelativeLayout.LayoutParams(netWorkErr.getLayoutParams());
        netWorkParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        netWorkErr.setVisibility(GONE);
        rlRight.addView(netWorkErr, netWorkParams);
        // Each tab click switches panels, then reports a click event tagged with the user's fpUid.
        ivSetting.setOnClickListener(v -> {
            selectRightView(ivSetting);
            FunBiUtils.clickUserCenter("setting", String.valueOf(mUser.fpUid));
        });
        llAccountTab.setOnClickListener(v -> {
            selectRightView(llAccountTab);
            FunBiUtils.clickUserCenter("associated_account", String.valueOf(mUser.fpUid));
        });

        // INVISIBLE rather than GONE keeps the setting icon's space in the layout but hides it and
        // prevents taps on it.
        if (ConfigManager.getInstance().isCnBanShu()) {
            ivSetting.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Creates one vertical RecyclerView per right-hand panel, all using the same margin params of
     * realSize(24) on every side. It runs once per instance from initView.
     */
    private void initRightViews(Context context) {

        RelativeLayout.LayoutParams rvParams = new RelativeLayout.LayoutParams(-1, -1);
        int margin = realSize(24);
        rvParams.setMargins(margin, margin, margin, margin);
        rvAccount = new RecyclerView(context);
        // Rows are matched by their title text, which works because refreshBindInfo builds the
        // titles from the same resource keys and literal used here. A title that matches none of
        // the three branches does nothing.
        accountAdapter = new AccountAdapter(FunSdk.getActivity(), new AccountAdapter.AccountClickListener() {
            @Override
            public void onAccountClick(AccountData accountModel) {
                if (userCenterListener != null) {
                    if (accountModel.title.equals(FunResUtil.getString("fp_account_ui__account_email"))) {
                        userCenterListener.openEmail();
                        FunBiUtils.clickUserCenter("email", String.valueOf(mUser.fpUid));
                    } else if (accountModel.title.equals(FunResUtil.getString("fp_account_ui__account_phone"))) {
                        userCenterListener.openPhone();
                        FunBiUtils.clickUserCenter("phone_number", String.valueOf(mUser.fpUid));
                    } else if (accountModel.title.equals("微信")) {
                        userCenterListener.openWX();
                        FunBiUtils.clickUserCenter("phone_number", String.valueOf(mUser.fpUid));
                    }
                }
            }
        });
        rvAccount.setAdapter(accountAdapter);
        rvAccount.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        llAccount.addView(rvAccount, rvParams);
        // Fills the account rows immediately, so the account panel has content when
        // selectRightView shows it.
        refreshBindInfo();

        RecyclerView rvSetting = new RecyclerView(context);
        // Like the account list, rows are identified by their localized title. Only the privacy
        // row reports a click event before opening its page.
        settingAdapter = new SettingAdapter(FunSdk.getActivity(), new SettingAdapter.SettingClickListener() {
            @Override
            public void onSettingClick(SettingData settingData) {
                if (userCenterListener != null) {
                    if (settingData.title.equals(FunResUtil.getString("fp_account_ui__setting_privacy"))) {
                        FunBiUtils.clickUserCenter("privacy", String.valueOf(mUser.fpUid));
                        FPHelper.openPrivacyAgreement(getContext());
                    } else if (settingData.title.equals(FunResUtil.getString("fp_account_ui__setting_user_agree"))) {
                        FPHelper.openUserAgreement(getContext());
                    }
                }
            }
        });
        rvSetting.setAdapter(settingAdapter);
        rvSetting.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        llSetting.addView(rvSetting, rvParams);

        // Exactly two fixed rows, appended to settingList once, since initRightViews runs once per
        // instance.
        SettingData setting0 = new SettingData(FunResUtil.getString("fp_account_ui__setting_privacy"), ""
                , "android_asset://fp_res/fp__setting_privacy.png");
        SettingData setting1 = new SettingData(FunResUtil.getString("fp_account_ui__setting_user_agree"), ""
                , "android_asset://fp_res/fp__setting_user.png");
        settingList.add(setting0);
        settingList.add(setting1);
        settingAdapter.updateList(settingList);

        // The role adapter starts empty. It receives rows only through updateRoleList while the
        // role panel is visible.
        RecyclerView rvRole = new RecyclerView(context);
        roleAdapter = new RoleAdapter(FunSdk.getActivity(), roleID);
        rvRole.setAdapter(roleAdapter);
        rvRole.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        llRole.addView(rvRole, rvParams);

    }

    /**
     * Resets to a default look first: grey tab text, no tab background, and both icons in their
     * normal image. Then it applies the selection for the setting icon or the account tab. Any
     * other view leaves panel visibility unchanged and both icons normal.
     */
    private void selectRightView(View view) {
        int color = Color.parseColor("#999999");
        int background = 0;
        String imgAccountSetting = "android_asset://user_center/fp__user_center_account_icon_normal.png";
        String imgSetting = "android_asset://user_center/fp__user_center_setting_normal.png";
        // These null checks are needed because initView calls this before empty and netWorkErr
        // have been created.
        if (netWorkErr != null) {
            netWorkErr.setVisibility(GONE);
        }
        if (empty != null) {
            empty.setVisibility(GONE);
        }
        if (view == ivSetting) {
            llAccount.setVisibility(GONE);
            llSetting.setVisibility(VISIBLE);
            llRole.setVisibility(GONE);
            imgSetting = "android_asset://user_center/fp__user_center_setting_selected.png";
        } else if (view == llAccountTab) {
            color = Color.parseColor("#FE6917");
            background = FunResUtil.getDrawable(FunLanguageUtils.isLTR() ? "fp_user_center__tab_selected" : "fp_user_center__tab_selected_rtl");
            llAccount.setVisibility(VISIBLE);
            llSetting.setVisibility(GONE);
            llRole.setVisibility(GONE);
            imgAccountSetting = "android_asset://user_center/fp__user_center_account_icon_selected.png";
        }
        // Both icons are reloaded on every call, so the one not chosen falls back to its normal
        // image.
        ImgLoader.load(imgSetting).asDrawable().into(ivSetting);
        tvAccount.setTextColor(color);
        //设置我的账户图标
        ImgLoader.load(imgAccountSetting).asDrawable().into(ivAccount);
        // A resource id of 0 clears the tab background, which is how selecting the setting icon
        // removes the highlight.
        llAccountTab.setBackgroundResource(background);

    }

    /**
     * Converts a design-unit value to pixels through funSizeAdapter. Every hard-coded size in this
     * view goes through this or realSizeF.
     */
    private int realSize(int origin) {
        return funSizeAdapter.realSize(origin);
    }

    private float realSizeF(int origin) {
        return funSizeAdapter.realSizeF(origin);
    }

    /**
     * Null or empty lists are ignored. Otherwise the list is cached under the app_id of its first
     * role, so a later list for the same app replaces the earlier one.
     */
    @Override
    public void updateRoleList(List<FPGameRole> list) {
        if (list != null && list.size() > 0) {
            mRoleMap.put(list.get(0).app_id, list);
            // The adapter is only updated while the role panel is visible. A list that arrives
            // while the panel is hidden is cached in mRoleMap but not shown.
            if (llRole.getVisibility() == VISIBLE) {
                netWorkErr.setVisibility(GONE);
                roleAdapter.updateList(list);
            }
        }
    }

    /**
     * Intentionally empty: this layout has no game list to fill.
     */
    @Override
    public void updateGameList(List<FPGame> list) {
    }

    /**
     * Shows the error overlay on top of the right panel and hands it the runnable. netWorkErr is
     * created in initView, so this must not run before construction finishes.
     */
    @Override
    public void showErr(Runnable run) {
        netWorkErr.setVisibility(VISIBLE);
        netWorkErr.setRun(run);
    }

    private final List<FPGameRole> mRoleList = new ArrayList<>();

    /**
     * Role lists keyed by app_id, filled by updateRoleList.
     */
    private final Map<String, List<FPGameRole>> mRoleMap = new HashMap<>();

    /**
     * Only events tagged "EVENT_BIND_ACTION_SUCCESS" trigger a rebuild of the account rows. All
     * other tags are ignored.
     */
    private void registerEventHandler() {
        bindListener = event -> {
            if (event.tag().equals("EVENT_BIND_ACTION_SUCCESS")) {
                refreshBindInfo();
            }
        };
        EventHandler.register(bindListener);
    }

    /**
     * Unregistering here stops refreshBindInfo from running against a view that is no longer
     * attached.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A closed user center is not shown again: it stops hearing the bind events.
        EventHandler.unregister(bindListener);
    }

    /**
     * Bind info is read from AccountManager's current user, not from mUser. Each missing binding
     * shows the localized unbind text instead of a display name.
     */
    private void refreshBindInfo() {
        // bind types: 101 phone, 102 email, 11 WeChat
        FPUser.BindInfo phoneAction = AccountManager.getInstance().getFpUser().getBindInfo(101);
        FPUser.BindInfo emailAction = AccountManager.getInstance().getFpUser().getBindInfo(102);
        FPUser.BindInfo wxAction = AccountManager.getInstance().getFpUser().getBindInfo(11);
        String emailName = emailAction == null ? FunResUtil.getString("fp_account_ui__unbind") : emailAction.displayName;
        AccountData emailModel = new AccountData(FunResUtil.getString("fp_account_ui__account_email"), emailName, "android_asset://fp_res/fp__login_type_email.png");
        String phoneName = phoneAction == null ? FunResUtil.getString("fp_account_ui__unbind") : phoneAction.displayName;
        AccountData phoneModel = new AccountData(FunResUtil.getString("fp_account_ui__account_phone"), phoneName, "android_asset://fp_res/fp__login_type_phone.png");
        String wxName = wxAction == null ? FunResUtil.getString("fp_account_ui__unbind") : wxAction.displayName;
        AccountData wxModel = new AccountData("微信", wxName, "android_asset://fp_res/fp__login_type_wx.png");
        // Rows are added in a fixed order (phone, email, then type 11), regardless of the order in
        // bindTypeList. For example, a list of [102, 101] gives phone then email, and [11] gives
        // only the third row. Duplicates in the list add nothing extra.
        accountList.clear();
        if (bindTypeList.contains(101)) {
            accountList.add(phoneModel);
        }
        if (bindTypeList.contains(102)) {
            accountList.add(emailModel);
        }
        if (bindTypeList.contains(11)) {
            accountList.add(wxModel);
        }
        // Hands the refilled list to the adapter, so both the initial fill and every bind-success
        // event redraw the rows.
        accountAdapter.updateList(accountList);
    }
}
