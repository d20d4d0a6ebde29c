package com.obterex.sdk.account.view;

import android.app.Activity;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.interfaces.ICommonCallback;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.utils.DensityUtils;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.img_loader.ImgLoader;

/**
 * The guardian step of the EU age check: a minor gives a parent's email, and the server sends the
 * parent the code (send_code_to_parent). The callback gets true once the server took it.
 */
public class EuMinorsSendView extends FunViewGroup<EuMinorsSendView> {
    private ICommonCallback<Boolean> confirmCallback;

    /**
     * bindType, content and csc go to the server unchanged with the parent's email.
     */
    public EuMinorsSendView(Activity activity, boolean cancelable, int bindType, String content, String csc) {
        super(activity);
        // Sizes are in the user center's design units, as in FP2ButtonDialog.
        if (DensityUtils.isLandscape(activity)) {
            setAxureSize(1332, 750);
        } else {
            setAxureSize(750, 1332);
        }
        setGroupAndViewId("fp-user-center", "EuMinorsSendView");
        setCancelable(cancelable);
        setBackgroundColor(Color.parseColor("#90000000"));

        LinearLayout card = card(this);
        EditText parentEmail = new EditText(activity);
        parentEmail.setHint(FunResUtil.getString("fp_account_ui__eu_minors_parent_email"));
        parentEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        card.addView(parentEmail);
        card.addView(button(this, FunResUtil.getString("fp_account_ui__eu_minors_send"), v ->
                FPAccountAPI.sendEuMinorsParent(bindType, content, parentEmail.getText().toString().trim(), csc, result -> {
                    if (result.code == 0) {
                        if (confirmCallback != null) {
                            // The view stays open on success; only the callback is told.
                            confirmCallback.callback(true);
                        }
                    } else {
                        FPToast.show(result.msg, false);
                    }
                })));
        // Closing here tells the callback nothing, unlike the confirm view's null answer.
        card.addView(button(this, FunResUtil.getString("fp_account_ui__eu_minors_close"), v -> closeCurrentView()));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(realSize(580), LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(card, params);
    }

    public void setConfirmCallback(ICommonCallback<Boolean> callback) {
        this.confirmCallback = callback;
    }

    /** The white card of the age-check views. */
    static LinearLayout card(FunViewGroup<?> view) {
        LinearLayout card = new LinearLayout(view.getContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundColor(Color.WHITE);
        // Padding is in design units, so it scales with the screen like the card's width.
        card.setPadding(view.realSize(34), view.realSize(30), view.realSize(34), view.realSize(30));
        return card;
    }

    /** A button of the age-check views. */
    static TextView button(FunViewGroup<?> view, String text, View.OnClickListener listener) {
        TextView button = new TextView(view.getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setGravity(android.view.Gravity.CENTER);
        // The button's background is the shared button image in the app's assets.
        ImgLoader.load("android_asset://fp_res/fp__button.png").asDrawable().into(button);
        button.setOnClickListener(listener);
        // Each button is 81 design units high, 30 below the view above it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, view.realSize(81));
        params.topMargin = view.realSize(30);
        button.setLayoutParams(params);
        return button;
    }
}
