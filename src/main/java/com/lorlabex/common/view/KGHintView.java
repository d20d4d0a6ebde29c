/*
 * Abstract hint dialog with a title, message, time text, up to two buttons and a close button,
 * configured by chained setters and then shown. create returns the KGHintViewImpl subclass, which
 * supplies initView, layoutViews and the button factories. Text sizes are given in design units
 * and multiplied by SCALE; each button view is made lazily by createBtnView the first time any
 * setter for that button runs. show lays the views out and hands the group to KGTools.showKGView,
 * and detaching notifies the closed listener.
 */
package com.lorlabex.common.view;

import android.app.Activity;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorlabex.common.view.impl.KGHintViewImpl;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.tools.ICalRealScale;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.OnKGViewClosedListener;

import kg.sdk.common.view.Version;

public abstract class KGHintView extends KGViewGroup implements ICalRealScale {

    static {
        Version.print();
    }

    static public KGHintView create() {
        return new KGHintViewImpl();
    }

    /**
     * Field initializers run after the super constructor but before the constructor body, so SCALE
     * is ready when initView is called.
     */
    protected float SCALE = calculateScale();

    protected ScrollView scrollView;
    protected RelativeLayout rl_btns;

    protected TextView tv_time;
    protected TextView tv_title;
    protected TextView tv_message;
    protected TextView tv_first;
    protected TextView tv_second;

    protected ImageView iv_close;

    protected OnKGViewClosedListener mOnViewClosedListener;


    public KGHintView(Activity activity) {
        super(activity);
        initView();
    }

    public float currentScale() {
        return SCALE;
    }

    public int realSize(float size) {
        // Truncates toward zero: with SCALE 1.5, a size of 25 becomes 37.
        return (int) (SCALE * size);
    }

    public float realSizeF(float size) {
        return SCALE * size;
    }



    protected abstract TextView createBtnView();

    protected abstract void createCloseButton();

    protected abstract void initView();

    protected abstract void layoutViews();



    public KGHintView setTitleText(String title) {
        // 30 design units become 45 at SCALE 1.5; autoFitText then fits the title into the width
        // and height from the view's layout params, which initView must have set.
        tv_title.getPaint().setTextSize(realSizeF(30));
        ViewGroup.LayoutParams layoutParams = tv_title.getLayoutParams();
        TvUtil.autoFitText(tv_title, title, layoutParams.width, layoutParams.height);
        return this;
    }

    public KGHintView setMessage(CharSequence message) {
        tv_message.getPaint().setTextSize(realSizeF(22));
        ViewGroup.LayoutParams layoutParams = tv_message.getLayoutParams();
        // message must be non-null because toString is called on it.
        TvUtil.autoFitMoreLineWithNoPadding(tv_message, message.toString(), layoutParams.width, layoutParams.height);
        return this;
    }

    public KGHintView setSpanMessage(CharSequence spanMessage) {
        tv_message.getPaint().setTextSize(realSizeF(22));
        // LinkMovementMethod lets clickable spans in the message react to taps; unlike setMessage,
        // no auto-fitting is done.
        tv_message.setMovementMethod(LinkMovementMethod.getInstance());
        tv_message.setText(spanMessage);
        return this;
    }

    public KGHintView setRemandTime(CharSequence time) {
        tv_time.getPaint().setTextSize(realSizeF(18));
        tv_time.setText(time);
        return this;
    }

    public KGHintView setMessageGravity(int gravity) {
        tv_message.setGravity(gravity);
        return this;
    }

    public KGHintView setFirstBtnText(String text) {
        // Each button setter creates the view on first use, so the setters may be called in any
        // order.
        if (tv_first == null) {
            tv_first = createBtnView();
        }

        tv_first.getPaint().setTextSize(realSizeF(26));
        // createBtnView must return a view that already has layout params, since their width and
        // height size the text fit.
        ViewGroup.LayoutParams layoutParams = tv_first.getLayoutParams();
        TvUtil.autoFitText(tv_first, text, layoutParams.width, layoutParams.height);
        return this;
    }

    public KGHintView setFirstBtnTextColor(int color) {
        if (tv_first == null) {
            tv_first = createBtnView();
        }

        tv_first.setTextColor(color);
        return this;
    }

    public KGHintView setFirstBtnBackground(String url) {
        if (tv_first == null) {
            tv_first = createBtnView();
        }

        ViewGroup.LayoutParams layoutParams = tv_first.getLayoutParams();
        // The background image is loaded at the button's layout size and bypasses the memory
        // cache.
        ImgLoader.load(url).skipMemoryCache().asDrawable().size(layoutParams.width, layoutParams.height).into(tv_first);
        return this;
    }

    public KGHintView setFirstBtnClickListener(OnKGClickListener<KGHintView> listener) {
        if (tv_first == null) {
            tv_first = createBtnView();
        }
        tv_first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener receives this hint view and the clicked view.
                listener.onClick(KGHintView.this, view);
            }
        });
        return this;
    }

    public KGHintView setSecondBtnText(String text) {
        if (tv_second == null) {
            tv_second = createBtnView();
        }

        tv_second.getPaint().setTextSize(realSizeF(26));
        ViewGroup.LayoutParams layoutParams = tv_second.getLayoutParams();
        TvUtil.autoFitText(tv_second, text, layoutParams.width, layoutParams.height);
        return this;
    }

    public KGHintView setSecondBtnTextColor(int color) {
        if (tv_second == null) {
            tv_second = createBtnView();
        }

        tv_second.setTextColor(color);
        return this;
    }

    public KGHintView setSecondBtnBackground(String url) {
        if (tv_second == null) {
            tv_second = createBtnView();
        }

        ViewGroup.LayoutParams layoutParams = tv_second.getLayoutParams();
        ImgLoader.load(url).skipMemoryCache().asDrawable().size(layoutParams.width, layoutParams.height).into(tv_second);
        return this;
    }

    public KGHintView setSecondBtnClickListener(OnKGClickListener listener) {
        if (tv_second == null) {
            tv_second = createBtnView();
        }

        tv_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(KGHintView.this, view);
            }
        });
        return this;
    }

    public KGHintView setCloseBtnClickListener(OnKGClickListener listener) {
        // createCloseButton runs on each call and must leave iv_close set before the listener is
        // attached.
        createCloseButton();
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(KGHintView.this, v);
            }
        });

        return this;
    }

    public KGHintView setOnKGViewClosedListener(OnKGViewClosedListener listener) {
        mOnViewClosedListener = listener;
        return this;
    }

    public KGHintView setWindowId(String wdId) {
        setWindowIdentifier(wdId);
        return this;
    }

    public KGHintView setWindowGroupId(String wdGpId) {
        setWindowGroup(wdGpId);
        return this;
    }

    public void show() {
        // Views are laid out only here, so all setters should run before show.
        layoutViews();
        KGTools.showKGView(this);
    }

    @Override
    protected void onDetached() {
        // Called on detach; does nothing when no listener was set.
        if (mOnViewClosedListener != null)mOnViewClosedListener.onClosed(this);
    }
}
