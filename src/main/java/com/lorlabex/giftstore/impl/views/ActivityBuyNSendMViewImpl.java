/*
 * Renders the buy-N-send-M activity page: a banner header with title, slogan, countdown tag and
 * help icon above a horizontal list of gift-package chain cards. initView builds every child view
 * once. onAttached then feeds mTabInfo through updateData (adapter data and card spacing) and
 * updateUI (images, fitted text, help icon), and starts the countdown, which reposts itself each
 * second on the main handler until the view detaches. Card taps arrive in onItemClick, which
 * changes the chain objects held in mTabInfo (face flip, current package index) and asks the
 * adapter to rebind the affected positions.
 */
package com.lorlabex.giftstore.impl.views;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityTabInfo;
import com.lorlabex.giftstore.data.BaseImgSource;
import com.lorlabex.giftstore.data.GiftPkgChainInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.ActivityBuyNSendMGiftPkgAdapter;
import com.lorlabex.giftstore.impl.adapter.ActivityBuyNSendMGiftPkgHolder;
import com.lorlabex.giftstore.utils.BiUtil;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.ImgToUrl;
import com.lorlabex.giftstore.utils.TypefaceManager;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.giftstore.views.KGActivityView;
import com.lorlabex.tools.ThreadPools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.widget.GifImageView;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.List;
import java.util.Set;

public class ActivityBuyNSendMViewImpl extends KGActivityView implements OnItemClickListener {

    // 根布局
    private RelativeLayout         rl_main;
    // 活动主图
    private GifImageView           iv_banner;
    /**
     * Hourglass icon laid over the left end of the countdown tag; it is hidden and shown together
     * with tv_end_time.
     */
    private ImageView              iv_time_logo;
    // 列表
    private RecyclerView           rv_gift_pkg_chain;

    /**
     * Back button of the description panel; stays null until showDescView first runs.
     */
    private ImageView              iv_back;
    /**
     * Package artwork at the top-left, hidden while the description panel is open.
     */
    private ImageView              iv_gift_banner;
    // 描述文本
    private TextView               tv_desc;
    /**
     * Help icon that opens the description panel; visible only when the tab has detail text.
     */
    private View                   v_question_mark;
    private KGTextView tv_title;
    // slogan
    private TextView               tv_slogan;
    /**
     * Countdown tag whose text is rewritten each second by countdown.
     */
    private TextView tv_end_time;
    // 适配器
    private ActivityBuyNSendMGiftPkgAdapter adapter;
    // 布局管理器
    private LinearLayoutManager    llm;

    /**
     * Reused buffer for the countdown text, cleared at each tick instead of building a new string
     * builder every second.
     */
    private StringBuilder mEndTimeSb;
    public ActivityBuyNSendMViewImpl(ActivityTabInfo tabInfo, String actionFrom, int pagePosition) {

        super(tabInfo, actionFrom, pagePosition);

        // Generated id; the layout rules in showDescView refer to this view by it.
        setId(VTools.getId());
    }

    public ActivityBuyNSendMViewImpl(ActivityTabInfo tabInfo, String actionFrom, int pagePosition, float tabTipRatio) {

        super(tabInfo, actionFrom, pagePosition, tabTipRatio);

        setId(VTools.getId());
    }

    @Override
    public String getActivityType() {

        // Type key this view reports for the buy-N-send-M activity.
        return "buy_n_send_m";
    }

