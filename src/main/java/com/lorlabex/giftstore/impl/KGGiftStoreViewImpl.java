package com.lorlabex.giftstore.impl;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.common.view.KGLoadingView;
import com.lorlabex.giftstore.KGConfig;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.ActivityTask;
import com.lorlabex.giftstore.data.FreeGroupData;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.data.GiftPkgInfo;
import com.lorlabex.giftstore.data.PayParams;
import com.lorlabex.giftstore.data.TabInfo;
import com.lorlabex.giftstore.impl.adapter.ActivityBuyNSendMGiftPkgHolder;
import com.lorlabex.giftstore.impl.adapter.BigGiftPkgHolder;
import com.lorlabex.giftstore.impl.adapter.LeftTabAdapter;
import com.lorlabex.giftstore.impl.adapter.LeftTabHolder;
import com.lorlabex.giftstore.impl.adapter.RightGiftPkgAdapter;
import com.lorlabex.giftstore.impl.adapter.SmallGiftPkgHolder;
import com.lorlabex.giftstore.impl.views.ActivityAccumulatedSpendNViewImpl;
import com.lorlabex.giftstore.impl.views.ActivityCumulativePurchaseViewImpl;
import com.lorlabex.giftstore.impl.views.ActivitySingleBuyNSendMViewImpl;
import com.lorlabex.giftstore.impl.views.ActivitySingleGiftPkgViewImpl;
import com.lorlabex.giftstore.impl.views.component.CumulativeBoxView;
import com.lorlabex.giftstore.interfaces.OnGiftStoreCallback;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.DebugViewManager;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.KGHelper;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.views.KGActivityView;
import com.lorlabex.giftstore.views.KGCommonActivityView;
import com.lorlabex.giftstore.views.KGGiftStoreView;
import com.lorlabex.giftstore.views.ToastView;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.widget.IToast;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kg.sdk.giftstore.R;

import org.json.JSONObject;

public final class KGGiftStoreViewImpl extends KGGiftStoreView implements OnItemClickListener, KGActivityView.OnMaxItemPositionChangedListener, KGActivityView.OnActivityViewClickListener {

    /**
     * The shadow colour is black at alpha 127 out of 255, about 50% opacity.
     */
    public static int SHADOW_COLOR = Color.argb(127, 0, 0, 0);

    public RecyclerView rv_gift_pkg_chain;
    private RecyclerView rv_tabs;

    private RightGiftPkgAdapter rightGiftPkgAdapter;
    private LeftTabAdapter leftAdapter;
    private LinearLayoutManager llm_gift_pkg_chain;


    private ImageView switchIconView;
    private RelativeLayout diamondRl;
    private RelativeLayout switchStoreRl;

    private TextView tv_diamond_count;
    private TextView tv_gold_count;
    private TextView switchTextView;


    private RelativeLayout rl_empty;
    private LinearLayout ll_content;
    private RelativeLayout rl_left_parent;
    private RelativeLayout rl_error;
    private RelativeLayout rl_right_parent;
    private ImageView iv_left_parent_bg;
    private ImageView iv_icon_gold;
    private ImageView iv_icon_coupon;

    private int leftTabHeight;
    private int itemHeight;

    private String[] showGiftPkgChainDescInfo;

    private KGLoadingView kg_loading;
    private TextView tv_empty_hint;
    private TextView tv_error_text;

    private long lastClickTime;
    private TextView tv_coupon_count;

    private ImageView ivCriticalBg;

    /**
     * Self-rescheduling one-second tick. It resyncs server time and sends the "update_time"
     * payload so gift holders can refresh only their countdowns instead of rebinding fully. It
     * re-posts itself only while the view is attached.
     */
    private Runnable delayUpdateTask = new Runnable() {
        @Override
        public void run() {
            KGGiftStore.get().getConfig().syncServerTime();
            if (rightGiftPkgAdapter != null && KGGiftStore.get().getConfig().currentTabIndex >= 0) {
                rightGiftPkgAdapter.notifyItemRangeChanged(0, rightGiftPkgAdapter.getItemCount(), "update_time");
            }
            if (!isDetached()) {
                postDelayed(delayUpdateTask, 1000);
            }
        }
    };
    private String mLastWindowId;
    private int maxVisibleItemPosition = 0;
    /**
     * Positions only ever rise within one tab visit. They reset on attach and on tab switch.
     */
    private Set<Integer> visibleItemSet = new HashSet<>();

    public KGGiftStoreViewImpl(float scale, String currentWindowId) {
        super(scale);
        this.mLastWindowId = currentWindowId;
    }

    public KGGiftStoreViewImpl(float scale) {
        super(scale);
        setClipChildren(false);
    }

    public KGGiftStoreViewImpl(float scale, String first, String second) {
        super(scale);
        // Opens on the tab of the given window key.
        for (TabInfo tabInfo : KGGiftStore.get().getConfig().tabInfos()) {
            if (!TextUtils.isEmpty(second) && second.equals(tabInfo.windowKey)) {
                this.mLastWindowId = tabInfo.windowId;
                break;
            }
        }
    }

    @Override
    protected void onAttached() {
        // Running the tick directly starts the one-second loop and syncs server time before the
        // init check below reads it. onDetached removes the pending callback, so each attach
        // starts exactly one loop.
        delayUpdateTask.run();
        // The deepest scrolled position is counted per display of the store, so it restarts at
        // zero on every attach.
        maxVisibleItemPosition = 0;
        super.onAttached();
        // A re-init is requested either when the config flags changed data or when some chain or
        // activity has already expired. The loading view stays up until init answers.
        if (checkIsNeedRequestInit()) {
            showLoading();
            KGGiftStore.get().requestInit(false, "event");
        }
    }

    @Override
    protected void onDetached() {
        // On detach, seen-position analytics are reported for the current tab. This assumes
        // currentTabIndex is a valid index whenever the list is non-empty.
        List<TabInfo> list = KGGiftStore.get().getConfig().tabInfos();
        if (list.size() > 0) {
            TabInfo tabInfo = list.get(KGGiftStore.get().getConfig().currentTabIndex);
            BiUtil.get().beforeSeenGiftPkgChainNoOptional(tabInfo, maxVisibleItemPosition, actionFrom);
            biCurrentShowGiftPkgChain(tabInfo);
        }
        // Stops the countdown loop. Without this the runnable would keep re-posting itself after
        // detach.
        removeCallbacks(delayUpdateTask);
        super.onDetached();
        // Any card flipped to its description side is turned back to front in the data, without
        // notifying the adapter. The next show then starts with front faces.
        cancelShowGiftPkgChainDesc(false);
    }

