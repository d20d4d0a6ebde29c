/*
 * Draws one tab of CusTabLayout as a FrameLayout stacking an edge piece, a rectangular body, a
 * label and a red dot, each placed by margins. The edge and body together span tabWidth. The
 * position flag mirrors the layout: the left tab puts its edge first and the right tab puts it
 * last, and each picks its label and dot placement from the game name and language. Selection
 * swaps the on and off drawables and the text color. Text size goes through a scale computed once
 * from a 1136x640 base.
 */
package com.lorlabex.cms.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorlabex.cms.KGCMS;
import com.lorlabex.cms.TabInfo;
import com.lorlabex.tools.ICalRealScale;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;

import kg.sdk.cms.R;

/**
 *
 * tab view
 *
 */
public class CusTabView extends FrameLayout implements ICalRealScale {
	/**
	 * 边缘在左
	 */
	public static final int POSITION_LEFT = -1;
	/**
	 * 边缘在右
	 */
	public static final int POSITION_RIGHT = 1;


	/**
	 * The on/off drawables below are kept so that updateSelected can swap backgrounds without
	 * reloading resources.
	 */
	private boolean mIsSelected;
	private int selectColor;
	private int noSelectColor;

	private View viewEdge;
	private Drawable drawableEdgeOn;
	private Drawable drawableEdgeOff;

	private View viewRect;
	private Drawable drawableRectOn;
	private Drawable drawableRectOff;

	private View viewRedDot;

	private TextView textView;

	/**
	 * Must be set before realSizeF is first called in the constructor, otherwise the text size
	 * would be multiplied by 0.
	 */
	private float SCALE;

	CusTabView(Context context, TabInfo tabInfo, int tabWidth, int tabHeight, boolean selected, int position) {
		super(context);
		this.mIsSelected = selected;
		selectColor = UIUtil.getColor(context, "kg_cms__tab_text_selected");
		noSelectColor = UIUtil.getColor(context, "kg_cms__tab_text_no_selected");
		SCALE = calculateScale();
		if (position == POSITION_LEFT) {
			drawableEdgeOn = UIUtil.getDrawable(context, "kg_cms__tab_on_2_left");
			drawableEdgeOff = UIUtil.getDrawable(context, "kg_cms__tab_off_2_left");
			Drawable drawableEdge = mIsSelected ? drawableEdgeOn : drawableEdgeOff;

			viewEdge = new View(context);
			int edgeWidth = UIUtil.getRatioWidth(drawableEdge, tabHeight);
			LayoutParams edgeParams = new LayoutParams(edgeWidth, tabHeight);
			edgeParams.leftMargin = 0;
			addView(viewEdge, edgeParams);
			viewEdge.setBackground(drawableEdge);

			drawableRectOn = UIUtil.getDrawable(context, "kg_cms__tab_on_1_left");
			drawableRectOff = UIUtil.getDrawable(context, "kg_cms__tab_off_1_left");
			Drawable drawableRect = mIsSelected ? drawableRectOn : drawableRectOff;

			viewRect = new View(context);
			// Edge at x 0 and body from edgeWidth to tabWidth. For example, with tabWidth 480 and
			// edgeWidth 60, the body is 420 wide at x 60.
			int rectWidth = tabWidth - edgeWidth;
			LayoutParams rectParams = new LayoutParams(rectWidth, tabHeight);
			rectParams.leftMargin = edgeWidth;
			addView(viewRect, rectParams);
			viewRect.setBackground(drawableRect);

			textView = new TextView(context);
			textView.setSingleLine();
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(28));
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(mIsSelected ? selectColor : noSelectColor);
			textView.setBackground(null);
			textView.setIncludeFontPadding(false);
			// The label overlaps two thirds of the edge. With edgeWidth 60 the translation is 40,
			// so the text spans x 40 to 480 on a width of 440.
			int translation = 2 * edgeWidth / 3;
			int textWidth = tabWidth - translation;
			LayoutParams textParams = new LayoutParams(textWidth, tabHeight);
			textParams.leftMargin = translation;
			addView(textView, textParams);
			TvUtil.autoFitText(textView, "as".equals(KGCMS.GAME_NAME) ? UIUtil.getString(context, R.string.kg_as_cms__recommend) :
							UIUtil.getString(context, R.string.kg_cms__news),
					textWidth, tabHeight);

			viewRedDot = new View(context);
			// For example, tabHeight 80 gives a dot of 2 * 80 / 5 = 32 px.
			int dotSize = 2 * tabHeight / 5;
			LayoutParams dotParams = new LayoutParams(dotSize, dotSize);
			// For Arabic the dot is measured from the right edge: rightMargin 420 + 16 = 436 in a
			// 480 tab puts it at x 12 to 44, over the edge piece. Otherwise leftMargin 480 - 32 -
			// 2 = 446 leaves it 2 px short of the right edge.
			if ("ar".equals(KGTools.getProperties("lang"))) {
				dotParams.gravity = Gravity.RIGHT;
				dotParams.rightMargin = rectWidth + dotSize / 2;
			} else {
				dotParams.leftMargin = tabWidth - dotSize - 2;
			}
			addView(viewRedDot, dotParams);
			viewRedDot.setBackgroundResource(UIUtil.getDrawableId(context, "kg_cms__red_point"));

		} else if (position == POSITION_RIGHT) {
			drawableEdgeOn = UIUtil.getDrawable(context, "kg_cms__tab_on_2_right");
			drawableEdgeOff = UIUtil.getDrawable(context, "kg_cms__tab_off_2_right");
			Drawable drawableEdge = mIsSelected ? drawableEdgeOn : drawableEdgeOff;

			viewEdge = new View(context);
			int edgeWidth = UIUtil.getRatioWidth(drawableEdge, tabHeight);
			LayoutParams edgeParams = new LayoutParams(edgeWidth, tabHeight);
			// Mirrors the left tab: the body runs from x 0 to rectWidth and the edge follows it.
			// For example, a 420 px body has the edge at 420 to 480.
			int rectWidth = tabWidth - edgeWidth;
			edgeParams.leftMargin = rectWidth;
			addView(viewEdge, edgeParams);
			viewEdge.setBackground(drawableEdge);

			drawableRectOn = UIUtil.getDrawable(context, "kg_cms__tab_on_1_right");
			drawableRectOff = UIUtil.getDrawable(context, "kg_cms__tab_off_1_right");
			Drawable drawableRect = mIsSelected ? drawableRectOn : drawableRectOff;

			viewRect = new View(context);
			LayoutParams rectParams = new LayoutParams(rectWidth, tabHeight);
			addView(viewRect, rectParams);
			viewRect.setBackground(drawableRect);

			textView = new TextView(context);
			textView.setSingleLine();
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(28));
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(mIsSelected ? selectColor : noSelectColor);
			textView.setBackground(null);
			textView.setIncludeFontPadding(false);
			// With no left margin the 440 px label covers x 0 to 440, leaving the outer 40 px of
			// the edge uncovered.
			int translation = 2 * edgeWidth / 3;
			int textWidth = tabWidth - translation;
			LayoutParams textParams = new LayoutParams(textWidth, tabHeight);
			addView(textView, textParams);
			TvUtil.autoFitText(textView, "as".equals(KGCMS.GAME_NAME) ? UIUtil.getString(context, R.string.kg_as_cms__news) :
							UIUtil.getString(context, R.string.kg_cms__recommend),
					textWidth, tabHeight);

