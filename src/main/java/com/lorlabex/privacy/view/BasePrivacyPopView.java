/*
 * A fixed-layout consent popup built on KGHintView. initView places a scaled background image, a
 * title row, a scroll area holding the message and a vertical list of privacy entries, a time line
 * and a button row. setPrivacyList turns a JSON array of names into selectable entries. Each tap
 * on an entry's select view toggles it and calls checkFirstBtn, which greys out and disables the
 * first button until every entry is selected. layoutViews places the buttons and sizes the
 * message, and show(action) lets a caller configure the view through a callback before showing it.
 */
package com.lorlabex.privacy.view;

import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.callback.ICallback;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public abstract class BasePrivacyPopView extends KGHintView {

    /**
     * Lists the privacy entries below the message inside the scroll view; it gets an adapter only
     * when setPrivacyList finds entries.
     */
    protected RecyclerView privacyRv;
    protected ScrollView scrollView;
    /**
     * Kept so that layoutViews can give the message the scroll area's height when there is no
     * privacy list.
     */
    protected RelativeLayout.LayoutParams scrollLp;
    protected ICallback setViewAction;
    /**
     * Shared with the adapter, and the selection states here drive checkAllAgree. It is null until
     * setPrivacyList is called.
     */
    protected List<SelectPrivacyAdapter.SelectPrivacyData> selectPrivacyData;
    /**
     * Set only by setFirstBtnBackground. checkFirstBtn tints this drawable, so without it the
     * first button is never greyed or disabled.
     */
    protected Drawable firstBtDrawable;
    protected int windowType;

    public BasePrivacyPopView() {
        super(KGTools.getActivity());
        // The popup is made non-cancelable as soon as it is created.
        setCancelable(false);
    }

    @Override
    public float calculateScale() {
        // The preset pair is given in one order in landscape and swapped in portrait, so the scale
        // follows the current orientation.
        return UIUtil.calculateScale(isLandscape ? new int[]{1136, 640} : new int[]{640, 1136});
    }

    @Override
    protected void initView() {
        ImageView bgView = new ImageView(getContext());
        bgView.setId(VTools.getId());
        bgView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The background's scaled size is the reference for the other widths and heights computed
        // in initView.
        RelativeLayout.LayoutParams bgLp = new RelativeLayout.LayoutParams(realSize(608), realSize(370));
        bgLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(bgView, bgLp);

        ImgLoader.load("android_asset://kg-common-view/sdk__pop_window_bg.png").skipMemoryCache().size(bgLp.width,bgLp.height).into(bgView);

        // 圆角背景与窗体之间的间距
        int bgTopMarginTop = realSize(5);
        // 按钮以及标志距离背景的间距
        int viewSide = realSize(10);
        int viewBottom = realSize(10);
        // 标题与按钮的大小

        int btLayHeight = getTitleHeight();
        tv_title = new TextView(getContext());
        tv_title.setId(VTools.getId());
        tv_title.setSingleLine();
        tv_title.setTextColor(Color.rgb(230, 216, 188));
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setPadding(btLayHeight,0,btLayHeight,0);
        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(bgLp.width, btLayHeight);
        titleLp.addRule(RelativeLayout.ALIGN_LEFT, bgView.getId());
        titleLp.addRule(RelativeLayout.ALIGN_TOP, bgView.getId());
        addView(tv_title, titleLp);

        rl_btns = new RelativeLayout(getContext());
        rl_btns.setId(VTools.getId());
        RelativeLayout.LayoutParams btnsLp = new RelativeLayout.LayoutParams(bgLp.width, realSize(54));
        btnsLp.addRule(RelativeLayout.ALIGN_BOTTOM, bgView.getId());
        btnsLp.addRule(RelativeLayout.ALIGN_LEFT, bgView.getId());
        // The button row sits above the background's bottom edge by viewBottom plus another 10
        // scaled units.
        btnsLp.bottomMargin = viewBottom + realSize(10);
        addView(rl_btns, btnsLp);

        tv_time = new TextView(getContext());
        tv_time.setSingleLine();
        tv_time.setGravity(Gravity.CENTER);
        tv_time.setTextColor(Color.WHITE);
        // The time line is narrower than the background by four side margins and sits just above
        // the button row.
        RelativeLayout.LayoutParams timeLp = new RelativeLayout.LayoutParams(bgLp.width - 4 * viewSide, realSize(40));
        timeLp.addRule(RelativeLayout.ABOVE, rl_btns.getId());
        timeLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        timeLp.bottomMargin = realSize(10);
        addView(tv_time, timeLp);

        scrollView = new ScrollView(getContext());
        scrollView.setVerticalScrollBarEnabled(true);
        scrollView.setScrollBarFadeDuration(1000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            scrollView.setVerticalScrollbarThumbDrawable(new ColorDrawable(Color.parseColor("#f0f0eb")));
        }
        // The background height minus the outer gaps, the title row, the button row and their
        // margins. At scale 1 this is 370 - 5 - 10 - 58 - 54 - 20 = 223, because the title has no
        // margins and the buttons have a bottom margin of 20.
        int messageH = bgLp.height
                - bgTopMarginTop
                - viewBottom
                - titleLp.height - titleLp.topMargin - titleLp.bottomMargin
                - btnsLp.height - btnsLp.topMargin - btnsLp.bottomMargin;
        scrollLp = new RelativeLayout.LayoutParams(bgLp.width - viewSide * 2, messageH);
        scrollLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        scrollLp.addRule(RelativeLayout.BELOW, tv_title.getId());
        scrollLp.addRule(RelativeLayout.ABOVE, tv_time.getId());
        addView(scrollView, scrollLp);

        RelativeLayout contentLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams containerLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The message and the list share one container inside the ScrollView, so they scroll
        // together.
        scrollView.addView(contentLayout, containerLp);

        tv_message = new TextView(getContext());
        tv_message.setId(VTools.getId());
        tv_message.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // Lets clickable spans in the message react to taps.
        tv_message.setMovementMethod(LinkMovementMethod.getInstance());
        tv_message.setTextColor(Color.rgb(173, 164, 147));
        int maxPadding = realSize(20);
        // The message is narrower than the scroll area by maxPadding on each side. Its height is
        // WRAP_CONTENT until layoutViews may replace it.
        RelativeLayout.LayoutParams messageLp = new RelativeLayout.LayoutParams(bgLp.width - viewSide * 2 - maxPadding * 2, RelativeLayout.LayoutParams.WRAP_CONTENT);
        messageLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        messageLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        messageLp.topMargin = maxPadding;
        contentLayout.addView(tv_message, messageLp);

        privacyRv = new RecyclerView(getContext());
        privacyRv.setId(VTools.getId());
        privacyRv.setNestedScrollingEnabled(false);
        // 拖动条跟控件之间的位置
        privacyRv.setPadding(maxPadding, 0, maxPadding, 0);
        // set ItemAnimator [disable default item Animation]
        privacyRv.setItemAnimator(null);
        privacyRv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        privacyRv.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false));
        RelativeLayout.LayoutParams rvLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rvLp.addRule(RelativeLayout.BELOW, tv_message.getId());
        rvLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The list is placed 10 scaled units below the message.
        rvLp.topMargin = realSize(10);
        contentLayout.addView(privacyRv, rvLp);
    }

    /**
     * Subclasses can override this; the value also sets the title's side padding and the close
     * button's size.
     */
    protected int getTitleHeight() {
        return realSize(58);
    }

    @Override
    protected void createCloseButton() {
        ViewGroup.LayoutParams lp;
        iv_close = new ImageView(getContext());
        iv_close.setScaleType(ImageView.ScaleType.FIT_XY);
        lp = tv_title.getLayoutParams();
        // The close button is a square whose side is the title height, read from the title's
        // layout params.
        RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(lp.height, lp.height);
        clp.addRule(RelativeLayout.ALIGN_TOP, tv_title.getId());
        clp.addRule(RelativeLayout.ALIGN_RIGHT, tv_title.getId());
        clp.rightMargin = realSize(2);
        addView(iv_close, clp);

        ImgLoader.load("android_asset://kg-common-view/sdk__pop_close.png").skipMemoryCache().size(clp.width, clp.height).into(iv_close);
    }

    @Override
    protected TextView createBtnView() {
        TextView button = new TextView(this.getContext());
        button.setId(VTools.getId());
        button.setSingleLine();
        button.setTextColor(Color.rgb(235, 229, 217));

        button.setGravity(Gravity.CENTER);
        int realSize5 = realSize(10);
        // The extra bottom padding of 5 scaled units shifts the centred label slightly upward
        // inside the button.
        button.setPadding(realSize5, 0, realSize5, realSize(5));
        // Each button has a fixed scaled size of 259 by 64; layoutViews uses these widths to
        // position one or two buttons.
        button.setLayoutParams(new RelativeLayout.LayoutParams(realSize(259), realSize(64)));
        return button;
    }

    @Override
    public KGHintView setMessage(CharSequence content) {
        // The text size is first set to 22 scaled units. TvUtil then gets the message's layout
        // width and height, and that height is still WRAP_CONTENT unless layoutViews has already
        // set it.
        tv_message.getPaint().setTextSize(realSizeF(22));
        ViewGroup.LayoutParams layoutParams = tv_message.getLayoutParams();

        // Spannable content is passed as it is to autoFitMoreLineHtml; any other content is
        // converted with toString first.
        if (content instanceof Spannable) {
            TvUtil.autoFitMoreLineHtml(tv_message, (Spannable) content, layoutParams.width, layoutParams.height);
        } else {
            TvUtil.autoFitMoreLineWithNoPadding(tv_message, content.toString(), layoutParams.width, layoutParams.height);
        }
        return this;
    }

    @Override
    public KGHintView setFirstBtnBackground(String src) {
        // The first button is created here if needed, so that its layout size is known for
        // decoding.
        if (tv_first == null) {
            tv_first = createBtnView();
        }
        ViewGroup.LayoutParams lp = tv_first.getLayoutParams();
        // The first 16 characters of src are cut off before decoding from assets at the button's
        // size. A null src, or one of 16 characters or fewer, leaves both the background and
        // firstBtDrawable unchanged.
        if (src != null && src.length() > 16) {
            firstBtDrawable = new BitmapDrawable(getResources(),
                    ImgLoader.getDecoder().decodeFromAssets(src.substring(16),null,lp.width,lp.height));
            tv_first.setBackground(firstBtDrawable);
        }
        return this;
    }

    // 根据隐私条款名称列表构建可勾选的数据
    private List<SelectPrivacyAdapter.SelectPrivacyData> initSelectPrivacyData(JSONArray jsonArray) {
        List<SelectPrivacyAdapter.SelectPrivacyData> selectPrivacyData = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                String privacyName = jsonArray.getString(i);
                SelectPrivacyAdapter.SelectPrivacyData subData = new SelectPrivacyAdapter.SelectPrivacyData();
                subData.setMessage(privacyName);
                selectPrivacyData.add(subData);
            }
        } catch (Exception e) {
            KGLog.e("[sdk-log-privacy]", "[getPrivacyList|Exception]==>", e);
        }
        return selectPrivacyData;
    }

    public KGHintView setPrivacyList(JSONArray jsonArray) {
        selectPrivacyData = initSelectPrivacyData(jsonArray);
        // With no entries, the list gets no adapter and checkAllAgree stays true.
        if (selectPrivacyData.isEmpty()){
            return this;
        }
        SelectPrivacyAdapter selectPrivacyAdapter = new SelectPrivacyAdapter();
        privacyRv.setAdapter(selectPrivacyAdapter);
        selectPrivacyAdapter.updateAllData(selectPrivacyData);
        selectPrivacyAdapter.notifyDataSetChanged();
        selectPrivacyAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final KGHolder holder, final View view, final int position) {
                // Only taps on an entry's select view toggle it; other clicks in the row change
                // nothing.
                if (view == ((SelectPrivacyAdapter.SelectPrivacyHolder) holder).selectIvBg) {
                    SelectPrivacyAdapter.SelectPrivacyData data = selectPrivacyData.get(position);
                    data.setSelectStatus(!data.getSelectStatus());
                    privacyRv.getAdapter().notifyItemChanged(position);
                    // Called again after every toggle, so that the first button follows the
                    // current selections.
                    checkFirstBtn();
                }
            }
        });
        return this;
    }

    public boolean checkAllAgree() {
        // A null or empty list counts as all agreed, so the first button is blocked only when at
        // least one entry is unselected.
        if (selectPrivacyData != null) {
            for (int i = 0; i < selectPrivacyData.size(); i++) {
                if (!selectPrivacyData.get(i).getSelectStatus()) {
                    return false;
                }
            }
        }
        return true;
    }

    public BasePrivacyPopView setWindowType(int windowType) {
        this.windowType = windowType;
        return this;
    }

    @Override
    protected void layoutViews() {
        // Without privacy entries, the message takes the whole height of the scroll area.
        if (selectPrivacyData == null || selectPrivacyData.isEmpty()) {
            ViewGroup.LayoutParams lp = tv_message.getLayoutParams();
            lp.height = scrollLp.height;
            tv_message.setLayoutParams(lp);
        }

        if (tv_first != null && tv_second != null) {
            RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) tv_first.getLayoutParams();
            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) tv_second.getLayoutParams();
            int w = rl_btns.getLayoutParams().width;

            int space = realSize(20);
            // Centres the pair with a gap of space between them. At scale 1, (608 - 20 - 259 -
            // 259) / 2 = 35, so each outer margin is 35 and each inner margin is 10, which
            // together fill 608.
            int leftMargin = (w - space - lp1.width - lp2.width) / 2;
            int rightMargin = space / 2;

            lp1.leftMargin = leftMargin;
            lp1.rightMargin = rightMargin;
            rl_btns.addView(tv_first, lp1);

            // The second button is pinned to the right, and its right margin mirrors the first
            // button's left margin.
            lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp2.leftMargin = rightMargin;
            lp2.rightMargin = leftMargin;
            rl_btns.addView(tv_second, lp2);
        } else if (tv_first != null) {
            RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) tv_first.getLayoutParams();
            // A single button is centred in the row.
            lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
            rl_btns.addView(tv_first, lp1);
        } else if (tv_second != null) {
            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) tv_second.getLayoutParams();
            lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
            rl_btns.addView(tv_second, lp2);
        }
        // Sets the first button's initial enabled state and tint.
        checkFirstBtn();
    }

    private void checkFirstBtn() {
        // Does nothing unless setFirstBtnBackground has stored a background drawable.
        if (tv_first != null && firstBtDrawable != null) {
            if (checkAllAgree()) {
                firstBtDrawable.clearColorFilter();
                tv_first.setClickable(true);
                tv_first.setEnabled(true);
            } else {
                // 背景图变成灰色 --开始
                ColorMatrix cm = new ColorMatrix();
                // A saturation of 0 turns the drawable grey.
                cm.setSaturation(0);
                cm.setSaturation(0);

                ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
                firstBtDrawable.setColorFilter(cf);
                // 背景图变成灰色 --结束
                tv_first.setClickable(false);
                tv_first.setEnabled(false);
            }
        }

    }

    /**
     * The callback receives this view, so it can configure the view before show() runs; a null
     * action just shows the popup.
     */
    public <T extends BasePrivacyPopView> void show(ICallback<T> action) {
        if (action != null) {
            setViewAction = action;
            setViewAction.callback((T) this);
        }
        show();
    }
}
