/*
 * A RelativeLayout base for overlay-style views that scales design-unit sizes to pixels for the
 * current orientation and tracks its own attach state. The constructor reads the orientation in
 * doFirst, then init decides whether clicks pass through to views beneath. Callers set a design
 * size, which builds a FunSizeAdapter for the current orientation, and every toPx, scale and
 * screen-size call delegates to that adapter. Configuration changes flip isLandscape and, when a
 * design size exists for the new orientation, rebuild the adapter before calling
 * onScreenOrientationChanged. Attach and detach register the view with FunViewManager and then
 * fire the onAttached and onDetached hooks.
 */
package com.milavia.sdk.base.widget.fun_view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Size;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import androidx.core.text.TextUtilsCompat;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.interfaces.IFunView;

/**
 * T is the concrete subclass, so setters returning T can be chained without casts at the call
 * site. The unchecked casts below depend on each subclass passing itself as T.
 */
public class FunViewGroup<T extends FunViewGroup<T>> extends RelativeLayout implements IFunView {

    /**
     * Orientation flag shared by toPx, setDesignSize and onConfigurationChanged. doFirst sets it
     * first, during construction.
     */
    protected boolean isLandscape;

    protected OnFunViewCloseListener mCloseListener;
    private boolean mIsAttached;
    private boolean mIsDetached;
    private String mGroupId;
    private String mViewId;
    private boolean mIsCancelable;
    /**
     * Design sizes for each orientation. Either one may stay null when only the current
     * orientation's size was given, and in that case a rotation keeps the old adapter.
     */
    private Size mHorDesign;
    private Size mVerDesign;
    /**
     * Null until a design size or an adapter is set. Every scaling method dereferences it, so none
     * of them may be called before that.
     */
    private FunSizeAdapter mSizeAdapter;

    public FunViewGroup(Context context) {
        this(context, null);
    }

