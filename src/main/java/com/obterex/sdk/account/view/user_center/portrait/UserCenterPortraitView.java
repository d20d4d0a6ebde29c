/*
 * Builds a portrait user-center panel entirely in code. The top card shows the app icon as a
 * circular avatar, the user's display name and a switch-account button. The bottom area stacks
 * three full-size lists (bound accounts, settings and roles), and only one of them is shown at a
 * time. The constructors store the user and role ID, register a bind-event listener and then call
 * initView, which builds the layout, creates the lists through initRightViews and selects the
 * account tab. refreshBindInfo rebuilds the account rows from the current bind info, filtered by
 * bindTypeList, at startup and after each bind-success event until the view detaches.
 */
package com.obterex.sdk.account.view.user_center.portrait;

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
 * Click handlers read userCenterListener from the parent class at click time, so the listener can
 * be attached after construction.
 */
public class UserCenterPortraitView extends UserCenterView {
    private RoleAdapter roleAdapter;
    private TextView tvAccount;
    private ImageView ivAccount;
    private LinearLayout llRole;
    private LinearLayout llSetting;
    private RelativeLayout rlBottom;
    private LinearLayout llAccount;

    private RecyclerView rvAccount;
    private ImageView ivSetting;
    private ImageView ivBack;
    private LinearLayout llAccountTab;
    private NetWorkErrView netWorkErr;
    private EmptyView empty;
    /**
     * Used only for the displayed name and the uid sent with click statistics; the bind rows read
     * the user held by AccountManager instead.
     */
    private final FPUser mUser;
    /**
     * Handed to RoleAdapter when the role list is created.
     */
    private final long roleID;
    private List<FPGameRole> mRoleList = new ArrayList<>();
    /**
     * Keyed by the app_id of the first role in each list passed to updateRoleList, so a later list
     * for the same app replaces the earlier one.
     */
    private Map<String, List<FPGameRole>> mRoleMap = new HashMap<>();
    private AccountAdapter accountAdapter;
    private List<AccountData> accountList = new ArrayList<>();
    private SettingAdapter settingAdapter;
    private List<SettingData> settingList = new ArrayList<>();
    /**
     * Starts empty, so a view built with the three-argument constructor shows no account rows,
     * because refreshBindInfo adds only the types this list contains.
     */
    private List<Integer> bindTypeList = new ArrayList<>();
    private TextView btnSwitchAccount;
    private boolean isShowSetting = false;
    /**
     * Kept in a field so that the same listener instance that was registered can be unregistered
     * on detach.
     */
    private FunEventHandler.FunEventListener bindListener;

    /**
     * Every pixel size in this view goes through this adapter by way of realSize and realSizeF.
     */
    FunSizeAdapter funSizeAdapter = FunSizeAdapter.obtain(750, 1332);

    public UserCenterPortraitView(Context context, FPUser user, long roleID) {
        super(context);
        this.mUser = user;
        this.roleID = roleID;
        // Registration happens before initView, so the listener exists before any of the views it
        // refreshes have been built.
        registerEventHandler();
        initView(user);
    }

    public UserCenterPortraitView(Context context, FPUser user, long roleID, List<Integer> bindTypeList) {
        super(context);
        this.mUser = user;
        this.roleID = roleID;
        registerEventHandler();
        // Assigned before initView because initView calls refreshBindInfo, which filters by this
        // list; the list is stored as given, and a null list would throw in refreshBindInfo's
        // contains calls.
        this.bindTypeList = bindTypeList;
        initView(user);
    }

    /**
     * The parameter shadows the field but receives the same user object. rlTop is built first
     * because rlBottom and the hidden tab bar position themselves by its id.
     */
    private void initView(FPUser mUser) {
        Context context = getContext();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        RelativeLayout rlTop = new RelativeLayout(context);
        rlTop.setId(FunResUtil.generateViewId());
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, realSize(380));
        addView(rlTop, layoutParams);
        // Setting a click listener, even a null one, makes the view clickable, so taps on the top
        // card are consumed by it.
        rlTop.setOnClickListener(null);

        View topBg = new View(context);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        // The white card starts 40 units below the top, so the 162-unit avatar, which is aligned
        // to the parent top, overlaps the card's upper edge.
        layoutParams.topMargin = realSize(40);
        rlTop.addView(topBg, layoutParams);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        float rs = funSizeAdapter.realSize(10.0F);
        // The radii come in pairs per corner, starting at top-left and going clockwise, so only
        // the two top corners are rounded and the bottom edge meets rlBottom flush.
        drawable.setCornerRadii(new float[]{rs, rs, rs, rs, 0, 0, 0, 0});
        drawable.setColor(Color.parseColor("#FFFFFFFF"));
        topBg.setBackground(drawable);

