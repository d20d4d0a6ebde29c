/*
 * Makes a plain view behave like a window. The constructor runs doFirst, which records whether the
 * screen is horizontal, and then init, which installs a click listener that swallows taps. On
 * attach the view registers with KGWindowManager unless told not to, then runs onAttached. On
 * detach it runs onDetached and onDestroy and then unregisters. Closing posts a Runnable that by
 * default removes the view from its parent, which leads to the detach path when that parent is
 * attached.
 */
package com.lorlabex.tools.widget;

import android.app.Activity;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.UIUtil;

/**
 * Any subclass inherited from {@link View}.
 */
public class KGView extends View implements INativeWindow {
    private String mGroup;
    private String mIdentifier;
    private boolean mBackPressedThrough = false;

    private boolean mCanClear = true;
    private boolean mCancelable = true;
    /**
     * Starts true and becomes false only after onAttached returns, so isDetached still reports
     * true inside onAttached.
     */
    private boolean mDetached = true;
    /**
     * init sets this to true; call setIsAddToWindowManager(false) before attach to keep the view
     * out of KGWindowManager, and leave it unchanged until detach so add and remove stay paired.
     */
    private boolean mIsAddToWindowManager;
    /**
     * Stays null until setOnCloseCurrentWindow supplies a Runnable or the first closeCurrentWindow
     * call caches the default one.
     */
    private Runnable mCloseCurrentWindow;

    protected boolean isLandscape;
    private final Activity mAct;
    private OnClickListener mIgnoreClick;
    
    public KGView(Activity act) {
        super(act);
        this.mAct = act;
        // doFirst runs before the subclass constructor body, so an override cannot yet see
        // subclass fields set at their declaration.
        this.doFirst();
        this.init();
    }

    /** Runs before init(); subclasses may prepare their state here. */
    protected void doFirst() {
        this.isLandscape = UIUtil.isHorScreen(mAct);
    }

    private void init() {
        this.mIsAddToWindowManager = true;
        // Consume clicks so they do not reach views underneath
        this.setOnClickListener(this.mIgnoreClick = event -> {
            KGLog.v("[sdk-log-tools]", "KGView::init > click view, ignore this event");
        });
    }

    protected OnClickListener getIgnoreClickListener() {
        return this.mIgnoreClick;
    }

    @Override
    public void setIsAddToWindowManager(boolean addToManager) {
        this.mIsAddToWindowManager = addToManager;
    }

    @Override
    public void setOnCloseCurrentWindow(Runnable r) {
        this.mCloseCurrentWindow = r;
    }

    @Override
    public void onBackPressed() {
        this.closeCurrentWindow();
    }

    @Override
    public void closeCurrentWindow() {
        // The default is built once and reused; a later setOnCloseCurrentWindow call replaces it.
        if (mCloseCurrentWindow == null) {
            mCloseCurrentWindow = () -> {
                ViewParent parent = getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(getRealView());
                }
            };
        }

        // Posting defers the removal to a later pass of the UI message queue, so the view is not
        // removed while the calling handler is still running.
        this.post(mCloseCurrentWindow);
    }

    @Override
    public void setWindowGroup(String gp) {
        this.mGroup = gp;
    }

    @Override
    public String getWindowGroup() {
        return this.mGroup;
    }

    @Override
    public void setWindowIdentifier(String id) {
        this.mIdentifier = id;
    }

    @Override
    public String getWindowIdentifier() {
        // Falls back to the runtime class name and caches it, so two instances of one subclass
        // without explicit ids report the same identifier.
        if (this.mIdentifier == null)
            this.mIdentifier = this.getClass().getName();

        return this.mIdentifier;
    }

    @Override
    public void setWindowGroupAndId(String gp, String id) {
        this.mGroup      = gp;
        this.mIdentifier = id;
    }

    @Override
    public void setBackPressedThrough(boolean through) {
        this.mBackPressedThrough = through;
    }

    @Override
    public boolean isBackPressedThrough() {
        return this.mBackPressedThrough;
    }

    @Override
    public void setCancelable(boolean cancelable) {
        this.mCancelable = cancelable;
    }

    @Override
    public boolean isCancelable() {
        return this.mCancelable;
    }

    @Override
    public boolean isDetached() {
        return this.mDetached;
    }

    @Override
    public void setCanClear(boolean canClear) {
        this.mCanClear = canClear;
    }

    @Override
    public boolean isCanClear() {
        return this.mCanClear;
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        super.dispatchSaveInstanceState(container);
        // Runs onPause each time the view tree saves its state, after the superclass has saved it.
        this.onPause();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mIsAddToWindowManager)
            KGWindowManager.add(this);

        this.onAttached();
        this.mDetached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The flag is set before the hooks so they see the view as detached; unregistering comes
        // last, after the superclass detach.
        this.mDetached = true;
        this.onDetached();
        this.onDestroy();

        super.onDetachedFromWindow();
        if (mIsAddToWindowManager)
            KGWindowManager.remove(this);
    }

    @Override
    public View getRealView() {
        return this;
    }

    protected void onAttached() {
    }

    protected void onPause() {
    }

    protected void onDetached() {
    }

    @Deprecated
    protected void onDestroy() {
    }
}