    @Override
    protected void initView(int xOff) {

        // 自身
        ViewGroup.MarginLayoutParams ll_params = new MarginLayoutParams(realSizeSelf(930f), realSizeSelf(563f));
        setLayoutParams(ll_params);
        // Turns off child clipping, since the gift banner added below sits partly above this
        // view's top edge.
        setClipChildren(false);
        // 根布局
        rl_main = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams rl_params = new RelativeLayout.LayoutParams(realSizeSelf(930f), realSizeSelf(563f));
        // Pinned bottom-right at the same 930x563 size as this view, so the root layout fills it.
        rl_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rl_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        addView(rl_main, rl_params);

        BaseImgSource baseImgSource = KGGiftStore.get().getConfig().baseImgSrc;

        FrameLayout flc = new FrameLayout(getContext());
        addView(flc, rl_params);

        // 顶部礼包图
        iv_gift_banner = new ImageView(getContext());
        iv_gift_banner.setScaleType(ImageView.ScaleType.FIT_XY);
        // Height is 131 plus 30 units, and the -30 top margin moves the extra 30 above the top
        // edge, so the bottom still lines up with the 131-unit banner.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(realSizeSelf(255f), realSizeSelf(131f) + realSizeSelf(30f));
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.topMargin = -realSizeSelf(30f);
        addView(iv_gift_banner, params);

        // 固定的顶部 banner
        iv_banner = new GifImageView(getContext());
        iv_banner.setId(VTools.getId());

        iv_banner.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams rl_params0 = new RelativeLayout.LayoutParams(realSizeSelf(930f), realSizeSelf(131f));
        rl_params0.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // Header banner, 930x131 units; the title, the slogan and the list are placed relative to
        // it.
        rl_main.addView(iv_banner, rl_params0);

        v_question_mark = new View(getContext());
        int WH0 = realSizeSelf(32f);
        RelativeLayout.LayoutParams rl_params8 = new RelativeLayout.LayoutParams(WH0, WH0);
        rl_params8.topMargin = realSizeSelf(10f);
        // The xOff passed to initView adds to the right margin, moving the help icon further in
        // from the right edge.
        rl_params8.rightMargin = realSizeSelf(15f) + xOff;
        rl_params8.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rl_main.addView(v_question_mark, rl_params8);

        String key0 = baseImgSource.buy_n_send_m_question_mark();
        // The bundled question-mark asset is shown while the configured image loads and if that
        // image fails.
        GiftImgLoader.load(ImgToUrl.keyToUrl(key0)).setCustomKey(key0).asDrawable().size(WH0).placeholder("android_asset://kg-gift-store/sdk__question_mark.png").error("android_asset://kg-gift-store/sdk__question_mark.png").into(v_question_mark);

        v_question_mark.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                showDescView();
            }
        });


        // 设置字体
        Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/CALIST.TTF");

        // 活动结束时间
        tv_end_time = new TextView(getContext());
        tv_end_time.setId(VTools.getId());
        tv_end_time.setSingleLine();
        tv_end_time.setIncludeFontPadding(false);
        tv_end_time.setTextColor(Color.parseColor("#78c83c"));
        int padding = realSizeSelf(30f);
        // Horizontal padding of 30 units leaves room for the 31-unit hourglass laid over the tag's
        // left end.
        tv_end_time.setPadding(padding, 0, padding, 0);
        tv_end_time.setGravity(Gravity.CENTER_VERTICAL);
        tv_end_time.setTypeface(typeface);

        RelativeLayout.LayoutParams rl_params1 = new RelativeLayout.LayoutParams(realSizeSelf(185f), realSizeSelf(31f));
        rl_params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Both widths are realSizeSelf(930f), so this margin works out to 0 and the tag sits flush
        // with the right edge.
        rl_params1.rightMargin = (ll_params.width - rl_params0.width) / 2;
        rl_params1.topMargin = realSizeSelf(95f);
        rl_main.addView(tv_end_time, rl_params1);

        // 时间背景图
        key0 = baseImgSource.buy_n_send_m_time_background();
        // Tag background comes from the configured image key, sized to the tag's 185x31 box.
        GiftImgLoader.load(ImgToUrl.keyToUrl(key0)).setCustomKey(key0).size(rl_params1.width, rl_params1.height).asDrawable().into(tv_end_time);

        // 沙漏
        iv_time_logo = new ImageView(getContext());
        iv_time_logo.setScaleType(ImageView.ScaleType.FIT_XY);

        RelativeLayout.LayoutParams rl_params2 = new RelativeLayout.LayoutParams(realSizeSelf(31f), realSizeSelf(31f));

        rl_params2.addRule(RelativeLayout.ALIGN_TOP, tv_end_time.getId());
        // Aligning top and left to the tag puts the hourglass over the tag's left padding.
        rl_params2.addRule(RelativeLayout.ALIGN_LEFT, tv_end_time.getId());

        rl_main.addView(iv_time_logo, rl_params2);

        key0 = baseImgSource.buy_n_send_m_time_hourglass();
        GiftImgLoader.load(ImgToUrl.keyToUrl(key0)).setCustomKey(key0).placeholder("android_asset://kg-gift-store/sdk__hourglass_icon.png").error("android_asset://kg-gift-store/sdk__hourglass_icon.png").size(rl_params2.width, rl_params2.height).into(iv_time_logo);

        tv_title = new KGTextView(getContext());
        tv_title.setId(VTools.getId());
        tv_title.setGravity(Gravity.LEFT);
        tv_title.setSingleLine();
        tv_title.setTypeface(TypefaceManager.getCalistBFont());
        tv_title.setTextColor(Color.parseColor("#d38d1d"));
        // updateUI replaces this size with a fixed pixel size before it fits the title text.
        tv_title.setTextSize(realSizeFSelf(46f));
        int sp = realSizeSelf(18f);
        tv_title.setPadding(sp, 0, sp, 0);

        RelativeLayout.LayoutParams rl_params3 = new RelativeLayout.LayoutParams(realSizeSelf(500f), realSizeSelf(55f));
        rl_params3.addRule(RelativeLayout.ALIGN_TOP, iv_banner.getId());
        // Anchored to the banner's top-right corner, then moved 20 units down and 100 units in
        // from the right.
        rl_params3.addRule(RelativeLayout.ALIGN_RIGHT, iv_banner.getId());
        rl_params3.topMargin = realSizeSelf(20f);
        rl_params3.rightMargin = realSizeSelf(100f);

        // Vertical gradient across the title's 55-unit height, from light gold at the top to dark
        // gold at the bottom; CLAMP keeps the end colours outside that range.
        Shader shader = new LinearGradient(0, 0, 0, rl_params3.height, Color.parseColor("#fff18f"), Color.parseColor("#d38d1d"), Shader.TileMode.CLAMP);
        tv_title.setKgShader(shader);
        tv_title.setKgShadowLayer(0.5f, realSizeFSelf(2f), realSizeFSelf(2f), Color.parseColor("#27190a"));

        rl_main.addView(tv_title, rl_params3);

        tv_slogan = new TextView(getContext());
        tv_slogan.setGravity(Gravity.LEFT);
        tv_slogan.setSingleLine();
        tv_slogan.setTextColor(Color.parseColor("#ffedb8"));
        tv_slogan.setTypeface(TypefaceManager.getCalistBFont());
        tv_slogan.setShadowLayer(1f, 1f, realSizeFSelf(2f), KGGiftStoreViewImpl.SHADOW_COLOR);
        tv_slogan.setPadding(sp, 0, sp, 0);

        // Same width as the title, placed directly under it with the same left edge.
        RelativeLayout.LayoutParams rl_params4 = new RelativeLayout.LayoutParams(rl_params3.width, realSizeSelf(36f));
        rl_params4.addRule(RelativeLayout.ALIGN_LEFT, tv_title.getId());
        rl_params4.addRule(RelativeLayout.BELOW, tv_title.getId());

        rl_main.addView(tv_slogan, rl_params4);

        // 礼包链 列表
        rv_gift_pkg_chain = new RecyclerView(getContext());

        rv_gift_pkg_chain.setClipToPadding(false);
        rv_gift_pkg_chain.setHasFixedSize(true);
        // With no item animator, rebinding a card after a flip or an arrow tap plays no default
        // change animation.
        rv_gift_pkg_chain.setItemAnimator(null);
        rv_gift_pkg_chain.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

        llm = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);

        rv_gift_pkg_chain.setLayoutManager(llm);

        // 20 units narrower than this view, centred under the banner with an 8-unit gap, and 415
        // units tall.
        RelativeLayout.LayoutParams rl_params7 = new RelativeLayout.LayoutParams(ll_params.width - realSizeSelf(20f), realSizeSelf(415f));
        rl_params7.topMargin = realSizeSelf(8f);
        rl_params7.addRule(RelativeLayout.BELOW, iv_banner.getId());
        rl_params7.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl_main.addView(rv_gift_pkg_chain, rl_params7);

        adapter = new ActivityBuyNSendMGiftPkgAdapter(scale);
        adapter.setOnItemClickListener(this);

        rv_gift_pkg_chain.setAdapter(adapter);
        rv_gift_pkg_chain.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

                // The furthest visible card is reported only when scrolling settles, not on every
                // scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    checkMaxVisibleItemPosition();
                }
            }
        });

        mEndTimeSb = new StringBuilder();
    }

    @Override
    protected void onAttached() {

        // Data is refreshed first, so the adapter and the spacing rule see mTabInfo before
        // updateUI binds images and text.
        updateData(mTabInfo);

        // Running the countdown directly draws the remaining time at once and starts its
        // one-second repost loop.
        countdown.run();
        updateUI();
    }

    @Override
    public void updateData(ActivityTabInfo tabInfo) {

        this.mTabInfo = tabInfo;

        adapter.updateData(tabInfo);

        List<GiftPkgChainInfo> data = tabInfo.giftPkgChainInfos;

        // Spacing is added only when there are exactly three chains, and only once: the
        // decoration-count check stops repeated updateData calls from stacking gaps.
        if (data != null && data.size() == 3 && rv_gift_pkg_chain.getItemDecorationCount() == 0) {
            rv_gift_pkg_chain.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

                    // Every card except the last gets a 22-unit right gap. With three cards,
                    // positions 0 and 1 get the gap and position 2 gets none.
                    if (parent.getChildAdapterPosition(view) < state.getItemCount() - 1) {
                        outRect.set(0, 0, realSizeSelf(22f), 0);
                    } else {
                        outRect.set(0, 0, 0, 0);
                    }
                }
            });
        }

    }

    @Override
    public void updateUI() {

        adapter.notifyDataSetChanged();

        BaseImgSource baseImgSource = KGGiftStore.get().getConfig().baseImgSrc;

        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) iv_banner.getLayoutParams();
        String key = mTabInfo == null ? "" : mTabInfo.banner_bg();
        // Banner is loaded as a GIF at its layout size, with the bundled banner asset as
        // placeholder and on error.
        GiftImgLoader.load(ImgToUrl.keyToUrl(key)).setCustomKey(key).asGif().placeholder("android_asset://kg-gift-store/sdk__buy_n_send_m_banner_bg.png").error("android_asset://kg-gift-store/sdk__buy_n_send_m_banner_bg.png").size(rlp.width, rlp.height).into(iv_banner);

        ViewGroup.LayoutParams layoutParams = iv_gift_banner.getLayoutParams();
        key = mTabInfo == null ? "" : mTabInfo.banner();
        GiftImgLoader.load(ImgToUrl.keyToUrl(key)).setCustomKey(key).size(layoutParams.width, layoutParams.height).into(iv_gift_banner);

        //活动标题字体
        ViewGroup.LayoutParams lp = tv_title.getLayoutParams();
        // Each refresh sets the title to a fixed base size in pixels before autoFitText receives
        // the text and the title box's layout width and height.
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeFSelf(36));

        TvUtil.autoFitText(tv_title, mTabInfo == null ? "" : mTabInfo.activityTitle, lp.width, lp.height);

        //活动slogan字体
        lp = tv_slogan.getLayoutParams();
        tv_slogan.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeFSelf(22));

        TvUtil.autoFitText(tv_slogan, (mTabInfo == null ? "" : mTabInfo.activitySlogan), lp.width, lp.height);

        // Posted so the check runs after the list has laid out the rebound data, rather than
        // reading positions from the old layout.
        rv_gift_pkg_chain.post(new Runnable() {
            @Override
            public void run() {

                checkMaxVisibleItemPosition();
            }
        });

        // The help icon shows only when detail text exists; otherwise INVISIBLE keeps its space in
        // the layout.
        if (mTabInfo != null && !TextUtils.isEmpty(mTabInfo.activityDetail)) {

            v_question_mark.setVisibility(VISIBLE);

        } else {

            v_question_mark.setVisibility(INVISIBLE);

        }

    }

    /**
     * Highest last-visible position already reported; starts at 0 and only ever grows.
     */
    private int maxVisibleItemPosition = 0;

    private void checkMaxVisibleItemPosition() {

        if (mMaxItemPositionChangedListener != null) {
            int max = llm.findLastVisibleItemPosition();
            // Only increases are reported. With the mark at 2, seeing position 4 reports 4, and
            // scrolling back to 3 reports nothing. No tracking happens while no listener is set.
            if (max > maxVisibleItemPosition) {
                maxVisibleItemPosition = max;
                mMaxItemPositionChangedListener.onMaxItemPositionChanged(max);
            }
        }
    }

    private void showDescView() {

        // The panel and its back button are built on the first open only, then reused.
        if (tv_desc == null) {

            tv_desc = new TextView(getContext());

            int h = realSizeSelf(54f);
            int v = realSizeSelf(24f);
            tv_desc.setPadding(h, v, h, v);
            tv_desc.setTextColor(Color.rgb(226, 214, 172));
            tv_desc.setGravity(Gravity.START);
            tv_desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeFSelf(20f));
            tv_desc.setMovementMethod(ScrollingMovementMethod.getInstance());

            ViewGroup.LayoutParams lp = getLayoutParams();
            // The panel is as wide as this view and as tall as the banner, so it covers the header
            // area.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(lp.width, iv_banner.getLayoutParams().height);
            layoutParams.addRule(RelativeLayout.ALIGN_LEFT, getId());
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, getId());

            rl_main.addView(tv_desc, layoutParams);

            BaseImgSource baseImgSource = KGGiftStore.get().getConfig().baseImgSrc;

            String key = baseImgSource.buy_n_send_m_big_mask_layer();
            // Background image fills the panel's box; the bundled description background is used
            // if it fails to load.
            GiftImgLoader.load(ImgToUrl.keyToUrl(key)).setCustomKey(key).asDrawable().size(layoutParams.width, layoutParams.height).error("android_asset://kg-gift-store/sdk__big_desc_bg.png").into(tv_desc);

            iv_back = new ImageView(getContext());
            iv_back.setScaleType(ImageView.ScaleType.FIT_XY);
            int xy = realSizeSelf(14f);
            // The 34-unit icon plus 14 units of padding on each side gives a 62-unit square tap
            // area.
            int WH = realSizeSelf(34f) + xy * 2;
            iv_back.setPadding(xy, xy, xy, xy);
            RelativeLayout.LayoutParams rl_params5 = new RelativeLayout.LayoutParams(WH, WH);
            rl_params5.addRule(RelativeLayout.ALIGN_TOP, getId());
            rl_params5.addRule(RelativeLayout.ALIGN_LEFT, getId());

            rl_main.addView(iv_back, rl_params5);

            key = baseImgSource.buy_n_send_m_back_button();
            GiftImgLoader.load(ImgToUrl.keyToUrl(key)).setCustomKey(key).size(WH).error("android_asset://kg-gift-store/sdk__desc_back.png").into(iv_back);

            iv_back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Closing hides the panel and its button and brings back the gift banner they
                    // covered.
                    iv_back.setVisibility(GONE);
                    tv_desc.setVisibility(GONE);
                    iv_gift_banner.setVisibility(VISIBLE);

                    Animation animation = new AlphaAnimation(1, 0);
                    animation.setDuration(200);
                    animation.setRepeatCount(0);
                    animation.setFillAfter(false);
                    tv_desc.setAnimation(animation);
                }
            });

        }

        iv_back.setVisibility(VISIBLE);
        tv_desc.setVisibility(VISIBLE);
        // Gift banner is hidden while the panel is open; INVISIBLE keeps its space.
        iv_gift_banner.setVisibility(INVISIBLE);

        // Fades the panel in once over 200 ms, without holding the animation's end state
        // afterwards.
        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(200);
        animation.setRepeatCount(0);
        animation.setFillAfter(false);
        tv_desc.setAnimation(animation);

        // Detail text is parsed as HTML on every open, so it follows the current mTabInfo.
        tv_desc.setText(Html.fromHtml(mTabInfo.activityDetail));
    }

    // 每秒刷新一次剩余时间
    private Runnable countdown = new Runnable() {
        @Override
        public void run() {

            if (mTabInfo != null) {

                // Clears the shared buffer so each tick writes a fresh string.
                mEndTimeSb.setLength(0);

                long curTime = KGGiftStore.get().getConfig().syncServerTime();

                // Remaining whole seconds until the end, measured against server-synced time. For
                // example, 3,725,000 ms left gives 3725, and an end time already past gives a
                // negative count.
                int sec = (int) ((mTabInfo.endTime - curTime) / 1000);

                Util.conversion(mEndTimeSb, sec, Integer.MAX_VALUE);

                // When the conversion writes nothing, the tag and hourglass are hidden. The
                // visibility checks avoid setting the same state every second.
                if (TextUtils.isEmpty(mEndTimeSb)) {

                    if (tv_end_time.getVisibility() == VISIBLE) {

                        tv_end_time.setVisibility(INVISIBLE);
                        iv_time_logo.setVisibility(INVISIBLE);
                    }
                } else {

                    // Resets the paint to 25 units before the new time text is fitted into the
                    // tag's 185x31 box.
                    tv_end_time.getPaint().setTextSize(realSizeFSelf(25f));

                    ViewGroup.LayoutParams lp = tv_end_time.getLayoutParams();

                    TvUtil.autoFitText(tv_end_time, mEndTimeSb.toString(), lp.width, lp.height);

                    if (tv_end_time.getVisibility() != VISIBLE) {

                        tv_end_time.setVisibility(VISIBLE);
                        iv_time_logo.setVisibility(VISIBLE);
                    }
                }

            }

            // Reposts itself one second later on the main handler while attached; once detached,
            // the loop stops at the next tick.
            if (!isDetached()) {

                ThreadPools.getInstance().getMainHandler().postDelayed(this, 1000);
            }
        }
    };


    @Override
    public void onItemClick(KGHolder holder, View itemView, int position) {

        if (holder instanceof ActivityBuyNSendMGiftPkgHolder) {

            ActivityBuyNSendMGiftPkgHolder typeHolder = (ActivityBuyNSendMGiftPkgHolder) holder;

            // A tip tap shows the back of this card. First it turns the first card already showing
            // its back to the front. For example, with card 0 flipped, a tip tap on card 2 leaves
            // card 0 on its front and card 2 on its back.
            if (itemView == typeHolder.iv_tip) {

                int lastIdx = -1;
                for (int i = 0; i < mTabInfo.giftPkgChainInfos.size(); i++) {
                    if (!mTabInfo.giftPkgChainInfos.get(i).isFront) {
                        lastIdx = i;
                        break;
                    }
                }

                if (lastIdx >= 0) {

                    mTabInfo.giftPkgChainInfos.get(lastIdx).isFront = true;

                    // Flips are sent with the "reverse" payload, which the arrow taps below do not
                    // send.
                    holder.getAdapter().notifyItemChanged(lastIdx, "reverse");
                }

                mTabInfo.giftPkgChainInfos.get(position).isFront = false;
                holder.getAdapter().notifyItemChanged(position, "reverse");
                // Reports the click through BiUtil with the tab, the card position and the entry
                // source.
                BiUtil.get().clickLookProps(mTabInfo, position, actionFrom);

            } else if (itemView == typeHolder.iv_back) {

                // Back tap returns this card to its front face.
                mTabInfo.giftPkgChainInfos.get(position).isFront = true;

                holder.getAdapter().notifyItemChanged(position, "reverse");

            } else if (itemView == typeHolder.tv_price) {
                // Price taps go to the outer item-click listener, if one is set; nothing is bought
                // here.
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(holder, itemView, position);
                }

            } else if (itemView == typeHolder.iv_left_arrow) {

                GiftPkgChainInfo chainInfo = mTabInfo.giftPkgChainInfos.get(position);

                // Steps to the previous package in this chain and stops at index 0; the page
                // indicator moves to the same index.
                if (chainInfo.curGiftPkgIndex > 0) {

                    chainInfo.curGiftPkgIndex--;

                    holder.getAdapter().notifyItemChanged(position);

                    typeHolder.indexAdapter.updateView(chainInfo.curGiftPkgIndex);
                }
            } else if (itemView == typeHolder.iv_right_arrow) {

                GiftPkgChainInfo chainInfo = mTabInfo.giftPkgChainInfos.get(position);

                // Stops at the last package: with three packages, index 2 is the limit.
                if (chainInfo.curGiftPkgIndex < chainInfo.giftPkgInfos.size() - 1) {

                    chainInfo.curGiftPkgIndex++;

                    holder.getAdapter().notifyItemChanged(position);

                    typeHolder.indexAdapter.updateView(chainInfo.curGiftPkgIndex);
                }
            }
        }
    }

    @Override
    public int findFirstVisibleItemPosition() {

        // Returns -1 when there is no tab data or no chains, before asking the layout manager.
        if (mTabInfo == null || mTabInfo.giftPkgChainInfos.isEmpty())
            return -1;

        return llm.findFirstVisibleItemPosition();
    }

    @Override
    public int findLastVisibleItemPosition() {

        if (mTabInfo == null || mTabInfo.giftPkgChainInfos.isEmpty())
            return -1;

        return llm.findLastVisibleItemPosition();
    }

    @Override
    public Set<Integer> findVisibleItemIndexSet() {

        return null;
    }

}