			viewRedDot = new View(context);
			int dotSize = 2 * tabHeight / 5;
			LayoutParams dotParams = new LayoutParams(dotSize, dotSize);
			// For any other game name no margin or gravity is set, so the dot sits at the top-left
			// corner.
			if ("koa".equals(KGCMS.GAME_NAME)) {
				// For example, rectWidth 420 and a 32 px dot give a leftMargin of 436.
				dotParams.leftMargin = rectWidth + dotSize / 2;
			} else if ("gog".equals(KGCMS.GAME_NAME)) {
				dotParams.leftMargin = rectWidth + dotSize / 4;
			} else if ("ss".equals(KGCMS.GAME_NAME)) {
				// For example, tabWidth 480 and edgeWidth 60 give a leftMargin of 450, so the 32
				// px dot reaches past the tab's right edge.
				dotParams.leftMargin = tabWidth - edgeWidth / 2;
			} else if ("as".equals(KGCMS.GAME_NAME)) {
				if ("ar".equals(KGTools.getProperties("lang"))) {
					dotParams.gravity = Gravity.RIGHT;
					// Measured from the right edge: 480 - 32 - 2 = 446 leaves the dot at x 2 to 34
					// from the tab's left side.
					dotParams.rightMargin = tabWidth - dotSize - 2;
				} else {
					dotParams.leftMargin = rectWidth + dotSize / 2;
				}
			}
			addView(viewRedDot, dotParams);
			viewRedDot.setBackgroundResource(UIUtil.getDrawableId(context, "kg_cms__red_point"));
		}
		boolean hasRedDot = tabInfo.isHasRedDot();
		// The share red-dot flag is ORed in only for the left tab. Otherwise only the tab's
		// own flag counts.
		setHasRedDot(position == POSITION_LEFT ? hasRedDot | KGCMS.getInstance().getConfig().hasShareRedDot : hasRedDot);
	}

	/**
	 * Returns early when the state is unchanged, so CusTabLayout can call this on every tab per
	 * click. The red dot is not touched.
	 */
	void updateSelected(boolean selected) {
		if (mIsSelected == selected) {
			return;
		}
		mIsSelected = selected;
		Drawable drawableEdge = mIsSelected ? drawableEdgeOn : drawableEdgeOff;
		Drawable drawableRect = mIsSelected ? drawableRectOn : drawableRectOff;
		viewEdge.setBackground(drawableEdge);
		viewRect.setBackground(drawableRect);
		textView.setTextColor(mIsSelected ? selectColor : noSelectColor);
	}

	/**
	 * INVISIBLE rather than GONE, so hiding the dot never shifts the other children. The
	 * visibility checks skip redundant calls.
	 */
	void setHasRedDot(boolean hasRedDot) {
		if (hasRedDot) {
			if (viewRedDot.getVisibility() != View.VISIBLE)
				viewRedDot.setVisibility(View.VISIBLE);
		} else {
			if (viewRedDot.getVisibility() == View.VISIBLE)
				viewRedDot.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public float calculateScale() {
		// Target resolution passed to UIUtil.calculateScale. The result is stored once in SCALE,
		// so later display changes do not update it.
		int[] baseResolution = new int[]{1136, 640};
		return UIUtil.calculateScale(baseResolution);
	}

	@Override
	public float currentScale() {
		return SCALE;
	}

	@Override
	public int realSize(float size) {
		// Casting truncates toward zero. For example, SCALE 1.5 and size 25 give 37.
		return (int) (SCALE * size);
	}

	@Override
	public float realSizeF(float size) {
		// Used for the label's 28-unit text size. For example, SCALE 1.5 gives 42 px.
		return SCALE * size;
	}

}
