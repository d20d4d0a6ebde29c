package com.obterex.sdk.account.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.interfaces.ICommonCallback;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.utils.DensityUtils;

/**
 * The EU age check that the server asks for (code 120001) before it sends a code: the server's
 * tip and two answers. The callback gets true for an adult, false for a minor, null when the
 * check is closed.
 */
public class EuMinorsConfirmView extends FunViewGroup<EuMinorsConfirmView> {
    private ICommonCallback<Boolean> confirmCallback;

    public EuMinorsConfirmView(Activity activity, boolean cancelable, String tipMsg) {
        super(activity);
        // Sizes are in the user center's design units, as in FP2ButtonDialog.
        if (DensityUtils.isLandscape(activity)) {
            // realSize scales from this design size; the card is 580 units wide in either
            // orientation.
            setAxureSize(1332, 750);
        } else {
            setAxureSize(750, 1332);
        }
        setGroupAndViewId("fp-user-center", "EuMinorsConfirmView");
        setCancelable(cancelable);
        // Alpha 0x90 is 144 of 255, so about 56% black over what is behind.
        setBackgroundColor(Color.parseColor("#90000000"));

        LinearLayout card = EuMinorsSendView.card(this);
        TextView tip = new TextView(activity);
        tip.setText(tipMsg);
        tip.setTextColor(Color.parseColor("#FF333333"));
        tip.setGravity(Gravity.CENTER);
        card.addView(tip);
        card.addView(EuMinorsSendView.button(this, FunResUtil.getString("fp_account_ui__eu_minors_adult"), v -> answer(true)));
        card.addView(EuMinorsSendView.button(this, FunResUtil.getString("fp_account_ui__eu_minors_minor"), v -> answer(false)));
        // Close shuts the view, then answers null. The other two buttons leave the view open and
        // only answer.
        card.addView(EuMinorsSendView.button(this, FunResUtil.getString("fp_account_ui__eu_minors_close"), v -> {
            closeCurrentView();
            answer(null);
        }));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(realSize(580), LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(card, params);
    }

    public void setConfirmCallback(ICommonCallback<Boolean> callback) {
        this.confirmCallback = callback;
    }

    /**
     * A Boolean rather than a boolean, so null can stand for a closed check.
     */
    private void answer(Boolean adult) {
        if (confirmCallback != null) {
            confirmCallback.callback(adult);
        }
    }
}
