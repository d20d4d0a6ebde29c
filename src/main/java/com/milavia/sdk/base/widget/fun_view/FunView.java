/*
 * A base View that carries the shared IFunView state: group and view ids, a cancelable flag,
 * attach state, a close listener, and a size adapter that converts design-canvas sizes to pixels.
 * The constructor calls doFirst to read the orientation and then init. Attaching to a window
 * registers the view with FunViewManager and detaching unregisters it, and each event runs a hook.
 * The size helpers all delegate to mSizeAdapter. It stays null until setSizeAdapter, setAxureSize
 * or setDesignSize is called, so any of those helpers throws NullPointerException before then.
 */
package com.milavia.sdk.base.widget.fun_view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.widget.interfaces.IFunView;

public class FunView<T extends FunView<T>> extends View implements IFunView {
	private FunSizeAdapter mSizeAdapter;
	private String mGroupId;
	private String mViewId;
	private boolean mIsCancelable;
	private boolean mIsAttached;
	private boolean mIsDetached;
	private OnFunViewCloseListener mCloseListener;
	/**
	 * Read by doFirst at construction and kept up to date by onConfigurationChanged. The size
	 * setters use it to pick the canvas.
	 */
	protected boolean isLandscape;

	public FunView(Context context) {
		this(context, null);
	}

	public FunView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FunView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// doFirst runs from the constructor, so a subclass override runs before that subclass's
		// own field initializers.
		doFirst();
		init();
	}

	private void init() {
		mIsAttached = false;
		mIsDetached = true;
		mIsCancelable = false;
		// A click listener that does nothing, which makes the view consume taps so they do not
		// reach the views underneath.
		setOnClickListener(v -> {
			// ignore this click, 阻止点击事件传递到下层
			FunLog.d("[FPView] ignore this click, [{0} # {1}]", mGroupId, mViewId);
		});
	}


	@Override
	public void hideGone() {
		setVisibility(View.GONE);
	}

	@Override
	public void hideInvisible() {
		setVisibility(View.INVISIBLE);
	}

	@Override
	public void show() {
		setVisibility(View.VISIBLE);
	}


	@Override
	public void setSizeAdapter(FunSizeAdapter adapter) {
		mSizeAdapter = adapter;
	}

	/**
	 * 设置设计稿的尺寸, 自动适配竖屏和横屏
	 *
	 * @param landW 横屏宽度
	 * @param landH 横屏高度
	 * @param portW 竖屏宽度
	 * @param portH 竖屏高度
	 */
	@Override
	public void setDesignSize(int landW, int landH, int portW, int portH) {
		// The pair is chosen once, by the orientation at the time of the call. Rotating later does
		// not switch the adapter.
		if(isLandscape){
			mSizeAdapter = FunSizeAdapter.obtain(landW, landH, true);
		}else{
			mSizeAdapter = FunSizeAdapter.obtain(portW,portH,false);
		}
	}

	@Override
	public FunSizeAdapter getSizeAdapter() {
		return this.mSizeAdapter;
	}

	/**
	 * @deprecated 逐渐丢弃使用
	 */
	@Deprecated
	@Override
	public float realScale() {
		return mSizeAdapter.realScale();
	}

	/**
	 * 设计图的缩放因子
	 * 【原尺寸 * 该缩放因子 = 目标尺寸】
	 *
	 * @return [原尺寸 * 该缩放因子 = 目标尺寸]
	 */
	@Override
	public float scaleFactor() {
		return mSizeAdapter.scaleFactor();
	}

	/**
	 * @deprecated 逐渐丢弃使用
	 */
	@Deprecated
	@Override
	public int realSize(float axureSize) {
		return mSizeAdapter.realSize(axureSize);
	}

	/**
	 * @param axureSize 原尺寸(未扩大过的尺寸)
	 * @return 经过重新换算后的尺寸
	 */
	@Override
	public int toPx(float axureSize) {
		return mSizeAdapter.toPx(axureSize);
	}

	/**
	 * @deprecated 逐渐丢弃使用
	 */
	@Deprecated
	@Override
	public float realSizeF(float axureSize) {
		return mSizeAdapter.realSizeF(axureSize);
	}

	@Override
	public float toPxf(float axureSize) {
		return mSizeAdapter.toPxf(axureSize);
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
		// If no id was set, the class name becomes the view id the first time it is asked for.
		if (mViewId == null) {
			mViewId = getClass().getName();
		}
		return mViewId;
	}

	@Override
	public String getGroupId() {
		return mGroupId;
	}


	@Override
	public T setGroupAndViewId(String mGroupId, String mViewId) {
		this.mGroupId = mGroupId;
		this.mViewId = mViewId;
		return (T) this;
	}

	@Override
	public boolean canByCleanAllViews() {
		return true;
	}

	@Override
	public void closeCurrentView() {
		// Posted to run later on the message queue. The view is removed from its parent ViewGroup,
		// if it has one, before the listener is told.
		post(() -> {
			ViewParent parent = getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(viewImpl());
			}
			if (mCloseListener != null) {
				mCloseListener.onClosed(viewImpl());
			}
		});
	}

	@Override
	public T setCancelable(boolean canCancel) {
		mIsCancelable = canCancel;
		return (T) this;
	}

	@Override
	public boolean isCancelable() {
		return mIsCancelable;
	}

	@Override
	public boolean onBackPressed(Object keCode) {
		return false;
	}

	@Override
	public T setOnCloseListener(OnFunViewCloseListener closeListener) {
		this.mCloseListener = closeListener;
		return (T) this;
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
	@Deprecated
	public void setAxureSize(int axureW, int axureH) {
		mSizeAdapter = FunSizeAdapter.obtain(axureW, axureH, isLandscape);
	}

	@Override
	public void setDesignSize(int designW, int designH) {
		mSizeAdapter = FunSizeAdapter.obtain(designW, designH, isLandscape);
	}

	@Override
	public T viewImpl() {
		return (T) this;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only the flag changes here. The size adapter keeps its old canvas until a size setter is
		// called again.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			//横屏
			isLandscape = true;
		} else {
			isLandscape = false;
		}
	}

	@Override
	protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
		super.dispatchSaveInstanceState(container);
		// The onPause hook runs each time the view hierarchy saves its state.
		onPause();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The flags change after the hook, so isAttached() still returns false inside onAttached.
		// The same holds for isDetached() in onDetached.
		FunViewManager.add(viewImpl());
		onAttached();
		mIsAttached = true;
		mIsDetached = false;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		FunViewManager.remove(viewImpl());
		onDetached();
		mIsAttached = false;
		mIsDetached = true;
	}

	/**
	 * 第一个被调实例化方法
	 */
	protected void doFirst() {
		try {
			// Any orientation other than portrait, including an undefined one, counts as
			// landscape.
			if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				//竖屏
				isLandscape = false;
			} else {
				//横屏
				isLandscape = true;
			}
		} catch (Throwable e) {
			// If reading the configuration fails, the flag is set to landscape and the error is
			// thrown again, so construction fails.
			isLandscape = true;
			throw e;
		}
	}


	/**
	 * on created view finish
	 */
	protected void onAttached() {
	}

	/**
	 * on view detached
	 */
	protected void onDetached() {
	}

	protected void onPause() {
	}
}
