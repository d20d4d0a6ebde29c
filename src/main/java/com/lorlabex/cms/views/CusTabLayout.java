/*
 * Builds a horizontal row of CusTabView tabs from the tab list in the shared KGCMS config and
 * tracks which tab is selected. setData must run before any click or selectedTabView call, because
 * it creates tabViews and registers this layout as each tab's click listener. A click restyles
 * every tab. Only if the selected index changed does it inform the OnTabSelectedListener and
 * record an analytics event. selectedTabView restyles without either. When the screen orientation
 * changes, the tabs are rebuilt at sizes derived from the new display width, except for the "as"
 * game.
 */
package com.lorlabex.cms.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.lorlabex.cms.KGCMS;
import com.lorlabex.cms.KGCMSConfig;
import com.lorlabex.cms.TabInfo;
import com.lorlabex.cms.utils.BiUtil;
import com.lorlabex.cms.utils.ScaleUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * tab选项卡，管理若干CusTabView
 */
public class CusTabLayout extends LinearLayout implements View.OnClickListener {
	private OnTabSelectedListener tabSelectedListener;
	/**
	 * Index into tabViews of the selected tab. setData resets it to 0.
	 */
	private int currentTabIndex;
	/**
	 * Null until the first setData. It is then kept in the same order as the child views.
	 */
	private List<CusTabView> tabViews;
	/**
	 * Last known orientation, compared in onConfigurationChanged so that other configuration
	 * changes do not rebuild the tabs.
	 */
	private int mOrientation;

	public CusTabLayout(Context context) {
		super(context);
		// 0 is View.LAYOUT_DIRECTION_LTR, so the first (left-styled) tab is placed leftmost even
		// in right-to-left locales. Only this constructor forces it.
		setLayoutDirection(0);
		mOrientation = context.getResources().getConfiguration().orientation;
	}

	public CusTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
        mOrientation = context.getResources().getConfiguration().orientation;
	}

	public CusTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
        mOrientation = context.getResources().getConfiguration().orientation;
	}

	public void setOnTabSelectedListener(OnTabSelectedListener listener) {
		this.tabSelectedListener = listener;
	}

	/**
	 * Each call discards the existing tabs and recreates them, so selection always restarts at
	 * index 0. The listener is not told about that reset.
	 */
	public void setData(int tabWidth, int tabHeight) {
		KGCMSConfig config = KGCMS.getInstance().getConfig();
		this.currentTabIndex = 0;

		List<TabInfo> tabInfos = config.getTabInfos();
		int count = tabInfos.size();
		if (tabViews == null) {
			tabViews = new ArrayList<>(count);
		} else {
			removeAllViews();
			tabViews.clear();
		}

		Context context = getContext();
		TabInfo tabInfo;
		CusTabView cusTabView;
		for (int i = 0; i < count; i++) {
			tabInfo = tabInfos.get(i);
			// Only index 0 gets the left-edge style. Every later tab is styled as a right tab.
			cusTabView = new CusTabView(context, tabInfo, tabWidth, tabHeight, this.currentTabIndex == i, i == 0 ? CusTabView.POSITION_LEFT : CusTabView.POSITION_RIGHT);
			// -2 is LayoutParams.WRAP_CONTENT; each tab sizes itself from tabWidth and tabHeight.
			LayoutParams layoutParams = new LayoutParams(-2, -2);
			addView(cusTabView, layoutParams);
			tabViews.add(cusTabView);
			cusTabView.setOnClickListener(this);
		}

	}

	public CusTabView getTabView(int index) {
		if (tabViews == null)
			return null;
		// Throws IndexOutOfBoundsException for an index outside the built tabs.
		return tabViews.get(index);
	}

	public void onClick(View v) {
		int count = tabViews.size();
		int preTabIndex = currentTabIndex;

		CusTabView changedView = null;
		CusTabView tabView;
		for (int i = 0; i < count; i++) {
			tabView = tabViews.get(i);
			boolean isChanged = tabView == v;
			tabView.updateSelected(isChanged);
			if (isChanged) {
				currentTabIndex = i;
				changedView = tabView;
			}
		}

		// 处理事件
		if (changedView != null && currentTabIndex != preTabIndex) {
			// Clicking the tab that is already selected is ignored here, so neither the listener
			// nor analytics fire twice.
			if (tabSelectedListener != null)
				tabSelectedListener.onTabSelected(changedView, currentTabIndex);
			cmsTabClickBi(currentTabIndex);
        }
	}

	/**
	 * Index 0 and 1 swap event names for "as" because CusTabView swaps the labels for that game:
	 * left shows recommend for "as" and news otherwise. Indexes above 1 log nothing.
	 */
	private void cmsTabClickBi(int currentTabIndex) {
		if (currentTabIndex == 0) {
			if ("as".equals(KGCMS.GAME_NAME))
				BiUtil.get().clickCmsTabView("recommend_click_event");
			else
				BiUtil.get().clickCmsTabView("news_click_event");
        } else if (currentTabIndex == 1) {
			if ("as".equals(KGCMS.GAME_NAME))
				BiUtil.get().clickCmsTabView("news_click_event");
			else
				BiUtil.get().clickCmsTabView("recommend_click_event");
        }
	}

	/**
	 * 选中指定的tab
	 */
	void selectedTabView(CusTabView tabView) {
		int count = tabViews.size();
		for (int i = 0; i < count; i++) {
			CusTabView tabView1 = tabViews.get(i);
			boolean isChanged = tabView1 == tabView;
			tabView1.updateSelected(isChanged);
			if (isChanged) {
				currentTabIndex = i;
			}
		}
	}

	public interface OnTabSelectedListener {
		void onTabSelected(CusTabView tabView, int index);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int oldOrientation = mOrientation;
		mOrientation = newConfig.orientation;
		if (oldOrientation != mOrientation) {
			if (!"as".equals(KGCMS.GAME_NAME)) {
				KGCMSConfig config = KGCMS.getInstance().getConfig();
				DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
				// Half the screen width shared among the tabs. For example, a width of 1920 px
				// with 2 tabs gives 1920 * 0.5 / 2 = 480 px per tab.
				int tabWidth = (int) ((float)dm.widthPixels * 0.5f / (float)config.getTabInfos().size());
				Paint paint = new Paint();
				paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13.0F, dm));
				// Height is one text line at 13sp, plus 13dp of padding counted twice, plus 1. At
				// density 2 the padding part is 26 * 2 = 52 px.
				int tabHeight = (int) (paint.descent() - paint.ascent() + (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13.0F, dm) * 2) + 1;
				if ("as".equals(KGCMS.GAME_NAME)) {
					tabWidth = ScaleUtil.realSize(1144.0f) / config.getTabInfos().size();
					tabHeight = ScaleUtil.realSize(76.0f);
				}
				setData(tabWidth, tabHeight);
			}
		}
	}
}
