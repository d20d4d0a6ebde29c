/*
 * Builds the JP consent pop view in code: a scaled background image, a title with a close icon, a
 * scrolling column with the message and two underlined term links, and disagree/agree buttons
 * below. initView creates the views and wires their clicks to listener fields inherited from
 * JP_PrivacyPopView. layoutViews then fills texts from inherited data. It reads text views that
 * only initView creates, so initView must run first. All sizes go through realSize, scaled against
 * the design size from calculateScale.
 */
package com.lorlabex.privacy.impl.view;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorlabex.privacy.view.JP_PrivacyPopView;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

/**
 * 日本版本条款界面UI
 */
public class JP_PrivacyPopViewImpl extends JP_PrivacyPopView {

    private TextView tvTitle;
    private TextView tvMessage;
    private TextView tvUseTerms;
    private TextView tvPrivacyPolicy;

    @Override
    protected int getTitleHeight() {
        // Also sets the height of the title TextView created in initView.
        return realSize(50);
    }

    @Override
    protected void initView() {
        ImageView ivBg = new ImageView(getContext());
        ivBg.setId(VTools.getId());
        ivBg.setScaleType(ImageView.ScaleType.FIT_XY);
        // A 600 by 380 design-unit background, centered. Its id and width anchor the title, the
        // scroll area and the buttons.
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(realSize(600), realSize(380));
        rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(ivBg, rlParams);
        // Decodes the asset at the view's exact pixel size and skips the memory cache.
        ImgLoader.load("android_asset://kg-common-view/sdk__pop_window_bg.png").skipMemoryCache().size(rlParams.width, rlParams.height).into(ivBg);
        int bgWidth = rlParams.width;

        // Shared gap: it is the message's side padding and the buttons' outer margins, and it
        // narrows the mask.
        int space = realSize(40);
        tvTitle = new TextView(getContext());
        tvTitle.setId(VTools.getId());
        tvTitle.setSingleLine();
        tvTitle.getPaint().setTextSize(realSize(24));
        tvTitle.setTextColor(Color.rgb(243, 203, 110));
        tvTitle.setGravity(Gravity.TOP | Gravity.LEFT);
        tvTitle.setPadding(realSize(35), realSize(6), realSize(35), 0);
        rlParams = new RelativeLayout.LayoutParams(bgWidth, getTitleHeight());
        rlParams.addRule(RelativeLayout.ALIGN_LEFT, ivBg.getId());
        rlParams.addRule(RelativeLayout.ALIGN_TOP, ivBg.getId());
        addView(tvTitle, rlParams);

        ImageView ivClose = new ImageView(getContext());
        ivClose.setId(VTools.getId());
        ivClose.setScaleType(ImageView.ScaleType.FIT_XY);
        // 38-unit square icon, inset 5 units from the title's top-right corner.
        int size = realSize(38);
        rlParams = new RelativeLayout.LayoutParams(size, size);
        rlParams.topMargin = realSize(5);
        rlParams.rightMargin = realSize(5);
        rlParams.addRule(RelativeLayout.ALIGN_TOP, tvTitle.getId());
        rlParams.addRule(RelativeLayout.ALIGN_RIGHT, tvTitle.getId());
        addView(ivClose, rlParams);
        ivClose.setOnClickListener(v -> {
            // mCloseBtnListener must be set before the icon is tapped; self() passes this view to
            // it.
            mCloseBtnListener.onClick(self(), v);
        });
        ImgLoader.load("android_asset://kg-common-view/sdk__pop_close.png").skipMemoryCache().size(size).into(ivClose);


        int scrollHeight = realSize(260);
        {

            View maskView = new View(getContext());
            // With a scale of 1: 600 - 40*3/2 = 540 wide and 260 - 5 = 255 high. It is added
            // before the scroll view, so RelativeLayout draws it underneath the text as a tinted
            // panel.
            int width = bgWidth - space * 3 / 2;
            int height = scrollHeight - realSize(5);
            rlParams = new RelativeLayout.LayoutParams(width, height);
            rlParams.addRule(RelativeLayout.BELOW, tvTitle.getId());
            rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            addView(maskView, rlParams);
            maskView.setBackgroundColor(Color.parseColor("#28000000"));
        }

        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setVerticalScrollBarEnabled(false);
        // Makes the content column at least as tall as the 260-unit scroll area when the text is
        // short.
        scrollView.setFillViewport(true);
        scrollView.setId(VTools.getId());
        int p = realSize(5);
        // 5 units of padding on top and 10 at the bottom inside the scroll area.
        scrollView.setPadding(0, p, 0, p * 2);
        rlParams = new RelativeLayout.LayoutParams(bgWidth, scrollHeight);
        rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlParams.addRule(RelativeLayout.BELOW, tvTitle.getId());
        addView(scrollView, rlParams);

        LinearLayout llContent = new LinearLayout(getContext());
        llContent.setId(VTools.getId());
        llContent.setOrientation(LinearLayout.VERTICAL);
        // -1 is MATCH_PARENT for both width and height.
        scrollView.addView(llContent, new FrameLayout.LayoutParams(-1, -1));

        tvMessage = new TextView(getContext());
        tvMessage.setId(VTools.getId());
        tvMessage.setLineSpacing(0,1.15f);
        tvMessage.getPaint().setTextSize(realSizeF(20));
        tvMessage.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Without a movement method, any ClickableSpan in mContent would not react to taps.
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
        tvMessage.setTextColor(Color.rgb(124, 181, 143));
        int value = realSize(10);
        tvMessage.setPadding(space, value, space, value);
        // Full width (-1) and wrap-content height (-2), so long messages grow and scroll.
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(-1, -2);
        llContent.addView(tvMessage, llParams);

        tvUseTerms = new TextView(getContext());
        tvUseTerms.setId(VTools.getId());
        tvUseTerms.setSingleLine();
        tvUseTerms.setGravity(Gravity.CENTER);
        // getTextSize returns pixels that are already scaled, so the link matches the message size
        // without calling realSize again.
        tvUseTerms.getPaint().setTextSize(tvMessage.getTextSize());
        tvUseTerms.setTextColor(Color.rgb(172, 204, 183));
        llParams = new LinearLayout.LayoutParams(-2, -2);
        llParams.topMargin = realSize(10);
        llParams.gravity = Gravity.CENTER_HORIZONTAL;
        llContent.addView(tvUseTerms, llParams);
        // Sends the use-terms bean, not the view, to mClickLinkListener.
        tvUseTerms.setOnClickListener(v -> mClickLinkListener.onClick(self(), mUseTermsData));

        tvPrivacyPolicy = new TextView(getContext());
        tvPrivacyPolicy.setId(VTools.getId());
        tvPrivacyPolicy.setSingleLine();
        tvPrivacyPolicy.setGravity(Gravity.CENTER);
        tvPrivacyPolicy.getPaint().setTextSize(tvMessage.getTextSize());
        tvPrivacyPolicy.setTextColor(Color.rgb(172, 204, 183));
        llParams = new LinearLayout.LayoutParams(-2, -2);
        llParams.topMargin = realSize(10);
        llParams.bottomMargin = realSize(10);
        llParams.gravity = Gravity.CENTER_HORIZONTAL;
        llContent.addView(tvPrivacyPolicy, llParams);
        // Same as the use-terms link, but sends the privacy-policy bean.
        tvPrivacyPolicy.setOnClickListener(v -> mClickLinkListener.onClick(self(), mPrivacyPolicyData));

        // At a scale of 1, two 220-unit buttons plus two 40-unit outer margins take 520 of the
        // 600-unit background, so they fit side by side.
        int w = realSize(220);
        int h = realSize(50);
        TextView disagreeBtn;
        {
            TextView btn = new TextView(getContext());
            disagreeBtn = btn;
            btn.setId(VTools.getId());
            btn.setSingleLine();
            btn.setGravity(Gravity.CENTER);
            btn.getPaint().setTextSize(realSize(22));
            btn.setTextColor(Color.BLACK);
            rlParams = new RelativeLayout.LayoutParams(w, h);
            rlParams.addRule(RelativeLayout.BELOW, scrollView.getId());
            // Disagree sits at the background's left edge plus space; agree mirrors it on the
            // right.
            rlParams.addRule(RelativeLayout.ALIGN_LEFT, ivBg.getId());
            rlParams.leftMargin = space;
            addView(btn, rlParams);
            btn.setOnClickListener(v -> mFirstBtnListener.onClick(self(), v));

            ImgLoader.load("android_asset://kg-common-view/sdk__btn_2.png")
                    .skipMemoryCache().asDrawable()
                    .size(rlParams.width, rlParams.height)
                    .into(btn);
            String text = UIUtil.getString(getContext(), "kg_privacy_police_jp_disagree");
            // Gets the button's w by h box together with the label text.
            TvUtil.autoFitText(btn, text, w, h);
        }
        {
            TextView btn = new TextView(getContext());
            btn.setId(VTools.getId());
            btn.setSingleLine();
            btn.setGravity(Gravity.CENTER);
            // Size and colors are copied from the disagree button, whose block ran first, so both
            // labels start alike.
            btn.getPaint().setTextSize(disagreeBtn.getTextSize());
            btn.setTextColor(disagreeBtn.getTextColors());
            rlParams = new RelativeLayout.LayoutParams(w, h);
            rlParams.addRule(RelativeLayout.BELOW, scrollView.getId());
            rlParams.addRule(RelativeLayout.ALIGN_RIGHT, ivBg.getId());
            rlParams.rightMargin = space;
            addView(btn, rlParams);
            btn.setOnClickListener(v -> mSecondBtnListener.onClick(self(), v));
            String text = UIUtil.getString(getContext(), "kg_privacy_police_jp_agree");
            TvUtil.autoFitText(btn, text, w, h);
            ImgLoader.load("android_asset://kg-common-view/sdk__btn_3.png").skipMemoryCache().asDrawable()
                    .size(rlParams.width, rlParams.height)
                    .into(btn);
        }

    }

    @Override
    public float calculateScale() {
        // 1168 by 540 is the design size the scale is calculated from.
        return UIUtil.calculateScale(new int[]{1168, 540});
    }

    @Override
    protected void layoutViews() {
        // mTitleText, mContent and both term beans must be set before this runs; a null bean
        // throws here.
        tvTitle.setText(mTitleText);
        tvMessage.setText(mContent);

        {
            SpannableString s = new SpannableString(mUseTermsData.getValue());
            // Underlines the whole value; an empty value gets a zero-length span.
            s.setSpan(new UnderlineSpan(), 0, s.length(), 0);
            tvUseTerms.setText(s);
        }
        {
            SpannableString s = new SpannableString(mPrivacyPolicyData.getValue());
            s.setSpan(new UnderlineSpan(), 0, s.length(), 0);
            tvPrivacyPolicy.setText(s);
        }
    }
}
