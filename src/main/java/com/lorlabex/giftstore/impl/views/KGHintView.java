/*
 * Builds a modal hint popup with a framed background, a title, a close button, an optional gold
 * line, a message, an optional horizontal strip of prop icons and one or two buttons. The chained
 * setters only create child views lazily and store texts and flags. Nothing is placed until show()
 * calls layoutViews, which picks one of three arrangements depending on whether a props list and a
 * gold count were supplied, and then hands the view to KGTools.showKGView. Layout reads tv_message
 * and tv_first without null checks, so setMessage and a first-button setter have to run before
 * show(). Tapping a prop scrolls it fully into view and opens its details; detaching clears the
 * image memory cache and notifies the closed listener.
 */
package com.lorlabex.giftstore.impl.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.GiftPkgItemInfo;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.adapter.HintPropHolder;
import com.lorlabex.giftstore.utils.GiftImgLoader;
import com.lorlabex.giftstore.utils.Util;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.OnKGViewClosedListener;
import com.lorlabex.tools.widget.recyclerview.KGAdapter;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.List;

import kg.sdk.giftstore.R;

/**
 * Implements OnItemClickListener so that the props adapter created in setPropsData can report taps
 * back to onItemClick.
 */
public class KGHintView extends KGViewGroup implements OnItemClickListener {

    /**
     * Frame image. Its id anchors the title, close button and buttons, and its width is reused for
     * the title width and the button side margins.
     */
    private final ImageView iv_window_bg;
    private final TextView  tv_title;

    private TextView tv_first;  // 第一个按钮
    private TextView tv_second; // 第二个按钮
    /**
     * Button texts are held here and applied only during layout, because autoFitText needs the
     * button's final box; index 0 is the first button, index 1 the second.
     */
    private String[] btnTextArray;
    /**
     * When true, layout centres tv_first alone and never adds tv_second, even if its setters
     * created it.
     */
    private boolean  isOnlyOneButton;

    private TextView tv_gold_hint; // 获得的金币数量
    private TextView tv_message;   // 提示消息文案

    /**
     * Stays null unless setPropsData received a non-empty list; layoutViews uses this null check
     * to choose between the props and no-props arrangements.
     */
    private RecyclerView rv_prop_list; // 道具展示列表

    /**
     * Called with null from onDetached.
     */
    private OnKGViewClosedListener mClosedListener; // 本界面被销毁时的回调

    /**
     * The constructor builds only the fixed chrome (frame, title, close button); all other
     * children are created by the setters and added in layoutViews.
     */
    public KGHintView() {
        super(KGTools.getActivity());

        isOnlyOneButton = false;
        Activity activity = KGTools.getActivity();

        setWindowGroupAndId(KGGiftStore.class.getName(), KGHintView.class.getName());
        setBackgroundColor(UIUtil.getColor(activity, "kg_tools__transparent_150"));
        btnTextArray = new String[2];

        // Design-unit sizes are converted to pixels with KGGiftStore.realSize; the same conversion
        // is used for every dimension in this view.
        int size_bg_w = KGGiftStore.realSize(596);
        int size_bg_h = KGGiftStore.realSize(349);

        iv_window_bg = new ImageView(activity);
        iv_window_bg.setId(VTools.getId());
        iv_window_bg.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                size_bg_w, size_bg_h);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(iv_window_bg, params);
        // The asset is loaded at exactly the frame size, matching the FIT_XY scale type.
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__pop_hint_bg.png").size(size_bg_w, size_bg_h).into(iv_window_bg);

        // The close-button size also serves as the title height and is subtracted twice from the
        // title width, so the title box ends one close-button width short of each side of the
        // frame.
        int size_close = KGGiftStore.realSize(46f);

