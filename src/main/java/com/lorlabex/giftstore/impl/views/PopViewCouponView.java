/*
 * A view group for a coupon popup whose setOnClick wraps the caller's listener, so that every tap
 * first closes the current window and only then passes the tapped view on.
 */
package com.lorlabex.giftstore.impl.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;

import com.lorlabex.tools.widget.KGViewGroup;

import org.json.JSONObject;

/**
 * Lint is silenced because the only constructor takes an Activity, so the view cannot be inflated
 * from XML.
 */
@SuppressLint("ViewConstructor")
public class PopViewCouponView extends KGViewGroup {

	public PopViewCouponView(Activity context) {
		super(context);
	}

	public void setOnClick(View.OnClickListener onClickListener) {
		// A tap closes the view and goes on with the purchase.
		setOnClickListener(v -> {
			closeCurrentWindow();
			onClickListener.onClick(v);
		});
	}

	public void updateData(JSONObject json) {

	}
}
