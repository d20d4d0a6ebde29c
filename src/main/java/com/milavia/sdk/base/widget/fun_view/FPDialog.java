/*
 * Builds a two-button confirmation dialog in code: a translucent backdrop over the whole group,
 * with a white rounded card centered in it that holds two texts and a row with a cancel button and
 * a confirm button. The static showView builds the dialog from the SDK's current activity on the
 * UI thread and passes it to FunViewManager.showView. Every size is in design units and is
 * converted through the size adapter, so the constructor must choose the design canvas before
 * initView runs. Each button calls the listener when one is set, then closes the dialog by its
 * fixed group and page ids.
 */
package com.milavia.sdk.base.widget.fun_view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

public class FPDialog extends FunViewGroup<FPDialog> {

	private final static String GROUP_ID = "f-base-dialog";
	private static final String PAGE_ID = "f-base-dialog";

	FunSizeAdapter funSizeAdapter;
	private final OnClickListener listener;

	public FPDialog(Context context, CharSequence message, CharSequence title, CharSequence confirm, CharSequence cancel, OnClickListener listener) {
		super(context);
		// Group and page id are the same constant, and the button handlers pass this pair to
		// FunViewManager.closeView to close this dialog.
		setGroupAndViewId(GROUP_ID,PAGE_ID);
		// The 1332 by 750 canvas is swapped for portrait, so the long side always follows the
		// screen's long side.
		if (isLandscape) {
			super.setAxureSize(1332, 750); // 横屏
		} else {
			super.setAxureSize(750, 1332); // 竖屏
		}
		// Read after setAxureSize, so realSize converts against the canvas chosen just above.
		funSizeAdapter = getSizeAdapter();

		this.listener = listener;
		setCancelable(true);
		initView(message, title, confirm, cancel);
	}

	public interface OnClickListener {
		void onCancel();

		void onConfirm();
	}
	/**
	 * Runs on the UI thread because views are created and added there; the dialog is built on
	 * FunSdk.getActivity() at the moment the task runs.
	 */
	public static void showView(CharSequence message,
								CharSequence title,
								CharSequence confirm,
								CharSequence cancel,
								OnClickListener listener){
		ThreadUtil.runOnUI(() -> FunViewManager.showView(new FPDialog(FunSdk.getActivity(),
				message, title, confirm,
				cancel, listener)));
	}

