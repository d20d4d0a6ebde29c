/*
 * An abstract base for a popup configured through chained setters. The constructor sets a
 * translucent black backdrop, joins the KGPrivacy window group, computes the scale once and calls
 * the subclass's initView. show() then runs layoutViews and passes the view to KGTools.showKGView.
 * The setters only store titles, content, privacy data and listeners; no code here applies them to
 * views.
 */
package com.lorlabex.privacy.view;

import android.graphics.Color;

import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.privacy.data.PrivacyBean;
import com.lorlabex.tools.ICalRealScale;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.callback.ICallback;
import com.lorlabex.tools.widget.KGViewGroup;

public abstract class JP_PrivacyPopView extends KGViewGroup implements ICalRealScale {

    /**
     * Final and set once in the constructor, so realSize and realSizeF use the same factor for the
     * whole life of the view.
     */
    protected final float mScale;

    protected OnClickLinkListener mClickLinkListener;
    protected OnKGClickListener<JP_PrivacyPopView> mFirstBtnListener;
    protected OnKGClickListener<JP_PrivacyPopView> mSecondBtnListener;
    protected OnKGClickListener<JP_PrivacyPopView> mCloseBtnListener;

    protected CharSequence mTitleText;
    protected CharSequence mContent;
    protected PrivacyBean mPrivacyPolicyData;
    protected PrivacyBean mUseTermsData;
    private ICallback setViewAction;

    public JP_PrivacyPopView() {
        super(KGTools.getActivity());
        setBackgroundColor(Color.parseColor("#96000000"));

        // This is the default window group, which setWindowGroupId can replace.
        setWindowGroup(KGPrivacy.class.getName());
        mScale = calculateScale();

        // Runs after mScale is set, so subclasses can size their views with realSize.
        initView();
    }

    /**
     * Called once, from the constructor.
     */
    protected abstract void initView();

    /**
     * Subclasses supply this height for their title row.
     */
    protected abstract int getTitleHeight();

    protected JP_PrivacyPopView self() {
        return this;
    }

    public JP_PrivacyPopView setWindowGroupId(String id) {
        setWindowGroup(id);
        return this;
    }

    public JP_PrivacyPopView setWindowId(String id) {
        setWindowIdentifier(id);
        return this;
    }

    public JP_PrivacyPopView setFirstBtnListener(OnKGClickListener<JP_PrivacyPopView> listener) {
        mFirstBtnListener = listener;
        return this;
    }

    public JP_PrivacyPopView setSecondBtnListener(OnKGClickListener<JP_PrivacyPopView> listener) {
        mSecondBtnListener = listener;
        return this;
    }

    public JP_PrivacyPopView setCloseBtnListener(OnKGClickListener<JP_PrivacyPopView> listener) {
        mCloseBtnListener = listener;
        return this;
    }

    public JP_PrivacyPopView setClickLinkListener(OnClickLinkListener listener) {
        mClickLinkListener = listener;
        return this;
    }

    public JP_PrivacyPopView setTitleText(CharSequence text) {
        mTitleText = text;
        return this;
    }

    public JP_PrivacyPopView setContent(CharSequence text) {
        mContent = text;
        return this;
    }


    public JP_PrivacyPopView setUseTermsData(PrivacyBean data) {
        mUseTermsData = data;
        return this;
    }

    public JP_PrivacyPopView setPrivacyPolicyData(PrivacyBean data) {
        mPrivacyPolicyData = data;
        return this;
    }

    public void show() {
        // layoutViews runs before the view is handed to KGTools.showKGView, so a subclass can
        // apply the stored setter values first.
        layoutViews();
        KGTools.showKGView(this);
    }

    /**
     * Does nothing by default; subclasses override it.
     */
    protected void layoutViews() {}

    @Override
    public float currentScale() {
        return mScale;
    }

    @Override
    public int realSize(final float i) {
        // Truncates toward zero: with scale 1.5, realSize(5) gives 7.
        return (int)(mScale * i);
    }

    @Override
    public float realSizeF(final float i) {
        return mScale * i;
    }

    /**
     * The callback receives this view, so it can configure the view before show() runs; a null
     * action only shows the popup.
     */
    public <T extends JP_PrivacyPopView> void show(ICallback<T> action) {
        if (action != null) {
            setViewAction = action;
            setViewAction.callback((T) this);
        }
        show();
    }

    public interface OnClickLinkListener {
        void onClick(JP_PrivacyPopView popView, PrivacyBean data);
    }

}