    public FunViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * doFirst runs before init so that isLandscape is ready first. Both run before the subclass's
     * field initializers, so overrides of doFirst or isAllowClickThrough must not rely on subclass
     * fields.
     */
    public FunViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        doFirst();
        init();
    }

    private void init() {
        // A new view counts as detached until onAttachedToWindow runs.
        mIsAttached = false;
        mIsDetached = true;
        mIsCancelable = false;
        // With click-through on, the group neither takes focus nor consumes clicks, so touches
        // fall to the views beneath it. Otherwise the no-op listener makes the group clickable and
        // only logs its ids.
        if (isAllowClickThrough()) {
            setFocusable(false);
            setClickable(false);
        } else {
            // swallow clicks so they don't reach views underneath
            setOnClickListener(v -> FunLog.d("[FPViewGroup] ignore this click, [{0} # {1}]", mGroupId, mViewId));
        }
    }

    public boolean isLandscape() {
        return isLandscape;
    }

    /**
     * When RTL support is on, the direction follows the configuration locale. Otherwise the layout
     * is forced to LTR whatever the locale.
     */
    protected void setSupportLayoutRtl(boolean supportLayoutRtl) {
        if (supportLayoutRtl) {
            if (TextUtilsCompat.getLayoutDirectionFromLocale(getResources().getConfiguration().locale) == LAYOUT_DIRECTION_RTL)
                setLayoutDirection(LAYOUT_DIRECTION_RTL);
            else
                setLayoutDirection(LAYOUT_DIRECTION_LTR);
        } else {
            setLayoutDirection(LAYOUT_DIRECTION_LTR);
        }
    }

    @Override
    public void hideGone() {
        setVisibility(GONE);
    }

    @Override
    public void hideInvisible() {
        setVisibility(INVISIBLE);
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Deprecated
    @Override
    public void setSizeAdapter(FunSizeAdapter adapter) {
        mSizeAdapter = adapter;
        if (adapter.isLandscape) {
            mHorDesign = new Size(adapter.width, adapter.height);
        } else {
            mVerDesign = new Size(adapter.width, adapter.height);
        }
    }

    @Deprecated
    @Override
    public void setAxureSize(final int width, final int height) {
        mSizeAdapter = FunSizeAdapter.obtain(width, height, isLandscape);
        if (isLandscape) {
            mHorDesign = new Size(width, height);
        } else {
            mVerDesign = new Size(width, height);
        }
    }

    @Override
    public void setDesignSize(final int width, final int height) {
        // Only the slot for the current orientation is filled. For example, a call in portrait
        // with 360x640 leaves mHorDesign null, so rotating to landscape keeps the portrait
        // adapter.
        mSizeAdapter = FunSizeAdapter.obtain(width, height, isLandscape);
        if (isLandscape) {
            mHorDesign = new Size(width, height);
        } else {
            mVerDesign = new Size(width, height);
        }
    }

    @Override
    public void setDesignSize(int horWidth, int horHeight, int verWidth, int verHeight) {
        mHorDesign = new Size(horWidth, horHeight);
        mVerDesign = new Size(verWidth, verHeight);
        if (isLandscape) {
            mSizeAdapter = FunSizeAdapter.obtain(horWidth, horHeight, true);
        } else {
            mSizeAdapter = FunSizeAdapter.obtain(verWidth, verHeight, false);
        }
    }

    @Override
    public FunSizeAdapter getSizeAdapter() {
        return mSizeAdapter;
    }


    @Deprecated
    @Override
    public float realScale() {
        return mSizeAdapter.realScale();
    }

    @Override
    public float scaleFactor() {
        return mSizeAdapter.scaleFactor();
    }

    @Deprecated
    @Override
    public int realSize(final float pxSize) {
        return mSizeAdapter.realSize(pxSize);
    }

    @Override
    public int toPx(float dpSize) {
        return toPx(dpSize, dpSize);
    }

    /**
     * Picks the argument for the current orientation: toPx(10, 20) converts 10 in landscape and 20
     * in portrait. The single-argument forms pass the same value twice.
     */
    public int toPx(float hDpSize, float vDpSize) {
        if (isLandscape) {
            return mSizeAdapter.toPx(hDpSize);
        } else {
            return mSizeAdapter.toPx(vDpSize);
        }
    }

    public int toPx(int dpSize) {
        return toPx(dpSize, dpSize);
    }

    public int toPx(int hDpSize, int vDpSize) {
        if (isLandscape) {
            return mSizeAdapter.toPx(hDpSize);
        } else {
            return mSizeAdapter.toPx(vDpSize);
        }
    }

    @Deprecated
    @Override
    public float realSizeF(float pxSize) {
        return mSizeAdapter.realSizeF(pxSize);
    }

    @Override
    public float toPxf(float dpSize) {
        return mSizeAdapter.toPxf(dpSize);
    }

    /**
     * Unlike toPx, this takes one value and does not choose by orientation; the adapter alone
     * decides the result.
     */
    public float toPxf(int dpSize) {
        return mSizeAdapter.toPxf(dpSize);
    }

    @Override
    public int scWidth() {
        return mSizeAdapter.scWidth();
    }

    @Override
    public int scHeight() {
        return mSizeAdapter.scHeight();
    }

    @Override
    public String getViewId() {
        // Falls back to the class name and caches it, so a null viewId passed to setGroupAndViewId
        // is replaced on the first read.
        return mViewId == null ? mViewId = getClass().getName() : mViewId;
    }

    @Override
    public String getGroupId() {
        return mGroupId;
    }

    @Override
    @SuppressWarnings({"unchecked", "UnusedReturnValue"})
    public T setGroupAndViewId(String groupId, String viewId) {
        mGroupId = groupId;
        mViewId = viewId;
        return (T) this;
    }

    @Override
    public T viewImpl() {
        return (T) this;
    }

    @Override
    public void closeCurrentView() {
        // Posted to the view's message queue, so removal runs later rather than inside the
        // caller's frame. The listener is read when the task runs and is told only after the view
        // has left its parent.
        post(() -> {
            final ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(viewImpl());
            }
            final OnFunViewCloseListener l = mCloseListener;
            if (l != null) {
                l.onClosed(viewImpl());
            }
        });
    }

    /**
     * The signature matches View.OnClickListener, so this can be passed as a method reference; the
     * clicked view is ignored.
     */
    public void closeCurrentView(View v) {
        closeCurrentView();
    }

    @Override
    public T setCancelable(boolean cancelable) {
        mIsCancelable = cancelable;
        return (T) this;
    }

    @Override
    public boolean isCancelable() {
        return mIsCancelable;
    }

    @Override
    public boolean onBackPressed(Object tag) {
        // Returns false by default, which leaves the back press unhandled.
        return false;
    }

    @Override
    public boolean canByCleanAllViews() {
        return true;
    }

    @Override
    public T setOnCloseListener(OnFunViewCloseListener listener) {
        mCloseListener = listener;
        return (T) this;
    }

    /**
     * Read only once, from the constructor, so changing the result later has no effect.
     */
    protected boolean isAllowClickThrough() {
        return false;
    }

    protected void onAttached() {

    }

    protected void onDetached() {

    }

    protected void onScreenOrientationChanged(Boolean isLandscape) {

    }

    @Override
    public boolean isAttached() {
        return mIsAttached;
    }

    @Override
    public boolean isDetached() {
        return mIsDetached;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the old value so that only a real flip triggers work. Here only
        // ORIENTATION_LANDSCAPE counts as landscape, whereas doFirst treats anything but portrait
        // as landscape.
        boolean isLandscape = this.isLandscape;
        this.isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (this.isLandscape != isLandscape)
            ThreadUtil.runOnUI(() -> {
                final Size mSize;
                if (this.isLandscape) {
                    mSize = mHorDesign;
                } else {
                    mSize = mVerDesign;
                }
                // With no design size for the new orientation, the earlier adapter is kept.
                if (mSize != null) {
                    mSizeAdapter = FunSizeAdapter.obtain(mSize.getWidth(), mSize.getHeight(), this.isLandscape);
                }
                onScreenOrientationChanged(this.isLandscape);
            }, 100);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // The children's state is saved first, and then the onPause hook runs.
        super.dispatchSaveInstanceState(container);
        onPause();
    }

    protected void onPause() {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flags are updated before onAttached, so the hook already sees isAttached() as true.
        FunViewManager.add(this);
        mIsAttached = true;
        mIsDetached = false;
        onAttached();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The flags are cleared before onDetached, so the hook already sees isDetached() as true.
        FunViewManager.remove(this);
        mIsAttached = false;
        mIsDetached = true;
        onDetached();
    }

    protected void doFirst() {
        try {
            // Any orientation other than portrait counts as landscape, including an undefined one.
            isLandscape = getContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
        } catch (Throwable t) {
            // The flag is set and then the error is rethrown, so construction still fails.
            isLandscape = true;
            throw t;
        }
    }
}
