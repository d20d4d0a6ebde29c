/*
 * Popup with two buttons that pass the user's choice to ObterexAccount: one calls
 * onAccountMismatchContinue and the other onAccountMismatchCancel. The window keeps no state of
 * its own, and all instances share one inflated view.
 */
package com.obterex.sdk.account.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.utils.ContextUtils;

import dw.sdk.account.R;

public class AccountMismatchWindow extends BaseWindow {

    /**
     * The view is inflated once, when the class is first initialized, from the activity that is
     * current at that moment; every instance reuses this same view tree.
     */
    private static final View view = ((LayoutInflater) ContextUtils.getCurrentActivity()
            .getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
            .inflate(R.layout.fp__account_account_mismatch, null);

    public AccountMismatchWindow() {
        super(view, WindowId.SwitchToBoundAccount);

        Button useCurrentAccountBtn = (Button) view.findViewById(R.id.fp__account_bound_use_current_account_button);
        Button switchAccountBtn = (Button) view.findViewById(R.id.fp__account_bound_switch_account_button);
        // A null transformation method shows each button label exactly as written in the layout.
        useCurrentAccountBtn.setTransformationMethod(null);
        switchAccountBtn.setTransformationMethod(null);

        ObterexAccount.getInstance().getSession().getSnsPlatform();

        useCurrentAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObterexAccount.getInstance().onAccountMismatchContinue();
            }
        });

        switchAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObterexAccount.getInstance().onAccountMismatchCancel();
            }
        });
    }

}