        tv_title = new TextView(activity);
        tv_title.setId(VTools.getId());
        int padding_title_top = KGGiftStore.realSize(10f);
        int padding_title_bottom = KGGiftStore.realSize(10f);
        int padding_title_side = KGGiftStore.realSize(15f);
        tv_title.setPadding(padding_title_side, padding_title_top, padding_title_side, padding_title_bottom);
        tv_title.setSingleLine();
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(25f));
        tv_title.setTextColor(Color.rgb(251, 215, 155));
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setIncludeFontPadding(false);
        tv_title.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/CALIST.TTF"));
        // The title's shadow takes its colour from KGGiftStoreViewImpl.SHADOW_COLOR.
        tv_title.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2f), KGGiftStoreViewImpl.SHADOW_COLOR);
        RelativeLayout.LayoutParams params_title = new RelativeLayout.LayoutParams(
                params.width - size_close * 2, size_close);
        params_title.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params_title.addRule(RelativeLayout.ALIGN_TOP, iv_window_bg.getId());
        addView(tv_title, params_title);

        ImageView iv_close = new ImageView(activity);
        iv_close.setId(VTools.getId());
        iv_close.setScaleType(ImageView.ScaleType.FIT_XY);
        iv_close.setBackground(null);
        RelativeLayout.LayoutParams params_close = new RelativeLayout.LayoutParams(
                size_close, size_close);
        // Negative margins push the close button slightly past the frame's top-right corner.
        params_close.topMargin = -KGGiftStore.realSize(2.5f);
        params_close.rightMargin = -KGGiftStore.realSize(1.5f);
        params_close.addRule(RelativeLayout.ALIGN_TOP, iv_window_bg.getId());
        params_close.addRule(RelativeLayout.ALIGN_RIGHT, iv_window_bg.getId());
        addView(iv_close, params_close);
        GiftImgLoader.load("android_asset://kg-gift-store/sdk__buy_pop_close_bg.png").size(size_close).into(iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });
    }

    // 组件的标题
    public KGHintView setTitleText(String title) {
        // The text is fitted to the box fixed in the constructor, so the title can be set at any
        // time before or after show().
        ViewGroup.LayoutParams lp = tv_title.getLayoutParams();
        TvUtil.autoFitText(tv_title, title, lp.width, lp.height);
        return this;
    }

    // 组件的提示文字
    public KGHintView setMessage(String message) {
        createMessageView();
        tv_message.setText(message);
        return this;
    }

    // 获得的金币数量
    public KGHintView setGoldCount(String count) {
        // An empty count or the exact string "0" is ignored, so tv_gold_hint stays null and layout
        // uses the arrangement without a gold line. Other zero forms such as "00" are not caught
        // here.
        if (TextUtils.isEmpty(count) || "0".equals(count)) {
            return this;
        }

        createGoldHintView();
        // The raw count is stored as the text; setGoldHintText later reads it back, formats it and
        // replaces it with the styled sentence.
        tv_gold_hint.setText(count);
        return this;
    }

    // 第一个按钮的文字
    public KGHintView setFirstBtnText(String text) {
        // Each of the three first-button setters creates the button lazily, so they can be called
        // in any order.
        if (tv_first == null) {
            tv_first = createBtnView();
        }

        // Stored rather than set, because the text is fitted into the button's fixed size during
        // layout.
        btnTextArray[0] = text;
        return this;
    }

    // 第一个按钮的文字背景
    public KGHintView setFirstBtnBackground(String imgUrl) {
        if (tv_first == null) {
            tv_first = createBtnView();
        }

        // The image is applied as the TextView's drawable background through the loader.
        GiftImgLoader.load(imgUrl).asDrawable().into(tv_first);
        return this;
    }

    // 第一个按钮的点击事件
    public KGHintView setOnFirstBtnClickListener(final OnKGClickListener<KGHintView> listener) {
        if (tv_first == null) {
            tv_first = createBtnView();
        }

        tv_first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives this hint view and the tapped button; the popup is not
                // closed automatically, so the listener has to close it if that is wanted.
                listener.onClick(KGHintView.this, v);
            }
        });

        return this;
    }

    // 第二个按钮的文字
    public KGHintView setSecondBtnText(String text) {
        if (tv_second == null) {
            tv_second = createBtnView();
        }

        btnTextArray[1] = text;
        return this;
    }

    // 第二个按钮的背景
    public KGHintView setSecondBtnBackground(String imgUrl) {
        if (tv_second == null) {
            tv_second = createBtnView();
        }

        GiftImgLoader.load(imgUrl).asDrawable().into(tv_second);
        return this;
    }


    // 第二个按钮的点击事件
    public KGHintView setOnSecondBtnClickListener(final OnKGClickListener<KGHintView> listener) {
        if (tv_second == null) {
            tv_second = createBtnView();
        }

        tv_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(KGHintView.this, v);
            }
        });

        return this;
    }

    // 当前界面只需要一个按钮
    public KGHintView setOnlyOneButton() {
        // Only sets a flag; it must be called before show() to affect the layout.
        isOnlyOneButton = true;
        return this;
    }

    // 道具数据，如果传入了非空数据，则界面会变成可展示道具数据的布局形式
    public KGHintView setPropsData(final List<GiftPkgItemInfo> list) {
        // 道具列表为空时，不做处理
        if (list == null || list.isEmpty()) {
            // Returning early leaves rv_prop_list null, so show() falls back to the no-props
            // arrangement.
            KGLog.w("[sdk-log-gift-store]", "[KGHintView|setPropsData]==> props is empty");
            return this;
        }

        final Activity activity = KGTools.getActivity();
        final int cell_size    = KGGiftStore.realSize(85f);    // 道具展示组件的尺寸
        final int cell_margin  = KGGiftStore.realSize(10f);    // 相邻两个道具的组件之间的间隔

        rv_prop_list = new RecyclerView(activity);
        rv_prop_list.setId(VTools.getId());
        rv_prop_list.setClipToPadding(false);
        rv_prop_list.setHasFixedSize(true);
        // Disabling the item animator keeps cells from animating when the data changes.
        rv_prop_list.setItemAnimator(null);   // 数据变化时不使用默认的item动画
        rv_prop_list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rv_prop_list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

        // 道具列表的宽，如果传递的数据少于5个，那就按照正常长度设置，否则就设置成4.5个子元素的长度
        int round;
        int size = list.size();
        // With cell_size 85 and cell_margin 10, three items give 3·85 + 2·10 = 275 px. Seven items
        // give (int)(382.5 + 40) = 422 px, so half a cell stays cut off at the right edge to show
        // that the strip scrolls.
        if (size < 5) {
            round = size * cell_size + (size - 1) * cell_margin;
        } else {
            round = (int) (cell_size * 4.5f + cell_margin * 4);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                round, cell_size);
        rv_prop_list.setLayoutParams(params);

        // The adapter returns the caller's list itself rather than a copy, and onItemClick indexes
        // this same list by position.
        KGAdapter<HintPropHolder> adapter = new KGAdapter<HintPropHolder>() {
            @Override
            public List<GiftPkgItemInfo> getData() {
                return list;
            }

            @Override
            public HintPropHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Each cell is a square PropIconView with a 20-unit count badge using 14-unit
                // text.
                PropIconView rep_view = new PropIconView(activity, cell_size);
                rep_view.setCountViewParams(KGGiftStore.realSize(20f), KGGiftStore.realSizeF(14f));
                RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(cell_size, cell_size);
                // Every cell carries a left margin for spacing; bindHolder also receives
                // cell_margin along with the item and its position.
                lp.leftMargin = cell_margin;
                rep_view.setLayoutParams(lp);
                return new HintPropHolder(rep_view).setAdapter(this);
            }

            @Override
            public void onBindViewHolder(HintPropHolder holder, int position) {
                holder.bindHolder(list.get(position), position, cell_margin);
            }
        };
        rv_prop_list.setAdapter(adapter);
        // Cell taps are routed to this view's onItemClick.
        adapter.setOnItemClickListener(this);
        return this;
    }

    // 当本组件被销毁时的回调事件
    public KGHintView setOnClosedListener(OnKGViewClosedListener listener){
        mClosedListener = listener;
        return this;
    }

    /**
     * Children other than the chrome are added only inside layoutViews, so all setters that affect
     * layout must be called before this.
     */
    public void show() {
        layoutViews();
        KGTools.showKGView(this);
    }

    @Override
    protected void onDetached() {
        // Clears the shared image memory cache each time this popup leaves the screen, then
        // notifies the closed listener.
        GiftImgLoader.getCache().clearAllMemoryCache();

        if (mClosedListener != null)
            mClosedListener.onClosed(null);
    }

    // 当道具组件被点击时的回调事件
    @Override
    public void onItemClick(KGHolder holder,final View itemView, int position) {
        // The adapter is the anonymous KGAdapter built in setPropsData, so position indexes the
        // list passed there.
        KGAdapter<HintPropHolder> adapter = (KGAdapter<HintPropHolder>) rv_prop_list.getAdapter();
        GiftPkgItemInfo data = (GiftPkgItemInfo) adapter.getData().get(position);
        final int[] location = new int[2];
        // The window position is read before the scroll below starts, so it still reflects the
        // unscrolled cell.
        itemView.getLocationInWindow(location);

        // 当被点击的道具图标超出 rv_prop_list 的可见范围时，让 rv_prop_list 平滑滚动使其完全显示：
        // 左侧超出时向左滚动，右侧超出时向右滚动
        int holderDelta = 0;
        // A negative left edge means the cell is clipped on the left. For example, a left edge of
        // −30 scrolls by −30. A right edge of 460 in a 422-wide strip scrolls by 38.
        if (holder.itemView.getLeft() < 0) {
            holderDelta = holder.itemView.getLeft();
            rv_prop_list.smoothScrollBy(holderDelta, 0);
        } else if (holder.itemView.getRight() > rv_prop_list.getWidth()){
            holderDelta = holder.itemView.getRight() - rv_prop_list.getWidth();
            rv_prop_list.smoothScrollBy(holderDelta, 0);
        }

        // Moves x to the cell's right edge and subtracts the pending scroll, so the details view
        // anchors where the cell will end up. For example, x = 100, width 85 and delta 38 give
        // 147.
        location[0] += itemView.getWidth() - holderDelta;
        Util.showPropDetailsView(this, location, data, true, false);
    }

    // 创建按钮
    private TextView createBtnView() {
        // Buttons share one style and a fixed 176×54 design-unit box; the texts are fitted into
        // that box during layout.
        TextView btn = new TextView(KGTools.getActivity());
        btn.setId(VTools.getId());
        btn.setSingleLine();
        btn.setTextColor(Color.rgb(244, 236, 213));
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(22f));
        btn.setGravity(Gravity.CENTER);
        btn.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/CALIST.TTF"));
        int padding = KGGiftStore.realSize(10f);
        btn.setPadding(padding,padding,padding,padding);
        btn.setLayoutParams(new RelativeLayout.LayoutParams(
                KGGiftStore.realSize(176f), KGGiftStore.realSize(54f)));
        return btn;
    }

    // 创建提示金币数量的tv
    private void createGoldHintView(){
        // Returns at once if the view already exists, so repeated setGoldCount calls reuse a
        // single view.
        if (tv_gold_hint != null)
            return;

        tv_gold_hint = new TextView(KGTools.getActivity());
        tv_gold_hint.setId(VTools.getId());
        tv_gold_hint.setSingleLine();
        tv_gold_hint.setTextColor(Color.rgb(251, 215, 155));
        tv_gold_hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(30f));
        tv_gold_hint.setGravity(Gravity.CENTER);
        // The 0×0 params are placeholders; layoutHasPropsViews gives the view the message width
        // and an 80-unit height.
        tv_gold_hint.setLayoutParams(new RelativeLayout.LayoutParams(0,0));
    }

    // 创建提示文案
    private void createMessageView(){
        // Returns at once if the view already exists, so repeated setMessage calls only replace
        // the text.
        if (tv_message != null)
            return;

        tv_message = new TextView(KGTools.getActivity());
        tv_message.setId(VTools.getId());
        tv_message.setTextColor(Color.rgb(165, 159, 143));
        tv_message.setGravity(Gravity.CENTER);
        tv_message.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(21f));
        // The width of 500 units is kept in every arrangement; the height of 0 is replaced during
        // layout with 165, 80 or 37 units depending on the arrangement.
        tv_message.setLayoutParams(new RelativeLayout.LayoutParams(KGGiftStore.realSize(500f), 0));
    }

    // 摆放视图 - 摆布局
    private void layoutViews(){
        // The gold line is placed only in the props arrangement; without props a gold count is
        // never added to the view.
        if (rv_prop_list == null) {
            layoutNoPropsViews();
            return;
        }

        layoutHasPropsViews();
    }

    private void layoutNoPropsViews(){
        // No-props arrangement: a 165-unit message box of up to three lines sits under the title,
        // with the buttons below it.
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) tv_message.getLayoutParams();
        rlp.height = KGGiftStore.realSize(165);
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlp.addRule(RelativeLayout.BELOW, tv_title.getId());
        tv_message.setMaxLines(3);
        int padding = KGGiftStore.realSize(10);
        tv_message.setPadding(padding, padding, padding, padding);
        addView(tv_message, rlp);
        // Fitting happens after addView, using the box dimensions from the params rather than a
        // measured size.
        TvUtil.autoFitMoreLine(tv_message, tv_message.getText().toString(), rlp.width, rlp.height);

        int topMargin = KGGiftStore.realSize(25);
        // Insets each button from the frame so the pair's outer edges span a centred 410-unit
        // band. In design units that is (596 − 410) / 2 = 93 per side, leaving 410 − 2·176 = 58
        // between the buttons.
        int sideMargin = (iv_window_bg.getLayoutParams().width - KGGiftStore.realSize(410)) / 2;

        // The single button is centred under the message; returning here skips tv_second entirely.
        if (isOnlyOneButton) {
            rlp = (RelativeLayout.LayoutParams) tv_first.getLayoutParams();
            rlp.addRule(RelativeLayout.BELOW, tv_message.getId());
            rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rlp.topMargin = topMargin;
            addView(tv_first, rlp);
            TvUtil.autoFitText(tv_first, btnTextArray[0], rlp.width, rlp.height);
            return;
        }

        // Two-button case: the first button hugs the frame's left edge plus sideMargin, and the
        // second mirrors it on the right.
        rlp = (RelativeLayout.LayoutParams) tv_first.getLayoutParams();
        rlp.addRule(RelativeLayout.BELOW, tv_message.getId());
        rlp.addRule(RelativeLayout.ALIGN_LEFT, iv_window_bg.getId());
        rlp.topMargin = topMargin;
        rlp.leftMargin = sideMargin;
        addView(tv_first, rlp);
        TvUtil.autoFitText(tv_first, btnTextArray[0], rlp.width, rlp.height);

        rlp = (RelativeLayout.LayoutParams) tv_second.getLayoutParams();
        rlp.addRule(RelativeLayout.BELOW, tv_message.getId());
        rlp.addRule(RelativeLayout.ALIGN_RIGHT, iv_window_bg.getId());
        rlp.topMargin = topMargin;
        rlp.rightMargin = sideMargin;
        addView(tv_second, rlp);
        TvUtil.autoFitText(tv_second, btnTextArray[1], rlp.width, rlp.height);
    }

    private void layoutHasPropsViews(){
        RelativeLayout.LayoutParams rlp;

        // Props without a gold count: the stacking order is title, message (80 units, up to three
        // lines), prop strip, then buttons.
        if (tv_gold_hint == null) {
            // 设置文字内容
            rlp = (RelativeLayout.LayoutParams) tv_message.getLayoutParams();
            rlp.height = KGGiftStore.realSize(80);
            rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rlp.addRule(RelativeLayout.BELOW, tv_title.getId());
            tv_message.setLayoutParams(rlp);
            tv_message.setMaxLines(3);
            addView(tv_message, rlp);
            TvUtil.autoFitMoreLine(tv_message, tv_message.getText().toString(), rlp.width, rlp.height);

            rlp = (RelativeLayout.LayoutParams) rv_prop_list.getLayoutParams();
            rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rlp.addRule(RelativeLayout.BELOW, tv_message.getId());
            addView(rv_prop_list, rlp);

            int topMargin = KGGiftStore.realSize(25);
            if (isOnlyOneButton) {
                rlp = (RelativeLayout.LayoutParams) tv_first.getLayoutParams();
                rlp.addRule(RelativeLayout.BELOW, rv_prop_list.getId());
                rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                rlp.topMargin = topMargin;
                addView(tv_first, rlp);
                TvUtil.autoFitText(tv_first, btnTextArray[0], rlp.width, rlp.height);
            } else {
                // Same side-margin calculation as in layoutNoPropsViews, but the buttons sit below
                // the prop strip instead of the message.
                int sideMargin = (iv_window_bg.getLayoutParams().width - KGGiftStore.realSize(410)) / 2;
                rlp = (RelativeLayout.LayoutParams) tv_first.getLayoutParams();
                rlp.addRule(RelativeLayout.BELOW, rv_prop_list.getId());
                rlp.addRule(RelativeLayout.ALIGN_LEFT, iv_window_bg.getId());
                rlp.topMargin = topMargin;
                rlp.leftMargin = sideMargin;
                addView(tv_first, rlp);
                TvUtil.autoFitText(tv_first, btnTextArray[0], rlp.width, rlp.height);

                rlp = (RelativeLayout.LayoutParams) tv_second.getLayoutParams();
                rlp.addRule(RelativeLayout.BELOW, rv_prop_list.getId());
                rlp.addRule(RelativeLayout.ALIGN_RIGHT, iv_window_bg.getId());
                rlp.topMargin = topMargin;
                rlp.rightMargin = sideMargin;
                addView(tv_second, rlp);
                TvUtil.autoFitText(tv_second, btnTextArray[1], rlp.width, rlp.height);
            }

            return;
        }

        // 设置金币展示view的内容
        rlp = (RelativeLayout.LayoutParams) tv_gold_hint.getLayoutParams();
        // Props with a gold count: the gold line takes the message width, so tv_message must
        // already exist here. The order becomes title, gold line, prop strip, buttons, then the
        // message last.
        rlp.width = tv_message.getLayoutParams().width;
        rlp.height = KGGiftStore.realSize(80);
        rlp.addRule(RelativeLayout.BELOW, tv_title.getId());
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(tv_gold_hint, rlp);
        // setGoldHintText runs after addView and reads the width and height just set on these
        // params.
        setGoldHintText();

        rlp = (RelativeLayout.LayoutParams) rv_prop_list.getLayoutParams();
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlp.addRule(RelativeLayout.BELOW, tv_gold_hint.getId());
        addView(rv_prop_list, rlp);

        int topMargin = KGGiftStore.realSize(25);
        if (isOnlyOneButton) {
            rlp = (RelativeLayout.LayoutParams) tv_first.getLayoutParams();
            rlp.addRule(RelativeLayout.BELOW, rv_prop_list.getId());
            rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rlp.topMargin = topMargin;
            addView(tv_first, rlp);
            TvUtil.autoFitText(tv_first, btnTextArray[0], rlp.width, rlp.height);
        } else {
            int sideMargin = (iv_window_bg.getLayoutParams().width - KGGiftStore.realSize(410)) / 2;
            rlp = (RelativeLayout.LayoutParams) tv_first.getLayoutParams();
            rlp.addRule(RelativeLayout.BELOW, rv_prop_list.getId());
            rlp.addRule(RelativeLayout.ALIGN_LEFT, iv_window_bg.getId());
            rlp.topMargin = topMargin;
            rlp.leftMargin = sideMargin;
            addView(tv_first, rlp);
            TvUtil.autoFitText(tv_first, btnTextArray[0], rlp.width, rlp.height);

            rlp = (RelativeLayout.LayoutParams) tv_second.getLayoutParams();
            rlp.addRule(RelativeLayout.BELOW, rv_prop_list.getId());
            rlp.addRule(RelativeLayout.ALIGN_RIGHT, iv_window_bg.getId());
            rlp.topMargin = topMargin;
            rlp.rightMargin = sideMargin;
            addView(tv_second, rlp);
            TvUtil.autoFitText(tv_second, btnTextArray[1], rlp.width, rlp.height);
        }

        // 设置文字内容
        rlp = (RelativeLayout.LayoutParams) tv_message.getLayoutParams();
        // In this arrangement the message shrinks to a single 37-unit line placed below the first
        // button.
        rlp.height = KGGiftStore.realSize(37);
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The message is anchored to tv_first only; in the two-button case tv_second sits on the
        // same row, so the message lands under both buttons.
        rlp.addRule(RelativeLayout.BELOW, tv_first.getId());
        tv_message.setLayoutParams(rlp);
        tv_message.setSingleLine();
        addView(tv_message,rlp);
        TvUtil.autoFitText(tv_message, tv_message.getText().toString(), rlp.width, rlp.height);
    }

    // 设置获得金币展示文本
    private void setGoldHintText() {
        // The stored raw count is turned into its display form by Util.formatGold.
        String goldCount = Util.formatGold(tv_gold_hint.getText().toString(),"");
        String claimed_gold = UIUtil.getString(KGTools.getActivity(),R.string.kg_gift_store__claimed_gold);
        // The template must contain '+', '{' and '}'. For example, with "ab+{x}cd", '+' is at 2,
        // '{' at 3 and '}' at 5: "ab+" is copied, "ab" is coloured pale, then "+" and the
        // formatted count are coloured bright, and "cd" is appended in pale.
        int gold_count_index = claimed_gold.indexOf("+");
        int claimed_gold_start_index = claimed_gold.indexOf("{");
        int claimed_gold_end_index = claimed_gold.indexOf("}");

        SpannableStringBuilder str = new SpannableStringBuilder();
        str.append(claimed_gold,0, claimed_gold_start_index);
        str.setSpan(new ForegroundColorSpan(Color.rgb(251, 215, 155)),
                0, gold_count_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The count replaces the whole {…} placeholder, because copying resumes only after the
        // closing brace.
        str.append(goldCount);
        str.setSpan(new ForegroundColorSpan(Color.rgb(255, 192, 42)),
                gold_count_index, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Trailing text is appended only when the template continues past '}'.
        if (claimed_gold.length() > claimed_gold_end_index + 1) {
            int start = str.length();
            str.append(claimed_gold,claimed_gold_end_index + 1, claimed_gold.length());
            str.setSpan(new ForegroundColorSpan(Color.rgb(251, 215, 155)),
                    start, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The spanned text is fitted into the gold line's box, which is the message width by 80
        // units.
        TvUtil.autoFitHtml(tv_gold_hint, str,
                tv_gold_hint.getLayoutParams().width, tv_gold_hint.getLayoutParams().height);
    }

}