        //bottom
        rlBottom = new RelativeLayout(context);
        // The id is generated but never used in a rule; the panel sits directly below rlTop and
        // fills the remaining height.
        rlBottom.setId(FunResUtil.generateViewId());
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.BELOW, rlTop.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        addView(rlBottom, layoutParams);
        rlBottom.setBackgroundColor(Color.WHITE);

        ivSetting = new ImageView(context);
        layoutParams = new RelativeLayout.LayoutParams(realSize(50), realSize(50));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.setMarginEnd(realSize(50));
        layoutParams.topMargin = realSize(70);
        // The icon image is not set here; selectRightView loads either the normal or the selected
        // asset.
        rlTop.addView(ivSetting, layoutParams);


        // tab bar, kept hidden
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_START, rlTop.getId());
        addView(linearLayout, layoutParams);
        // Although hidden, llAccountTab, ivAccount and tvAccount inside this bar are still
        // created, because selectRightView and the click handlers use llAccountTab as the key for
        // the account panel.
        linearLayout.setVisibility(View.GONE);
        // rlTop was added with a MATCH_PARENT width, so this reads that constant and the one-unit
        // dividers fill the row.
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(rlTop.getLayoutParams().width, realSize(1));
        View divide = new View(context);
        divide.setBackgroundColor(Color.parseColor("#EBEBEB"));
        View divideBottom = new View(context);
        divideBottom.setBackgroundColor(Color.parseColor("#EBEBEB"));
        linearLayout.addView(divide, linearLayoutParams);

        llAccountTab = new LinearLayout(context);
        llAccountTab.setId(FunResUtil.generateViewId());
        llAccountTab.setOrientation(LinearLayout.HORIZONTAL);
        llAccountTab.setGravity(Gravity.CENTER);


        LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(rlTop.getLayoutParams().width + realSize(7), realSize(117));
        linearLayout.addView(llAccountTab, tabParams);
        linearLayout.addView(divideBottom, linearLayoutParams);

        // These params are given to a LinearLayout, which converts them to its own type, so only
        // the size and margins carry over.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMarginStart(realSize(9));
        ivAccount = new ImageView(context);
        llAccountTab.addView(ivAccount, new RelativeLayout.LayoutParams(realSize(47), realSize(41)));
        tvAccount = new TextView(context);
        tvAccount.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(26));
        tvAccount.setTypeface(Typeface.DEFAULT_BOLD);
        tvAccount.setText(FunResUtil.getString("fp_account_ui__my_account"));

        llAccountTab.addView(tvAccount, params);

        ImageView ivAvatar = new ImageView(context);
        ivAvatar.setId(FunResUtil.generateViewId());
        // The padding leaves a white ring from the oval background around the circular icon.
        int padding = realSize(6);
        ivAvatar.setPadding(padding,padding,padding,padding);
        layoutParams = new RelativeLayout.LayoutParams(realSize(162), realSize(162));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlTop.addView(ivAvatar, layoutParams);
        GradientDrawable drawableCircle = new GradientDrawable();
        drawableCircle.setShape(GradientDrawable.OVAL);
        drawableCircle.setSize(realSize(162),realSize(162));
        drawableCircle.setColor(Color.parseColor("#FFFFFFFF"));
        ivAvatar.setBackground(drawableCircle);
        // Prefers the app icon as a bitmap cropped to a circle; if no bitmap is available, the
        // plain icon drawable is used without cropping.
        Bitmap iconBitMap = AppUtils.getIconBitMap(getContext());
        if (iconBitMap != null) {
            // The activity's resources supply the display density used by the rounded drawable.
            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(FunSdk.getActivity().getResources(), iconBitMap);
            roundedBitmapDrawable.setCircular(true);
            ivAvatar.setImageDrawable(roundedBitmapDrawable);
        } else {
            ivAvatar.setImageDrawable(AppUtils.getIcon(getContext()));
        }


        LinearLayout linearLayoutAccount = new LinearLayout(context);
        linearLayoutAccount.setId(FunResUtil.generateViewId());
        linearLayoutAccount.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutAccount.setGravity(Gravity.CENTER_HORIZONTAL);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, realSize(40));
        layoutParams.addRule(RelativeLayout.BELOW, ivAvatar.getId());
        layoutParams.topMargin = realSize(10);
        rlTop.addView(linearLayoutAccount, layoutParams);

        TextView tvTitle = new TextView(context);
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(23));
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        tvTitle.setGravity(Gravity.CENTER);
        // A small 34-unit badge in front of the account ID, white text on a dark background.
        tvTitle.setBackgroundResource(FunResUtil.getDrawable("fp_user_center__black_bg"));
        tvTitle.setText(FunResUtil.getString("fp_account_ui__account_id"));
        params = new RelativeLayout.LayoutParams(realSize(34), realSize(34));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        linearLayoutAccount.addView(tvTitle, params);

        TextView tvName = new TextView(context);
        tvName.setId(FunResUtil.generateViewId());
        tvName.setText(mUser.userDisplayName);
        // Forced to left-to-right so that the name or ID keeps its character order under
        // right-to-left locales.
        tvName.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        tvName.setTextColor(Color.parseColor("#333333"));
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(26));
        tvName.setTypeface(Typeface.DEFAULT_BOLD);
        tvName.setGravity(RelativeLayout.CENTER_VERTICAL);
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMarginStart(realSize(7));
        linearLayoutAccount.addView(tvName, params);


        btnSwitchAccount = new TextView(context);
        layoutParams = new RelativeLayout.LayoutParams(realSize(149), realSize(49));
        layoutParams.addRule(RelativeLayout.BELOW, tvName.getId());
        layoutParams.topMargin = realSize(20);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.BELOW, linearLayoutAccount.getId());
        layoutParams.topMargin = realSize(16);
        btnSwitchAccount.setTextColor(Color.parseColor("#C3C3C3"));
        btnSwitchAccount.setText(FunResUtil.getString("fp_account_ui__switch_account"));
        btnSwitchAccount.setGravity(Gravity.CENTER);
        btnSwitchAccount.setBackgroundResource(FunResUtil.getDrawable("fp_user_center__gray_btn"));
        // Does nothing when no listener has been set.
        btnSwitchAccount.setOnClickListener(v -> {
            if (userCenterListener != null) {
                userCenterListener.onSwitchAccount();
            }
        });
        rlTop.addView(btnSwitchAccount, layoutParams);

        // The three panels below are all full size in rlBottom and overlap. selectRightView
        // decides which one is visible, so their order here only affects drawing order.
        llSetting = new LinearLayout(context);
        llSetting.setOrientation(LinearLayout.VERTICAL);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rlBottom.addView(llSetting, layoutParams);

        llAccount = new LinearLayout(context);
        llAccount.setOrientation(LinearLayout.VERTICAL);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rlBottom.addView(llAccount, layoutParams);

        llRole = new LinearLayout(context);
        llRole.setOrientation(LinearLayout.VERTICAL);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rlBottom.addView(llRole, layoutParams);
        // Must run after llAccount, llSetting and llRole exist, because it adds a RecyclerView
        // into each of them and fills the account list through refreshBindInfo.
        initRightViews(context);
        // Opens on the account list. empty and netWorkErr are still null at this point, which is
        // why selectRightView checks them for null.
        selectRightView(llAccountTab);

        // Added after the lists so that these overlays draw above them; both start hidden.
        empty = EmptyView.showEmpty(context, funSizeAdapter);
        empty.setVisibility(View.GONE);
        layoutParams = new RelativeLayout.LayoutParams(empty.getLayoutParams());
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlBottom.addView(empty, layoutParams);
        // Created with no retry action; showErr supplies the runnable later.
        netWorkErr = NetWorkErrView.showNetWorkErr(context, funSizeAdapter, null);
        layoutParams = new RelativeLayout.LayoutParams(netWorkErr.getLayoutParams());
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        netWorkErr.setVisibility(View.GONE);
        rlBottom.addView(netWorkErr, layoutParams);

        // Toggles between settings and accounts, then flips the flag. Starting from false, the
        // first click shows settings and sets the flag to true, and a second click returns to
        // accounts and sets it back to false.
        ivSetting.setOnClickListener(v -> {
            if (isShowSetting) {
                selectRightView(llAccountTab);
                FunBiUtils.clickUserCenter("associated_account", String.valueOf(mUser.fpUid));
            } else {
                selectRightView(ivSetting);
                FunBiUtils.clickUserCenter("setting", String.valueOf(mUser.fpUid));
            }
            isShowSetting = !isShowSetting;
        });
        llAccountTab.setOnClickListener(v -> {
            selectRightView(llAccountTab);
            FunBiUtils.clickUserCenter("associated_account", String.valueOf(mUser.fpUid));
        });

        // INVISIBLE rather than GONE keeps the icon's space, so the rest of the top card does not
        // shift.
        if(ConfigManager.getInstance().isCnBanShu()){
            ivSetting.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Creates the account, settings and role lists. All three RecyclerViews share the same params
     * instance with 24-unit margins on every side, so any later change to it affects all three.
     */
    private void initRightViews(Context context) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int padding = realSize(24);
        layoutParams.setMargins(padding, padding, padding, padding);
        rvAccount = new RecyclerView(context);
        // Rows are told apart by comparing their title with the same localized strings that
        // refreshBindInfo uses to build them, so a title change in one place must be matched in
        // the other. The WeChat row is matched by its literal title.
        accountAdapter = new AccountAdapter(FunSdk.getActivity(), new AccountAdapter.AccountClickListener() {
            @Override
            public void onAccountClick(AccountData accountData) {
                if (null != userCenterListener) {
                    if (accountData.title.equals(FunResUtil.getString("fp_account_ui__account_email"))) {
                        userCenterListener.openEmail();
                        FunBiUtils.clickUserCenter("email", String.valueOf(mUser.fpUid));
                    } else if (accountData.title.equals(FunResUtil.getString("fp_account_ui__account_phone"))) {
                        userCenterListener.openPhone();
                        FunBiUtils.clickUserCenter("phone_number", String.valueOf(mUser.fpUid));
                    }else if (accountData.title.equals("微信")){
                        userCenterListener.openWX();
                        FunBiUtils.clickUserCenter("phone_number", String.valueOf(mUser.fpUid));
                    }
                }

            }
        });
        rvAccount.setAdapter(accountAdapter);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rvAccount.setLayoutManager(mLayoutManager);
        llAccount.addView(rvAccount, layoutParams);
        // Must follow the adapter's creation, because refreshBindInfo passes the rows to
        // accountAdapter.
        refreshBindInfo();

        RecyclerView rvSetting;
        rvSetting = new RecyclerView(context);
        settingAdapter = new SettingAdapter(FunSdk.getActivity(), new SettingAdapter.SettingClickListener() {
            @Override
            public void onSettingClick(SettingData settingData) {
                // Clicks are ignored when no listener is set, even though the two settings actions
                // do not use the listener.
                if (null != userCenterListener) {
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
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rvSetting.setLayoutManager(layoutManager);
        llSetting.addView(rvSetting, layoutParams);
        // Two fixed rows, always in this order: privacy first, then user agreement.
        SettingData settingData1 = new SettingData(FunResUtil.getString("fp_account_ui__setting_privacy"), "", "android_asset://fp_res/fp__setting_privacy.png");
        SettingData settingData2 = new SettingData(FunResUtil.getString("fp_account_ui__setting_user_agree"), "", "android_asset://fp_res/fp__setting_user.png");
        settingList.add(settingData1);
        settingList.add(settingData2);
        settingAdapter.updateList(settingList);

        RecyclerView rvRole = new RecyclerView(context);

        // The role list stays empty until updateRoleList supplies roles.
        roleAdapter = new RoleAdapter(FunSdk.getActivity(), roleID);
        rvRole.setAdapter(roleAdapter);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rvRole.setLayoutManager(layoutManager1);
        llRole.addView(rvRole, layoutParams);
    }


    /**
     * Hides both overlays, resets both tab icons to their normal assets and the account text to
     * gray, and clears the tab background. It then applies the selected state only for ivSetting
     * or llAccountTab; for any other view, panel visibility stays unchanged and nothing appears
     * selected.
     */
    private void selectRightView(View view) {
        if (netWorkErr != null) {
            netWorkErr.setVisibility(View.GONE);
        }

        if (empty != null) {
            empty.setVisibility(View.GONE);
        }

        String ivSettingUrl = "android_asset://user_center/fp__user_center_setting_normal.png";
        String ivAccountUrl = "android_asset://user_center/fp__user_center_account_icon_normal.png";
        int tvAccountColor = Color.parseColor("#999999");
        // A resource id of 0 removes the background.
        llAccountTab.setBackgroundResource(0);
        if (view == ivSetting) {
            llAccount.setVisibility(View.GONE);
            llSetting.setVisibility(View.VISIBLE);
            llRole.setVisibility(View.GONE);
            ivSettingUrl = "android_asset://user_center/fp__user_center_setting_selected.png";
        } else if (view == llAccountTab) {
            tvAccountColor = Color.parseColor("#FE6917");
            // Picks the mirrored selected background when the layout direction is right to left.
            llAccountTab.setBackgroundResource(FunLanguageUtils.isLTR()?FunResUtil.getDrawable("fp_user_center__tab_selected"):FunResUtil.getDrawable("fp_user_center__tab_selected_rtl"));
            llAccount.setVisibility(View.VISIBLE);
            llSetting.setVisibility(View.GONE);
            llRole.setVisibility(View.GONE);
            ivAccountUrl = "android_asset://user_center/fp__user_center_account_icon_selected.png";
        }

        // Both icons are reloaded on every call, so each one always matches the current selection.
        ImgLoader.load(ivSettingUrl).asDrawable().into(ivSetting);
        tvAccount.setTextColor(tvAccountColor);
        ImgLoader.load(ivAccountUrl).asDrawable().into(ivAccount);

    }

    private int realSize(int i) {
        // Scales a size in layout units to pixels through the shared size adapter.
        return funSizeAdapter.realSize(i);
    }

    private float realSizeF(int i) {
        return funSizeAdapter.realSizeF(i);
    }


    @Override
    public void updateRoleList(List<FPGameRole> roleList) {
        if (roleList != null && roleList.size() > 0) {
            mRoleMap.put(roleList.get(0).app_id, roleList);
            if (llRole.getVisibility() == View.VISIBLE) {
                netWorkErr.setVisibility(View.GONE);
                roleAdapter.updateList(roleList);
            }
        }
    }


    @Override
    public void updateGameList(List<FPGame> gameList) {
    }

    @Override
    public void showErr(Runnable run) {
        // The error overlay stays visible until the next selectRightView call or until
        // updateRoleList runs with the role panel visible.
        netWorkErr.setVisibility(View.VISIBLE);
        netWorkErr.setRun(run);
    }

    private void registerEventHandler() {
        bindListener = event -> {
            // Only the bind-success tag triggers a refresh; all other events are ignored.
            if (event.tag().equals("EVENT_BIND_ACTION_SUCCESS")) {
                refreshBindInfo();
            }
        };
        EventHandler.register(bindListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A closed user center is not shown again: it stops hearing the bind events.
        EventHandler.unregister(bindListener);
    }

    /**
     * Always builds all three rows but adds only the types that bindTypeList contains, in the
     * fixed order phone, email, WeChat. For example, a bindTypeList of [102, 101] still gives a
     * phone row followed by an email row.
     */
    private void refreshBindInfo() {
        // bind types: 101 phone, 102 email, 11 WeChat
        FPUser.BindInfo bindInfo = AccountManager.getInstance().getFpUser().getBindInfo(101);
        FPUser.BindInfo bindEmailInfo = AccountManager.getInstance().getFpUser().getBindInfo(102);
        FPUser.BindInfo bindWXInfo = AccountManager.getInstance().getFpUser().getBindInfo(11);
        // When a type has no bind info, the row shows the localized unbind text instead of a name.
        String emailDisplayName = bindEmailInfo == null ? FunResUtil.getString("fp_account_ui__unbind") : bindEmailInfo.displayName;
        AccountData accountData = new AccountData(FunResUtil.getString("fp_account_ui__account_email"), emailDisplayName, "android_asset://fp_res/fp__login_type_email.png");
        String phoneDisplayName = bindInfo == null ? FunResUtil.getString("fp_account_ui__unbind") : bindInfo.displayName;
        AccountData accountData2 = new AccountData(FunResUtil.getString("fp_account_ui__account_phone"), phoneDisplayName, "android_asset://fp_res/fp__login_type_phone.png");
        String wxDisplayName = bindWXInfo == null ? FunResUtil.getString("fp_account_ui__unbind") : bindWXInfo.displayName;
        AccountData accountData3 = new AccountData("微信", wxDisplayName, "android_asset://fp_res/fp__login_type_wx.png");
        // The same list instance is cleared, refilled and handed back to the adapter on every
        // refresh.
        accountList.clear();
        if (bindTypeList.contains(101)) {
            accountList.add(accountData2);
        }
        if (bindTypeList.contains(102)) {
            accountList.add(accountData);
        }
        if (bindTypeList.contains(11)) {
            accountList.add(accountData3);
        }
        accountAdapter.updateList(accountList);
    }

}