    @Override
    public void createTitleBarFirst(int parentWidth, int parentHeight) {
        int leftParentWidth = KGGiftStore.realSize(162.0F) + mCutout;
        iv_left_parent_bg = new ImageView(getContext());
        iv_left_parent_bg.setScaleType(ImageView.ScaleType.FIT_XY);
        ivCriticalBg = new ImageView(KGTools.getActivity());
        ivCriticalBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(ivCriticalBg, new RelativeLayout.LayoutParams(-1, -1));
        ivCriticalBg.setVisibility(View.GONE);

        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(leftParentWidth, -1);
        contentParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(iv_left_parent_bg, contentParams);
        // Nine-patch split on the middle pixel. With an area 40 px wide the stretch band is
        // columns 20..21, so only the centre stretches and the corners keep their size.
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__left_tabs_bg.png").transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
            @Override
            public int[] getDivX(int areaWidth) {
                return new int[]{areaWidth / 2, (areaWidth / 2) + 1};
            }

            @Override
            public int[] getDivY(int areaHeight) {
                return new int[]{areaHeight / 2, (areaHeight / 2) + 1};
            }
        }).into(iv_left_parent_bg);
    }

    @Override
    public void createTitleBarLast(int parentWidth, int parentHeight) {
        Activity activity = KGTools.getActivity();

        ImageView closeView = new ImageView(activity);
        closeView.setId(VTools.getId());
        closeView.setBackground(null);
        closeView.setScaleType(ImageView.ScaleType.FIT_XY);
        int iconSize = KGGiftStore.realSize(36.0f);
        RelativeLayout.LayoutParams closeParam;
        // When the display cutout is wider than the icon, the close button grows by the difference
        // so it still reaches the clickable corner. For example, with realSize as identity and a
        // cutout of 50, the width is 160 + 50 - 36 = 174.
        if (mCutout > iconSize) {
            closeParam = new RelativeLayout.LayoutParams(KGGiftStore.realSize(160.0f) + mCutout - iconSize, KGGiftStore.realSize(61.0f));
        } else {
            closeParam = new RelativeLayout.LayoutParams(KGGiftStore.realSize(160.0f), KGGiftStore.realSize(61.0f));
        }
        closeParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(closeView, closeParam);

        // the close image is stretched over the cutout area when the cutout is wider than the icon
        int fakeSize = mCutout - iconSize;
        if (fakeSize > 0) {
            GiftImgLoader.load("android_asset://kg-gift-store/sdk__close.png").transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
                @Override
                public int[] getDivX(int areaWidth) {
                    // Only the last pixel column stretches horizontally, so the extra cutout width
                    // is filled from the right edge. The whole height is one band, so no vertical
                    // split occurs.
                    return new int[]{areaWidth - 1, areaWidth};
                }

                @Override
                public int[] getDivY(int areaHeight) {
                    return new int[]{0, areaHeight};
                }
            }).skipMemoryCache().asDrawable().into(closeView);

        } else {
            GiftImgLoader.load("android_asset://kg-gift-store/sdk__close.png").skipMemoryCache().into(closeView);
        }

        closeView.setOnClickListener(view -> {
            closeCurrentWindow();
        });


        int iconGoldSize = KGGiftStore.realSize(30);
        tv_gold_count = new TextView(activity);
        tv_gold_count.setId(VTools.getId());
        tv_gold_count.setTextColor(Color.rgb(224, 214, 181));
        tv_gold_count.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(22));
        tv_gold_count.setGravity(Gravity.CENTER);
        tv_gold_count.setSingleLine();
        // Half-icon padding on both sides keeps the number centred and clear of the coin icon that
        // overlaps the left edge.
        tv_gold_count.setPadding(iconGoldSize / 2, 0, iconGoldSize / 2, 0);
        tv_gold_count.setTypeface(TypefaceManager.getCalistBFont());
        RelativeLayout.LayoutParams diamondParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(140.0f), KGGiftStore.realSize(26.0f));
        diamondParams.addRule(RelativeLayout.LEFT_OF, closeView.getId());
        diamondParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        diamondParams.topMargin = KGGiftStore.realSize(15.0f);
        addView(tv_gold_count, diamondParams);
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__gold_count_bg.png").transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
            @Override
            public int[] getDivX(int areaWidth) {
                return new int[]{areaWidth / 2, (areaWidth / 2) + 1};
            }

            @Override
            public int[] getDivY(int areaHeight) {
                return new int[]{areaHeight / 2, (areaHeight / 2) + 1};
            }
        }).asDrawable().skipMemoryCache().into(tv_gold_count);

        iv_icon_gold = new ImageView(activity);
        iv_icon_gold.setId(VTools.getId());
        iv_icon_gold.setScaleType(ImageView.ScaleType.FIT_XY);
        iv_icon_gold.setBackground(null);

        RelativeLayout.LayoutParams iconDiamondParams = new RelativeLayout.LayoutParams(iconGoldSize, iconGoldSize);
        iconDiamondParams.addRule(RelativeLayout.ALIGN_LEFT, tv_gold_count.getId());
        iconDiamondParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        iconDiamondParams.topMargin = KGGiftStore.realSize(15.0f);
        // The negative half-icon margin makes the coin icon straddle the left edge of the gold
        // count background. With an icon size of 30 it sits 15 px outside the box.
        iconDiamondParams.leftMargin = -(iconGoldSize / 2);
        addView(iv_icon_gold, iconDiamondParams);
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__icon_small_gold.png").size(iconGoldSize).skipMemoryCache().into(iv_icon_gold);

        diamondRl = new RelativeLayout(activity);
        diamondRl.setId(VTools.getId());
        RelativeLayout.LayoutParams switchStoreTypeParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(162.0f), KGGiftStore.realSize(33.0f));
        // The diamond block sits to the left of the gold icon, so it moves with it. It starts
        // GONE; updateTitleUiStatus decides its visibility.
        switchStoreTypeParams.addRule(RelativeLayout.LEFT_OF, iv_icon_gold.getId());
        switchStoreTypeParams.rightMargin = KGGiftStore.realSize(26.0f);
        switchStoreTypeParams.topMargin = KGGiftStore.realSize(11.0f);
        addView(diamondRl, switchStoreTypeParams);
        diamondRl.setVisibility(View.GONE);

        tv_diamond_count = new TextView(activity);
        tv_diamond_count.setId(VTools.getId());
        tv_diamond_count.setTextColor(Color.rgb(224, 214, 181));
        tv_diamond_count.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(20.0f));
        tv_diamond_count.setGravity(Gravity.CENTER);
        tv_diamond_count.setSingleLine();
        tv_diamond_count.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/CALIST.TTF"));
        RelativeLayout.LayoutParams diamondCountViewParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(130), KGGiftStore.realSize(28.0f));
        diamondCountViewParams.bottomMargin = KGGiftStore.realSize(2.0f);
        diamondCountViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        diamondCountViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        diamondRl.addView(tv_diamond_count, diamondCountViewParams);
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__gold_count_bg.png").transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
            @Override
            public int[] getDivX(int areaWidth) {
                return new int[]{areaWidth / 2, (areaWidth / 2) + 1};
            }

            @Override
            public int[] getDivY(int areaHeight) {
                return new int[]{areaHeight / 2, (areaHeight / 2) + 1};
            }
        }).asDrawable().into(tv_diamond_count);

        ImageView diamondIconView = new ImageView(activity);
        diamondIconView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams diamondIconParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(33), KGGiftStore.realSize(33));
        diamondIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        diamondRl.addView(diamondIconView, diamondIconParams);

        GiftImgLoader.load("android_asset://kg-gift-store/sdk__gift_diamond.png").into(diamondIconView);

        ImageView addIcon = new ImageView(activity);
        addIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams addParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(30), KGGiftStore.realSize(30));
        addParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        addParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        diamondRl.addView(addIcon, addParams);

        GiftImgLoader.load("android_asset://kg-gift-store/kg_gift_store__add_icon.png").into(addIcon);

        // The add button does not pay here. It sends a code 0 / "ok" JSON with type
        // "openObterexPay" to the host callback and does nothing when no callback is registered.
        addIcon.setOnClickListener(view -> {
            OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
            if (callback != null) {
                JSONObject retJson = new JSONObject();
                JsonUtil.put(retJson, "code", 0);
                JsonUtil.put(retJson, "message", "ok");
                JSONObject js = new JSONObject();
                JsonUtil.put(js, "type", "openObterexPay");
                JsonUtil.put(retJson, "data", js);
                callback.onGiftStoreCallback(retJson);
            }
        });


        switchStoreRl = new RelativeLayout(activity);
        switchStoreRl.setId(VTools.getId());
        RelativeLayout.LayoutParams switchRlParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(120.0f), KGGiftStore.realSize(30.0f));
        switchRlParams.rightMargin = KGGiftStore.realSize(11.0f);
        switchRlParams.addRule(RelativeLayout.LEFT_OF, diamondRl.getId());
        switchRlParams.topMargin = KGGiftStore.realSize(12.0f);
        addView(switchStoreRl, switchRlParams);
        // The switch starts INVISIBLE rather than GONE, so it keeps its place in the layout until
        // updateTitleUiStatus shows or removes it.
        switchStoreRl.setVisibility(View.INVISIBLE);

        GiftImgLoader.load("android_asset://kg-gift-store/kg_gift_store__switch_store_type_bg.png").asDrawable().into(switchStoreRl);
        switchIconView = new ImageView(activity);
        switchIconView.setId(VTools.getId());
        switchIconView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams switchIconViewParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(30.0f), KGGiftStore.realSize(30.0f));
        switchIconViewParams.leftMargin = KGGiftStore.realSize(2.0f);
        switchIconViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        switchStoreRl.addView(switchIconView, switchIconViewParams);
        GiftImgLoader.load("android_asset://kg-gift-store/kg_gift_store__switch_store_diamond_icon.png").asDrawable().into(switchIconView);


        switchTextView = new TextView(activity);
        switchTextView.setTextColor(Color.parseColor("#FFFFFFCF"));
        switchTextView.setGravity(Gravity.CENTER);
        // The text width is the switch width minus the icon width plus 3. At scale 1 that is 120 -
        // 30 + 3 = 93 px, overlapping the icon edge slightly so the label gets more room.
        RelativeLayout.LayoutParams switchTextViewParams = new RelativeLayout.LayoutParams(switchRlParams.width - switchIconViewParams.width + KGGiftStore.realSize(3.0f), switchRlParams.height);
        switchTextViewParams.rightMargin = KGGiftStore.realSize(2.0f);
        switchTextViewParams.addRule(RelativeLayout.RIGHT_OF, switchIconView.getId());
        switchStoreRl.addView(switchTextView, switchTextViewParams);

        switchStoreRl.setOnClickListener(view -> {
            KGConfig config = KGGiftStore.get().getConfig();
            // Toggles between the two pay modes: 1 becomes 0 and anything else becomes 1.
            int b = config.getIsUseDiamond() == 1 ? 0 : 1;
            config.setIsUseDiamond(b);
            // The whole store is relaid from the registered native window, not from this instance,
            // before the pay type is switched.
            KGGiftStoreView window = KGWindowManager.getNativeWindow(KGGiftStoreView.class);
            if (window != null) {
                window.layoutViewAndUpdateData(false, "web");
            }
            // The pay type is switched only after the relayout above. The toast text is chosen
            // from the new mode.
            config.switchPayType(config.getIsUseDiamond());
            ToastView.show(activity, UIUtil.getString(getContext(), config.getIsUseDiamond() == 1 ? R.string.kg_gift_store__diamond_shop_replace_tip : R.string.kg_gift_store__diamond_to_cash_shop_tip),
                    Toast.LENGTH_SHORT, UIUtil.getDrawableId(activity, "sdk__toast_bg"), (int) (UIUtil.scWidth() * 0.7), KGGiftStore.realSize(90.0f));
        });


        // The debug toggle exists only when enableDebugIap is set. Its text colour mirrors the
        // debug state: green for on, red for off.
        if (KGGiftStore.get().getConfig().enableDebugIap) {
            TextView debugOpenTv = new TextView(getContext());
            debugOpenTv.setId(VTools.getId());
            debugOpenTv.setSingleLine();
            debugOpenTv.setTextColor(DebugViewManager.INSTANCE.getDebugOpen() ? Color.GREEN : Color.RED);
            debugOpenTv.setGravity(Gravity.CENTER);
            debugOpenTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(16f));
            RelativeLayout.LayoutParams debugTvParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(100), KGGiftStore.realSize(30.0f));
            debugTvParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            debugTvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            debugTvParams.leftMargin = KGGiftStore.realSize(200);
            debugTvParams.topMargin = KGGiftStore.realSize(10);
            addView(debugOpenTv, debugTvParams);
            GiftImgLoader.load("android_asset://kg-gift-store/kg_gift_store__switch_store_type_bg.png").asDrawable().into(debugOpenTv);
            TvUtil.autoFitText(debugOpenTv, "Debug", debugTvParams.width, debugTvParams.height);
            debugOpenTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DebugViewManager.INSTANCE.switchDebug();
                    debugOpenTv.setTextColor(DebugViewManager.INSTANCE.getDebugOpen() ? Color.GREEN : Color.RED);
                    // A full relayout is needed because toggling debug can change what the tabs
                    // show.
                    KGGiftStoreViewImpl.this.layoutViewAndUpdateData(false, "debug");
                }
            });
        }

        updateGoldCount();
    }

    @Override
    protected void createEmptyAndErrorViewParent(int parentWidth, int parentHeight) {
        rl_empty = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams emptyParams = new RelativeLayout.LayoutParams(-1, -1);
        addView(rl_empty, emptyParams);

        rl_error = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams errorParams = new RelativeLayout.LayoutParams(-1, -1);
        addView(rl_error, errorParams);
    }

    @Override
    protected void createContentAreaParent(int parentWidth, int parentHeight) {
        ll_content = new LinearLayout(KGTools.getActivity());
        ll_content.setOrientation(LinearLayout.HORIZONTAL);
        ll_content.setGravity(Gravity.CENTER_VERTICAL);
        ll_content.setClipChildren(false);

        int titleBarHeight = KGGiftStore.realSize(60.0f);
        // The content area spans the screen width minus the cutout and sits below a 60-unit title
        // bar.
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(UIUtil.scWidth() - mCutout, parentHeight - titleBarHeight);
        contentParams.topMargin = titleBarHeight;
        addView(ll_content, contentParams);
        // Tab and gift list height is fixed at 574 scaled units. It is used later for item heights
        // and for the right-hand list.
        leftTabHeight = KGGiftStore.realSize(574.0F);
    }

    @Override
    protected void createLeftTabViewParent(int parentWidth, int parentHeight) {
        rl_left_parent = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(-2, -1);
        ll_content.addView(rl_left_parent, leftParams);
    }

    @Override
    protected void createRightContentParent(int parentWidth, int parentHeight) {
        rl_right_parent = new RelativeLayout(getContext());
        rl_right_parent.setClipChildren(false);
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(-1, -1);
        ll_content.addView(rl_right_parent, rightParams);
    }

    @Override
    protected void initMainView(int parentWidth, int parentHeight) {

        Space space = new Space(getContext());
        // A cutout-wide spacer in the left parent reserves the notch area so the tabs are not
        // drawn under it.
        RelativeLayout.LayoutParams spaceParams = new RelativeLayout.LayoutParams(mCutout, leftTabHeight);
        spaceParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        rl_left_parent.addView(space, spaceParams);

        Activity context = KGTools.getActivity();
        int leftParentWidth = KGGiftStore.realSize(162.0F) + mCutout;
        int verticalPadding = KGGiftStore.realSize(30.0F);
        int bigGiftPkgWidth = KGGiftStore.realSize(155.0F) + mCutout;

        rv_tabs = new RecyclerView(context);
        rv_tabs.setHasFixedSize(true);
        rv_tabs.setItemAnimator(null);
        rv_tabs.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rv_tabs.setLayoutManager(new LinearLayoutManager(context));
        // The right padding is the difference between the parent width and the tab width. The
        // cutout cancels out, so it is always realSize(162) - realSize(155), about 7 px at scale
        // 1.
        int horizontalPadding = leftParentWidth - bigGiftPkgWidth;
        rv_tabs.setPadding(0, verticalPadding, horizontalPadding, verticalPadding);

        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(leftParentWidth, leftTabHeight);
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rl_left_parent.addView(rv_tabs, leftParams);

        // Each tab is sized so 6.5 of them fill the padded height. At scale 1 that is (574 - 60) /
        // 6.5 = 79 px. The half item at the bottom shows that the list scrolls.
        itemHeight = (int) ((leftTabHeight - verticalPadding * 2) / 6.5F);
        leftAdapter = new LeftTabAdapter(bigGiftPkgWidth, itemHeight, mCutout);
        leftAdapter.setOnItemClickListener(this);
        rv_tabs.setAdapter(leftAdapter);
    }

    @Override
    protected void initLoading() {
        kg_loading = KGLoadingView.create(KGGiftStore.SCALE);
        kg_loading.setIsAddToWindowManager(false);
        kg_loading.setBackgroundColor(Color.TRANSPARENT);
        addView(kg_loading, new RelativeLayout.LayoutParams(-1, -1));
    }

    @Override
    public void showLoading() {
        kg_loading.setVisibility(VISIBLE);
    }

    @Override
    public void hideLoading() {
        kg_loading.setVisibility(GONE);
    }

    @Override
    public void updateGoldCount() {
        Runnable updateGoldCountTask = new Runnable() {
            @Override
            public void run() {
                KGConfig config = KGGiftStore.get().getConfig();
                ViewGroup.LayoutParams layoutParams = tv_gold_count.getLayoutParams();
                tv_gold_count.getPaint().setTextSize(KGGiftStore.realSizeF(22));
                TvUtil.autoFitText(tv_gold_count, config.gold(), layoutParams.width, layoutParams.height);

                ViewGroup.LayoutParams diamondCountTvParams = tv_diamond_count.getLayoutParams();
                tv_diamond_count.getPaint().setTextSize(KGGiftStore.realSizeF(20.0f));
                TvUtil.autoFitText(tv_diamond_count, String.valueOf(config.diamond), diamondCountTvParams.width,
                        diamondCountTvParams.height);
            }
        };
        // Posted so the fit runs on the UI thread after the views are attached. It fits the text
        // into the size fixed in the layout params, restarting from the base text size each time
        // so a shrunk size does not carry over.
        post(updateGoldCountTask);
    }

    @Override
    public void notifyLeftTabUI() {
        // Skipped while detached, and when the adapter has not been built yet.
        if (leftAdapter != null && !isDetached()) leftAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyLeftTabUI(int position) {
        // The size check ignores positions past the current data, which can happen after tabs are
        // reloaded.
        if (leftAdapter != null && !isDetached() && leftAdapter.getData().size() > position) {
            leftAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public void layoutViewAndUpdateData(boolean autoOpenTab, String actionFrom) {
        setWindowTitle();
        showErrorView(false);
        showEmptyViewIfNeed();

        KGConfig config = KGGiftStore.get().getConfig();
        List<TabInfo> tabInfos = config.tabInfos();
        int tabSize = tabInfos.size();

        // With no tabs the current index is left as is. setLastWindowId then clears the remembered
        // window id when the index is negative.
        if (tabSize == 0) {
            setLastWindowId();
            rl_left_parent.setVisibility(View.GONE);
            iv_left_parent_bg.setVisibility(View.GONE);
            rl_right_parent.setVisibility(View.GONE);
        } else if (tabSize == 1) {
            // The order matters here. The index must be resolved first, then marked current, then
            // remembered, before handleSwitchLayout reads it.
            findCurrentTabIndex();
            setCurrentTabSelected();
            setLastWindowId();

            rv_tabs.setVisibility(View.GONE);
            rl_left_parent.setVisibility(View.VISIBLE);
            iv_left_parent_bg.setVisibility(View.GONE);
            rl_right_parent.setVisibility(View.VISIBLE);

            // True tells an activity view that it is the only tab.
            handleSwitchLayout(true);
        } else {
            findCurrentTabIndex();
            setCurrentTabSelected();
            setLastWindowId();

            createLeftTabs();
            rv_tabs.setVisibility(View.VISIBLE);

            leftAdapter.updateAllData(tabInfos);
            leftAdapter.notifyDataSetChanged();

            rl_left_parent.setVisibility(View.VISIBLE);
            iv_left_parent_bg.setVisibility(View.VISIBLE);
            rl_right_parent.setVisibility(View.VISIBLE);
            handleSwitchLayout(false);
        }

        if (autoOpenTab) {
            // Scrolls so the default tab is offset by half a tab height from the top, which leaves
            // the previous tab partly visible.
            scrollTabPosition(rv_tabs.getLayoutManager(), KGGiftStore.get().getConfig().getDefTabIndex());
            initOpenTabWindowBI();
        }

        updateTitleUiStatus();

    }

    private void updateTitleUiStatus() {
        boolean useDiamond = KGGiftStore.get().getConfig().isUseDiamond();
        // With the store type switch on, the switch shows the label for the other mode. Its right
        // margin widens from 11 to 39 when the diamond block is hidden, so it keeps its position
        // near the gold count.
        if (KGGiftStore.get().getConfig().mallTypeSwitchOpen) {

            RelativeLayout.LayoutParams textViewLayoutParams = (RelativeLayout.LayoutParams) switchTextView.getLayoutParams();
            switchTextView.getPaint().setTextSize(KGGiftStore.realSizeF(18.0f));
            // The label key names the mode being switched to, which is the opposite of the current
            // one.
            TvUtil.autoFitHtml(switchTextView, UIUtil.getString(getContext(), !useDiamond ? "kg_gift_store__iap_store_switch_diamond_button" : "kg_gift_store__iap_store_switch_cash_button"),
                    textViewLayoutParams.width, textViewLayoutParams.height);


            RelativeLayout.LayoutParams switchLayoutParams = (RelativeLayout.LayoutParams) switchStoreRl.getLayoutParams();
            if (useDiamond) {
                switchLayoutParams.rightMargin = KGGiftStore.realSize(11.0f);
                diamondRl.setVisibility(View.VISIBLE);
            } else {
                switchLayoutParams.rightMargin = KGGiftStore.realSize(39.0f);
                diamondRl.setVisibility(View.GONE);
            }
            switchStoreRl.setLayoutParams(switchLayoutParams);
            switchStoreRl.setVisibility(View.VISIBLE);

        } else {
            switchStoreRl.setVisibility(View.GONE);

            if (useDiamond) {
                diamondRl.setVisibility(View.VISIBLE);
            } else {
                diamondRl.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Any failure here is logged and swallowed, including a layout manager that is not linear or a
     * null one.
     */
    private void scrollTabPosition(RecyclerView.LayoutManager lm, int position) {
        try {
            LinearLayoutManager layoutManager = (LinearLayoutManager) lm;
            layoutManager.scrollToPositionWithOffset(position, itemHeight / 2);
        } catch (Exception e) {
            KGLog.e("[sdk-log-gift-store]", "[scrollTabPosition]", e);
        }
    }

    /**
     * This restores the tab with the remembered window id. Without a remembered id, the config
     * default is used. The search runs from the end, so the highest matching index wins. If the id
     * is no longer present, the default is used and a refreshed-data toast is shown.
     */
    private void findCurrentTabIndex() {
        KGConfig config = KGGiftStore.get().getConfig();
        List<TabInfo> tabInfos = config.tabInfos();

        if (TextUtils.isEmpty(mLastWindowId)) {
            config.initDefaultTabIndex();
            return;
        }

        TabInfo currentTabInfo = null;
        for (int i = tabInfos.size() - 1; i >= 0; --i) {
            TabInfo tabInfo = tabInfos.get(i);
            if (tabInfo.windowId.equals(mLastWindowId)) {
                config.currentTabIndex = i;
                currentTabInfo = tabInfo;
                break;
            }
        }

        if (currentTabInfo == null) {
            config.initDefaultTabIndex();
            showToastIfCurrentWindowChanged();
        }
    }

    private void setCurrentTabSelected() {
        KGConfig config = KGGiftStore.get().getConfig();
        List<TabInfo> tabInfos = config.tabInfos();
        // Requires a valid currentTabIndex. Callers invoke it only when at least one tab exists.
        TabInfo currentTabInfo = tabInfos.get(config.currentTabIndex);
        currentTabInfo.isCurrent = true;
    }

    /**
     * This shows the right-hand content for the current tab by window type: 1 is a gift chain
     * list, 2 is an activity view, and 4 is a common view. Other types leave the right side
     * unchanged.
     */
    private void handleSwitchLayout(boolean isOnlyOneTabCase) {
        KGConfig config = KGGiftStore.get().getConfig();
        List<TabInfo> tabInfos = config.tabInfos();
        TabInfo tabInfo = tabInfos.get(config.currentTabIndex);
        requestSetGiftPkgChainRead(tabInfo);
        switch (tabInfo.windowType) {
            case 1:
                createGiftPkgChainRecyclerViewAndShow();
                rightGiftPkgAdapter.updateAllData(tabInfo.giftPkgChainInfos);
                rightGiftPkgAdapter.notifyDataSetChanged();
                // Posted so the visible range is read after the new data is laid out. Reading it
                // right away would report the old range.
                rv_gift_pkg_chain.post(new Runnable() {
                    @Override
                    public void run() {
                        int lastVisibleItemPosition = llm_gift_pkg_chain.findLastVisibleItemPosition();
                        if (lastVisibleItemPosition > maxVisibleItemPosition) {
                            maxVisibleItemPosition = lastVisibleItemPosition;
                        }
                    }
                });
                boolean isShow = false;
                // The coupon flag is true if any chain in the tab is a coupon. The scan stops at
                // the first match.
                for (GiftPkgChainInfo chainInfo : tabInfo.giftPkgChainInfos) {
                    if (chainInfo.isCoupon) {
                        isShow = true;
                        break;
                    }
                }
                showCouponText(isShow);
                break;
            case 2:
                showCouponText(false);
                createActivityTypeViewAndShow((ActivityTabInfo) tabInfo, isOnlyOneTabCase);
                break;
            case 4:
                createCommonViewAndShow(tabInfo);
                break;
        }
    }

    private void showCouponText(boolean isShow) {
    }

    private void initOpenTabWindowBI() {
        List<TabInfo> tabInfos = KGGiftStore.get().getConfig().tabInfos();
        // An empty tab list sends no analytics event.
        if (tabInfos.isEmpty()) return;
        TabInfo tabInfo = tabInfos.get(KGGiftStore.get().getConfig().currentTabIndex);
        BiUtil.get().switchTabWindow(tabInfo, true);
    }

    @Override
    public void loadErrorView() {
        showErrorView(true);
    }

    /**
     * Hiding or showing the error view also hides the loading view. The error and content views
     * are always set to opposite visibility.
     */
    private void showErrorView(boolean isShow) {
        hideLoading();
        if (isShow) {
            // The error UI is built once, on first show, and reused afterwards.
            if (tv_error_text == null) {
                Activity context = KGTools.getActivity();
                Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/CALISTB.TTF");
                tv_error_text = new TextView(context);
                tv_error_text.setId(VTools.getId());
                tv_error_text.setIncludeFontPadding(false);
                tv_error_text.setTextColor(Color.rgb(212, 42, 42));
                tv_error_text.setTextSize((int) KGGiftStore.realSize(11));
                tv_error_text.setSingleLine();
                tv_error_text.setGravity(Gravity.CENTER);
                tv_error_text.setTypeface(typeface);
                RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(480.0F), KGGiftStore.realSize(60.0F));
                textParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

                rl_error.addView(tv_error_text, textParams);
                String content = UIUtil.getString(context, R.string.kg_gift_store__conn_failed_please_try_again);
                TvUtil.autoFitText(tv_error_text, content, textParams.width, textParams.height);

                ImageView image = new ImageView(context);
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(101.0F), KGGiftStore.realSize(84.0F));
                imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                imageParams.addRule(RelativeLayout.ABOVE, tv_error_text.getId());
                rl_error.addView(image, imageParams);
                GiftImgLoader.load("android_asset://kg-gift-store/sdk__wifi_error.png").skipMemoryCache().asDrawable().into(image);


                TextView button = new TextView(context);
                button.setSingleLine();
                button.setIncludeFontPadding(false);
                button.setTextColor(Color.rgb(244, 236, 213));
                button.setTextSize((int) KGGiftStore.realSize(10));
                button.setGravity(Gravity.CENTER);
                button.setTypeface(typeface);

                int padding = (int) KGGiftStore.realSize(10);
                button.setPadding(padding, padding, padding, padding);
                RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(176.0F), KGGiftStore.realSize(54.0F));
                buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                buttonParams.addRule(RelativeLayout.BELOW, tv_error_text.getId());
                buttonParams.topMargin = KGGiftStore.realSize(50.0F);
                rl_error.addView(button, buttonParams);

                TvUtil.autoFitText(button, UIUtil.getString(context, R.string.kg_gift_store__retry), buttonParams.width, buttonParams.height);

                GiftImgLoader.load("android_asset://kg-gift-store/sdk__small_btn_red.png").skipMemoryCache().asDrawable().into(button);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        // Retry sends the same init request as attach, with source "retry".
                        // Loading is shown until the answer arrives.
                        KGGiftStore.get().requestInit(false, "retry");
                    }
                });
            }
            rl_error.setVisibility(View.VISIBLE);
            ll_content.setVisibility(View.GONE);
        } else {
            rl_error.setVisibility(View.GONE);
            ll_content.setVisibility(View.VISIBLE);
        }
    }

    public void showEmptyViewIfNeed() {
        KGConfig config = KGGiftStore.get().getConfig();
        List<TabInfo> tabInfoList = config.tabInfos();
        // The sold-out view is shown when there are no tabs or when the current index is past the
        // end of the list.
        if (tabInfoList.isEmpty() || tabInfoList.size() <= config.currentTabIndex) {
            // Built once. The image view is named tv_empty_hint, and its id anchors the text below
            // it.
            if (tv_empty_hint == null) {
                Activity context = KGTools.getActivity();

                tv_empty_hint = new TextView(context);
                tv_empty_hint.setId(VTools.getId());
                tv_empty_hint.setSingleLine();
                tv_empty_hint.setIncludeFontPadding(false);
                tv_empty_hint.setGravity(Gravity.CENTER);
                tv_empty_hint.setTextColor(Color.rgb(135, 130, 112));

                RelativeLayout.LayoutParams imgLayoutParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(87.0F), KGGiftStore.realSize(76.0F));
                imgLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                rl_empty.addView(tv_empty_hint, imgLayoutParams);
                GiftImgLoader.load("android_asset://kg-gift-store/sdk__empty.png").skipMemoryCache().asDrawable().into(tv_empty_hint);

                TextView emptyText = new TextView(context);
                emptyText.setSingleLine();
                emptyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(24));
                emptyText.setGravity(Gravity.CENTER);

                RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(-1, KGGiftStore.realSize(30.0F));
                textLayoutParams.addRule(RelativeLayout.BELOW, tv_empty_hint.getId());
                rl_empty.addView(emptyText, textLayoutParams);

                TvUtil.autoFitText(emptyText, UIUtil.getString(context, R.string.kg_gift_store__sold_out), textLayoutParams.width, textLayoutParams.height);
            }
            rl_empty.setVisibility(View.VISIBLE);
            ll_content.setVisibility(View.GONE);
        } else {
            rl_empty.setVisibility(View.GONE);
            ll_content.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void notifyUIDataChanged() {
        // The tab list is taken before findCurrentTabIndex, which may move the index. The bounds
        // check below then guards against a shrunk list.
        List<TabInfo> tabs = KGGiftStore.get().getConfig().tabInfos();
        findCurrentTabIndex();
        if (KGGiftStore.get().getConfig().currentTabIndex < tabs.size()) {
            TabInfo tabInfo = tabs.get(KGGiftStore.get().getConfig().currentTabIndex);
            switch (tabInfo.windowType) {
                case 1: {
                    rightGiftPkgAdapter.notifyDataSetChanged();
                    break;
                }
                case 2: {
                    if (rl_right_parent.getChildAt(0) instanceof KGActivityView) {
                        KGActivityView activityView = (KGActivityView) rl_right_parent.getChildAt(0);
                        activityView.updateData((ActivityTabInfo) tabInfo);
                        activityView.updateUI();
                    }
                }
                case 4: {
                    if (rl_right_parent.getChildAt(0) instanceof KGCommonActivityView) {
                        KGCommonActivityView activityView = (KGCommonActivityView) rl_right_parent.getChildAt(0);
                        activityView.updateData(tabInfo);
                        activityView.updateUI();
                    }
                }
            }
        } else {
            // If the current tab no longer exists, the window closes instead of showing stale
            // content.
            closeCurrentWindow();
        }
    }

    @Override
    public void onClick(View boxView, View view, int groupIndex) {
        long currentTime = SystemClock.elapsedRealtime();
        // A 400 ms debounce is shared by all three click entry points through lastClickTime. A
        // second tap anywhere within that time is dropped.
        if ((currentTime - lastClickTime) < 400) return;
        lastClickTime = currentTime;
        if (boxView instanceof ActivitySingleGiftPkgViewImpl) {
            handleSingleGiftPkgActivity((ActivitySingleGiftPkgViewImpl) boxView, view, groupIndex);
        } else if (boxView instanceof ActivityAccumulatedSpendNViewImpl) {
            handleAccumulatedGiftFreePkgEvent((ActivityAccumulatedSpendNViewImpl) boxView, view, groupIndex);
        } else if (boxView instanceof ActivitySingleBuyNSendMViewImpl) {
            handleSingleBuyNSendMActivity((ActivitySingleBuyNSendMViewImpl) boxView, view, groupIndex);
        }
    }

    @Override
    public void onClick(Object boxView, View clickView, int position, int groupIndex) {
        long currentTime = SystemClock.elapsedRealtime();
        if ((currentTime - lastClickTime) < 400) return;
        lastClickTime = currentTime;

        if (boxView instanceof ActivityAccumulatedSpendNViewImpl) {
            handleAccumulatedGiftPkgEvent((ActivityAccumulatedSpendNViewImpl) boxView, clickView, position, groupIndex);
        } else if (boxView instanceof ActivityCumulativePurchaseViewImpl) {
            handleCumulativePurchaseViewImpl((ActivityCumulativePurchaseViewImpl) boxView, clickView, position, groupIndex);
        }
    }

    @Override
    public void onItemClick(KGHolder holder, View view, int position) {
        long currentTime = SystemClock.elapsedRealtime();
        if ((currentTime - lastClickTime) < 400) return;
        lastClickTime = currentTime;

        if (holder instanceof LeftTabHolder) {
            handleLeftTabItemClickEvent((LeftTabHolder) holder, view, position);
        } else if (holder instanceof BigGiftPkgHolder) {
            handleBigGiftPkgItemClickEvent((BigGiftPkgHolder) holder, view, position);

        } else if (holder instanceof SmallGiftPkgHolder) {
            handleSmallGiftPkgItemClickEvent((SmallGiftPkgHolder) holder, view, position);

        } else if (holder instanceof ActivityBuyNSendMGiftPkgHolder) {
            handleActivityGiftPkgItemEvent((ActivityBuyNSendMGiftPkgHolder) holder, view, position);
        }
    }

    /**
     * Two sources can trigger a purchase here. A CumulativeBoxView tap buys an activity task
     * converted to a chain and passes the task list and index. A tap in the inner RecyclerView
     * buys from the tab's own chain list by position.
     */
    private void handleCumulativePurchaseViewImpl(ActivityCumulativePurchaseViewImpl accumulatedSpendView, View clickView, int position, int groupIndex) {
        KGConfig config = KGGiftStore.get().getConfig();
        ActivityTabInfo tabInfo = (ActivityTabInfo) config.tabInfos().get(config.currentTabIndex);
        List<ActivityTask> activityTasks = tabInfo.activityTasks;
        if (clickView instanceof CumulativeBoxView) {
            GiftPkgChainInfo chainInfo = activityTasks.get(position).toGiftPkgChainInfo();
            PayParams payParams = new PayParams();
            payParams.windowInfo(tabInfo)
                    .chainInfo(chainInfo)
                    .chainIndex(position)
                    .giftPkgInfo(chainInfo.giftPkgInfos.get(groupIndex))
                    .giftPkgIndex(groupIndex)
                    .activityTask(activityTasks)
                    .activityTaskIndex(position)
                    .actionFrom(actionFrom);
            startBuy(payParams);
        } else if (clickView instanceof RecyclerView) {
            GiftPkgChainInfo chainInfo = tabInfo.giftPkgChainInfos.get(position);
            PayParams payParams = new PayParams();
            payParams.windowInfo(tabInfo)
                    .chainInfo(chainInfo)
                    .chainIndex(position)
                    .giftPkgInfo(chainInfo.giftPkgInfos.get(groupIndex))
                    .giftPkgIndex(groupIndex)
                    .actionFrom(actionFrom);
            startBuy(payParams);
        }
    }

    @Override
    public void onMaxItemPositionChanged(int maxPosition) {
        // Keeps only the largest position reported, so scrolling back does not lower the seen
        // count.
        if (maxPosition > maxVisibleItemPosition) maxVisibleItemPosition = maxPosition;
    }

    private void setLastWindowId() {
        KGConfig config = KGGiftStore.get().getConfig();
        // A negative index means there is no current tab, so the remembered id is cleared.
        // Otherwise the index must be in range.
        if (config.currentTabIndex < 0) {
            mLastWindowId = null;
            return;
        }
        List<TabInfo> tabs = config.tabInfos();
        TabInfo tabInfo = tabs.get(config.currentTabIndex);
        mLastWindowId = tabInfo.windowId;
        KGLog.i("[sdk-log]", "[KGGiftStoreViewImpl|setLastWindowId]==> currentTabIndex: ", config.currentTabIndex);
    }

    private boolean checkIsNeedRequestInit() {
        // The data-changed flag is used only once. Clearing it here means the next attach depends
        // only on the expiry check.
        if (KGGiftStore.get().getConfig().hasDataChanged) {
            KGGiftStore.get().getConfig().hasDataChanged = false;
            return true;
        }

        long currentTime = KGGiftStore.get().getConfig().syncServerTime();
        List<TabInfo> tabs = KGGiftStore.get().getConfig().tabInfos();
        for (int i = 0; i < tabs.size(); i++) {
            TabInfo tab = tabs.get(i);
            switch (tab.windowType) {
                case 1:
                case 4:
                    List<GiftPkgChainInfo> chainInfos = tab.giftPkgChainInfos;
                    for (int j = 0; j < chainInfos.size(); j++) {
                        GiftPkgChainInfo chainInfo = chainInfos.get(j);
                        // An endTime of 0 or less means no expiry. Otherwise the item counts as
                        // expired once its end time is at or before the synced server time.
                        if (chainInfo.endTime > 0 && chainInfo.endTime <= currentTime) {
                            return true;
                        }
                    }
                    break;
                case 2:
                    ActivityTabInfo info = (ActivityTabInfo) tab;
                    if (info.endTime > 0 && info.endTime <= currentTime) {
                        return true;
                    }
                    break;
            }
        }
        return false;
    }


    /**
     * The new index is stored before the comparison, so a tap on the already selected tab changes
     * nothing else. The old tab is unmarked, and analytics are reported for it with the positions
     * seen, before the count resets for the new tab.
     */
    private void handleLeftTabItemClickEvent(LeftTabHolder holder, View btn_GroupView, int position) {
        KGConfig config = KGGiftStore.get().getConfig();
        int oldTabIndex = config.currentTabIndex;
        int newTabIndex = position;
        config.currentTabIndex = newTabIndex;
        if (oldTabIndex != newTabIndex) {
            // The large background belongs only to certain activity types, so it is hidden on
            // every switch. createActivityTypeViewAndShow shows it again when needed.
            ivCriticalBg.setVisibility(View.GONE);
            List<TabInfo> tabInfos = config.tabInfos();
            TabInfo oldTabInfo = tabInfos.get(oldTabIndex);
            oldTabInfo.isCurrent = false;
            holder.getAdapter().notifyItemChanged(oldTabIndex);

            TabInfo newTabInfo = tabInfos.get(newTabIndex);
            newTabInfo.isCurrent = true;
            requestSetGiftPkgChainRead(newTabInfo);
            holder.getAdapter().notifyItemChanged(newTabIndex);

            cancelShowGiftPkgChainDesc(false);

            BiUtil.get().beforeSeenGiftPkgChainNoOptional(tabInfos.get(oldTabIndex), maxVisibleItemPosition, actionFrom);
            maxVisibleItemPosition = 0;
            BiUtil.get().switchTabWindow(newTabInfo, true);
            switch (newTabInfo.windowType) {
                case 1: {
                    createGiftPkgChainRecyclerViewAndShow();

                    // Scrolls the tab list so the selected tab is in view.
                    rv_tabs.smoothScrollToPosition(config.currentTabIndex);
                    rightGiftPkgAdapter.updateAllData(newTabInfo.giftPkgChainInfos);
                    rightGiftPkgAdapter.notifyDataSetChanged();
                    // The data is set and then cleared at once, so the list is empty before the
                    // posted refill. The layout animation then plays over newly added items
                    // instead of rebound ones.
                    if(rightGiftPkgAdapter.getData().size() > 0){
                        rightGiftPkgAdapter.updateAllData(null);
                        rightGiftPkgAdapter.notifyDataSetChanged();
                    }

                    // Posted so the animation and the refill run after the emptied list has been
                    // laid out.
                    rv_gift_pkg_chain.post(new Runnable() {
                        @Override
                        public void run() {
                            rv_gift_pkg_chain.startLayoutAnimation();
                            rightGiftPkgAdapter.updateAllData(newTabInfo.giftPkgChainInfos);
                            rightGiftPkgAdapter.notifyDataSetChanged();
                        }
                    });
                    int couponIndex = -1;
                    for (GiftPkgChainInfo infos : newTabInfo.giftPkgChainInfos) {
                        if (infos.isCoupon) {
                            // The coupon check only looks at whether an index was found. The
                            // position itself is not used any further.
                            couponIndex = newTabInfo.giftPkgChainInfos.indexOf(infos);
                            break;
                        }
                    }
                    showCouponText(couponIndex > -1);
                    break;
                }
                case 2: {
                    showCouponText(false);
                    // Activity tabs always get a new view on a tab switch, even when the type
                    // matches. The reuse path in createActivityTypeViewAndShow then finds no
                    // children.
                    rl_right_parent.removeAllViews();
                    createActivityTypeViewAndShow((ActivityTabInfo) newTabInfo, false);
                    break;
                }
                case 4: {
                    createCommonViewAndShow(newTabInfo);
                    break;
                }
                default: {
                    showCouponText(false);
                    break;
                }
            }
            setLastWindowId();
            // Runs after the switch, so a tab without content shows the sold-out view.
            showEmptyViewIfNeed();
        }
    }

    private void handleBigGiftPkgItemClickEvent(BigGiftPkgHolder bigHolder, View btn_GroupView, int position) {
        KGConfig config = KGGiftStore.get().getConfig();
        TabInfo tabInfo = config.tabInfos().get(config.currentTabIndex);
        List<GiftPkgChainInfo> chainInfos = tabInfo.giftPkgChainInfos;
        GiftPkgChainInfo chainInfo = chainInfos.get(position);
        // The back control flips the card to its front and forgets which card showed its
        // description. The "desc" payload lets the holder redraw only the flip.
        if (btn_GroupView == bigHolder.iv_desc_back) {
            showGiftPkgChainDescInfo = null;
            chainInfo.isFront = true;
            bigHolder.getAdapter().notifyItemChanged(position, "desc");
        } else if (btn_GroupView == bigHolder.v_question_mark) {
            // Only one description may be open. Any other open card is flipped back, with adapter
            // notification, before this one is recorded by window id and group id.
            cancelShowGiftPkgChainDesc(true);
            showGiftPkgChainDescInfo = new String[]{tabInfo.windowId, chainInfo.groupId};

            chainInfo.isFront = false;
            int left = bigHolder.itemView.getLeft();
            bigHolder.getAdapter().notifyItemChanged(position, "desc");
            // A negative left edge means the card is partly scrolled off to the left, so the list
            // scrolls to bring it fully into view.
            if (left < 0) rv_gift_pkg_chain.smoothScrollToPosition(position);
        } else if (btn_GroupView == bigHolder.iv_left_arrow) {
            // The arrows move through the chain's packages within 0..size-1. Taps at either end do
            // nothing.
            if ((chainInfo.curGiftPkgIndex - 1) >= 0) {
                chainInfo.curGiftPkgIndex -= 1;
                bigHolder.getAdapter().notifyItemChanged(position);
            }
        } else if (btn_GroupView == bigHolder.iv_right_arrow) {
            if ((chainInfo.curGiftPkgIndex + 1) < chainInfo.giftPkgInfos.size()) {
                chainInfo.curGiftPkgIndex += 1;
                bigHolder.getAdapter().notifyItemChanged(position);
            }
        } else if (btn_GroupView == bigHolder.rl_price_btn) {
            // Buys the package currently shown by the arrows, not the first one in the chain.
            PayParams payParams = new PayParams();
            payParams.windowInfo(tabInfo)
                    .chainInfo(chainInfo)
                    .chainIndex(position)
                    .giftPkgInfo(chainInfo.giftPkgInfos.get(chainInfo.curGiftPkgIndex))
                    .giftPkgIndex(chainInfo.curGiftPkgIndex)
                    .actionFrom(actionFrom);
            startBuy(payParams);
        }

    }

    private void handleSmallGiftPkgItemClickEvent(SmallGiftPkgHolder smallHolder, View btn_GroupView, int position) {
        KGConfig config = KGGiftStore.get().getConfig();
        TabInfo tabInfo = config.tabInfos().get(config.currentTabIndex);
        List<GiftPkgChainInfo> chainInfos = tabInfo.giftPkgChainInfos;
        GiftPkgChainInfo chainInfo = chainInfos.get(position);
        if (btn_GroupView == smallHolder.v_question_mark) {
            cancelShowGiftPkgChainDesc(true);
            showGiftPkgChainDescInfo = new String[]{tabInfo.windowId, chainInfo.groupId};

            chainInfo.isFront = false;
            int left = smallHolder.itemView.getLeft();
            smallHolder.getAdapter().notifyItemChanged(position, "desc");
            if (left < 0) rv_gift_pkg_chain.smoothScrollToPosition(position);
        } else if (btn_GroupView == smallHolder.iv_reverse_back) {
            showGiftPkgChainDescInfo = null;
            chainInfo.isFront = true;
            smallHolder.getAdapter().notifyItemChanged(position, "desc");
        } else if (btn_GroupView == smallHolder.iv_left_arrow) {
            if ((chainInfo.curGiftPkgIndex - 1) >= 0) {
                chainInfo.curGiftPkgIndex -= 1;
                smallHolder.getAdapter().notifyItemChanged(position);
            }
        } else if (btn_GroupView == smallHolder.iv_right_arrow) {
            if ((chainInfo.curGiftPkgIndex + 1) < chainInfo.giftPkgInfos.size()) {
                chainInfo.curGiftPkgIndex += 1;
                smallHolder.getAdapter().notifyItemChanged(position);
            }
        } else if (btn_GroupView == smallHolder.tv_price) {
            PayParams payParams = new PayParams();
            payParams.windowInfo(tabInfo)
                    .chainInfo(chainInfo)
                    .chainIndex(position)
                    .giftPkgInfo(chainInfo.giftPkgInfos.get(chainInfo.curGiftPkgIndex))
                    .giftPkgIndex(chainInfo.curGiftPkgIndex)
                    .actionFrom(actionFrom);
            startBuy(payParams);
        }

    }

    private void handleActivityGiftPkgItemEvent(ActivityBuyNSendMGiftPkgHolder holder, View btn_GroupView, int position) {
        if (btn_GroupView == holder.tv_price) {
            ActivityTabInfo tabInfo = (ActivityTabInfo) KGGiftStore.get().getConfig().tabInfos().get(KGGiftStore.get().getConfig().currentTabIndex);
            List<GiftPkgChainInfo> chainInfos = tabInfo.giftPkgChainInfos;
            GiftPkgChainInfo chainInfo = chainInfos.get(position);
            PayParams payParams = new PayParams();
            payParams.windowInfo(tabInfo)
                    .chainInfo(chainInfo)
                    .chainIndex(position)
                    .giftPkgInfo(chainInfo.giftPkgInfos.get(chainInfo.curGiftPkgIndex))
                    .giftPkgIndex(chainInfo.curGiftPkgIndex)
                    .actionFrom(actionFrom);
            startBuy(payParams);
        }

    }

    private void handleAccumulatedGiftFreePkgEvent(ActivityAccumulatedSpendNViewImpl activityView, View btn_GroupView, int groupIndex) {
        KGConfig config = KGGiftStore.get().getConfig();
        ActivityTabInfo tabInfo = (ActivityTabInfo) config.tabInfos().get(config.currentTabIndex);

        if (btn_GroupView == activityView.freeGiftBoxView) {

            FreeGroupData freeGroupData = tabInfo.freeGroupData;

            if (freeGroupData == null) {
                KGLog.e("[sdk-log-gift-store]", "[handleOptionalGiftFreePkgEvent]==> free_group_data为空");
                return;
            }

            // The free group is wrapped in a one-package chain built here, at index 0, so it goes
            // through the same purchase path as a normal chain. This assumes the free group has at
            // least one package.
            GiftPkgInfo giftPkgInfo = freeGroupData.giftPkgInfos.get(0);
            GiftPkgChainInfo chainInfo = new GiftPkgChainInfo();
            chainInfo.groupId = freeGroupData.getGroupId();
            chainInfo.name = freeGroupData.getName();
            chainInfo.desc = freeGroupData.getDesc();

            chainInfo.giftPkgInfos = new ArrayList<>();
            chainInfo.giftPkgInfos.add(giftPkgInfo);

            PayParams payParams = new PayParams();
            payParams.windowInfo(tabInfo)
                    .chainInfo(chainInfo)
                    .chainIndex(0)
                    .giftPkgInfo(giftPkgInfo)
                    .giftPkgIndex(0)
                    .actionFrom(actionFrom);
            startBuy(payParams);
        }
    }

    private void handleAccumulatedGiftPkgEvent(ActivityAccumulatedSpendNViewImpl activityView, View btn_GroupView, int activityIndex, int chainIndex) {
        KGConfig config = KGGiftStore.get().getConfig();
        ActivityTabInfo tabInfo = (ActivityTabInfo) config.tabInfos().get(config.currentTabIndex);
        List<ActivityTask> activityTasks = tabInfo.activityTasks;

        if (activityTasks == null) {
            KGLog.e("[sdk-log-gift-store]", "[handleOptionalGiftFreePkgEvent]==> free_group_data为空");
            return;
        }

        // Tapping the prop icon, or the buy button with chainIndex 1, buys the task as a chain
        // with its first package. The buy button with chainIndex 0 opens the general payment flow
        // instead.
        if (activityView.mPropIconView == btn_GroupView || (activityView.tv_buy == btn_GroupView && chainIndex == 1)) {
            GiftPkgChainInfo chainInfo = activityTasks.get(activityIndex).toGiftPkgChainInfo();
            PayParams payParams = new PayParams();
            payParams.windowInfo(tabInfo)
                    .chainInfo(chainInfo)
                    .chainIndex(activityIndex)
                    .giftPkgInfo(chainInfo.giftPkgInfos.get(0))
                    .giftPkgIndex(0)
                    .activityTaskIndex(activityIndex)
                    .activityTask(activityTasks)
                    .actionFrom(actionFrom);
            startBuy(payParams);
        } else if (activityView.tv_buy == btn_GroupView && chainIndex == 0) {
            BiUtil.get().gotoToPay(tabInfo, actionFrom);
            new KGHelper().gotoPay();
        }
    }

    private void handleSingleGiftPkgActivity(ActivitySingleGiftPkgViewImpl activityView, View btn_GroupView, int groupIndex) {
        KGConfig config = KGGiftStore.get().getConfig();
        ActivityTabInfo tabInfo = (ActivityTabInfo) config.tabInfos().get(config.currentTabIndex);
        List<GiftPkgChainInfo> chainInfos = tabInfo.giftPkgChainInfos;
        // Single-package activities always use the first chain. groupIndex chooses the package
        // within it.
        GiftPkgChainInfo chainInfo = chainInfos.get(0);

        if (btn_GroupView == activityView.rl_price_parent) {
            GiftPkgInfo giftPkgInfo = chainInfo.giftPkgInfos.get(groupIndex);
            PayParams payParams = new PayParams();
            payParams.windowInfo(tabInfo)
                    .chainInfo(chainInfo)
                    .chainIndex(0)
                    .giftPkgInfo(giftPkgInfo)
                    .giftPkgIndex(groupIndex)
                    .actionFrom(actionFrom);
            startBuy(payParams);
        }
    }

    private void handleSingleBuyNSendMActivity(ActivitySingleBuyNSendMViewImpl activityView, View btn_GroupView, int groupIndex) {
        KGConfig config = KGGiftStore.get().getConfig();
        ActivityTabInfo tabInfo = (ActivityTabInfo) config.tabInfos().get(config.currentTabIndex);
        List<GiftPkgChainInfo> chainInfos = tabInfo.giftPkgChainInfos;
        GiftPkgChainInfo chainInfo = chainInfos.get(0);

        if (btn_GroupView == activityView.rl_price_parent) {
            GiftPkgInfo giftPkgInfo = chainInfo.giftPkgInfos.get(groupIndex);
            PayParams payParams = new PayParams();
            payParams.windowInfo(tabInfo)
                    .chainInfo(chainInfo)
                    .chainIndex(0)
                    .giftPkgInfo(giftPkgInfo)
                    .giftPkgIndex(groupIndex)
                    .actionFrom(actionFrom);
            startBuy(payParams);
        }
    }

    /**
     * If initMainView has already built the tab list, it is only made visible. The fallback build
     * adds it to ll_content at index 0, left of the content.
     */
    private void createLeftTabs() {
        if (rv_tabs != null) {
            rv_tabs.setVisibility(VISIBLE);
            return;
        }

        Activity context = KGTools.getActivity();
        int wight = KGGiftStore.realSize(162.0F) + mCutout;
        int padding = KGGiftStore.realSize(30.0F);
        int bigPacketWidth = KGGiftStore.realSize(155.0F) + mCutout;

        rv_tabs = new RecyclerView(context);
        rv_tabs.setHasFixedSize(true);
        rv_tabs.setItemAnimator(null);
        rv_tabs.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rv_tabs.setLayoutManager(new LinearLayoutManager(context));
        rv_tabs.setPadding(0, padding, wight - bigPacketWidth, padding);
        ll_content.addView(rv_tabs, 0, new LinearLayout.LayoutParams(wight, leftTabHeight));

        // Uses the same 6.5 visible items rule as initMainView.
        int height = (int) ((leftTabHeight - padding * 2) / 6.5F);
        leftAdapter = new LeftTabAdapter(bigPacketWidth, height, mCutout);
        leftAdapter.setOnItemClickListener(this);
        rv_tabs.setAdapter(leftAdapter);
    }


    private void addGiftTip() {
        try {
            TextView giftTip = new TextView(getContext());
            giftTip.setGravity(Gravity.CENTER);
            giftTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(11));
            giftTip.setTextColor(Color.parseColor("#FFFFFF"));
            giftTip.setText(UIUtil.getString(getContext(), "kg_gift_store__compliance_tips"));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, KGGiftStore.realSize(20.0F));
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            // The margin is passed through realSize twice, so at a scale other than 1 the scale is
            // applied twice.
            layoutParams.bottomMargin = KGGiftStore.realSize(KGGiftStore.realSize(3.0F));
            rl_right_parent.addView(giftTip, layoutParams);
        } catch (Throwable ignore) {
        }
    }

    private void createGiftPkgChainRecyclerViewAndShow() {
        // Chain lists clip their children. Activity and common views turn clipping off so their
        // content can overflow.
        rl_right_parent.setClipChildren(true);
        if (rv_gift_pkg_chain == null) {
            Activity context = KGTools.getActivity();

            rv_gift_pkg_chain = new RecyclerView(context);
            // Turning off clipToPadding lets cards scroll under the right padding of 10 units plus
            // the cutout, while the last card can still end clear of the notch.
            rv_gift_pkg_chain.setClipToPadding(false);
            rv_gift_pkg_chain.setHasFixedSize(true);
            rv_gift_pkg_chain.setItemAnimator(null);
            rv_gift_pkg_chain.setOverScrollMode(View.OVER_SCROLL_NEVER);
            rv_gift_pkg_chain.setPadding(0, 0, KGGiftStore.realSize(10.0F) + mCutout, 0);
            llm_gift_pkg_chain = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            rv_gift_pkg_chain.setLayoutManager(llm_gift_pkg_chain);
            // Cards are 30 units shorter than the tab column.
            rightGiftPkgAdapter = new RightGiftPkgAdapter(leftTabHeight - KGGiftStore.realSize(30.0F));
            rightGiftPkgAdapter.setOnItemClickListener(this);
            rv_gift_pkg_chain.setAdapter(rightGiftPkgAdapter);
            setLayoutAnimation(rv_gift_pkg_chain);

            // The deepest position is recorded only when scrolling stops, which avoids an update
            // on every frame.
            rv_gift_pkg_chain.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        int newPos = llm_gift_pkg_chain.findLastVisibleItemPosition();
                        if (newPos > maxVisibleItemPosition) maxVisibleItemPosition = newPos;
                    }
                }
            });
        }


        rl_right_parent.setVisibility(View.VISIBLE);
        // The chain list must be child 0, because the code that reads
        // rl_right_parent.getChildAt(0) expects that. The compliance tip is added after it each
        // time the list is re-added.
        if (rl_right_parent.getChildCount() == 0) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, leftTabHeight);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            rl_right_parent.addView(rv_gift_pkg_chain, layoutParams);
            addGiftTip();
        } else if (rl_right_parent.getChildAt(0) != rv_gift_pkg_chain) {
            rl_right_parent.removeAllViews();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, leftTabHeight);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            rl_right_parent.addView(rv_gift_pkg_chain, layoutParams);
            addGiftTip();
        }

    }

    private void createCommonViewAndShow(TabInfo tab) {
        rl_right_parent.setClipChildren(false);
        rl_right_parent.setVisibility(View.VISIBLE);
        if (rl_right_parent.getChildCount() != 0) {
            rl_right_parent.removeAllViews();
        }

        KGCommonActivityView activityView = createCommonView(tab);
        rl_right_parent.addView(activityView);
        setLayoutAnimation(rl_right_parent);
    }

    /**
     * The view's own margin layout params are copied into RelativeLayout params centred in the
     * parent, so the parent can lay it out correctly. The same is done in createActivityView.
     */
    private KGCommonActivityView createCommonView(TabInfo tabInfo) {
        KGCommonActivityView view = KGCommonActivityView.create(tabInfo, actionFrom, 0);
        view.setOnItemClickListener(this);
        view.setOnMaxItemPositionChangedListener(this);
        view.setOnActivityViewClickListener(this);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height);
        params1.addRule(RelativeLayout.CENTER_IN_PARENT);
        params1.leftMargin = layoutParams.leftMargin;
        params1.topMargin = layoutParams.topMargin;
        params1.rightMargin = layoutParams.rightMargin;
        params1.bottomMargin = layoutParams.bottomMargin;
        view.setLayoutParams(params1);
        return view;
    }

    private void createActivityTypeViewAndShow(ActivityTabInfo tabInfo, boolean isOnlyOneTabCase) {
        // Only the "pay_progress" and "task_card" activity types show the full-screen background.
        // It loads only when an image URL is present.
        if (tabInfo.activityType.equals("pay_progress") || tabInfo.activityType.equals("task_card")) {
            ivCriticalBg.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(tabInfo.big_background())) {
                GiftImgLoader.load(tabInfo.big_background()).into(ivCriticalBg);
            }
        }
        rl_right_parent.setClipChildren(false);
        rl_right_parent.setVisibility(View.VISIBLE);
        if (rl_right_parent.getChildCount() == 0) {
            KGActivityView activityView = createActivityView(tabInfo, isOnlyOneTabCase);
            rl_right_parent.addView(activityView);
            setLayoutAnimation(rl_right_parent);
        } else {
            View childView = rl_right_parent.getChildAt(0);
            if (childView instanceof KGActivityView) {
                KGActivityView view = (KGActivityView) childView;
                // An existing activity view of the same type is updated in place, which avoids
                // rebuilding it and replaying the entry animation.
                if (view.getActivityType().equals(tabInfo.activityType)) {
                    view.updateData(tabInfo);
                    view.updateUI();
                } else {
                    rl_right_parent.removeAllViews();
                    KGActivityView activityView = createActivityView(tabInfo, isOnlyOneTabCase);
                    rl_right_parent.addView(activityView);
                    setLayoutAnimation(rl_right_parent);
                }
            } else {
                rl_right_parent.removeAllViews();
                KGActivityView activityView = createActivityView(tabInfo, isOnlyOneTabCase);
                rl_right_parent.addView(activityView);
                setLayoutAnimation(rl_right_parent);
            }
        }
    }

    private KGActivityView createActivityView(ActivityTabInfo tabInfo, boolean isOnlyOneTabCase) {
        KGActivityView activityView = KGActivityView.create(tabInfo, actionFrom, 0);
        activityView.setOnItemClickListener(this);
        activityView.setOnMaxItemPositionChangedListener(this);
        activityView.setOnActivityViewClickListener(this);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) activityView.getLayoutParams();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.leftMargin = layoutParams.leftMargin;
        params.topMargin = layoutParams.topMargin;
        params.rightMargin = layoutParams.rightMargin;
        params.bottomMargin = layoutParams.bottomMargin;
        activityView.setLayoutParams(params);
        return activityView;
    }

    /**
     * Each child slides in from 15% of its own width to the right while fading in, over 200 ms. A
     * delay of 0.2 staggers the children by 0.2 × 200 = 40 ms each, in order.
     */
    private void setLayoutAnimation(ViewGroup viewGroup) {
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.15f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        long duration = 200;
        float delay = 0.2f;
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(translateAnimation);
        set.addAnimation(alphaAnimation);
        set.setDuration(duration);
        LayoutAnimationController controller = new LayoutAnimationController(set);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        controller.setDelay(delay);
        viewGroup.setLayoutAnimation(controller);
    }

    /**
     * The open description is found by window id and group id rather than by position, because
     * positions can change after a data refresh. The saved description is cleared whether or not a
     * match is found.
     */
    private void cancelShowGiftPkgChainDesc(boolean isNotifyAdapterChanged) {
        if (showGiftPkgChainDescInfo == null) return;
        List<TabInfo> tabInfos = KGGiftStore.get().getConfig().tabInfos();
        for (int i = tabInfos.size() - 1; i >= 0; i--) {
            TabInfo tabInfo = tabInfos.get(i);
            if (tabInfo.windowId.equals(showGiftPkgChainDescInfo[0])) {
                List<GiftPkgChainInfo> chainInfos = tabInfo.giftPkgChainInfos;
                for (int j = 0; j < chainInfos.size(); j++) {
                    GiftPkgChainInfo chainInfo = chainInfos.get(j);
                    if (chainInfo.groupId.equals(showGiftPkgChainDescInfo[1])) {
                        chainInfo.isFront = true;
                        if (isNotifyAdapterChanged && rightGiftPkgAdapter != null) {
                            rightGiftPkgAdapter.notifyItemChanged(j, "desc");
                        }
                        showGiftPkgChainDescInfo = null;
                        return;
                    }
                }
            }
        }
        showGiftPkgChainDescInfo = null;
    }


    /**
     * Reports the first and last visible positions for the tab. Both stay -1 when the right-hand
     * view does not match the window type.
     */
    private void biCurrentShowGiftPkgChain(TabInfo tabInfo) {
        List<GiftPkgChainInfo> chainInfos = tabInfo.giftPkgChainInfos;
        if (chainInfos.isEmpty()) return;
        int firstPosition = -1, lastPosition = -1;
        switch (tabInfo.windowType) {
            case 1:
                firstPosition = llm_gift_pkg_chain.findFirstVisibleItemPosition();
                lastPosition = llm_gift_pkg_chain.findLastVisibleItemPosition();
                break;
            case 2: {
                if (rl_right_parent.getChildAt(0) instanceof KGActivityView) {
                    KGActivityView activityView = (KGActivityView) rl_right_parent.getChildAt(0);
                    firstPosition = activityView.findFirstVisibleItemPosition();
                    lastPosition = activityView.findLastVisibleItemPosition();
                }
                break;
            }
            case 4: {
                if (rl_right_parent.getChildAt(0) instanceof KGCommonActivityView) {
                    KGCommonActivityView view = (KGCommonActivityView) rl_right_parent.getChildAt(0);
                    firstPosition = view.findFirstVisibleItemPosition();
                    lastPosition = view.findLastVisibleItemPosition();
                }
                break;
            }
        }

        BiUtil.get().currentShowGiftPkgChain(tabInfo, firstPosition, lastPosition, actionFrom);
    }

    private void showToastIfCurrentWindowChanged() {
        int bgRes = UIUtil.getDrawableId(getContext(), "sdk__toast_bg");
        IToast.show(getContext(), UIUtil.getString(getContext(), R.string.kg_gift_store__optional_refresh_data), bgRes);
    }

    @Override
    public void switchTabInfo(int newTabIndex) {
        if (leftAdapter != null) {
            KGConfig config = KGGiftStore.get().getConfig();
            int oldTabIndex = config.currentTabIndex;
            config.currentTabIndex = newTabIndex;
            if (oldTabIndex != newTabIndex) {
                List<TabInfo> tabInfos = config.tabInfos();
                TabInfo oldTabInfo = tabInfos.get(oldTabIndex);
                oldTabInfo.isCurrent = false;
                leftAdapter.notifyItemChanged(oldTabIndex);

                TabInfo newTabInfo = tabInfos.get(newTabIndex);
                newTabInfo.isCurrent = true;
                requestSetGiftPkgChainRead(newTabInfo);
                leftAdapter.notifyItemChanged(newTabIndex);

                cancelShowGiftPkgChainDesc(false);

                // Analytics are reported for the old tab before the seen count resets for the new
                // one, as in a tab click.
                BiUtil.get().beforeSeenGiftPkgChainNoOptional(tabInfos.get(oldTabIndex), maxVisibleItemPosition, actionFrom);
                maxVisibleItemPosition = 0;
                BiUtil.get().switchTabWindow(newTabInfo, true);
                switch (newTabInfo.windowType) {
                    case 1: {
                        createGiftPkgChainRecyclerViewAndShow();

                        rv_tabs.smoothScrollToPosition(config.currentTabIndex);
                        rightGiftPkgAdapter.updateAllData(newTabInfo.giftPkgChainInfos);
                        rightGiftPkgAdapter.notifyDataSetChanged();
                        if(rightGiftPkgAdapter.getData().size() > 0){
                            rightGiftPkgAdapter.updateAllData(null);
                            rightGiftPkgAdapter.notifyDataSetChanged();
                        }

                        rv_gift_pkg_chain.post(new Runnable() {
                            @Override
                            public void run() {
                                rv_gift_pkg_chain.startLayoutAnimation();
                                rightGiftPkgAdapter.updateAllData(newTabInfo.giftPkgChainInfos);
                                rightGiftPkgAdapter.notifyDataSetChanged();
                            }
                        });
                        break;
                    }
                    case 2: {
                        rl_right_parent.removeAllViews();
                        createActivityTypeViewAndShow((ActivityTabInfo) newTabInfo, false);
                        break;
                    }
                    case 4: {
                        createCommonViewAndShow(newTabInfo);
                        break;
                    }
                }

                setLastWindowId();
                showEmptyViewIfNeed();
            }
        }
    }

    private void setWindowTitle() {
    }
}