	private void initView(CharSequence message, CharSequence title, CharSequence confirm, CharSequence cancel) {
		// 背景
		this.setBackgroundColor(Color.parseColor("#90000000"));

		// 主体
		LinearLayout mainLayout = new LinearLayout(getContext());
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setGravity(Gravity.CENTER);
		mainLayout.setPadding(
				funSizeAdapter.realSize(34),
				funSizeAdapter.realSize(30),
				funSizeAdapter.realSize(34),
				funSizeAdapter.realSize(30));
		// The card is 580 design units wide, takes its height from its content, and is centered in
		// the group.
		RelativeLayout.LayoutParams mainLayoutLp = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(580),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mainLayoutLp.addRule(CENTER_IN_PARENT);
		this.addView(mainLayout, mainLayoutLp);

		// 弹窗背景
		GradientDrawable bg = new GradientDrawable();
		bg.setShape(GradientDrawable.RECTANGLE);
		bg.setCornerRadius(getSizeAdapter().realSize(30));
		bg.setColor(Color.parseColor("#FFFFFFFF"));
		bg.setStroke(funSizeAdapter.realSize(2),Color.BLACK);
		mainLayout.setBackground(bg);

		// 标题
		TextView textView = new TextView(getContext());
		// An empty message makes the first text INVISIBLE, not GONE, so it still takes up space
		// and the card's height does not change.
		if (TextUtils.isEmpty(message)) {
			textView.setVisibility(View.INVISIBLE);
		} else {
			textView.setText(message);
		}
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(Color.parseColor("#FF001111"));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		mainLayout.addView(textView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// 内容信息
		TextView content = new TextView(getContext());
		// The 50-unit top padding is the gap between the two texts.
		content.setPadding(0, funSizeAdapter.realSize(50), 0, 0);
		content.setGravity(Gravity.CENTER);
		if (TextUtils.isEmpty(title)) {
			content.setVisibility(View.INVISIBLE);
		} else {
			content.setText(title);
		}
		// LinkMovementMethod lets link spans inside the title text respond to taps.
		content.setMovementMethod(LinkMovementMethod.getInstance());
		content.setTextColor(Color.parseColor("#FF666666"));
		content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		mainLayout.addView(content, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// 按钮
		LinearLayout buttonLayout = new LinearLayout(getContext());
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setGravity(Gravity.CENTER);
		// The button row is 81 units high, inset 34 units on each side and 50 units below the
		// texts.
		RelativeLayout.LayoutParams bLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(81));
		bLp.setMargins(funSizeAdapter.realSize(34), funSizeAdapter.realSize(50), funSizeAdapter.realSize(34), 0);
		mainLayout.addView(buttonLayout, bLp);

		// 左边取消按钮
		TextView cancelView = new TextView(getContext());
		LinearLayout.LayoutParams cancelLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				funSizeAdapter.realSize(81));
		// Both buttons have weight 1, so they split the row equally; when one is GONE because its
		// label is empty, the other fills the row.
		cancelLp.weight = 1;
		// Together with the confirm button's 30-unit start margin, this leaves a 60-unit gap
		// between the buttons.
		cancelLp.setMarginEnd(funSizeAdapter.realSize(30));
		cancelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
		if (TextUtils.isEmpty(cancel)) {
			cancelView.setVisibility(View.GONE);
		} else {
			cancelView.setText(cancel);
		}
		cancelView.setTextColor(Color.parseColor("#FF999999"));
		cancelView.setGravity(Gravity.CENTER);
		GradientDrawable cancle_bg = new GradientDrawable();
		cancle_bg.setShape(GradientDrawable.RECTANGLE);
		cancle_bg.setCornerRadius(getSizeAdapter().realSize(10));
		cancle_bg.setColor(Color.parseColor("#FFFFFFFF"));
		cancle_bg.setStroke(funSizeAdapter.realSize(2), Color.parseColor("#FFc3c3c3"));
		cancelView.setBackground(cancle_bg);
		// The listener is called before the dialog is closed; with a null listener the button only
		// closes the dialog.
		cancelView.setOnClickListener(v -> {
			if (listener != null) {
				listener.onCancel();
			}
			FunViewManager.closeView(GROUP_ID, PAGE_ID);
		});
		buttonLayout.addView(cancelView, cancelLp);

		// 右边确认按钮
		TextView confirmView = new TextView(getContext());
		// A MATCH_PARENT height fills the 81-unit row, which is the same height the cancel button
		// sets explicitly.
		LinearLayout.LayoutParams confirmLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		confirmLp.weight = 1;
		confirmLp.setMarginStart(funSizeAdapter.realSize(30));
		confirmView.setGravity(Gravity.CENTER);
		confirmView.setGravity(Gravity.CENTER);
		confirmView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
		if (TextUtils.isEmpty(confirm)) {
			confirmView.setVisibility(View.GONE);
		} else {
			confirmView.setText(confirm);
		}
		confirmView.setTextColor(Color.WHITE);
		GradientDrawable confirm_bg = new GradientDrawable();
		confirm_bg.setShape(GradientDrawable.RECTANGLE);
		confirm_bg.setCornerRadius(getSizeAdapter().realSize(10));
		confirm_bg.setColor(Color.parseColor("#FE6916"));
		confirm_bg.setStroke(funSizeAdapter.realSize(2),Color.parseColor("#FFc3c3c3"));
		confirmView.setBackground(confirm_bg);
		confirmView.setOnClickListener(v -> {
			if (listener != null) {
				listener.onConfirm();
			}
			FunViewManager.closeView(GROUP_ID, PAGE_ID);
		});
		buttonLayout.addView(confirmView, confirmLp);

	}

}
